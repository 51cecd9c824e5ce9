/*
 * Contract for a single contact list. The presenter loads one page of locations for a category
 * near the given coordinates. The view then shows a loading state, refreshes the list with
 * possibly null data and its category, and either dismisses the dialog or shows an alert message.
 */
package com.cylatra.tipapp.contact.module.fragment.list

import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView
import com.cylatra.tipapp.contact.model.LocationData

interface ContactListContractor {

    interface View : CylatraContractorView<ContactListContractor.Presenter> {
        fun getIsFilter(): Boolean
        fun refreshList(datas: List<LocationData>?, category: String)

        fun showLoading()

        fun dismissDialog()

        fun showAlertDialog(message: String?)
    }

    interface Presenter : CylatraContractorPresenter {
        fun loadPoi(currentPage: Int, lat: String?, lon: String?, category: String?)
    }
}
