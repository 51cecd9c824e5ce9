/*
 * Holds a contact request as a set of mutable, nullable string fields that all start null. Callers
 * fill in only the fields that apply, and the rest stay null.
 */
package com.cylatra.tipapp.profile.model

class ContactUsRequest {
    var voluntaryCode: String? = null
    var customerName: String? = null
    var customerLastName: String? = null
    var customerPhone: String? = null
    var customerEmail: String? = null
    var customerOtherContact1: String? = null
    var customerOtherContact2: String? = null
    /**
     * policyNo and inputPolicyNumber are separate fields, and nothing here copies one into the
     * other.
     */
    var policyNo: String? = null
    var inputCitizenId: String? = null
    var inputFirstName: String? = null
    var inputLastName: String? = null
    var remark: String? = null
    var inputPolicyNumber: String? = null
    var productTypeAliasName: String? = null
    var carBrandName: String? = null
    var carModelName: String? = null
    var carYear: String? = null
    var carSpecName: String? = null
    var trackingSource: String? = null
    var trackingPage: String? = null
}
