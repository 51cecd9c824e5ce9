/*
 * Gson response model for a renewal call: two lists of PolicyData plus result code, description
 * and transaction id, all nullable and null until set.
 */
package com.cylatra.tipapp.renew.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.cylatra.tipapp.profile.model.PolicyData

class RenewalResponse2 {
    @Expose
    @SerializedName("policyCards")
    var policyCards: List<PolicyData>? = null

    @Expose
    @SerializedName("renewal")
    var renewal: List<PolicyData>? = null

    @Expose
    @SerializedName("resultCode")
    var resultCode: String? = null

    @SerializedName("resultDesc")
    var resultDesc: String? = null

    @Expose
    @SerializedName("transactionId")
    var transactionId: String? = null
}
