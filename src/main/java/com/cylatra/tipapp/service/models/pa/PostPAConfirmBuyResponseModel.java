/*
 * Plain reply fields: response code, description, transaction id and policy number.
 */
package com.cylatra.tipapp.service.models.pa;

public class PostPAConfirmBuyResponseModel {
    public String responseCode;
    public String responseDesc;
    public String transactionId;
    public String policyNumber;
}
