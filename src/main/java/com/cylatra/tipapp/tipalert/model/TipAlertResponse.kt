/*
 * Gson model for the tip-alert reply: a result code, a description and a list of date-grouped
 * news. Absent keys leave fields null.
 */
package com.cylatra.tipapp.tipalert.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TipAlertResponse {
    @SerializedName("resultCode")
    @Expose
    var resultCode: String? = null
    @SerializedName("resultDesc")
    @Expose
    var resultDesc: String? = null
    @SerializedName("news")
    @Expose
    var news: MutableList<News>? = null
}
