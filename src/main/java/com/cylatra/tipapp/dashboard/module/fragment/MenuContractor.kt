/*
 * Defines the contract for a menu screen: the view is typed to its Presenter, and the Presenter
 * receives each clicked menu's tag.
 */
package com.cylatra.tipapp.dashboard.module.fragment

import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView

interface MenuContractor {
    interface View : CylatraContractorView<Presenter>

    interface Presenter : CylatraContractorPresenter {
        fun onMenuClicked(tag: Any)
    }
}
