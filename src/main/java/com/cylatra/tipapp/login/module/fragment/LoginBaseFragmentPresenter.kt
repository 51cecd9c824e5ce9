/*
 * Base class for login fragment presenters: start registers the presenter with RxBus and stop
 * unregisters it, logging each step. Subclasses that keep these methods receive bus events only
 * while started.
 */
package com.cylatra.tipapp.login.module.fragment

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView
import com.cylatra.tipapp.builderblock.mvp.CylatraPresenter

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

abstract class LoginBaseFragmentPresenter<CV : CylatraContractorView<*>>(view: CV) : CylatraPresenter<CV>(view), AnkoLogger {
  override fun start() {
    RxBus.get().register(this)
    info { "start" }
  }

  override fun stop() {
    RxBus.get().unregister(this)
    info { "stop" }
  }
}
