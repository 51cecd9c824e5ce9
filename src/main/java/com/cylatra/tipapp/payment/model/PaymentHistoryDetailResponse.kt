/*
 * Gson model of a payment-history detail reply: a result code and description plus a list of
 * HistoryDetail entries, one per transaction. All entry fields are nullable Strings. Unlike
 * PaybillResponse, these types do not implement Serializable.
 */
package com.cylatra.tipapp.payment.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PaymentHistoryDetailResponse {

    /**
     * This list is null when the key is missing and empty for an empty array; each element becomes
     * one HistoryDetail.
     */
    @SerializedName("historyDetail")
    @Expose
    var historyDetail: List<HistoryDetail>? = null

    @SerializedName("resultCode")
    @Expose
    var resultCode: String? = null

    @SerializedName("resultDesc")
    @Expose
    var resultDesc: String? = null

    /**
     * An inner class, so each entry keeps a reference to the response that holds it.
     */
    inner class HistoryDetail {

        @SerializedName("transactionDate")
        @Expose
        var transactionDate: String? = null

        @SerializedName("customerName")
        @Expose
        var customerName: String? = null

        /**
         * The key pacKage must match the JSON exactly, since Gson compares names case-sensitively.
         */
        @SerializedName("pacKage")
        @Expose
        var pacKage: String? = null

        @SerializedName("product")
        @Expose
        var product: String? = null

        @SerializedName("invoice")
        @Expose
        var invoice: String? = null

        @SerializedName("policyNumber")
        @Expose
        var policyNumber: String? = null

        @SerializedName("source")
        @Expose
        var source: String? = null

        @SerializedName("totalPremium")
        @Expose
        var totalPremium: String? = null

        @SerializedName("effectiveDate")
        @Expose
        var effectiveDate: String? = null

        @SerializedName("expiryDate")
        @Expose
        var expiryDate: String? = null

        @SerializedName("destination")
        @Expose
        var destination: String? = null

        /**
         * Here the key is lower-case cbcFlag, unlike cBcFlag in PaybillResponse.
         */
        @SerializedName("cbcFlag")
        @Expose
        var cbcFlag: String? = null

        @SerializedName("paymentStatus")
        @Expose
        var paymentStatus: String? = null

    }
}
