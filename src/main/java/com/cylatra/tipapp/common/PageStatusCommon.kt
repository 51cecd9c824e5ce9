package com.cylatra.tipapp.common

/**
 * Process-wide flag shared by every screen; it resets to false only when the process restarts.
 */
object PageStatusCommon {
    var isFinishStatus : Boolean = false
}
