/*
 * Gives GenericApiService the LoginApi interface type. newInstance sets the base URL, and
 * getRequestInterceptor returns null instead of a request builder.
 */
package com.cylatra.tipapp.login.network

import com.cylatra.tipapp.builderblock.network.base.GenericApiService

import okhttp3.Request

class LoginApiService: GenericApiService<LoginApi>() {
    companion object {
        fun newInstance(baseUrl: String) =
                LoginApiService().apply { this.baseUrl = baseUrl }
    }

    override fun getApiClassType() = LoginApi::class.java

    override fun getRequestInterceptor(requestBuilder: Request.Builder): Request.Builder? = null
}
