/*
 * Holds one banner's id, image, target url and display settings as strings.
 */
package com.cylatra.tipapp.banner.model

open class SphBanner(
    val id: String,
    val image: String,
    val url: String,
    val displayOn: String,
    val displayCondition: String
)
