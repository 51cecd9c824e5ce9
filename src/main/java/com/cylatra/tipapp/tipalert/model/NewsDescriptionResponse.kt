/*
 * Gson model for a reply that holds a details object plus a result code and description. Fields
 * missing from the JSON stay null.
 */
package com.cylatra.tipapp.tipalert.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NewsDescriptionResponse {

    @SerializedName("details")
    @Expose
    var details: NewsDetails? = null
    @SerializedName("resultCode")
    @Expose
    var resultCode: String? = null
    @SerializedName("resultDesc")
    @Expose
    var resultDesc: String? = null

}
