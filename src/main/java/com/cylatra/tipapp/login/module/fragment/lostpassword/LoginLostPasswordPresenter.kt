/*
 * Drives the lost-password flow for whichever screen implements the View. Navigation methods post
 * step events on RxBus, and network results come back as RxBus events handled by the @Subscribe
 * methods. Step 1 validates the email and asks LoginController for a reset. A later step logs in
 * with the credentials stored in LostPasswordData, then changes the password, sending the stored
 * password as the current one. Each request shows a loading dialog, which the matching result
 * handler dismisses before moving on.
 */
package com.cylatra.tipapp.login.module.fragment.lostpassword

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.cylatra.tipapp.builderblock.widget.Scheme
import com.cylatra.tipapp.builderblock.widget.TipEditTextEvent
import com.cylatra.tipapp.login.helper.event.GetUserSuccessEvent
import com.cylatra.tipapp.login.helper.event.LoginWelcomeEvent
import com.cylatra.tipapp.login.helper.event.LostPasswordStep2Event
import com.cylatra.tipapp.login.helper.event.LostPasswordStep3Event
import com.cylatra.tipapp.login.helper.event.LostPasswordStep4Event
import com.cylatra.tipapp.login.helper.event.LostUsernameEvent
import com.cylatra.tipapp.login.helper.event.utility.isEmail
import com.cylatra.tipapp.login.model.ChangePasswordResetBody
import com.cylatra.tipapp.login.model.ChangePasswordResult
import com.cylatra.tipapp.login.model.LoginRequestField
import com.cylatra.tipapp.login.module.fragment.LoginBaseFragmentPresenter
import com.cylatra.tipapp.login.network.LoginController
import com.cylatra.tipapp.profile.model.ResetPasswordFailException
import com.cylatra.tipapp.profile.model.ResetPasswordResult
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.singleton_info.User

class LoginLostPasswordPresenter (view: LoginLostPasswordContractor.View): LoginBaseFragmentPresenter<LoginLostPasswordContractor.View>(view), LoginLostPasswordContractor.Presenter {

    /**
     * Holds the latest validity of each password field across events, so an edit to one field is
     * combined with the other field's last known state.
     */
    var newPasswordPassed = false
    var confirmPasswordPassed = false

    override fun gotoLostUsername() {
        RxBus.get().post(LostUsernameEvent())
    }

    override fun gotoLostPasswordStep2() {
        RxBus.get().post(LostPasswordStep2Event())
    }

    override fun gotoLostPasswordStep3() {
        RxBus.get().post(LostPasswordStep3Event())
    }

    override fun gotoLostPasswordStep4() {
        RxBus.get().post(LostPasswordStep4Event())
    }

    override fun gotoWelcome() {
        RxBus.get().post(LoginWelcomeEvent())
    }

    companion object{
        fun createPresenter(view: LoginLostPasswordContractor.View): LoginLostPasswordPresenter {
            return LoginLostPasswordPresenter(view)
        }
    }

    /**
     * Only a well-formed email triggers the reset request; otherwise the field is marked wrong and
     * nothing is sent.
     */
    override fun validateEmail(email: String, locale: String) {
        if (email.isEmail()) {
            view!!.emailPassed()
            callService(email, locale)
        }
        else {
            view!!.emailFailed()
        }
    }

    /**
     * An event updates only the field whose view id and scheme it matches. The OK button is
     * recomputed after every event, including email events. For example, a valid new password
     * while the confirmation is still false gives setOkButton(false).
     */
    @Subscribe
    fun onTipEditTextEvent(it: TipEditTextEvent) {
        if (isEtEmailEvent(it)) {
            view!!.setSubmitButton(it.isValid)

            if (it.isValid) {
                view!!.emailPassed()
            } else {
                view!!.emailFailed()
            }
        }

        if (isNewPasswordEvent(it)) {
            newPasswordPassed = it.isValid

            if (it.isValid) {
                view!!.newPasswordPassed()
            } else {
                view!!.newPasswordFailed()
            }
        }

        if (isConfirmPasswordEvent(it)) {
            confirmPasswordPassed = it.isValid

            if (it.isValid) {
                view!!.confirmPasswordPassed()
            } else {
                view!!.confirmPasswordFailed()
            }
        }

        view!!.setOkButton(newPasswordPassed && confirmPasswordPassed)
    }

    /**
     * A view id of 0 means the screen lacks this field, so the check fails before the ids are
     * compared. Step 1 returns 0 for both password ids, so only email events act there.
     */
    private fun isConfirmPasswordEvent(it: TipEditTextEvent) = view!!.getConfirmPasswordId() != 0
            && it.viewId == view!!.getConfirmPasswordId()
            && it.scheme == Scheme.PASSWORD

    private fun isNewPasswordEvent(it: TipEditTextEvent) = view!!.getNewPasswordId() != 0
            && it.viewId == view!!.getNewPasswordId()
            && it.scheme == Scheme.PASSWORD

    private fun isEtEmailEvent(it: TipEditTextEvent) = view!!.getEtEmailId() != 0
            && it.viewId == view!!.getEtEmailId()
            && it.scheme == Scheme.EMAIL

    private fun callService(email: String, locale: String) {
        view?.showLoading()
        LoginController.resetPassword(email, view!!.getLocale())
    }

    override fun start() {
        super.start()
    }

    override fun stop() {
        super.stop()
    }

    /**
     * Any reset reply, even a null one, closes the loading dialog and shows its message, which may
     * be null, before the user proceeds to step 2.
     */
    @Subscribe
    fun onResetPasswordResult(it: ResetPasswordResult?) {
        view?.dismissDialog()
        view?.showAlertDialogAndGotoStep2(it?.message)
    }

    @Subscribe
    fun onResetPasswordFailed(it: ResetPasswordFailException) {
        view?.dismissDialog()
        view?.showAlertDialogAndDismiss(it.message)
    }

    /**
     * Logs in with the email and password saved in LostPasswordData; success arrives as
     * GetUserSuccessEvent and moves to step 3.
     */
    override fun use4digitToLogin(locale: String) {
        view?.showLoading()
        val field = LoginRequestField(LostPasswordData.email, LostPasswordData.password, locale)
        LoginController.login(field)
        // Marks the coming login as part of the reset-password flow
        Session.isFromResetPassword = true
    }

    @Subscribe
    fun onLoginSuccessEvent(it: GetUserSuccessEvent) {
        view!!.dismissDialog()
        gotoLostPasswordStep3()
    }

    /**
     * The stored LostPasswordData.password is sent as the current password, so it must be set
     * before this call or the !! throws. The result event leads to step 4.
     */
    override fun changePassword(newPassword: String, confirmationPassword: String) {
        view!!.showLoading()
        val body = ChangePasswordResetBody(LostPasswordData.password!!, newPassword, confirmationPassword)
        LoginController.changePassword(User.id.toString(), body)
    }

    @Subscribe
    fun onChangePasswordResult(it: ChangePasswordResult) {
        view!!.dismissDialog()
        gotoLostPasswordStep4()
    }
}
