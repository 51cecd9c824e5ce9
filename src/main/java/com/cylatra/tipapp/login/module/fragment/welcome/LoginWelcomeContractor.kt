/*
 * Defines the contract for the welcome login screen: the Presenter takes email, password, locale
 * or a Facebook token, and answers through View callbacks that mark fields, toggle the login
 * button, show or dismiss loading, and save or clear stored login data.
 */
package com.cylatra.tipapp.login.module.fragment.welcome

import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView

class LoginWelcomeContractor {

    interface View: CylatraContractorView<Presenter> {
        /**
         * These are view ids of the inputs, not the widgets themselves.
         */
        val etEmailId: Int
        val etPasswordId: Int
        fun emailPassed()
        fun passwordPassed()
        fun emailFailed()
        fun passwordFailed()
        fun loginFail()
        fun setLoginButton(enabled: Boolean)
        fun dismissDialog()
        fun showLoading()
        fun showFacebookError()
        fun clearLoginStorage()
        fun saveToStorage(accessToken: String)
    }

    interface Presenter: CylatraContractorPresenter {
        fun validateEmail(email: String)
        fun validateInputFilled(email: String, password: String): Boolean
        fun validateEmailAndLogin(email: String, password: String, locale:String)
        fun forgetPassword(email:String)
        fun loginFacebook(accessToken:String)
    }

}
