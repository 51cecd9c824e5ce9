/*
 * Every field is nullable and mutable; image holds encoded picture data, unlike the image of
 * CarImageRequest, which holds a path.
 */
package com.cylatra.tipapp.service.models.motor.request

/**
 * One photo sent for inspection: the picture as Base64 and the slot it fills.
 */
class CarInspectionImageSendDataRequest {
    var id: String? = null
    var image: String? = null
    var type: String? = null
    var side: String? = null
    var sideDesc: String? = null
    var remark: String? = null
}
