package com.cylatra.tipapp.login.module.fragment.lostusername

import com.cylatra.tipapp.login.module.fragment.LoginBaseFragmentPresenter

/**
 * Every method is empty, so the add-friend button currently does nothing.
 */
class LoginLostUsernamePresenter(view: LoginLostUsernameContractor.View) : LoginBaseFragmentPresenter<LoginLostUsernameContractor.View>(view), LoginLostUsernameContractor.Presenter {
    override fun gotoLineAddFriend() {

    }

    override fun start() {

    }

    override fun stop() {

    }

    companion object {
        /**
         * Builds a presenter bound to the given view; the fragment calls this from
         * createPresenter.
         */
        fun createPresenter(view: LoginLostUsernameContractor.View): LoginLostUsernamePresenter {
            return LoginLostUsernamePresenter(view)
        }
    }
}
