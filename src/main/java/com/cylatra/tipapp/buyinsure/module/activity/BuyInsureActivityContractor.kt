/*
 * Pairs BuyInsureActivity with its presenter, and its view adds only setTitle, which takes a
 * string resource id.
 */
package com.cylatra.tipapp.buyinsure.module.activity

import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorView

class BuyInsureActivityContractor {
    interface Presenter : CylatraActivityContractorPresenter
    interface View : CylatraActivityContractorView<Presenter> {
        fun setTitle(resId: Int)
    }
}
