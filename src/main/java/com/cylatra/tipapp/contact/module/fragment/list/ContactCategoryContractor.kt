/*
 * Declares the view and presenter pair for the contact category screen, where the presenter's only
 * extra duty is showing the search icon.
 */
package com.cylatra.tipapp.contact.module.fragment.list

import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView

interface ContactCategoryContractor {

    interface View : CylatraContractorView<ContactCategoryContractor.Presenter> {

    }

    interface Presenter : CylatraContractorPresenter {

        fun showSearchIcon()
    }
}
