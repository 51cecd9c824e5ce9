/*
 * Pairs the main screen's View and Presenter interfaces, each typed against the other through the
 * shared base contracts.
 */
package com.cylatra.tipapp.main.module

import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorView

class MainActivityContractor {

    interface View : CylatraActivityContractorView<Presenter>

    interface Presenter : CylatraActivityContractorPresenter
}
