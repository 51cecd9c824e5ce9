/*
 * Gson maps the snake_case JSON keys onto these properties through SerializedName; all four are
 * nullable, so a missing key leaves its property null.
 */
package com.cylatra.tipapp.login.model

import com.google.gson.annotations.SerializedName

/**
 * An OAuth token from tip/api/auth.
 */
class TokenResult {
    @SerializedName("access_token")
    var accessToken: String? = null
    @SerializedName("refresh_token")
    var refreshToken: String? = null
    @SerializedName("expires_in")
    var expiresIn: Int? = null
    @SerializedName("token_type")
    var tokenType: String? = null

    /** The Authorization header value that carries this token, e.g. "bearer abc". */
    val nameWithTokenService: String
        get() = "$tokenType $accessToken"
}
