/*
 * Names the HTTP header keys and the JSON content-type value as compile-time constants.
 */
package com.cylatra.tipapp.login.model

object HeaderConstant {
    const val KEY_AUTHORIZATION="Authorization"
    const val KEY_TOKENT="Token"
    const val KEY_CONTENT_TYPE="Content-Type"
    const val VALUE_CONTENT_TYPE_JSON="application/json"
}
