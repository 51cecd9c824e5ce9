/*
 * Shared nullable fast-track flag, false by default.
 */
package com.cylatra.tipapp.singleton_info

object MotorFlag {
    var isFastTrack: Boolean?= false
}
