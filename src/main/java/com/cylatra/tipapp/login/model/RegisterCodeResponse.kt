/*
 * Holds a response code, description and depIDOwner read from JSON, as public fields with explicit
 * getters alongside.
 */
package com.cylatra.tipapp.login.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RegisterCodeResponse {

    @SerializedName("responseCode")
    @Expose
    @JvmField var responseCode: String? = null
    @SerializedName("responseDesc")
    @Expose
    @JvmField var responseDesc: String? = null
    @SerializedName("depIDOwner")
    @Expose
    @JvmField var depIDOwner: String? = null

    // Java-style accessors, which some Kotlin callers use.
    fun getResponseCode() = responseCode
    fun getResponseDesc() = responseDesc
    fun getDepIDOwner() = depIDOwner
}
