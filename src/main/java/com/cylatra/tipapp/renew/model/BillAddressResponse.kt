/*
 * Gson model of a billing address response. Every field is a nullable String, billAddressFlag
 * included, so the flag is kept as raw text.
 */
package com.cylatra.tipapp.renew.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BillAddressResponse {
    /**
     * Field names match those of AddressBill one to one, so a response can be copied into that
     * shared object field by field.
     */
    @SerializedName("addressName")
    @Expose
    var addressName: String? = null

    @SerializedName("addressNumber")
    @Expose
    var addressNumber: String? = null

    @SerializedName("amphur")
    @Expose
    var amphur: String? = null

    @SerializedName("billAddressFlag")
    @Expose
    var billAddressFlag: String? = null

    @SerializedName("district")
    @Expose
    var district: String? = null

    @SerializedName("moo")
    @Expose
    var moo: String? = null

    @SerializedName("province")
    @Expose
    var province: String? = null

    @SerializedName("road")
    @Expose
    var road: String? = null

    @SerializedName("soi")
    @Expose
    var soi: String? = null

    @SerializedName("zipCode")
    @Expose
    var zipCode: String? = null

}
