/*
 * Holds one process-wide finish flag. Every accessor form reads and writes the same isFinishStatus
 * field.
 */
package com.cylatra.tipapp.common

object PageStatusCommon {
    @JvmField var isFinishStatus : Boolean = false

    // Java-style accessors, which some Kotlin callers use.
    fun isFinishStatus() = isFinishStatus
    fun setFinishStatus(value: Boolean) { isFinishStatus = value }
    /**
     * This is an alias for isFinishStatus, with JVM accessors named finishStatus.
     */
    var finishStatus: Boolean
        @JvmName("finishStatus") get() = isFinishStatus
        @JvmName("finishStatus") set(value) { isFinishStatus = value }
}
