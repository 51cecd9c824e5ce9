/*
 * Gson model of a paybill reply: a result code and description plus one Paybill, which holds
 * policy, property, vehicle and travel details and a list of Invoice entries. Every field is a
 * nullable String, amounts and dates included. Callers must parse these values and handle null for
 * any key the JSON leaves out. The outer class and both nested types implement Serializable, so a
 * whole response can be written with Java serialization.
 */
package com.cylatra.tipapp.payment.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PaybillResponse : Serializable {

    @SerializedName("paybills")
    @Expose
    var paybills: Paybill? = null

    @SerializedName("resultCode")
    @Expose
    var resultCode: String? = null

    @SerializedName("resultDesc")
    @Expose
    var resultDesc: String? = null

    /**
     * As an inner class, each Paybill holds a reference to the PaybillResponse that encloses it.
     * Serializing a Paybill therefore also writes that response.
     */
    inner class Paybill : Serializable {

        @SerializedName("addressNo")
        @Expose
        var addressNo: String? = null

        @SerializedName("benefitAssured")
        @Expose
        var benefitAssured: String? = null

        /**
         * This list is null when the key is absent and empty for an empty array, so check both
         * before reading invoices.
         */
        @SerializedName("invoice")
        @Expose
        var invoice: List<Invoice>? = null

        @SerializedName("effectiveDate")
        @Expose
        var effectiveDate: String? = null

        @SerializedName("expiryDate")
        @Expose
        var expiryDate: String? = null

        @SerializedName("email")
        @Expose
        var email: String? = null

        @SerializedName("housingType")
        @Expose
        var housingType: String? = null

        @SerializedName("insuredName")
        @Expose
        var insuredName: String? = null

        @SerializedName("packageType")
        @Expose
        var packageType: String? = null

        @SerializedName("buildMaterial")
        @Expose
        var buildMaterial: String? = null

        @SerializedName("hotLine")
        @Expose
        var hotLine: String? = null

        @SerializedName("outsourceLogoUrl")
        @Expose
        var outsourceLogoUrl: String? = null

        @SerializedName("mobileCall")
        @Expose
        var mobileCall: String? = null

        @SerializedName("policyNumber")
        @Expose
        var policyNumber: String? = null

        @SerializedName("province")
        @Expose
        var province: String? = null

        @SerializedName("subClass")
        @Expose
        var subClass: String? = null

        @SerializedName("subClassDesc")
        @Expose
        var subClassDesc: String? = null

        @SerializedName("totalPremium")
        @Expose
        var totalPremium: String? = null

        @SerializedName("sumInsured")
        @Expose
        var sumInsured: String? = null

        @SerializedName("sizeInSqm")
        @Expose
        var sizeInSqm: String? = null

        @SerializedName("transactionId")
        @Expose
        var transactionId: String? = null

        @SerializedName("addressName")
        @Expose
        var addressName: String? = null

        @SerializedName("productType")
        @Expose
        var productType: String? = null

        /**
         * The key is spelled cBcFlag here, while PaymentHistoryDetailResponse reads cbcFlag. Gson
         * matches names case-sensitively.
         */
        @SerializedName("cBcFlag")
        @Expose
        var cBcFlag: String? = null

        /**
         * The JSON key fullAddress fills locationAddress. Renaming the property keeps the mapping,
         * but editing the annotation breaks it.
         */
        @SerializedName("fullAddress")
        @Expose
        var locationAddress: String? = null

        @SerializedName("brandName")
        @Expose
        var brandName: String? = null

        @SerializedName("travelType")
        @Expose
        var travelType: String? = null

        @SerializedName("numberOfTravelDay")
        @Expose
        var numberOfTravelDay: String? = null

        @SerializedName("destination")
        @Expose
        var destination: String? = null

        @SerializedName("modelName")
        @Expose
        var modelName: String? = null

        @SerializedName("chassisNo")
        @Expose
        var chassisNo: String? = null

        @SerializedName("licenseNo")
        @Expose
        var licenseNo: String? = null

        @SerializedName("source")
        @Expose
        var source: String? = null

    }

    /**
     * Like Paybill, each Invoice refers to its enclosing PaybillResponse.
     */
    inner class Invoice : Serializable {

        /**
         * The amount is text, so any arithmetic must first parse it and deal with null or
         * malformed values.
         */
        @SerializedName("amount")
        @Expose
        var amount: String? = null

        @SerializedName("invoiceNo")
        @Expose
        var invoiceNo: String? = null

        @SerializedName("paymentStatus")
        @Expose
        var paymentStatus: String? = null
    }
}
