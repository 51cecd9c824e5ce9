package com.cylatra.tipapp.service.models.motor.request

/**
 * An inspection record with its photos.
 */
class CarInspectionImageRequest {
    var orderId: String? = null
    var licenseNumber: String? = null
    var province: String? = null
    var status: String? = null
    var statusDesc: String? = null
    var date: String? = null
    @set:JvmName("setIsActiveAck")
    var isActiveAck: String? = null
    var inspector: String? = null
    var packageName: String? = null
    var group: String? = null
    var images: List<CarImageRequest>? = null
}
