/*
 * Presenter that listens on the RxBus event bus while started and forwards each MenuTitleEvent's
 * title to the view's setTitle. Registration matches the activity's onStart and onStop calls, so
 * title events posted while the screen is stopped never reach it.
 */
package com.cylatra.tipapp.buyinsure.module.activity

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityPresenter
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent

import org.jetbrains.anko.AnkoLogger

open class BuyInsureActivityPresenter(view: BuyInsureActivityContractor.View)
    : CylatraActivityPresenter<BuyInsureActivityContractor.View>(view)
    , BuyInsureActivityContractor.Presenter
    , AnkoLogger {

    companion object {
        fun createPresenter(view: BuyInsureActivityContractor.View): BuyInsureActivityPresenter {
            return BuyInsureActivityPresenter(view)
        }
    }

    override fun start() {
        super.start()
        RxBus.get().register(this)
    }

    override fun stop() {
        super.stop()
        // Unregistering here keeps the bus from holding this presenter, and through it the view,
        // after the activity stops.
        RxBus.get().unregister(this)
    }

    /* Event RxBus*/
    @Subscribe
    fun onNavTitleChange(event: MenuTitleEvent) {
        this.view.setTitle(event.title)
    }

}
