/*
 * Login credentials and locale; grantType defaults to password and serializes as grant_type.
 */
package com.cylatra.tipapp.login.model

import com.google.gson.annotations.SerializedName

data class LoginRequestField(
    val username: String?, 
    val password:String?,
    val locale:String?,
    @SerializedName("grant_type")
    var grantType: String?="password"
)
