package com.cylatra.tipapp.contact.module.fragment.filter

import com.hwangjr.rxbus.annotation.Subscribe
import com.cylatra.tipapp.contact.ContactController
import com.cylatra.tipapp.contact.model.PlaceResult
import com.cylatra.tipapp.contact.module.fragment.ContactBasePresenter

class ContactFilterPresenter(view: ContactFilterContractor.View) :
        ContactBasePresenter<ContactFilterContractor.View>(view), ContactFilterContractor.Presenter {

    companion object {
        fun createPresenter(view: ContactFilterContractor.View): ContactFilterPresenter {
            return ContactFilterPresenter(view)
        }
    }

    override fun loadProvince() {
        view.showLoading()
        ContactController.provinces()
    }

    override fun loadDistricts(id: String) {
        view.showLoading()
        ContactController.districts(id)
    }

    /**
     * Both handlers take PlaceResult, so RxBus delivers each PlaceResult to both of them and the
     * view is called twice.
     */
    @Subscribe
    fun onGetProvince(result: PlaceResult) {
        view.setUpSpinner(result)
    }

    @Subscribe
    fun onGetDistricts(result: PlaceResult) {
        view.setUpSpinner(result)
    }

}
