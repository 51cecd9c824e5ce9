/*
 * Both fields are nullable strings, so value is compared with "Y" rather than read as a Boolean.
 */
package com.cylatra.tipapp.service.models.motor.response

/**
 * Whether an inspection exists for the searched car ("Y"), and its reference id.
 */
class HasCarInspectionDataResponse {
    var value: String? = null
    var refferenceId: String? = null
}
