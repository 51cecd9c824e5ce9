/*
 * Maps the JSON payment-history reply onto nested lists, grouped first by date, then by
 * application type, then into single transaction entries. Every field is a nullable String,
 * including amounts and dates, so an absent key simply stays null. The history property reads the
 * JSON key "history", and the same key name is reused one level down in HistoryApplicationType.
 */
package com.cylatra.tipapp.payment.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PaymentHistoryResponse {
    @SerializedName("resultCode")
    @Expose
    var resultCode: String? = null

    @SerializedName("resultDesc")
    @Expose
    var resultDesc: String? = null

    @SerializedName("history")
    @Expose
    var histories: MutableList<HistoryDate>? = null

    /**
     * One date group; historyApplicationType holds the type groups recorded under historyDate.
     */
    inner class HistoryDate {
        @SerializedName("historyDate")
        @Expose
        var historyDate: String? = null

        @SerializedName("historyApplicationType")
        @Expose
        var historyApplicationType: MutableList<HistoryApplicationType>? = null
    }

    /**
     * One type group inside a date; history holds its individual transaction entries.
     */
    inner class HistoryApplicationType {
        @SerializedName("applicationType")
        @Expose
        var applicationType: String? = null

        @SerializedName("history")
        @Expose
        var history: MutableList<History>? = null
    }

    /**
     * A single payment record; totalPremium and the effective and expiry dates stay as raw
     * strings, so any parsing or formatting happens elsewhere.
     */
    inner class History {
        @SerializedName("transactionId")
        @Expose
        var transactionId: String? = null

        @SerializedName("totalPremium")
        @Expose
        var totalPremium: String? = null

        @SerializedName("policyNumber")
        @Expose
        var policyNumber: String? = null

        @SerializedName("subClass")
        @Expose
        var subClass: String? = null

        @SerializedName("productType")
        @Expose
        var productType: String? = null

        @SerializedName("productDesc")
        @Expose
        var productDesc: String? = null

        @SerializedName("detailDesc")
        @Expose
        var detailDesc: String? = null

        @SerializedName("effectiveDate")
        @Expose
        var effectiveDate: String? = null

        @SerializedName("expiryDate")
        @Expose
        var expiryDate: String? = null

        @SerializedName("acknowledge")
        @Expose
        var acknowledge: String? = null
    }
}
