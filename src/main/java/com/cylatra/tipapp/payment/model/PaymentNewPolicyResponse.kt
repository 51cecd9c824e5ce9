/*
 * Holds the JSON fields newPolicy, newEffectiveDate and newExpiryDate as nullable strings;
 * implementing Serializable lets an instance travel in an Intent extra or Bundle.
 */
package com.cylatra.tipapp.payment.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PaymentNewPolicyResponse : Serializable{
        @SerializedName("newPolicy")
        @Expose
var newPolicy: String? = null

        @SerializedName("newEffectiveDate")
        @Expose
        var newEffectiveDate: String? = null

        @SerializedName("newExpiryDate")
        @Expose
        var newExpiryDate: String? = null
}
