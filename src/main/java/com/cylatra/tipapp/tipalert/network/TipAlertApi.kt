/*
 * Retrofit interface with one GET call that puts the locale in the path and the token in the
 * Authorization header, and emits one parsed TipAlertResponse.
 */
package com.cylatra.tipapp.tipalert.network

import com.cylatra.tipapp.tipalert.model.TipAlertResponse
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import rx.Single

interface TipAlertApi {

    @GET("/tipinsuranceAPI-3.1/surround/{locale}/news")
    fun getTipAlert(@Header("Authorization") accessToken: String, @Path(
        "locale") locale: String): Single<TipAlertResponse>
}
