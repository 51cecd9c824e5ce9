/*
 * A presenter for the barcode scanner screen whose only work of its own is subscribing to RxBus.
 */
package com.cylatra.tipapp.dashboard.module.activity

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityPresenter
import org.jetbrains.anko.AnkoLogger

class BarcodeScannerPresenter(view: BarcodeScannerContractor.View) : CylatraActivityPresenter<BarcodeScannerContractor.View>(view), BarcodeScannerContractor.Presenter, AnkoLogger {

  override fun start() {
    super.start()
    // The presenter joins RxBus in start and leaves it in stop. The two calls must pair, or the
    // bus keeps a reference to a presenter that is no longer active.
    RxBus.get().register(this)
  }

  override fun stop() {
    super.stop()
    RxBus.get().unregister(this)
  }

  companion object {
    fun createPresenter(view: BarcodeScannerContractor.View): BarcodeScannerPresenter {
      return BarcodeScannerPresenter(view)
    }
  }
}
