/*
 * Contract between the welcome screen and its presenter. callService is the presenter's only entry
 * point. The view exposes one title-and-description setter for each of four product types, plus
 * loading show and hide.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.welcome

import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView

interface BuyInsureWelcomeContractor {
    interface View : CylatraContractorView<Presenter> {
        /**
         * Both values are nullable, so every setter must handle a missing name or description.
         */
        fun setTravelTitleAndDescription(productName: String?, productDesc: String?)
        fun setCarTitleAndDescription(productName: String?, productDesc: String?)
        fun setFireTitleAndDescription(productName: String?, productDesc: String?)
        fun setPATitleAndDescription(productName: String?, productDesc: String?)
        fun showLoading()
        fun hideLoading()
    }

    interface Presenter : CylatraContractorPresenter {
        fun callService()
    }
}
