/*
 * Gson reads the JSON "url" key into url, and with no setter the value stays as parsed; getUrl
 * returns it as is.
 */
package com.cylatra.tipapp.rewardPoint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Address of the reward point web page; null when the response has no "url" field.
 */
public class RewardPointWebResponse {

    @SerializedName("url")
    @Expose
    private String url = null;

    public String getUrl() {
        return url;
    }
}
