package com.cylatra.tipapp.profile.module.main

/**
 * Process-wide flag read by MainProfileActivity to open on the document tab.
 */
object MainProfileStatus {
    @JvmField var isMypolicy : Boolean = false

    // Java-style setter, which the dashboard uses.
    fun setMypolicy(value: Boolean) { isMypolicy = value }
}
