package com.cylatra.tipapp.service.models.motor.request

/**
 * One photo of an inspection record.
 */
class CarImageRequest {
    var id: String? = null
    var type: String? = null
    var side: String? = null
    var sideDesc: String? = null
    var image: String? = null
    var remark: String? = null
    var date: String? = null
}
