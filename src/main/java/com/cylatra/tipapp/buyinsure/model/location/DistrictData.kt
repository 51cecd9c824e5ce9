package com.cylatra.tipapp.buyinsure.model.location

/**
 * Same id/label shape as AmphurData and ProvinceData.
 */
class DistrictData {
    @JvmField val id: String = ""
    @JvmField val label: String = ""

    // Java-style accessors, which some Kotlin callers use.
    fun getId() = id
    fun getLabel() = label
}
