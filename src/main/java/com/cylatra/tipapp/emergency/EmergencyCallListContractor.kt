/*
 * Declares the view and presenter contract for the emergency call screen; the presenter exposes
 * the list the view dials from by position.
 */
package com.cylatra.tipapp.emergency

import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorView

interface EmergencyCallListContractor {

    interface View : CylatraActivityContractorView<Presenter>

    interface Presenter : CylatraActivityContractorPresenter {

        fun getDataList(): List<EmergencyListData>?

    }

}
