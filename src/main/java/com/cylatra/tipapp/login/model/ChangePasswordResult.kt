/*
 * Wraps one nullable response string; nothing here checks or parses it.
 */
package com.cylatra.tipapp.login.model

class ChangePasswordResult(
    val response:String?
)
