package com.cylatra.tipapp.login.module.fragment

import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment

/**
 * Base of the login screens' fragments. Each fragment starts and stops its own presenter in
 * onStart and onStop, so this base adds nothing to the MVP fragment.
 */
abstract class LoginBaseFragment<CP : CylatraContractorPresenter> : CylatraMvpFragment<CP>()
