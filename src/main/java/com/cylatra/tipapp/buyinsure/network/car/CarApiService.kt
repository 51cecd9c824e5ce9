/*
 * Supplies GenericApiService with the CarApi interface type and a base URL. newInstance sets
 * baseUrl after construction, and the request-interceptor hook returns null instead of a modified
 * builder.
 */
package com.cylatra.tipapp.buyinsure.network.car

import com.cylatra.tipapp.builderblock.network.base.GenericApiService

import okhttp3.Request

class CarApiService : GenericApiService<CarApi>() {

    companion object {
        fun newInstance(baseUrl: String) = CarApiService().apply { this.baseUrl = baseUrl }
    }

    override fun getApiClassType(): Class<CarApi> {
        return CarApi::class.java
    }

    override fun getRequestInterceptor(requestBuilder: Request.Builder): Request.Builder? {
        return null
    }
}
