/*
 * Wraps one nullable message string; no other state or behaviour.
 */
package com.cylatra.tipapp.login.model

class LogoutResult(
    val message:String?
)
