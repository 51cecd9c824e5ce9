/*
 * Relative endpoint paths for the profile API; editProfile's @Path fills the {id} in EDIT_PROFILE.
 */
package com.cylatra.tipapp.profile.network

object ProfileURL {
    const val ME = "tip/api/me"
    const val EDIT_PROFILE = "tip/api/users/{id}"
    const val RESET_PASSWORD = "tip/api/users/reset_password"
}
