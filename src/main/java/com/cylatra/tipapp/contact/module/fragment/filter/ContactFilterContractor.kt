/*
 * The filter screen contract: the presenter is asked for provinces or for one province's
 * districts, and the view is told to show loading and to fill a spinner from a PlaceResult.
 */
package com.cylatra.tipapp.contact.module.fragment.filter

import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView
import com.cylatra.tipapp.contact.model.PlaceResult

interface ContactFilterContractor {
    interface View : CylatraContractorView<Presenter> {
        fun showLoading()
        fun setUpSpinner(result: PlaceResult)
    }

    interface Presenter : CylatraContractorPresenter {
        fun loadProvince()
        fun loadDistricts(id: String)
    }
}
