/*
 * Relative paths of the auth, registration, change-password and logout endpoints; {id} marks a
 * path placeholder.
 */
package com.cylatra.tipapp.login.network

object LoginURL {

    const val AUTH = "tip/api/auth"
    const val AUTH_FACEBOOK = "tip/api/auth_facebook"
    const val REGISTER = "tip/api/users/register"
    const val CHANGE_PASSWORD = "tip/api/users/{id}/change_password"
    const val LOGOUT = "tip/api/logout"
}
