/*
 * Empty view and presenter contracts that bind the contact map activity to the shared
 * activity-level MVP base interfaces.
 */
package com.cylatra.tipapp.contact.module.activity

import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorView

interface ContactMapContractor {

    interface View : CylatraActivityContractorView<Presenter> {
    }

    interface Presenter : CylatraActivityContractorPresenter {
    }
}
