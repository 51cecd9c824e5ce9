package com.cylatra.tipapp.singleton_info

object MotorFlag {
    /**
     * Nullable, so null is a third state besides true and false.
     */
    var isFastTrack: Boolean?= false
    /** The same flag, under the name some callers use. */
    var fastTrack: Boolean?
        get() = isFastTrack
        @JvmName("fastTrack") set(value) { isFastTrack = value }
}
