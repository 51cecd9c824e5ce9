/*
 * Supplies ContactApi as the API class for the shared network base. newInstance sets baseUrl after
 * construction, and the request interceptor hook returns null instead of changing the request.
 */
package com.cylatra.tipapp.contact

import com.cylatra.tipapp.builderblock.network.base.GenericApiService
import com.cylatra.tipapp.login.ContactApi

import okhttp3.Request

class ContactApiService : GenericApiService<ContactApi>() {

    companion object {
        fun newInstance(baseUrl: String): ContactApiService{
            val genericApiService = ContactApiService()
            genericApiService.baseUrl = baseUrl
            return genericApiService
        }
    }

    override fun getApiClassType(): Class<ContactApi>? {
        return ContactApi::class.java
    }

    override fun getRequestInterceptor(requestBuilder: Request.Builder?): Request.Builder?{
        return null
    }

}
