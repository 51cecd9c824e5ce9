/*
 * Wraps one nullable message string with no further logic.
 */
package com.cylatra.tipapp.login.model

class GenericResult(
    val message:String?
)
