/*
 * Turns list requests from the fragment into category-specific calls on ContactController and
 * routes their results back to the view. loadPoi chooses the endpoint and page size. Results and
 * errors arrive later through the RxBus @Subscribe handlers, and refreshList hands the records to
 * the view with the category name so the fragment can ignore replies meant for other categories.
 */
package com.cylatra.tipapp.contact.module.fragment.list

import android.util.Log

import com.hwangjr.rxbus.annotation.Subscribe
import com.cylatra.tipapp.contact.ContactController
import com.cylatra.tipapp.contact.model.LocationBranchResult
import com.cylatra.tipapp.contact.model.LocationCategory
import com.cylatra.tipapp.contact.model.LocationContactResult
import com.cylatra.tipapp.contact.model.LocationGarageResult
import com.cylatra.tipapp.contact.model.LocationHospitalResult
import com.cylatra.tipapp.contact.module.fragment.ContactBasePresenter
import com.cylatra.tipapp.login.model.LocationRequestField

class ContactListPresenter(view: ContactListContractor.View) : ContactBasePresenter<ContactListContractor.View>(view), ContactListContractor.Presenter {

    /**
     * Page size for the next request; overwritten on every loadPoi call.
     */
    private var poiLimit = 20

    companion object {

        fun createPresenter(view: ContactListContractor.View): ContactListPresenter {
            return ContactListPresenter(view)
        }
    }

    override fun loadPoi(currentPage: Int, lat: String?, lon: String?, category: String?) {
        view.showLoading()
        // Filter mode filters on the device, so it asks for up to 2000 records in one page instead
        // of 20.
        if (view.getIsFilter()) {
            poiLimit = 2000
        } else {
            poiLimit = 20
        }
        if (category == LocationCategory.HOSPITAL.category) {
            ContactController.poiHospitals(LocationRequestField(lat, lon, null, category, null, null, null, currentPage, poiLimit))
        } else if (category == LocationCategory.GARAGE.category) {
            ContactController.poiGarages(LocationRequestField(lat, lon, null, category, null, null, null, currentPage, poiLimit))
        } else if (category == LocationCategory.BRANCH.category) {
            // Branches always use a page size of 50, whatever the filter mode.
            ContactController.poiBranchs(LocationRequestField(lat, lon, null, category, null, null, null, currentPage, 50))
        } else {
            // Any other category goes to the generic pois call.
            ContactController.pois(LocationRequestField(lat, lon, null, category, null, null, null, currentPage, poiLimit))
        }
    }

    @Subscribe
    fun onHospitalLoaded(results: LocationHospitalResult) {
        Log.d(javaClass.simpleName, "onHospitalLoaded: ")
        refreshList(results, LocationCategory.HOSPITAL)
    }

    @Subscribe
    fun onGarageLoaded(results: LocationGarageResult) {
        Log.d(javaClass.simpleName, "onGarageLoaded: ")
        refreshList(results, LocationCategory.GARAGE)
    }

    @Subscribe
    fun onBranchLoaded(results: LocationBranchResult) {
        Log.d(javaClass.simpleName, "onBranchLoaded: ")
        refreshList(results, LocationCategory.BRANCH)
    }

    /**
     * A reply without data is passed on as null records, still tagged with its category.
     */
    private fun refreshList(results: LocationContactResult, category: LocationCategory) {
        if (results.data != null) {
            view.refreshList(results.data!!.records, category.category)
        } else {
            view.refreshList(null, category.category)
        }
    }

    @Subscribe
    fun onError(error: Throwable) {

        view.showAlertDialog(error.message ?: "")
    }
}
