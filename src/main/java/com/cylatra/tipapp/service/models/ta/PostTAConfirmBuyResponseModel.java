/*
 * Reply of a confirm-buy call: policy number, response code and text, transaction id.
 */
package com.cylatra.tipapp.service.models.ta;

public class PostTAConfirmBuyResponseModel {
    public String policyNumber;
    public String responseCode;
    public String responseDesc;
    public String transactionId;
}
