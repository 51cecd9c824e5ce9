/*
 * Declares the banner screen's view and presenter contracts; the presenter adds a getData method
 * to the shared MVP base.
 */
package com.cylatra.tipapp.banner.activity

import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorView

interface SplashBannerContractor {
    interface View : CylatraActivityContractorView<Presenter>
    interface Presenter : CylatraActivityContractorPresenter {
        fun getData()
    }
}
