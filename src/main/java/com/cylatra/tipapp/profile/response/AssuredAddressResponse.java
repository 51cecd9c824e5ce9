/*
 * Holds one address record as Gson reads it from JSON, with every field kept as a string under the
 * key of the same name. The fields have package access and no accessors, so only code in this
 * package can read or set them.
 */
package com.cylatra.tipapp.profile.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AssuredAddressResponse {
    @SerializedName("addressNumber")

    @Expose
    String addressNumber;

    @SerializedName("moo")
    @Expose
    String moo;

    @SerializedName("soi")
    @Expose
    String soi;

    @SerializedName("amphur")
    @Expose
    String amphur;

    @SerializedName("district")
    @Expose
    String district;

    @SerializedName("province")
    @Expose
    String province;

    @SerializedName("zipCode")
    @Expose
    String zipCode;

    @SerializedName("road")
    @Expose
    String road;

    @SerializedName("billAddressFlag")
    @Expose
    String billAddressFlag;

    @SerializedName("addressName")
    @Expose
    String addressName;
}
