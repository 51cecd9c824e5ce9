/*
 * Contract for the contact menu: the presenter receives the map and category clicks plus
 * hideSearchIcon, and the view offers loading and error dialogs and two navigation callbacks.
 */
package com.cylatra.tipapp.contact.module.fragment.menu

import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView

interface ContactMenuContractor {

    interface Presenter : CylatraContractorPresenter {
        fun onMenuMapClicked()
        fun onMenuCategoryClicked()
        fun hideSearchIcon()
    }

    interface View : CylatraContractorView<Presenter> {

        fun showLoading()
        fun dismissDialog()
        fun showAlertDialog(errorMessage : String?)
        fun gotoContactMapFragment()
        fun gotoContactCategoryFragment()

    }

}
