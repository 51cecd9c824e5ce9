/*
 * Pairs the lost-username screen's view and presenter: the presenter's gotoLineAddFriend leads to
 * the view's openLineAddFriend.
 */
package com.cylatra.tipapp.login.module.fragment.lostusername

import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView

class LoginLostUsernameContractor {
    interface View : CylatraContractorView<Presenter> {
        fun openLineAddFriend()
    }

    interface Presenter : CylatraContractorPresenter {
        fun gotoLineAddFriend()
    }
}
