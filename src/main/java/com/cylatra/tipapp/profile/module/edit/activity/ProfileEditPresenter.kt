/*
 * Presenter for the profile edit activity that only adds event-bus registration to the base
 * lifecycle: it registers after super.start() and unregisters after super.stop(), and the activity
 * calls these from onStart and onStop.
 */
package com.cylatra.tipapp.profile.module.edit.activity

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityPresenter

import org.jetbrains.anko.AnkoLogger

class ProfileEditPresenter(view: ProfileEditContractor.View) : CylatraActivityPresenter<ProfileEditContractor.View>(view), ProfileEditContractor.Presenter, AnkoLogger {
    override fun start() {
        super.start()
        RxBus.get().register(this)
    }

    override fun stop() {
        super.stop()
        RxBus.get().unregister(this)
    }

    companion object {
        fun createPresenter(view: ProfileEditContractor.View): ProfileEditPresenter {
            return ProfileEditPresenter(view)
        }
    }

}
