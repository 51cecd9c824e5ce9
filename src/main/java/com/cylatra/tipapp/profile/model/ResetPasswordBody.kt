/*
 * Wraps one nullable username for a password reset request.
 */
package com.cylatra.tipapp.profile.model

class ResetPasswordBody(val username: String?)
