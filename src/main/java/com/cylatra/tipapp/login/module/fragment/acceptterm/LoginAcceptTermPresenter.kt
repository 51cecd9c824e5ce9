/*
 * Turns the register request from the terms screen into a RegistrationEvent on RxBus, which the
 * login activity presenter answers by opening the register fragment.
 */
package com.cylatra.tipapp.login.module.fragment.acceptterm

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.login.helper.event.RegistrationEvent
import com.cylatra.tipapp.login.module.fragment.LoginBaseFragmentPresenter

class LoginAcceptTermPresenter(view: LoginAcceptTermContractor.View) : LoginBaseFragmentPresenter<LoginAcceptTermContractor.View>(view), LoginAcceptTermContractor.Presenter {
  /**
   * These empty overrides replace the base class's bus registration, so this presenter never
   * subscribes and only posts.
   */
  override fun start() {

  }

  override fun stop() {

  }

  override fun gotoRegister() {
    RxBus.get().post(RegistrationEvent())
  }

  companion object {
    fun createPresenter(view: LoginAcceptTermContractor.View): LoginAcceptTermPresenter = LoginAcceptTermPresenter(view)
  }
}
