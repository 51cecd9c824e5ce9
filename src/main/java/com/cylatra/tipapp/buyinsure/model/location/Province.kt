package com.cylatra.tipapp.buyinsure.model.location

/**
 * Same success/message/list shape as Amphur and District.
 */
open class Province (val success: Int,
                     val message:String,
                     val provinces: List<ProvinceData>
)
