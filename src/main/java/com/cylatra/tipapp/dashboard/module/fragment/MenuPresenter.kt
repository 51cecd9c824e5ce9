/*
 * Turns menu clicks into MenuClickEvent posts on the shared RxBus. It registers itself with the
 * bus between start and stop, which the fragment calls from onStart and onStop.
 */
package com.cylatra.tipapp.dashboard.module.fragment

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.builderblock.mvp.CylatraPresenter
import com.cylatra.tipapp.dashboard.model.MenuClickEvent

import org.jetbrains.anko.AnkoLogger

class MenuPresenter(view: MenuContractor.View) : CylatraPresenter<MenuContractor.View>(view), MenuContractor.Presenter, AnkoLogger {

    var view: MenuContractor.View? = null

    init {
        this.view = view
    }

    companion object {
        fun createPresenter(view: MenuContractor.View): MenuPresenter {
            return MenuPresenter(view)
        }
    }

    override fun start() {
        RxBus.get().register(this)
    }

    override fun stop() {
        RxBus.get().unregister(this)
    }

    /**
     * The tag is forwarded unchanged, so subscribers receive the same value the fragment set, for
     * example "menu_claim".
     */
    override fun onMenuClicked(tag: Any) {
        RxBus.get().post(MenuClickEvent(tag))

    }
}
