package com.cylatra.tipapp.buyinsure.model.location

/**
 * The list property is districts, plural, unlike amphur.
 */
open class District (val success: Int,
                   val message:String,
                   @JvmField val districts: List<DistrictData>
) {
    // Java-style accessor, which some Kotlin callers use.
    fun getDistricts() = districts
}
