/*
 * A base presenter that registers itself on the shared RxBus in start and unregisters in stop, so
 * its subscriber methods get events only in between. Each change is logged at INFO only when the
 * logger tag allows it.
 */
package com.cylatra.tipapp.contact.module.fragment

import android.util.Log

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView
import com.cylatra.tipapp.builderblock.mvp.CylatraPresenter

import org.jetbrains.anko.AnkoLogger

abstract class ContactBasePresenter<CV : CylatraContractorView<*>> constructor(view: CV) :
        CylatraPresenter<CV>(view), AnkoLogger {

    override fun start() {
        RxBus.get().register(this)
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "start")
        }
    }

    override fun stop() {
        RxBus.get().unregister(this)
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "stop")
        }
    }

}
