/*
 * Every field is a nullable string that starts as null and is set one at a time. This class
 * applies no format checks, so checks such as CommonServices.isValidPhone and isValidEmailAddress
 * happen elsewhere.
 */
package com.cylatra.tipapp.service.models.motor.request

/**
 * A new car inspection: the owner, the car and, for bank sales, the coordinator.
 */
class CarInspectionInfoRequest {
    var firstName: String? = null
    var lastName: String? = null
    var mobileNumber: String? = null
    var licenseNo: String? = null
    var licenseProvince: String? = null
    var chassisNo: String? = null
    var purchaseSource: String? = null
    var email: String? = null
    var coordinatorFirstname: String? = null
    var coordinatorLastname: String? = null
    var coordinatorTelno: String? = null
    var coordinatorEmail: String? = null
    var branchCode: String? = null
}
