/*
 * Contract for the register-complete screen, pairing a presenter that adds gotoLogin with a view
 * that adds no methods of its own.
 */
package com.cylatra.tipapp.login.module.fragment.registercomplete

import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView

class LoginRegisterCompleteContractor constructor() {

    interface Presenter : CylatraContractorPresenter {
        fun gotoLogin()
    }

    interface View : CylatraContractorView<Presenter>
}
