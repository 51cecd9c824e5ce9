/*
 * Both fields arrive as strings and start null; no other code is interpreted here.
 */
package com.cylatra.tipapp.login.model

/**
 * Answer to a registration: responseCode "-1" is a failure told in responseDesc.
 */
class RegisterResult {
    var responseCode: String? = null
    var responseDesc: String? = null
}
