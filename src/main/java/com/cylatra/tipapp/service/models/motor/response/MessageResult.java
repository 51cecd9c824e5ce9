/*
 * Same four-value shape as MessageResponse but bound to the resultCode and resultDesc keys, so
 * each class reads only its own key names.
 */
package com.cylatra.tipapp.service.models.motor.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageResult {
    @SerializedName("resultCode") @Expose
    public String resultCode;
    @SerializedName("resultDesc") @Expose
    public String resultDesc;
    @SerializedName("email") @Expose
    public String email;
    @SerializedName("transactionId") @Expose
    public String transactionId;
}
