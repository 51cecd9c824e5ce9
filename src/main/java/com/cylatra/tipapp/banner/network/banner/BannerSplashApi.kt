/*
 * Declares the Retrofit GET call that fetches the splash banner as an RxJava Single.
 */
package com.cylatra.tipapp.banner.network.banner

import com.cylatra.tipapp.banner.model.SplashBanner

import retrofit2.http.GET

import rx.Single

interface BannerSplashApi{

    @GET(BannerSplashURL.splash_Banner)
    fun getSplashBanner(): Single<SplashBanner>

}
