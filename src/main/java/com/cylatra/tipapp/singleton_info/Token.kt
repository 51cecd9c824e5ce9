package com.cylatra.tipapp.singleton_info

import com.google.gson.annotations.SerializedName

object Token {

    @SerializedName("accessToken") var mAccessToken: String? = null

    @SerializedName("refreshToken") var mRefreshToken: String? = null

    @SerializedName("expiresIn") var mExpiresIn: Int? = null

    @SerializedName("deviceToken") var mDeviceToken: String?= null

    /**
     * Always returns true and leaves mDeviceToken unchanged.
     */
    fun init(accessToken: String?, refreshToken: String?, expiresIn: Int?): Boolean {
        mAccessToken = accessToken
        mRefreshToken = refreshToken
        mExpiresIn = expiresIn
        return true
    }

    fun reset() {
        mAccessToken = null
        mRefreshToken = null
        mExpiresIn = null
        mDeviceToken = null
    }

    /**
     * Lets callers write val (access, refresh, expires) = Token.
     */
    operator fun component1(): String? {
        return mAccessToken
    }

    operator fun component2(): String? {
        return mRefreshToken
    }

    operator fun component3(): Int? {
        return mExpiresIn
    }

    /**
     * Never null: with no access token this yields "Bearer null".
     */
    val bearerToken: String
        get() = "Bearer $mAccessToken"

    /**
     * Same as bearerToken with prefix "accesstoken", so it also yields "accesstoken null" when
     * unset.
     */
    val accesstoken: String?
        get() = "accesstoken $mAccessToken"

    val deviceToken: String?
        get() = mDeviceToken
}
