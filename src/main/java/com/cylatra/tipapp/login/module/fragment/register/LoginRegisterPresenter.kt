/*
 * Presenter for the registration form. It receives edit-text validation events and tooltip-clear
 * events posted on RxBus through its @Subscribe methods, keeps one validity flag per field and
 * tells the view when a field becomes valid. register() works separately from those flags. It
 * checks that the name and surname are not blank, then copies the form into the User singleton,
 * builds a RegisterRequestBody and shows loading before passing the request and the locale to
 * LoginController.
 */
package com.cylatra.tipapp.login.module.fragment.register

import com.hwangjr.rxbus.annotation.Subscribe
import com.cylatra.tipapp.builderblock.widget.Scheme
import com.cylatra.tipapp.builderblock.widget.TipClearToolTipEvent
import com.cylatra.tipapp.builderblock.widget.TipEditTextEvent
import com.cylatra.tipapp.login.model.RegisterRequestBody
import com.cylatra.tipapp.login.module.fragment.LoginBaseFragmentPresenter
import com.cylatra.tipapp.login.network.LoginController
import com.cylatra.tipapp.singleton_info.User

import org.apache.commons.lang3.StringUtils

class LoginRegisterPresenter(view: LoginRegisterContractor.View) : LoginBaseFragmentPresenter<LoginRegisterContractor.View>(view), LoginRegisterContractor.Presenter {

    companion object {

        fun createPresenter(view: LoginRegisterContractor.View): LoginRegisterPresenter {
            return LoginRegisterPresenter(view)
        }
    }

    /**
     * Each flag holds the validity from the latest matching event. It starts false and is
     * overwritten by every event for that field, so an invalid event sets it back to false.
     */
    var namePassed = false
    var surnamePassed = false
    var passwordPassed = false
    var phonePassed = false

    var emailPassed = false

    /**
     * An event matches a field only when both the view id and the scheme agree. An event from the
     * name field whose scheme is not TEXT updates nothing.
     */
    private fun isEtNameEvent(event: TipEditTextEvent): Boolean {
        return event.viewId == view.getEtNameId()
                && event.scheme == Scheme.TEXT
    }

    private fun isEtSurnameEvent(event: TipEditTextEvent): Boolean {
        return event.viewId == view.getEtSurnameId()
                && event.scheme == Scheme.TEXT
    }

    private fun isEtPasswordEvent(event: TipEditTextEvent): Boolean {
        return event.viewId == view.getEtPasswordId()
                && event.scheme == Scheme.PASSWORD
    }

    private fun isEtPhoneEvent(event: TipEditTextEvent): Boolean {
        return event.viewId == view.getEtPhoneId()
                && event.scheme == Scheme.PHONENUMBER
    }

    private fun isEtEmailEvent(event: TipEditTextEvent): Boolean {
        return event.viewId == view.getEtEmailId()
                && event.scheme == Scheme.EMAIL
    }

    /**
     * The five checks are independent ifs rather than an else chain. The view is notified only on
     * a valid result, while an invalid result just clears the flag without calling the view.
     */
    @Subscribe
    fun onTipEditTextEvent(event: TipEditTextEvent) {
        if (isEtNameEvent(event)) {
            namePassed = event.isValid
            if (event.isValid) view.namePassed()
        }

        if (isEtSurnameEvent(event)) {
            surnamePassed = event.isValid
            if (event.isValid) view.surnamePassed()
        }

        if (isEtPasswordEvent(event)) {
            passwordPassed = event.isValid
            if (event.isValid) view.passwordPassed()
        }

        if (isEtPhoneEvent(event)) {
            phonePassed = event.isValid
            if (event.isValid) view.phonePassed()
        }

        if (isEtEmailEvent(event)) {
            emailPassed = event.isValid
            if (event.isValid) view.emailPassed()
        }


    }

    /**
     * Only name and surname are checked for blankness here. The first blank one is reported and
     * the method returns before User is touched or any request is made.
     */
    override fun register() {
        if (view.getEtNameText().isBlank()) {
            view.isNameBlank()
            return
        }
        if (view.getEtSurnameText().isBlank()) {
            view.isSurnameBlank()
            return
        }

        // The reset runs before the assignments, so the fields written below hold this form's
        // values for this attempt.
        User.clear()
        User.password = view.getEtPasswordText()
        // The email text is used as both the username and the email, here and in the request body.
        User.username = view.getEtEmailText()
        User.firstName = view.getEtNameText()
        User.lastName = view.getEtSurnameText()
        User.email = view.getEtEmailText()
        User.telNo = view.getEtPhoneText()

        val firstName = view.getEtNameText()
        val lastName = view.getEtSurnameText()
        var firstNameEn = ""
        var lastNameEn = ""
        // The English-name fields are filled only when the locale is exactly "EN". With any other
        // locale, for example "TH", they are sent as empty strings.
        if (view.getLocale() == "EN") {
            firstNameEn = view.getEtNameText()
            lastNameEn = view.getEtSurnameText()
        }
        // StringUtils.isNotBlank is false for null, empty and whitespace-only input, so a friend
        // code of null or "   " becomes "". The same normalised value goes to User and to the
        // request.
        val friendCode = if (StringUtils.isNotBlank(view.getFriendCode())) {
            view.getFriendCode()
        } else {
            ""
        }
        User.friendCode = friendCode

        // The register code is normalised in the same way as the friend code: null or
        // whitespace-only becomes "".
        val registerCode = if (StringUtils.isNotBlank(view.getRegisterCode())) {
            view.getRegisterCode()
        } else {
            ""
        }
        User.registerCode = registerCode

        // Loading is shown before the call, and the view's locale is passed to LoginController
        // alongside the request body.
        view.showLoading()
        LoginController.register(
                RegisterRequestBody(
                        mUsername = view.getEtEmailText(),
                        mPassword = view.getEtPasswordText(),
                        mEmail = view.getEtEmailText(),
                        mTelNo = view.getEtPhoneText(),
                        mFirstName = firstName,
                        mLastName = lastName,
                        mFirstNameEn = firstNameEn,
                        mLastNameEn = lastNameEn,
                        mFriendCode = friendCode,
                        mRegisterCode = registerCode),
                view.getLocale())
    }

    override fun start() {
        super.start()
    }

    override fun stop() {
        super.stop()
    }

    /**
     * A tooltip-clear event posted on the bus is forwarded straight to the view.
     */
    @Subscribe
    fun onClearToolTip(event: TipClearToolTipEvent) {
        view.clearToolTop()
    }
}
