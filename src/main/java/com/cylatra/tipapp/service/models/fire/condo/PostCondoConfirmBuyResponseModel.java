/*
 * Reads five strings from a JSON reply: a response code and description, a transaction id, a
 * policy number and a sum insured, each from the key named by @SerializedName.
 */
package com.cylatra.tipapp.service.models.fire.condo;

import com.google.gson.annotations.SerializedName;

public class PostCondoConfirmBuyResponseModel {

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
