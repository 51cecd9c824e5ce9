/*
 * Presenter for the lost-username screen. gotoLineAddFriend hands straight back to the view's
 * openLineAddFriend. start and stop do no work, and createPresenter is the factory the fragment
 * calls.
 */
package com.cylatra.tipapp.login.module.fragment.lostusername

import com.cylatra.tipapp.login.module.fragment.LoginBaseFragmentPresenter

class LoginLostUsernamePresenter(view: LoginLostUsernameContractor.View) : LoginBaseFragmentPresenter<LoginLostUsernameContractor.View>(view), LoginLostUsernameContractor.Presenter {
    override fun gotoLineAddFriend() {
        view.openLineAddFriend()
    }

    override fun start() {

    }

    override fun stop() {

    }

    companion object {
        fun createPresenter(view: LoginLostUsernameContractor.View): LoginLostUsernamePresenter {
            return LoginLostUsernamePresenter(view)
        }
    }
}
