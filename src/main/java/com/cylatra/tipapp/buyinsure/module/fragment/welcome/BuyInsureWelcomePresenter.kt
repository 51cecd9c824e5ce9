/*
 * Drives the welcome view from RxBus events while it is registered, between start and stop.
 * callService shows loading, and a product result or a "get_product" error event hides it. A
 * product result fills the four product titles by fixed position: index 0 motor, 1 travel, 2 PA
 * and 3 fire.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.welcome

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.cylatra.tipapp.builderblock.mvp.CylatraPresenter
import com.cylatra.tipapp.builderblock.network.event.ErrorEvent
import com.cylatra.tipapp.buyinsure.model.WelcomeProductResult
import org.jetbrains.anko.AnkoLogger

class BuyInsureWelcomePresenter(view: BuyInsureWelcomeContractor.View) : CylatraPresenter<BuyInsureWelcomeContractor.View>(view), BuyInsureWelcomeContractor.Presenter, AnkoLogger {

    /**
     * Kept separately from the base class and dereferenced with !! in every handler.
     */
    private var contractorView: BuyInsureWelcomeContractor.View? = view

    companion object {

        fun createPresenter(view: BuyInsureWelcomeContractor.View): BuyInsureWelcomePresenter {
            return BuyInsureWelcomePresenter(view)
        }
    }

    override fun start() {
        RxBus.get().register(this)
    }

    override fun stop() {
        RxBus.get().unregister(this)
    }

    override fun callService() {
        contractorView!!.showLoading()
    }

    @Subscribe
    fun onProductResult(result: WelcomeProductResult?) {
        // Loading is hidden before the null check, so even a null result clears the dialog.
        contractorView!!.hideLoading()
        if (result == null) return

        val welcomeProductList = result.welcomeProductList
        // Entries are matched by position, so a list with fewer than four items makes get throw.
        contractorView!!.setCarTitleAndDescription(welcomeProductList?.get(0)?.productName, welcomeProductList?.get(0)?.productDesc)
        contractorView!!.setTravelTitleAndDescription(welcomeProductList?.get(1)?.productName, welcomeProductList?.get(1)?.productDesc)
        contractorView!!.setPATitleAndDescription(welcomeProductList?.get(2)?.productName, welcomeProductList?.get(2)?.productDesc)
        contractorView!!.setFireTitleAndDescription(welcomeProductList?.get(3)?.productName, welcomeProductList?.get(3)?.productDesc)
    }

    @Subscribe
    fun onErrorEvent(errorEvent: ErrorEvent) {
        // A matching error hides the loading dialog.
        if (errorEvent.isMatch("get_product")) {
            contractorView!!.hideLoading()
        }
    }
}
