/*
 * Presenter for the banner screen, built through the companion factory that the activity's
 * createPresenter calls. It passes the view to the shared base presenter, and getData throws
 * NotImplementedError when called.
 */
package com.cylatra.tipapp.banner.activity

import com.cylatra.tipapp.builderblock.mvp.CylatraActivityPresenter
import org.jetbrains.anko.AnkoLogger

class SplashBannerPresenter(view: SplashBannerContractor.View) : CylatraActivityPresenter<SplashBannerContractor.View>(view), SplashBannerContractor.Presenter, AnkoLogger {
    companion object {
        fun createPresenter(view: SplashBannerContractor.View): SplashBannerPresenter {
            return SplashBannerPresenter(view)
        }
    }

    override fun getData() {
        TODO("not implemented")
    }
}
