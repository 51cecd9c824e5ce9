/*
 * Reads the integer "policies" value from JSON; a response without that key leaves the field at 0,
 * the default for int.
 */
package com.cylatra.tipapp.service.models.Common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PolicySummaryResponse {

    @SerializedName("policies")
    @Expose
    private int policies;

    public int getPolicies() {
        return policies;
    }

    public void setPolicies(int policies) {
        this.policies = policies;
    }

}
