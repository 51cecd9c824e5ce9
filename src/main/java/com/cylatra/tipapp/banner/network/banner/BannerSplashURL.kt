/*
 * Holds the relative path of the splash-screen banner endpoint.
 */
package com.cylatra.tipapp.banner.network.banner

object BannerSplashURL {

    const val splash_Banner = "/tipinsuranceAPI-3.1" + "/surround/splashScreen"

}
