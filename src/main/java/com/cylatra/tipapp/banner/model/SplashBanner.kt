/*
 * Wraps the one splash-screen banner that the splash banner endpoint returns.
 */
package com.cylatra.tipapp.banner.model

open class SplashBanner (
    val splashscreen: SphBanner
)
