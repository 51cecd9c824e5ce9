/*
 * Maps a JSON policy-list reply through Gson. The top level carries a status, a response code and
 * description, and a list of Policies entries. Each entry is a flat set of nullable policy, holder
 * and vehicle fields named after their JSON keys.
 */
package com.cylatra.tipapp.profile.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class InsuranceCardResponse {

    @SerializedName("status")
    var status: String? = null

    @SerializedName("selectedIndex")
    var selectedIndex: String? = null

    @Expose
    @SerializedName("responseCode")
    var responseCode: String? = null

    @Expose
    @SerializedName("responseDesc")
    var responseDesc: String? = null

    /**
     * This is null, not an empty list, when the key is absent, so readers must null-check it
     * before iterating.
     */
    @Expose
    @SerializedName("policies")
    var policies: List<Policies>? = null

    /**
     * The Booleans are nullable, so a missing key gives null rather than false. Amounts such as
     * medicalFee and sumInsured stay strings and are never parsed.
     */
    inner class Policies {
        @Expose
        @SerializedName("activeAck")
        var activeAck: Boolean? = null

        @Expose
        @SerializedName("activeFlag")
        var activeFlag: Boolean? = null

        @Expose
        @SerializedName("cancelDate")
        var cancelDate: String? = null

        @Expose
        @SerializedName("cancelFlag")
        var cancelFlag: Boolean? = null

        @Expose
        @SerializedName("carBrand")
        var carBrand: String? = null

        @Expose
        @SerializedName("carLicenseNo")
        var carLicenseNo: String? = null

        @Expose
        @SerializedName("citizenId")
        var citizenId: String? = null

        @Expose
        @SerializedName("effectiveDate")
        var effectiveDate: String? = null

        @Expose
        @SerializedName("expiryDate")
        var expiryDate: String? = null

        /**
         * The JSON key firstName is read into fistName, so callers must use this property name.
         */
        @Expose
        @SerializedName("firstName")
        var fistName: String? = null

        @Expose
        @SerializedName("lastName")
        var lastName: String? = null

        @Expose
        @SerializedName("medicalFee")
        var medicalFee: String? = null

        @Expose
        @SerializedName("outsourceCode")
        var outsourceCode: String? = null

        @Expose
        @SerializedName("outsourceLogoUrl")
        var outsourceLogoUrl: String? = null

        @Expose
        @SerializedName("packageType")
        var packageType: String? = null

        @Expose
        @SerializedName("policyNo")
        var policyNo: String? = null

        @Expose
        @SerializedName("productType")
        var productType: String? = null

        @Expose
        @SerializedName("title")
        var title: String? = null

        @Expose
        @SerializedName("subClass")
        var subClass: String? = null

        @Expose
        @SerializedName("sumInsured")
        var sumInsured: String? = null

        @Expose
        @SerializedName("vipFlag")
        var vipFlag: String? = null

        @Expose
        @SerializedName("supportContact")
        var supportContact: String? = null

        @Expose
        @SerializedName("locationAddress")
        var locationAddress: String? = null
    }
}
