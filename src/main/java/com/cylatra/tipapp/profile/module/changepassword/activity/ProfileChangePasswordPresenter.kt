/*
 * Presenter for the change-password activity. Between start and stop it is registered on RxBus and
 * turns two bus events into view navigation. It maps service errors that carry a message to the
 * old-password alert, and passes every other error to the base presenter.
 */
package com.cylatra.tipapp.profile.module.changepassword.activity

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityPresenter
import com.cylatra.tipapp.login.helper.event.LoginWelcomeEvent
import com.cylatra.tipapp.login.helper.event.LostPasswordStep4Event

import org.jetbrains.anko.AnkoLogger

class ProfileChangePasswordPresenter(view: ProfileChangePasswordContractor.View) : CylatraActivityPresenter<ProfileChangePasswordContractor.View>(view), ProfileChangePasswordContractor.Presenter, AnkoLogger {

    companion object {
        fun createPresenter(view: ProfileChangePasswordContractor.View): ProfileChangePasswordPresenter {
            return ProfileChangePasswordPresenter(view)
        }
    }



    /**
     * Any throwable whose message is non-null is reported as the old-password literal, whatever
     * the real cause. That literal is the one text the activity's showAlert reacts to. A null
     * throwable, or one without a message, goes to the base handling.
     */
    override fun onNormalError(throwable: Throwable?, serviceNameList: List<String>?) {
        if (throwable?.message != null) {
            view.showAlert("รหัสผ่านเดิม ไม่ถูกต้อง")
        } else {
            super.onNormalError(throwable, serviceNameList)
        }
    }


    /**
     * This override and the next delegate unchanged to the base presenter.
     */
    override fun onServiceUnavailable(throwable: Throwable?, serviceNameList: List<String>?) {
        super.onServiceUnavailable(throwable, serviceNameList)
    }

    override fun onNonGlobalException(throwable: Throwable?, serviceNameList: List<String>?) {
        super.onNonGlobalException(throwable, serviceNameList)
    }

    /**
     * Registration happens after super.start, and stop unregisters. Calls must stay paired so the
     * bus does not keep delivering events to a stopped presenter.
     */
    override fun start() {
        super.start()
        RxBus.get().register(this)
    }

    override fun stop() {
        super.stop()
        RxBus.get().unregister(this)
    }

    /**
     * Fired as LostPasswordStep4Event, which moves this screen to its completion fragment.
     */
    @Subscribe
    fun onGotoCompletePage(event: LostPasswordStep4Event) {
        view?.gotoCompletePage()
    }

    /**
     * A LoginWelcomeEvent sends the user to LoginActivity.
     */
    @Subscribe
    fun onGOtoWelcome(event : LoginWelcomeEvent){
        view?.gotoLoginActivity()
    }

}
