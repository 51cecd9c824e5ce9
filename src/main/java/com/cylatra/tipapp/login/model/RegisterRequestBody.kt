/*
 * Registration payload whose properties carry an m prefix in Kotlin but serialize under the plain
 * keys named in their annotations.
 */
package com.cylatra.tipapp.login.model

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode and toString cover every field, the password included.
 */
data class RegisterRequestBody(
    @SerializedName("username") var mUsername: String?,
    @SerializedName("password") var mPassword: String?,
    @SerializedName("email") var mEmail: String?,
    @SerializedName("telNo") var mTelNo: String?,
    @SerializedName("firstName") var mFirstName: String?,
    @SerializedName("lastName") var mLastName: String?,
    @SerializedName("firstNameEn") var mFirstNameEn: String?,
    @SerializedName("lastNameEn") var mLastNameEn: String?,
    @SerializedName("friendCode") var mFriendCode: String?,
    @SerializedName("registerCode") var mRegisterCode: String?
)
