package com.cylatra.tipapp.login.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only fields marked Expose are handled when Gson excludes unannotated fields.
 */
class RegisterCodeResponse {

    @SerializedName("responseCode")
    @Expose
    var responseCode: String? = null
    @SerializedName("responseDesc")
    @Expose
    var responseDesc: String? = null
    @SerializedName("depIDOwner")
    @Expose
    var depIDOwner: String? = null

}
