/*
 * Decides where the splash screen goes next by trying the saved access token first, then a current
 * Facebook token, then going straight on. Branches that do not hand off to LoginController end in
 * view.gotoDashboard after a one-second delay. A GetUserSuccessEvent arriving over RxBus leads
 * there after half a second instead. Bus delivery only happens between start and stop. Failures
 * reported through the base presenter's error callbacks also lead to the dashboard.
 */
package com.cylatra.tipapp.splashscreen

import com.facebook.AccessToken
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityPresenter
import com.cylatra.tipapp.login.helper.event.GetUserSuccessEvent
import com.cylatra.tipapp.login.helper.storage.LoginStorage
import com.cylatra.tipapp.login.model.LoginRequestField
import com.cylatra.tipapp.login.network.LoginController
import com.cylatra.tipapp.profile.model.ProfileResult
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User

import java.util.concurrent.TimeUnit

import org.apache.commons.lang3.StringUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import rx.Observable

internal class SplashScreenPresenter(view: SplashscreenContractor.View) : CylatraActivityPresenter<SplashscreenContractor.View>(view), SplashscreenContractor.Presenter {

    /**
     * isNotEmpty accepts whitespace, so a password of a single space still takes the credential
     * branch.
     */
    override fun loginIfPossible(username: String, password: String, locale: String) {
        if (username.isNotEmpty() && (password.isNotEmpty())) {
            LoginController.login(LoginRequestField(username, password, locale))
        } else {
            //  check facebook if not login
            loginIfFacebookPresent()
        }
    }

    override fun loginIfPossible() {
        // isNotBlank rejects null, empty and whitespace-only values, so any of those moves on to
        // the Facebook check.
        if (StringUtils.isNotBlank(LoginStorage.accessToken)) {
            // The stored string fills both token slots, with 0 as the last argument; getMe then
            // reads the bearer form back from Token.
            Token.init(LoginStorage.accessToken, LoginStorage.accessToken, 0)
            getMe(Token.bearerToken)
        } else {
            //  check facebook if not login
            loginIfFacebookPresent()
        }
    }

    private fun getMe(bearerToken: String) {
        val server = Interface.retrofit.create(Interface::class.java)
        val request = server.me(bearerToken)
        request.enqueue(object : Callback<ProfileResult> {
            override fun onResponse(call: Call<ProfileResult>?, response: Response<ProfileResult>?) {
                // A successful response refreshes User from its body, then waits one second like
                // the other outcomes.
                if (response!!.isSuccessful) {
                    User.updateInfo(response.body()!!)

                    GetUserSuccessEvent()
                    waitAndGotoDashboardActivity()


                } else {

                    // A non-successful response resets Token with empty strings before continuing
                    // to the dashboard.
                    Token.init("", "", 0)

                    waitAndGotoDashboardActivity()
                }
            }

            // A network failure leaves Token as it was set from storage.
            override fun onFailure(call: Call<ProfileResult>?, t: Throwable?) {
                waitAndGotoDashboardActivity()
            }

        })
    }

    fun loginIfFacebookPresent() {
        // With a current Facebook token, LoginController takes over and this method does not
        // navigate itself.
        if (AccessToken.getCurrentAccessToken() != null) {
            val token = AccessToken
                    .getCurrentAccessToken()
                    .token
            LoginController.loginFacebook(token)
            User.userFacebookId = AccessToken.getCurrentAccessToken().userId
        } else {
            waitAndGotoDashboardActivity()
        }
    }

    override fun waitAndGotoDashboardActivity() {

        // An empty Observable emits nothing, so the delay holds back only its completion; in
        // RxJava 1 that delay runs on the computation scheduler, and gotoDashboard is called from
        // there.
        Observable.empty<Any>()
                .delay(1, TimeUnit.SECONDS)
                .doOnCompleted {
                    view.gotoDashboard()
                }
                .subscribe()
    }

    /**
     * Runs only while registered with RxBus and uses a 500 ms wait, half of the one-second path.
     */
    @Subscribe
    fun onLoginSuccess(event: GetUserSuccessEvent) {
        Observable.empty<Any>()
                .delay(500, TimeUnit.MILLISECONDS)
                .doOnCompleted {
                    view.gotoDashboard()
                }
                .subscribe()
    }

    /**
     * All three error callbacks behave alike, so a failed login never leaves the user on the
     * splash.
     */
    override fun onNormalError(throwable: Throwable?, serviceNameList: MutableList<String>?) {
        waitAndGotoDashboardActivity()
    }

    override fun onServiceUnavailable(throwable: Throwable?, serviceNameList: MutableList<String>?) {
        waitAndGotoDashboardActivity()
    }

    override fun onNonGlobalException(throwable: Throwable?, serviceNameList: MutableList<String>?) {
        waitAndGotoDashboardActivity()
    }

    override fun start() {
        super.start()
        // Each start registers once and the matching stop unregisters, so the two calls must stay
        // paired.
        RxBus.get().register(this)
    }

    override fun stop() {
        super.stop()
        RxBus.get().unregister(this)
    }

    companion object {
        fun createPresenter(view: SplashscreenContractor.View) = SplashScreenPresenter(view)
    }
}//end of class
