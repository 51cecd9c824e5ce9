package com.cylatra.tipapp.PaymentConclude.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The message shown when a payment is complete.
 */
class WordResponse {
    @SerializedName("word")
    @Expose
    var word: String? = null
}
