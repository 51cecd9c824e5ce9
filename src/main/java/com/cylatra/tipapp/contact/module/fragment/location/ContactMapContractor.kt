/*
 * Contract between the map presenter and its view: the presenter has one request, loadPois, and
 * the view answers with a map redraw from possibly null result data, or with loading and error
 * dialogs.
 */
package com.cylatra.tipapp.contact.module.fragment.location

import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView
import com.cylatra.tipapp.contact.model.LocationContactResult

interface ContactMapContractor {

    interface Presenter : CylatraContractorPresenter {
        fun loadPois()
    }

    interface View : CylatraContractorView<Presenter> {
        fun reloadMap(contactResult: LocationContactResult.LocationResultData?)
        fun showAlertDialog(errorMessage : String?)
        fun showLoading()
        fun dismissDialog()
    }

}
