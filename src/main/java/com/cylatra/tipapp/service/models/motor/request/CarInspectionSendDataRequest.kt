/*
 * Mutable and nullable; each entry of images carries its picture as Base64 together with its slot.
 */
package com.cylatra.tipapp.service.models.motor.request

/**
 * The photos of one group of an inspection order.
 */
class CarInspectionSendDataRequest {
    var orderId: String? = null
    var group: String? = null
    var images: List<CarInspectionImageSendDataRequest>? = null
}
