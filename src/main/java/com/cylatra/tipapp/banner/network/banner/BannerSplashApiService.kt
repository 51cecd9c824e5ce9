/*
 * Configures the generic API service to build BannerSplashApi clients against a base URL that the
 * caller supplies, with no request interceptor.
 */
package com.cylatra.tipapp.banner.network.banner

import com.cylatra.tipapp.builderblock.network.base.GenericApiService

import okhttp3.Request

class BannerSplashApiService : GenericApiService<BannerSplashApi>() {

    override fun getApiClassType(): Class<BannerSplashApi> {
        return BannerSplashApi::class.java
    }

    override fun getRequestInterceptor(requestBuilder: Request.Builder): Request.Builder? {
        return null
    }

    companion object {

        /**
         * Sets the base URL right after construction, so callers receive an instance ready for
         * getRxApi.
         */
        fun newInstance(baseUrl: String): BannerSplashApiService {
            val instance = BannerSplashApiService()
            instance.setBaseUrl(baseUrl)
            return instance
        }

    }

}
