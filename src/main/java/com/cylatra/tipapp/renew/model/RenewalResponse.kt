/*
 * Gson model of a renewal result: status code and description, transaction id, the renewed policy
 * as PolicyData, and an email, each left null when missing.
 */
package com.cylatra.tipapp.renew.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.cylatra.tipapp.profile.model.PolicyData

open class RenewalResponse {
    @SerializedName("resultCode")
    @Expose
    var resultCode: String? = null

    @SerializedName("resultDesc")
    var resultDesc: String? = null

    @SerializedName("transactionId")
    @Expose
    var transactionId: String? = null

    @SerializedName("renewal")
    @Expose
    var renewal: PolicyData? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

}
