/*
 * Declares Retrofit endpoints for location lookups: province and district lists, a paged
 * point-of-interest search and a single point by id. Each call returns an rx Single of a result
 * model. The four search methods hit the same path with the same query parameters. They differ
 * only in the model the response body is parsed into, so a caller picks the method that matches
 * the category it asks for.
 */
package com.cylatra.tipapp.login

import com.cylatra.tipapp.contact.model.LocationBranchResult
import com.cylatra.tipapp.contact.model.LocationContactResult
import com.cylatra.tipapp.contact.model.LocationDetailResult
import com.cylatra.tipapp.contact.model.LocationGarageResult
import com.cylatra.tipapp.contact.model.LocationHospitalResult
import com.cylatra.tipapp.contact.model.PlaceResult

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Single

interface ContactApi {
    @GET("location/province/third/party/list")
    fun provinces(): Single<PlaceResult>

    /**
     * Pass a province id from a provinces() result to list its districts; a null id leaves the
     * parameter out of the URL.
     */
    @GET("location/district/third/party/list")
    fun districts(@Query("province_id") id: String?): Single<PlaceResult>

    /**
     * Retrofit drops any query parameter whose value is null, so each filter is optional; the
     * Boolean is sent as true or false, and page with limit select one slice of results.
     */
    @GET("location/poi/third/party/list")
    fun getPois(@Query("lat") lat: String?,
                @Query("long") lon: String?,
                @Query("title") title: String?,
                @Query("poi_category_name") type: String?,
                @Query("province_id") province: String?,
                @Query("district_id") district: String?,
                @Query("is_car_available") isCarAvailiable : Boolean?,
                @Query("page") page: Int?,
                @Query("limit") limit: Int?
                ): Single<LocationContactResult>


    /**
     * Same request as getPois; only the response type differs.
     */
    @GET("location/poi/third/party/list")
    fun getPoiHospitals(@Query("lat") lat: String?,
                        @Query("long") lon: String?,
                        @Query("title") title: String?,
                        @Query("poi_category_name") type: String?,
                        @Query("province_id") province: String?,
                        @Query("district_id") district: String?,
                        @Query("is_car_available") isCarAvailiable : Boolean?,
                        @Query("page") page: Int?,
                        @Query("limit") limit: Int?
                        ): Single<LocationHospitalResult>

    @GET("location/poi/third/party/list")
    fun getPoiGarages(@Query("lat") lat: String?,
                      @Query("long") lon: String?,
                      @Query("title") title: String?,
                      @Query("poi_category_name") type: String?,
                      @Query("province_id") province: String?,
                      @Query("district_id") district: String?,
                      @Query("is_car_available") isCarAvailiable : Boolean?,
                      @Query("page") page: Int?,
                      @Query("limit") limit: Int?
                      ): Single<LocationGarageResult>

    @GET("location/poi/third/party/list")
    fun getPoiBranchs(@Query("lat") lat: String?,
                      @Query("long") lon: String?,
                      @Query("title") title: String?,
                      @Query("poi_category_name") type: String?,
                      @Query("province_id") province: String?,
                      @Query("district_id") district: String?,
                      @Query("is_car_available") isCarAvailiable : Boolean?,
                      @Query("page") page: Int?,
                      @Query("limit") limit: Int?
                      ): Single<LocationBranchResult>

    /**
     * The id fills the {id} path segment; for example 42 gives location/poi/third/party/42.
     */
    @GET("location/poi/third/party/{id}")
    fun getPoiById(
            @Path(value = "id", encoded = false) id: Int
    ): Single<LocationDetailResult>
}
