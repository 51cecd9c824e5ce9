package com.cylatra.tipapp.buyinsure.model.location

/**
 * The list property is districts, plural, unlike amphur.
 */
open class District (val success: Int,
                   val message:String,
                   val districts: List<DistrictData>
)
