/*
 * Gson model pairing a paramType with a reference id; the JSON key is refferenceId exactly as
 * written in @SerializedName, so changing that annotation changes which key is read.
 */
package com.cylatra.tipapp.service.models.motor.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CarInspectionInfoResponse {
    @SerializedName("paramType") @Expose
    private String paramType;
    @SerializedName("refferenceId") @Expose
    private String refferenceId;

    public String getRefferenceId() {
        return refferenceId;
    }

    public void setRefferenceId(String refferenceId) {
        this.refferenceId = refferenceId;
    }

    public String getParamType() {
        return paramType;
    }

    public void setParamType(String paramType) {
        this.paramType = paramType;
    }
}
