/*
 * Declares the contract between the change-password activity and its presenter. The presenter adds
 * nothing beyond the shared base. The view exposes two navigation calls and one alert call.
 */
package com.cylatra.tipapp.profile.module.changepassword.activity

import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorView

interface ProfileChangePasswordContractor {
    /**
     * Empty, so the presenter exposes only the base start and stop.
     */
    interface Presenter : CylatraActivityContractorPresenter {

    }

    interface View : CylatraActivityContractorView<Presenter> {
        fun gotoCompletePage()
        fun gotoLoginActivity()
        /**
         * A nullable message is allowed; the activity acts only on one specific text.
         */
        fun showAlert(message: String?)
    }
}
