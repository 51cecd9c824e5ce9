/*
 * Defines the contract between the lost-password screens and their presenter. The presenter
 * validates input and reports each field's result back through the View callbacks. The View
 * exposes its field ids so the presenter can tell which input an edit event came from.
 */
package com.cylatra.tipapp.login.module.fragment.lostpassword

import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView

class LoginLostPasswordContractor {

	interface View: CylatraContractorView<Presenter> {

		fun emailFailed()

		fun emailPassed()

		fun newPasswordFailed()

		fun newPasswordPassed()

		fun confirmPasswordFailed()

		fun confirmPasswordPassed()

		fun setOkButton(isEnabled: Boolean)

		fun showAlertDialogAndGotoStep2(response: String?)

		fun showAlertDialogAndDismiss(response: String?)

		fun getLocale(): String

		/**
		 * A return of 0 means the screen has no such field, and the presenter then ignores edit
		 * events for it.
		 */
		fun getEtEmailId(): Int

		fun getNewPasswordId(): Int

		fun getConfirmPasswordId(): Int

		fun showLoading()

		fun dismissDialog()

		fun setSubmitButton(enabled: Boolean)

	}

	interface Presenter: CylatraContractorPresenter {
		fun validateEmail(email: String, locale: String)

		fun gotoLostUsername()

		fun gotoLostPasswordStep2()

		fun gotoLostPasswordStep3()

		fun gotoLostPasswordStep4()

		fun gotoWelcome()

		fun changePassword(newPassword: String, confirmationPassword: String)

		fun use4digitToLogin(locale: String)
	}

}
