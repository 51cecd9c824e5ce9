/*
 * Fetches contact location data over the ContactApi endpoints: provinces, districts, single points
 * of interest, and filtered lists of points, hospitals, garages and branches. Each public method
 * calls a private builder that creates a fresh ContactApiService for URL.BASE_TIP_URL and gets the
 * API through getRxApi with the shared contactApi field. The builder calls one endpoint and
 * composes SchedulersAndErrorHandling with the expected result class and a service-name tag. The
 * public method then subscribes a CylatraSubscriberImpl with the same tag, so results reach that
 * subscriber and nothing is returned to the caller.
 */
package com.cylatra.tipapp.contact

import com.cylatra.tipapp.builderblock.network.URL
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.builderblock.network.tool.SchedulersAndErrorHandling
import com.cylatra.tipapp.contact.model.LocationBranchResult
import com.cylatra.tipapp.contact.model.LocationContactResult
import com.cylatra.tipapp.contact.model.LocationDetailResult
import com.cylatra.tipapp.contact.model.LocationGarageResult
import com.cylatra.tipapp.contact.model.LocationHospitalResult
import com.cylatra.tipapp.contact.model.PlaceResult
import com.cylatra.tipapp.login.ContactApi
import com.cylatra.tipapp.login.model.LocationRequestField

import org.jetbrains.anko.AnkoLogger

import rx.Single

object ContactController : AnkoLogger {

    /**
     * Service-name tags passed to both the error-handling transformer and the subscriber. The four
     * list endpoints all share SERVICE_NAME_POI_LIST.
     */
    const val SERVICE_NAME_PROVINCE_LIST = "province_list"
    const val SERVICE_NAME_DISTRICT_LIST = "district_list"
    const val SERVICE_NAME_POI_LIST = "poi_list"
    const val SERVICE_NAME_POI = "poi"
    /**
     * Shared by every request and handed to getRxApi each time. It starts null and nothing in this
     * object assigns it.
     */
    var contactApi: ContactApi? = null

    /**
     * A new ContactApiService is built on every call, so baseUrl is set afresh each time. The cast
     * throws ClassCastException if getRxApi returns anything other than a ContactApi.
     */
    private fun getDistricts(provinceId: String): Single<PlaceResult> {
        return (ContactApiService.newInstance(URL.BASE_TIP_URL).getRxApi(contactApi) as ContactApi).districts(provinceId)
            .compose(SchedulersAndErrorHandling(PlaceResult::class.java, SERVICE_NAME_DISTRICT_LIST))
    }

    private fun getProvinces(): Single<PlaceResult> {
        return (ContactApiService.newInstance(URL.BASE_TIP_URL).getRxApi(contactApi) as ContactApi).provinces()
            .compose(SchedulersAndErrorHandling(PlaceResult::class.java, SERVICE_NAME_PROVINCE_LIST))
    }

    private fun getPoiById(id: Int): Single<LocationDetailResult> {
        return (ContactApiService.newInstance(URL.BASE_TIP_URL).getRxApi(contactApi) as ContactApi).getPoiById(id)
            .compose(SchedulersAndErrorHandling(LocationDetailResult::class.java, SERVICE_NAME_POI))
    }

    /**
     * The nine componentN calls pass LocationRequestField's properties by position. Reordering
     * that class's constructor properties would shift values into the wrong getPois arguments.
     */
    private fun getPois(field: LocationRequestField): Single<LocationContactResult> {
        return (ContactApiService.newInstance(URL.BASE_TIP_URL).getRxApi(contactApi) as ContactApi).getPois(
            field.component1(),
            field.component2(),
            field.component3(),
            field.component4(),
            field.component5(),
            field.component6(),
            field.component7(),
            field.component8(),
            field.component9())
            .compose(SchedulersAndErrorHandling(LocationContactResult::class.java, SERVICE_NAME_POI_LIST))
    }

    /**
     * Same nine-argument pattern as getPois. Only the endpoint and result class differ, and the
     * tag stays SERVICE_NAME_POI_LIST.
     */
    private fun getPoiHospitals(field: LocationRequestField): Single<LocationHospitalResult> {
        return (ContactApiService.newInstance(URL.BASE_TIP_URL).getRxApi(contactApi) as ContactApi).getPoiHospitals(
            field.component1(),
            field.component2(),
            field.component3(),
            field.component4(),
            field.component5(),
            field.component6(),
            field.component7(),
            field.component8(),
            field.component9())
            .compose(SchedulersAndErrorHandling(LocationHospitalResult::class.java, SERVICE_NAME_POI_LIST))
    }

    private fun getPoiGarages(field: LocationRequestField): Single<LocationGarageResult> {
        return (ContactApiService.newInstance(URL.BASE_TIP_URL).getRxApi(contactApi) as ContactApi).getPoiGarages(
            field.component1(),
            field.component2(),
            field.component3(),
            field.component4(),
            field.component5(),
            field.component6(),
            field.component7(),
            field.component8(),
            field.component9())
            .compose(SchedulersAndErrorHandling(LocationGarageResult::class.java, SERVICE_NAME_POI_LIST))
    }

    private fun getPoiBranchs(field: LocationRequestField): Single<LocationBranchResult> {
        return (ContactApiService.newInstance(URL.BASE_TIP_URL).getRxApi(contactApi) as ContactApi).getPoiBranchs(
            field.component1(),
            field.component2(),
            field.component3(),
            field.component4(),
            field.component5(),
            field.component6(),
            field.component7(),
            field.component8(),
            field.component9())
            .compose(SchedulersAndErrorHandling(LocationBranchResult::class.java, SERVICE_NAME_POI_LIST))
    }

    /**
     * The Subscription returned by subscribe is dropped, so the request cannot be cancelled from
     * here and its result goes only to the CylatraSubscriberImpl.
     */
    fun districts(provinceId: String){
        getDistricts(provinceId)
            .subscribe(CylatraSubscriberImpl<PlaceResult>(SERVICE_NAME_DISTRICT_LIST))
    }

    fun provinces() {
        getProvinces()
            .subscribe(CylatraSubscriberImpl<PlaceResult>(SERVICE_NAME_PROVINCE_LIST))
    }

    fun poi(id: Int) {
        getPoiById(id)
            .subscribe(CylatraSubscriberImpl<LocationDetailResult>(SERVICE_NAME_POI))
    }

    fun pois(field: LocationRequestField){
        getPois(field)
            .subscribe(CylatraSubscriberImpl<LocationContactResult>(SERVICE_NAME_POI_LIST))
    }

    /**
     * Tagged SERVICE_NAME_POI_LIST like pois, poiGarages and poiBranchs, so the tag alone does not
     * show which list a result came from; only the result type does.
     */
    fun poiHospitals(field: LocationRequestField){
        getPoiHospitals(field)
            .subscribe(CylatraSubscriberImpl<LocationHospitalResult>(SERVICE_NAME_POI_LIST))
    }

    fun poiGarages(field: LocationRequestField){
        getPoiGarages(field)
            .subscribe(CylatraSubscriberImpl<LocationGarageResult>(SERVICE_NAME_POI_LIST))
    }

    fun poiBranchs(field: LocationRequestField){
        getPoiBranchs(field)
            .subscribe(CylatraSubscriberImpl<LocationBranchResult>(SERVICE_NAME_POI_LIST))
    }

}
