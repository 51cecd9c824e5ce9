/*
 * Contract for the profile edit fragment: the view closes the loading dialog and shows error or
 * finishing alerts, and the presenter adds nothing to the base contract.
 */
package com.cylatra.tipapp.profile.module.edit.fragment

import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView

interface ProfileEditContractor {
    interface View : CylatraContractorView<Presenter> {
        fun showAlertDialogFinishOnClick(string: String)
        fun showAlertError(msg: String)
        fun dismissDialog()
    }

    interface Presenter : CylatraContractorPresenter {}

}
