/*
 * Payment status and policy number; policyNumber has no @Expose, so a Gson instance set to exclude
 * unexposed fields skips it.
 */
package com.cylatra.tipapp.service.models.pa;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentStatusResponseModel {
    @SerializedName("paymentStatus") @Expose
    public String paymentStatus;

    @SerializedName("policyNumber")
    public String policyNumber;
}
