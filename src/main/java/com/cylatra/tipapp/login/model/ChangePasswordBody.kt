/*
 * Holds the current password, the new one and its repeated confirmation.
 */
package com.cylatra.tipapp.login.model

class ChangePasswordBody(
    val oldPassword:String,
    val newPassword: String,
    val confirmationPassword:String
)
