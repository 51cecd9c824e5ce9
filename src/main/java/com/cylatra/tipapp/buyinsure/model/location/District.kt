package com.cylatra.tipapp.buyinsure.model.location

/**
 * The list property is districts, plural, unlike amphur.
 */
open class District (val success: Int,
                   val message:String,
                   @JvmField val districts: List<DistrictData>
) {
    // Java-style accessor, which some Kotlin callers use.
    /** The language the list was asked in; CarManager sets it. */
    var lang: String? = null

    fun getDistricts() = districts
}
