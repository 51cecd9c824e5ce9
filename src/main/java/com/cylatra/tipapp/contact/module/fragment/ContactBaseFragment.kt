/*
 * Links the presenter and bus to the fragment's started period: onStart starts the presenter and
 * then registers this fragment on RxBus, and onStop stops the presenter and then unregisters the
 * fragment.
 */
package com.cylatra.tipapp.contact.module.fragment

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment

abstract class ContactBaseFragment<CP : CylatraContractorPresenter> : CylatraMvpFragment<CP>() {

    override fun onStart() {
        super.onStart()
        presenter?.start()
        RxBus.get().register(this)
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
        RxBus.get().unregister(this)

    }

}
