/*
 * Holds a reset code with a new password and its confirmation.
 */
package com.cylatra.tipapp.login.model

class ChangePasswordResetBody(
    val resetPasswordCode:String,
    val newPassword: String,
    val confirmationPassword:String
)
