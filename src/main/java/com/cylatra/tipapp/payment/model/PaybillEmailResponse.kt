/*
 * Gson model of a reply with only a result code and description, each null when its key is absent.
 */
package com.cylatra.tipapp.payment.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PaybillEmailResponse {

    @SerializedName("resultCode")
    @Expose
    var resultCode: String? = null

    @SerializedName("resultDesc")
    @Expose
    var resultDesc: String? =null

}
