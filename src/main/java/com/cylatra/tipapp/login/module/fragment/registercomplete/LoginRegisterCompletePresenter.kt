/*
 * Presenter for the register-complete screen. Its only action, gotoLogin, posts a
 * LoginWelcomeEvent on the default RxBus for any subscriber, and its start and stop do nothing.
 */
package com.cylatra.tipapp.login.module.fragment.registercomplete

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.login.helper.event.LoginWelcomeEvent
import com.cylatra.tipapp.login.module.fragment.LoginBaseFragmentPresenter

class LoginRegisterCompletePresenter(view: LoginRegisterCompleteContractor.View) : LoginBaseFragmentPresenter<LoginRegisterCompleteContractor.View>(view), LoginRegisterCompleteContractor.Presenter {

    companion object {

        fun createPresenter(view: LoginRegisterCompleteContractor.View): LoginRegisterCompletePresenter {
            return LoginRegisterCompletePresenter(view)
        }
    }

    /**
     * Each call posts a new event, so calling it twice delivers two events.
     */
    override fun gotoLogin() {
        RxBus.get().post(LoginWelcomeEvent())
    }

    override fun start() {
    }

    override fun stop() {
    }
}
