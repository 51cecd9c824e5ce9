package com.cylatra.tipapp.buyinsure.model.location

/**
 * Same success/message/list shape as Amphur and District.
 */
open class Province (val success: Int,
                     val message:String,
                     @JvmField val provinces: List<ProvinceData>
) {
    // Java-style accessor, which some Kotlin callers use.
    /** The language the list was asked in; CarManager sets it. */
    var lang: String? = null

    fun getProvinces() = provinces
}
