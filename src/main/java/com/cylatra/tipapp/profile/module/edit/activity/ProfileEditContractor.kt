/*
 * Pairs the activity's view and presenter types, adding nothing beyond the shared Cylatra activity
 * contracts.
 */
package com.cylatra.tipapp.profile.module.edit.activity

import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorView

interface ProfileEditContractor {
    interface View : CylatraActivityContractorView<Presenter>

    interface Presenter : CylatraActivityContractorPresenter

}
