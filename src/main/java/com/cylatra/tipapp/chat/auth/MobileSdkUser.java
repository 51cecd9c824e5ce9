package com.cylatra.tipapp.chat.auth;

import com.salesforce.android.service.common.http.AuthenticatedUser;

/**
 * An implementation of the library's AuthenticatedUser, identified by a user id.
 */
public class MobileSdkUser implements AuthenticatedUser {

    private String userId;

    /**
     * The id is stored as given; null or empty values are passed straight through to getUserId.
     */
    public MobileSdkUser(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUserId() {
        return userId;
    }
}
