/*
 * Runs the login welcome screen. Validation events for the email and password fields arrive from
 * the event bus and become pass/fail calls on the view. Input is checked before an email/password
 * or Facebook login is started through LoginController, and a lost-password event is posted on
 * request. Login outcomes are not returned to the caller; this class only sees failures as
 * ErrorEvents, which dismiss the dialog and clear stored login data.
 */
package com.cylatra.tipapp.login.module.fragment.welcome

import android.util.Log

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.cylatra.tipapp.builderblock.network.event.ErrorEvent
import com.cylatra.tipapp.builderblock.widget.Scheme
import com.cylatra.tipapp.builderblock.widget.TipEditTextEvent
import com.cylatra.tipapp.contact.module.fragment.ContactBasePresenter
import com.cylatra.tipapp.login.helper.event.LostPasswordStep1Event
import com.cylatra.tipapp.login.helper.event.utility.isEmail
import com.cylatra.tipapp.login.model.LoginRequestField
import com.cylatra.tipapp.login.network.LoginController

class LoginWelcomePresenter(view: LoginWelcomeContractor.View)
    : ContactBasePresenter<LoginWelcomeContractor.View>(view), LoginWelcomeContractor.Presenter {

    companion object {
        fun createPresenter(view: LoginWelcomeContractor.View) = LoginWelcomePresenter(view)
    }

    /**
     * An event counts only when both the view id and the scheme match, so an email-scheme event
     * from another field is ignored.
     */
    private fun isEtEmailEvent(event: TipEditTextEvent): Boolean {
        return event.viewId == view.etEmailId && event.scheme == Scheme.EMAIL
    }

    private fun isEtPasswordEvent(event: TipEditTextEvent): Boolean {
        return event.viewId == view.etPasswordId && event.scheme == Scheme.PASSWORD
    }

    @Subscribe
    fun onTipEditTextEvent(event: TipEditTextEvent) {
        if (isEtEmailEvent(event)) {
            if (event.isValid) {
                view.emailPassed()
            } else {
                view.emailFailed()
            }
        }
        if (isEtPasswordEvent(event)) {
            // The isLoggable guard means the message string is built only when INFO logging is
            // enabled for loggerTag.
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "event.isEtPasswordEvent isValid ${event.isValid}")
            }
            if (event.isValid) {
                view.passwordPassed()
            } else {
                view.passwordFailed()
            }
        }
    }

    /**
     * This checks only that both fields are non-empty, so "a" and "b" pass; the email format is
     * not checked here.
     */
    override fun validateInputFilled(email: String, password: String): Boolean {
        return email.isNotEmpty() && password.isNotEmpty()
    }

    override fun validateEmail(email: String) {
        if (email.isEmail()) {
            view.emailPassed()
        } else {
            view.emailFailed()
        }
    }

    override fun validateEmailAndLogin(email: String, password: String, locale: String) {
        // If either field is empty, the button is disabled and no request is sent. Otherwise
        // loading is shown before the network call starts.
        if (!validateInputFilled(email, password)) {
            view.setLoginButton(false)
        } else {
            view.showLoading()
            login(email, password, locale)
        }
    }

    override fun loginFacebook(accessToken: String) {
        view.showLoading()
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "auth_facebook")
        }
        LoginController.loginFacebook(accessToken)
    }

    private fun login(email: String, password: String, locale: String) {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "auth_email_password")
        }
        // Nothing is returned here; failures reach this presenter only as an ErrorEvent in
        // onLoginFailed.
        LoginController.login(LoginRequestField(email, password, locale))
    }

    override fun forgetPassword(email: String) {
        // The email is posted as given, even when empty, for whichever subscriber handles
        // LostPasswordStep1Event.
        RxBus.get().post(LostPasswordStep1Event(email))
    }

    override fun start() {
        super.start()
    }

    override fun stop() {
        super.stop()
    }

    @Subscribe
    fun onLoginFailed(event: ErrorEvent) {
        view.dismissDialog()
        // The "auth" and "auth_facebook" checks are independent. clearLoginStorage runs at the end
        // regardless, so every ErrorEvent received clears stored login data, and a matching event
        // triggers the call twice.
        if (event.isMatch("auth")) {
            Log.e(javaClass.simpleName, "onLoginFailed: ")
            view.clearLoginStorage()
        }
        if (event.isMatch("auth_facebook")) {
            view.showFacebookError()
            view.clearLoginStorage()
        }
        view.clearLoginStorage()
    }

}
