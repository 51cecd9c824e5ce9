/*
 * Declares the contract between the login activity and its presenter: the presenter adds no
 * members of its own, and the view exposes the navigation and dialog actions that the presenter
 * drives from bus events.
 */
package com.cylatra.tipapp.login.module.activity

import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorView

class LoginActivityContractor {
  interface Presenter : CylatraActivityContractorPresenter {}

  interface View : CylatraActivityContractorView<Presenter> {
    /**
     * The presenter reads this after a login completes to choose between showing the ID card
     * dialog and a success toast.
     */
    fun getIsFormRegisterEmail(): Boolean

    fun login()
    fun backToHome()
    fun dismissDialog()
    fun toastSuccess()
    fun showDialogIdCard()
    fun alertIdCardWrong(msg: String)
    fun alertErrorRegister(msg: String)

    fun gotoWelcomeFragment()
    fun gotoRegisterFragment()
    fun gotoLostUsernameFragment()
    fun gotoLostPasswordFragment(email: String)
    fun gotoLostPasswordStep2Fragment()
    fun gotoLostPasswordStep3Fragment()
    fun gotoLostPasswordStep4Fragment()
    fun gotoRegisterCompleteFragment(username: String, userSurname: String, customerClass: String)
    fun gotoAcceptTermFragment()
  }
}
