package com.cylatra.tipapp.login.model

import com.google.gson.annotations.SerializedName

/**
 * SerializedName fixes the JSON keys, so renaming properties leaves the wire format unchanged
 * (the referrer code goes out as friendCode).
 */
data class RegisterRequestBody(
    @SerializedName("username") var username: String?,
    @SerializedName("password") var password: String?,
    @SerializedName("email") var email: String?,
    @SerializedName("telNo") var telNo: String?,
    @SerializedName("firstName") var firstName: String?,
    @SerializedName("lastName") var lastName: String?,
    @SerializedName("firstNameEn") var firstNameEn: String?,
    @SerializedName("lastNameEn") var lastNameEn: String?,
    @SerializedName("friendCode") var referrerCode: String?,
    @SerializedName("registerCode") var registerCode: String?
)
