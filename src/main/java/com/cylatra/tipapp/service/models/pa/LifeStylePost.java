/*
 * Request fields prefix, birthDate and liftstyle, all Strings; the last binds to the JSON key
 * liftstyle exactly as declared.
 */
package com.cylatra.tipapp.service.models.pa;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LifeStylePost {
    @SerializedName("prefix") @Expose
    public String prefix;
    @SerializedName("birthDate") @Expose
    public String birthDate;
    @SerializedName("liftstyle") @Expose
    public String liftstyle;
}
