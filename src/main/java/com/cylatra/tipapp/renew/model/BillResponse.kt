/*
 * Result envelope holding a code, its description, a transaction id and wording, all nullable
 * Strings left null when the JSON omits them.
 */
package com.cylatra.tipapp.renew.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BillResponse  {
    @SerializedName("resultCode")
    @Expose
    var resultCode: String? = null

    @SerializedName("resultDesc")
    @Expose
    var resultDesc: String? = null

    @SerializedName("transactionId")
    @Expose
    var transactionId: String? = null

    @SerializedName("wording")
    @Expose
    var wording: String? = null

}
