/*
 * Gson model of one contact address. Each property reads the JSON key named in its @SerializedName
 * and stays null when that key is absent. Because it implements Serializable, an instance can
 * travel as a Bundle or Intent extra, since its fields are all Strings.
 */
package com.cylatra.tipapp.renew.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AddressContact  : Serializable {
    @SerializedName("moo")
    @Expose
    var moo: String? = null

    @SerializedName("no")
    @Expose
    var no: String? = null

    @SerializedName("tAddress")
    @Expose
    var tAddress: String? = null

    @SerializedName("tAmphurName")
    @Expose
    var tAmphurName: String? = null

    @SerializedName("tDistrictName")
    @Expose
    var tDistrictName: String? = null

    @SerializedName("tProvinceName")
    @Expose
    var tProvinceName: String? = null

    @SerializedName("tRoad")
    @Expose
    var tRoad: String? = null

    @SerializedName("tSoi")
    @Expose
    var tSoi: String? = null

    @SerializedName("txBrCode")
    @Expose
    var txBrCode: String? = null

    @SerializedName("txID")
    @Expose
    var txID: String? = null

    @SerializedName("zipCode")
    @Expose
    var zipCode: String? = null
}
