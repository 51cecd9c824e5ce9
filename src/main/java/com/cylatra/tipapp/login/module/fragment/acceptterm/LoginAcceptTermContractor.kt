/*
 * Contract for the terms screen: the view toggles its register button, and the presenter reacts
 * when the user asks to register.
 */
package com.cylatra.tipapp.login.module.fragment.acceptterm

import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView

class LoginAcceptTermContractor {
  interface Presenter : CylatraContractorPresenter {
    fun gotoRegister()
  }

  interface View : CylatraContractorView<Presenter> {
    fun setRegisterButton(enabled: Boolean)
  }
}
