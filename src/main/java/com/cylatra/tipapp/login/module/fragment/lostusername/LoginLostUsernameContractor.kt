package com.cylatra.tipapp.login.module.fragment.lostusername

import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView

class LoginLostUsernameContractor {
    /**
     * View declares no members beyond the base contract; the fragment only forwards clicks.
     */
    interface View : CylatraContractorView<Presenter>

    interface Presenter : CylatraContractorPresenter {
        fun gotoLineAddFriend()
    }
}
