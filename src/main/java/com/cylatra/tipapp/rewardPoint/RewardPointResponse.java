/*
 * Carries a customer's status and point total as Gson decodes them from JSON. Both values stay
 * strings and are null when their keys are absent.
 */
package com.cylatra.tipapp.rewardPoint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RewardPointResponse {

    @SerializedName("customerStatus")
    @Expose
    private String customerStatus = null;

    @SerializedName("customerPoint")
    @Expose
    private String customerPoint = null;

    public String getCustomerStatus() {
        return customerStatus;
    }

    public void setCustomerStatus(String customerStatus) {
        this.customerStatus = customerStatus;
    }

    public String getCustomerPoint() {
        return customerPoint;
    }

    public void setCustomerPoint(String customerPoint) {
        this.customerPoint = customerPoint;
    }
}
