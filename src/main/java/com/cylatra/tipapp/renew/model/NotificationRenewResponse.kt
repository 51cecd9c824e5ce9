/*
 * Gson model of the renewal notification response. renewals groups entries by renewalDate, and
 * each group holds a list of Renewal records for individual policies.
 */
package com.cylatra.tipapp.renew.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationRenewResponse {
    @SerializedName("resultCode")
    @Expose
    var resultCode: String? = null

    @SerializedName("resultDesc")
    @Expose
    var resultDesc: String? = null

    @SerializedName("renewals")
    @Expose
    var renewals: List<RenewalDate>? = null

    /**
     * Declared inner, so in Kotlin every instance refers to an enclosing
     * NotificationRenewResponse.
     */
    inner class RenewalDate{
        @SerializedName("renewalDate")
        @Expose
        var renewalDate: String? = null
        @SerializedName("renewal")
        @Expose
        var renewal: List<Renewal>? = null
    }

    inner class Renewal{
        @SerializedName("carLicenseNo")
        @Expose
        var carLicenseNo: String? = null
        @SerializedName("citizenId")
        @Expose
        var citizenId: String? = null
        @SerializedName("effectiveDate")
        @Expose
        var effectiveDate: String? = null
        @SerializedName("expiryDate")
        @Expose
        var expiryDate: String? = null
        /**
         * Boxed Boolean? so that an absent activeAck stays null instead of becoming false.
         */
        @SerializedName("activeAck")
        @Expose
        var activeAck: Boolean? = null
        @SerializedName("packageType")
        @Expose
        var packageType: String? = null
        @SerializedName("policyNumber")
        @Expose
        var policyNumber: String? = null
    }
}
