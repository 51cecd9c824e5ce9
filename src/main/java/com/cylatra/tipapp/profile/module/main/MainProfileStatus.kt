package com.cylatra.tipapp.profile.module.main

/**
 * Process-wide flag read by MainProfileActivity to open on the document tab.
 */
object MainProfileStatus {
    var isMypolicy : Boolean = false
}
