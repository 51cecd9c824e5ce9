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
     * Province and district lists both arrive as PlaceResult, so only this handler is subscribed
     * and the view is called once per result.
     */
    @Subscribe
    fun onGetProvince(result: PlaceResult) {
        view.setUpSpinner(result)
    }

    fun onGetDistricts(result: PlaceResult) {
        view.setUpSpinner(result)
    }

}
