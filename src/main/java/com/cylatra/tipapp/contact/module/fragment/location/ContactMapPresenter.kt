/*
 * Fetches location data for the map view and relays the outcome back to it. loadPois shows loading
 * and fires a request through ContactController without using a return value. The result or error
 * arrives later in the RxBus @Subscribe handlers, which close the dialog before passing data or a
 * message to the view.
 */
package com.cylatra.tipapp.contact.module.fragment.location

import com.hwangjr.rxbus.annotation.Subscribe
import com.cylatra.tipapp.contact.ContactController
import com.cylatra.tipapp.contact.model.LocationContactResult
import com.cylatra.tipapp.contact.module.fragment.ContactBasePresenter
import com.cylatra.tipapp.login.model.LocationRequestField

class ContactMapPresenter(view:ContactMapContractor.View) :ContactBasePresenter<ContactMapContractor.View>(view) ,ContactMapContractor.Presenter{
    override fun loadPois() {
        view.showLoading()
        // The request carries two empty strings and seven nulls.
        ContactController.pois(LocationRequestField("", "", null, null, null, null, null, null, null))
    }

    /**
     * Both handlers dismiss the loading dialog first, so it closes on success and on error alike.
     */
    @Subscribe
    fun onLocationResultEvent(results : LocationContactResult){
        view.dismissDialog()
        // data is passed on unchanged, even when null.
        view.reloadMap(results.data)
    }

    @Subscribe
    fun onError(error : Throwable){
        view.dismissDialog()
        view.showAlertDialog(error.message)
    }

    companion object {
        fun createPresenter(view: ContactMapContractor.View): ContactMapPresenter {
            return ContactMapPresenter(view)
        }
    }
}
