package com.cylatra.tipapp.buyinsure.model.location

/**
 * Same success/message/list shape as Province and District.
 */
open class Amphur (val success: Int,
                    val message:String,
                    val amphur: List<AmphurData>
) {
}
