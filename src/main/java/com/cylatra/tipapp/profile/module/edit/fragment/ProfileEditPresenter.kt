/*
 * Handles the profile update reply for the profile edit fragment. While it is registered on RxBus,
 * between start and stop, each ProfileResult closes the loading dialog. The presenter then either
 * shows the error description, or shows the finish alert and copies the result into the local user
 * while keeping the existing user id.
 */
package com.cylatra.tipapp.profile.module.edit.fragment

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.cylatra.tipapp.builderblock.mvp.CylatraPresenter
import com.cylatra.tipapp.profile.model.ProfileResult
import com.cylatra.tipapp.singleton_info.User

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger

class ProfileEditPresenter(view: ProfileEditContractor.View) : CylatraPresenter<ProfileEditContractor.View>(view), ProfileEditContractor.Presenter, AnkoLogger {

    var view: ProfileEditContractor.View? = view

    override fun start() {
        RxBus.get().register(this)
    }

    override fun stop() {
        RxBus.get().unregister(this)
    }

    @Subscribe
    fun onUserProfileResult(result: ProfileResult) {
        view?.dismissDialog()

        // Same rule as the address step: "-1" is a failure, a null code counts as success, and a
        // blank description shows no alert.
        if (result.responseCode.equals("-1")) {
            if (StringUtils.isNotBlank(result.responseDesc)) {
                view?.showAlertError(result.responseDesc!!)
            }
        } else {
            // Restore the current id after updateInfo replaces the user data
            val id = User.id
            view?.showAlertDialogFinishOnClick("")
            User.updateInfo(result)
            User.id = id
        }

    }

    companion object {
        fun createPresenter(view: ProfileEditContractor.View): ProfileEditPresenter {
            return ProfileEditPresenter(view)
        }
    }
}
