/*
 * Holds the single "zipcode" string from a JSON object, with no list around it.
 */
package com.cylatra.tipapp.service.models.Common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZipcodeModel {

    @SerializedName("zipcode")
    @Expose
    public String zipcode;
}
