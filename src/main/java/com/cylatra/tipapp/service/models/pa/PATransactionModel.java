/*
 * Carries a single transactionId, read from or written to the transactionId JSON key.
 */
package com.cylatra.tipapp.service.models.pa;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PATransactionModel {
    @SerializedName("transactionId") @Expose
    public String transactionId;
}
