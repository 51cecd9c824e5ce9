/*
 * Decodes a response whose "policy" JSON object Gson maps into a PolicyData, which is then reached
 * through the getter.
 */
package com.cylatra.tipapp.profile.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cylatra.tipapp.profile.model.PolicyData;

public class PolicyDetailResponse {

    /**
     * Left null when the response has no "policy" key.
     */
    @SerializedName("policy")
    @Expose
    private PolicyData policyData;

    public PolicyData getPolicyData() {
        return policyData;
    }

    public void setPolicyData(PolicyData policyData) {
        this.policyData = policyData;
    }
}
