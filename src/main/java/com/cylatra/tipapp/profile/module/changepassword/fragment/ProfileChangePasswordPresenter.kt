/*
 * Listens on RxBus for field validation events, the change-password result and tooltip-clear
 * events, and drives the view from them. changePassword shows loading and sends the request
 * through LoginController, and the answer comes back as a ChangePasswordResult event. Registration
 * lasts from start to stop, so events posted outside that window are not delivered here.
 */
package com.cylatra.tipapp.profile.module.changepassword.fragment

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.cylatra.tipapp.builderblock.mvp.CylatraPresenter
import com.cylatra.tipapp.builderblock.widget.Scheme
import com.cylatra.tipapp.builderblock.widget.TipClearToolTipEvent
import com.cylatra.tipapp.builderblock.widget.TipEditTextEvent
import com.cylatra.tipapp.login.helper.event.LostPasswordStep4Event
import com.cylatra.tipapp.login.model.ChangePasswordBody
import com.cylatra.tipapp.login.model.ChangePasswordResult
import com.cylatra.tipapp.login.network.LoginController
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User

import org.jetbrains.anko.AnkoLogger

class ProfileChangePasswordPresenter(view: ProfileChangePasswordContractor.View) :
  CylatraPresenter<ProfileChangePasswordContractor.View>(view),
  ProfileChangePasswordContractor.Presenter,
  AnkoLogger {
  companion object {
    fun createPresenter(view: ProfileChangePasswordContractor.View): ProfileChangePasswordPresenter = ProfileChangePasswordPresenter(view)
  }

  var view: ProfileChangePasswordContractor.View? = view
  /**
   * These flags hold the latest validity reported for each field and are set on every matching
   * event, whether valid or not.
   */
  var oldPasswordPassed = false
  var newPasswordPassed = false
  var confirmPasswordPassed = false

  private fun isOldPasswordEvent(event: TipEditTextEvent): Boolean {
    return event.viewId == view!!.getOldPasswordId() && event.scheme == Scheme.PASSWORD
  }

  private fun isNewPasswordEvent(event: TipEditTextEvent): Boolean {
    return event.viewId == view!!.getNewPasswordId() && event.scheme == Scheme.PASSWORD
  }

  private fun isConfirmPasswordEvent(event: TipEditTextEvent): Boolean {
    return event.viewId == view!!.getConfirmPasswordId() && event.scheme == Scheme.PASSWORD
  }

  /**
   * Each event is checked against all three fields by view id and PASSWORD scheme. Only a valid
   * result is passed on to the view, while an invalid one just clears the matching flag.
   */
  @Subscribe
  fun onTipEditTextEvent(event: TipEditTextEvent) {
    if (isOldPasswordEvent(event)) {
      oldPasswordPassed = event.isValid
      if (event.isValid) {
        view!!.oldPasswordPassed()
      }
    }

    if (isNewPasswordEvent(event)) {
      newPasswordPassed = event.isValid
      if (event.isValid) {
        view!!.newPasswordPassed()
      }
    }

    if (isConfirmPasswordEvent(event)) {
      confirmPasswordPassed = event.isValid
      if (event.isValid) {
        view!!.confirmPasswordPassed()
      }
    }
  }

  override fun start() {
    RxBus.get().register(this)
  }

  override fun stop() {
    RxBus.get().unregister(this)
  }

  override fun changePassword(
    oldPassword: String,
    newPassword: String,
    confirmationPassword: String
  ) {
    view?.showLoading()
    val body = ChangePasswordBody(oldPassword, newPassword, confirmationPassword)
    // The user id is sent as a string alongside the body, which holds all three passwords.
    LoginController.changePasswordFromProfile(User.getId().toString(), body)
  }

  @Subscribe
  fun onChangePasswordResult(result: ChangePasswordResult) {
    view?.dismissDialog()
    User.clear()
    Token.reset()
    gotoComplete()
  }

  fun gotoComplete() {
    RxBus.get().post(LostPasswordStep4Event())
  }

  @Subscribe
  fun onClearToolTip(event: TipClearToolTipEvent) {
    view?.clearToolTop()
  }
}
