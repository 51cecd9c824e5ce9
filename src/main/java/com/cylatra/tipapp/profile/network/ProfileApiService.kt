/*
 * Gives the generic base service the ProfileApi interface to build and returns null from the
 * request interceptor hook; newInstance creates a service with baseUrl already set.
 */
package com.cylatra.tipapp.profile.network

import com.cylatra.tipapp.builderblock.network.base.GenericApiService
import okhttp3.Request

class ProfileApiService : GenericApiService<ProfileApi>() {
    override fun getRequestInterceptor(requestBuilder: Request.Builder): Request.Builder? {
        return null
    }

    override fun getApiClassType(): Class<ProfileApi> {
        return ProfileApi::class.java
    }

    companion object {
        fun newInstance(baseUrl:String) = ProfileApiService().apply {
            this.baseUrl = baseUrl
        }
    }
}
