package com.cylatra.tipapp.rewardPoint;

/**
 * The address of the reward point web page.
 */
public class RewardPointWebResponse {

    private String url;

    public String getUrl() {
        return url;
    }
}
