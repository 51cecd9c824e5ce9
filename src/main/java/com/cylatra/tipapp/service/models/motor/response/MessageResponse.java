/*
 * Gson model of a reply with code, description, email and transaction id, bound to the
 * responseCode and responseDesc keys; all fields are public and default to null.
 */
package com.cylatra.tipapp.service.models.motor.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageResponse {
    @SerializedName("responseCode") @Expose public String responseCode;
    @SerializedName("responseDesc") @Expose public String responseDesc;
    @SerializedName("email") @Expose public String email;
    @SerializedName("transactionId") @Expose public String transactionId;
}
