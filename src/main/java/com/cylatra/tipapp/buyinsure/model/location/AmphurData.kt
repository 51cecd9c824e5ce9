package com.cylatra.tipapp.buyinsure.model.location

/**
 * Read-only vals with "" defaults, as in the other id/label data classes.
 */
class AmphurData {
    @JvmField val id: String = ""
    @JvmField val label: String = ""

    // Java-style accessors, which some Kotlin callers use.
    fun getId() = id
    fun getLabel() = label
}
