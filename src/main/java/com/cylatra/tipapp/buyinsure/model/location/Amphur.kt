package com.cylatra.tipapp.buyinsure.model.location

/**
 * Same success/message/list shape as Province and District.
 */
open class Amphur (val success: Int,
                    val message:String,
                    @JvmField val amphur: List<AmphurData>
) {
    // Java-style accessor, which some Kotlin callers use.
    /** The language the list was asked in; CarManager sets it. */
    var lang: String? = null

    fun getAmphur() = amphur
}
