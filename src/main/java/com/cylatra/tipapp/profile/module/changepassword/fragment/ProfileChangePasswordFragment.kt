/*
 * Hosts the change-password form, which has three password fields, a back button and a confirm
 * button. setupView attaches password-scheme validation to the new and confirm fields. The confirm
 * click first checks the password format locally. It then checks that the old and new passwords
 * differ and that the new and confirm passwords agree, and only then hands all three strings to
 * the presenter. The presenter is started in onStart and stopped in onStop, after the field
 * listeners are removed. The presenter calls back through the View methods to mark fields, show
 * loading and show alerts.
 */
package com.cylatra.tipapp.profile.module.changepassword.fragment

import android.os.Bundle
import android.widget.Button

import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.widget.Scheme
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.login.helper.event.utility.isPassword

import kotlinx.android.synthetic.main.fragment_profile_change_password.*

import org.jetbrains.anko.AnkoLogger

class ProfileChangePasswordFragment :
  CylatraMvpFragment<ProfileChangePasswordContractor.Presenter>(),
  ProfileChangePasswordContractor.View,
  AnkoLogger {
  companion object {
    fun newInstance(): ProfileChangePasswordFragment = ProfileChangePasswordFragment()
  }

  override fun getLayoutView(): Int = R.layout.fragment_profile_change_password
  override fun restoreArgument(bundle: Bundle?) {}
  override fun bindView(view: android.view.View?) {}
  override fun initialize() {}
  override fun saveInstanceState(outState: Bundle?) {}
  override fun restoreView() {}
  override fun restoreInstanceState(savedInstanceState: Bundle?) {}
  override fun createPresenter() {
    ProfileChangePasswordPresenter.createPresenter(this)
  }

  override fun setupView() {
    // Only the new and confirm fields get the password scheme, so the old field's format is not
    // validated here.
    etProfileChangePasswordNewPassword.validate(Scheme.PASSWORD)
    etProfileChangePasswordConfirmPassword.validate(Scheme.PASSWORD)

    btnBack.setOnClickListener {
      activity?.onBackPressed()
    }

    // The checks run in order and stop at the first failure. For example, old "abc12345" and new
    // "abc12345" show the should-not-match alert even if confirm differs. The request is sent only
    // when old differs from new and new equals confirm.
    btnProfileChangePasswordConfirm.setOnClickListener {
      if (validateInput()) {
        if (etProfileChangePasswordOldPassword.getEditTextString() == etProfileChangePasswordNewPassword.getEditTextString()) {
          showAlertDialogAndDismiss(getString(R.string.profile_message_password_should_not_match))
        } else if (etProfileChangePasswordNewPassword.getEditTextString() != etProfileChangePasswordConfirmPassword.getEditTextString()) {
          showAlertDialogAndDismiss(getString(R.string.profile_message_password_not_match))
        } else {
          presenter.changePassword(
            etProfileChangePasswordOldPassword.getEditTextString(),
            etProfileChangePasswordNewPassword.getEditTextString(),
            etProfileChangePasswordConfirmPassword.getEditTextString()
          )
        }
      }
    }
  }

  /**
   * The presenter compares these ids against each bus event's viewId, so each id must identify its
   * own field.
   */
  override fun getConfirmPasswordId(): Int = etProfileChangePasswordConfirmPassword.id
  override fun getNewPasswordId(): Int = etProfileChangePasswordNewPassword.id
  override fun getOldPasswordId(): Int = etProfileChangePasswordOldPassword.id
  override fun setOkButton(enabled: Boolean) {
    btnProfileChangePasswordConfirm.isEnabled = enabled
  }
  override fun oldPasswordPassed() = etProfileChangePasswordOldPassword.inputIsCorrect()
  override fun oldPasswordFailed() = etProfileChangePasswordOldPassword.inputIsWrong()

  override fun newPasswordPassed() = etProfileChangePasswordNewPassword.inputIsCorrect()
  override fun newPasswordFailed() = etProfileChangePasswordNewPassword.inputIsWrong()

  override fun confirmPasswordPassed() = etProfileChangePasswordConfirmPassword.inputIsCorrect()
  override fun confirmPasswordFailed() = etProfileChangePasswordConfirmPassword.inputIsWrong()

  override fun gotoCompletePage() {
    fragmentManager
  }

  /**
   * These are thin delegations to the base fragment's dialog helpers, which the presenter calls
   * around the network request.
   */
  override fun showLoading() = super.showLoading(fragmentManager)
  override fun dismissDialog() = super.dismissDialog()
  override fun showAlertDialogAndDismiss(message: String) = super.alertDialogAndDismiss(message)
  override fun onStart() {
    super.onStart()
    presenter?.start()
  }

  /**
   * Field listeners are removed and the presenter is stopped on every onStop. onStart starts the
   * presenter again but does not re-add these listeners itself.
   */
  override fun onStop() {
    etProfileChangePasswordOldPassword.removeListener()
    etProfileChangePasswordNewPassword.removeListener()
    etProfileChangePasswordConfirmPassword.removeListener()

    super.onStop()
    presenter?.stop()
  }

  // Marks every failing password field, not only the first one
  fun validateInput(): Boolean {
    var result = true
    if (!etProfileChangePasswordNewPassword.getEditTextString().isPassword()) {
      etProfileChangePasswordNewPassword.inputIsWrong()
      result = false
    }
    if (!etProfileChangePasswordConfirmPassword.getEditTextString().isPassword()) {
      result = false
      etProfileChangePasswordConfirmPassword.inputIsWrong()
    }
    return result
  }

  override fun clearToolTop() {
    etProfileChangePasswordNewPassword.dismissTooltip()
    etProfileChangePasswordConfirmPassword.dismissTooltip()
  }

  override fun comparePassword(): Boolean = true
}
