/*
 * Runs the welcome login screen and hands its two sign-in paths to the presenter. The email button
 * checks the password length and then calls validateEmailAndLogin. The Facebook button clears the
 * current token and profile and starts a read-permission login. On success, the callback stores
 * the user id, fetches the profile picture in the background and passes the token to
 * loginFacebook. The presenter's verdicts return through the View callbacks, and the Facebook
 * callback only fires because onCreate registers it and onActivityResult forwards results to
 * callbackManager.
 */
package com.cylatra.tipapp.login.module.fragment.welcome

import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentManager

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.ConvertUtil
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.widget.Scheme
import com.cylatra.tipapp.login.helper.storage.LoginStorage
import com.cylatra.tipapp.login.module.fragment.LoginBaseFragment
import com.cylatra.tipapp.singleton_info.User

import java.io.IOException
import java.util.Arrays

import kotlinx.android.synthetic.main.fragment_login_welcome.*

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.jetbrains.anko.support.v4.alert

class LoginWelcomeFragment : LoginBaseFragment<LoginWelcomeContractor.Presenter>()
        , LoginWelcomeContractor.View
        , AnkoLogger {

    // These read from synthetic view properties, so they resolve only after the layout has been
    // inflated.
    override val etEmailId: Int
        get() = etWelcomeEmail.id
    override val etPasswordId: Int
        get() = etWelcomePassword.id

    // Created in onCreate and null before then, which is why onActivityResult checks it.
    private var callbackManager:CallbackManager? = null

    // Registered with LoginManager in onCreate and invoked from the result that onActivityResult
    // forwards.
    private var facebookLoginCallback:FacebookCallback<LoginResult> = object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult?) {
                    // Logs the id before it is overwritten below; the Facebook button reset it to
                    // null.
                    info("user facebook id : ${User.userFacebookId}")

                    User.userFacebookId = loginResult?.accessToken?.userId
                    feedImageFacebookProfile(User.userFacebookId!!)
                    // The token is read from the SDK's current access token, not from loginResult.
                    presenter.loginFacebook(AccessToken.getCurrentAccessToken().token)
                }

                override fun onCancel() {
                    DialogUtil.alertDialog(getString(R.string.login_cancle),context)
                }

                override fun onError(exception: FacebookException?) {
                    exception?.printStackTrace()
                    DialogUtil.alertDialog(getString(R.string.login_error),context)
                }
            }


    companion object {
        fun newInstance(): LoginWelcomeFragment {
            return LoginWelcomeFragment().apply {
                // The bundle is left empty, and restoreArgument ignores it anyway.
                arguments = Bundle().apply {
                }
            }
        }
    }

    override fun getLayoutView()= R.layout.fragment_login_welcome

    override fun createPresenter() {
        LoginWelcomePresenter.createPresenter(this)
    }

    override fun restoreArgument(arguments: Bundle?) {
    }

    override fun saveInstanceState(outState: Bundle?) {
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
    }

    override fun bindView(view: View) {
    }

    override fun initialize() {
    }

    override fun restoreView() {
    }

    // Both login paths first clear User.imageProfile and User.userFacebookId, so Facebook data
    // from an earlier attempt does not carry over.
    override fun setupView() {
        btnLogin.setOnClickListener({
            User.imageProfile = null
            User.userFacebookId = null
            // An empty password skips the length check: "" goes to the presenter, "abc" shows the
            // password error, and "abcdefgh" (8 characters) goes to the presenter.
            if (etWelcomePassword.getEditTextString().isNotEmpty()) {
                // A filled-in password shorter than 8 characters is rejected before login
                if (etWelcomePassword.getEditTextString().length < 8) {
                    DialogUtil.alertDialog(getString(R.string.login_error_password), context)
                } else {
                    presenter.validateEmailAndLogin(etWelcomeEmail.getEditTextString(), etWelcomePassword.getEditTextString(), getString(R.string.locale))
                }
            } else {
                presenter.validateEmailAndLogin(etWelcomeEmail.getEditTextString(), etWelcomePassword.getEditTextString(), getString(R.string.locale))
            }
        })
        tvForgotPassword.setOnClickListener {
            presenter.forgetPassword(etWelcomeEmail.getEditTextString())
        }
        setEditTextBehavior()
        btnLoginFacebook.setOnClickListener {
            // Clearing the token first means the success callback cannot pick up a token from an
            // earlier session.
            AccessToken.setCurrentAccessToken(null)
            User.imageProfile = null
            User.userFacebookId = null
            // Asks for public_profile and email, and the result arrives via onActivityResult at
            // facebookLoginCallback.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"))
        }
    }

    override fun saveToStorage(accessToken:String){
        LoginStorage.saveUsernamePassword(accessToken)
    }

    override fun clearLoginStorage(){
        LoginStorage.clearUsernamePassword()
    }

    private fun setEditTextBehavior() {
        // The button starts disabled and is enabled only when the presenter calls passwordPassed
        // or passwordFailed.
        setLoginButton(false)
        etWelcomePassword.validate(Scheme.PASSWORD)
    }

    override fun setLoginButton(enabled: Boolean) {
        btnLogin.isEnabled = enabled
    }

    override fun dismissDialog(){
        super.dismissDialog()
    }

    override fun showLoading(fragmentManager: FragmentManager?) {
        super.showLoading(fragmentManager)
    }

    override fun showLoading() {
        // Uses this fragment's own fragmentManager for the loading dialog.
        showLoading(fragmentManager)
    }

    override fun emailPassed() {
        etWelcomeEmail.inputIsCorrect()
    }

    override fun passwordPassed() {
        etWelcomePassword.inputIsCorrect()

        setLoginButton(true)
    }

    override fun emailFailed() {
    }

    override fun passwordFailed() {
        // Like passwordPassed, this enables the login button, so a failed check still leaves login
        // clickable.
        setLoginButton(true)
    }

    override fun onStart() {
        super.onStart()
        // The presenter is nullable here, and a missing one skips the call; the email field is
        // then marked correct on every start, whatever it holds.
        presenter?.start()
        etWelcomeEmail.inputIsCorrect()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The SDK is initialised and the callback registered here, before setupView's Facebook
        // button can start a login.
        FacebookSdk.sdkInitialize(context?.applicationContext)
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, facebookLoginCallback)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (callbackManager != null)
            // The SDK needs this forwarding to deliver the login result to facebookLoginCallback.
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
    }


    override fun loginFail() {
        alert(getString(R.string.login_fail_content_message)) {
            title = getString(R.string.login_fail_title_message)
            positiveButton(android.R.string.yes) {
            }
        }.show()

    }


    // Downloads the large Graph profile picture on a background thread and stores it in
    // User.imageProfile on the main thread in onPostExecute. An IOException stores null.
    private fun feedImageFacebookProfile(userId: String) {

        object : AsyncTask<String, Void, Bitmap>() {
            override fun doInBackground(vararg params: String): Bitmap? {

                try {
                    return ConvertUtil.convertImageUrlToBitmap("https://graph.facebook.com/$userId/picture?type=large")

                } catch (e: IOException) {
                    return null
                }

            }

            override fun onPostExecute(bitmap: Bitmap?) {
                super.onPostExecute(bitmap)
                User.imageProfile = bitmap
            }
        }.execute()
    }

    override fun showFacebookError() {
        // Shown when the presenter reports that the Facebook login failed.
        DialogUtil.alertDialog(getString(R.string.facebook_login_fail), context)
    }

}
