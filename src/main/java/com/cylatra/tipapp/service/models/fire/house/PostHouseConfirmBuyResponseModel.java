/*
 * Gson model holding five string fields read from matching JSON keys: response code and
 * description, transaction id, policy number and sum insured.
 */
package com.cylatra.tipapp.service.models.fire.house;

import com.google.gson.annotations.SerializedName;

public class PostHouseConfirmBuyResponseModel {
    @SerializedName("responseCode")
    public String responseCode;
    @SerializedName("responseDesc")
    public String responseDesc;
    @SerializedName("transactionId")
    public String transactionId;
    @SerializedName("policyNumber")
    public String policyNumber;
    @SerializedName("sumInsured")
    public String sumInsured;
}
