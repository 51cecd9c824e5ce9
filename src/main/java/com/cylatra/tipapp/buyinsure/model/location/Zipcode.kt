package com.cylatra.tipapp.buyinsure.model.location

/**
 * zipcode is a String, so leading zeros are kept.
 */
open class Zipcode (@JvmField val zipcode: String) {
    // Java-style accessor, which some Kotlin callers use.
    fun getZipcode() = zipcode
}
