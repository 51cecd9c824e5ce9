package com.cylatra.tipapp.buyinsure.model.location

/**
 * Same read-only id/label shape as the other location data classes.
 */
class ProvinceData {
    @JvmField val id: String = ""
    @JvmField val label: String = ""

    // Java-style accessors, which some Kotlin callers use.
    fun getId() = id
    fun getLabel() = label
}
