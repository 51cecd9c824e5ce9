/*
 * All fields are mutable: the strings start null, statusColor is kept as text rather than a colour
 * int, and isRejected starts false.
 */
package com.cylatra.tipapp.service.models.motor

/**
 * One group of inspection photos in the list: its name, its review status and the colour that
 * status is shown in.
 */
class CarImage {
    var seq: String? = null
    var group: String? = null
    var groupDesc: String? = null
    var status: String? = null
    var statusDesc: String? = null
    var statusColor: String? = null
    var isRejected: Boolean = false
}
