/*
 * Defines the contract for the change-password screen. The presenter receives the three entered
 * passwords. The view exposes pass and fail markers for each field, the field ids used to match
 * input events, a confirm-button toggle, loading and alert dialogs, and tooltip clearing.
 */
package com.cylatra.tipapp.profile.module.changepassword.fragment

import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView

interface ProfileChangePasswordContractor {
  interface View : CylatraContractorView<Presenter> {
    fun setOkButton(enabled: Boolean)
    fun comparePassword(): Boolean
    fun oldPasswordPassed()
    fun oldPasswordFailed()
    fun newPasswordPassed()
    fun newPasswordFailed()
    fun confirmPasswordPassed()
    fun confirmPasswordFailed()
    /**
     * These ids let the presenter tell which field a shared input event came from.
     */
    fun getOldPasswordId(): Int
    fun getNewPasswordId(): Int
    fun getConfirmPasswordId(): Int
    fun gotoCompletePage()
    fun showLoading()
    fun dismissDialog()
    fun showAlertDialogAndDismiss(message: String)
    fun clearToolTop()
  }

  interface Presenter : CylatraContractorPresenter {
    fun changePassword(
      oldPassword: String,
      newPassword: String,
      confirmationPassword: String)
  }
}
