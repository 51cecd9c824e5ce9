/*
 * Presenter for the main screen that keeps the view in its base class; start and stop only forward
 * to the base.
 */
package com.cylatra.tipapp.main.module

import com.cylatra.tipapp.builderblock.mvp.CylatraActivityPresenter

class MainActivityPresenter(view: MainActivityContractor.View)
    : CylatraActivityPresenter<MainActivityContractor.View>(view), MainActivityContractor.Presenter {

    companion object {
        /**
         * MainActivity.createPresenter calls this, and each call builds a new instance.
         */
        fun createPresenter(view: MainActivityContractor.View): MainActivityPresenter {
            return MainActivityPresenter(view)
        }
    }

    override fun start() {
        super.start()
    }

    override fun stop() {
        super.stop()
    }
}
