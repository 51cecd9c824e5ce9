/*
 * Fetches the splash banner by building a new service against the car-insure base URL on each
 * call. It then gets a typed client and applies the shared scheduling and error handling, tagged
 * with the splash service name.
 */
package com.cylatra.tipapp.banner.network.banner

import com.cylatra.tipapp.banner.model.SplashBanner
import com.cylatra.tipapp.builderblock.network.URL
import com.cylatra.tipapp.builderblock.network.tool.SchedulersAndErrorHandling

import rx.Single

object BannerSplashManager {

    /**
     * Passed to getRxApi on each call; nothing in this object assigns it.
     */
    var bannerSplashApi: BannerSplashApi? = null

    const val SERVICE_NAME_GET_SPLASH_BANNER = "get_splash_banner"
    const val SERVICE_NAME_GET_BANNER = "get_banner"

    fun getSplashBanner(): Single<SplashBanner> {
        return (BannerSplashApiService.newInstance(URL.BASE_CAR_INSURE_URL)
            .getRxApi(bannerSplashApi) as BannerSplashApi)
            .getSplashBanner()
            .compose(SchedulersAndErrorHandling(SplashBanner::class.java, SERVICE_NAME_GET_SPLASH_BANNER))
    }

}
