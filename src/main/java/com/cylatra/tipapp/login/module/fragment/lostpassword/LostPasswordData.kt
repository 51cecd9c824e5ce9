/*
 * Process-wide holder for lost-password email and password shared between step fragments.
 */
package com.cylatra.tipapp.login.module.fragment.lostpassword

object LostPasswordData {
    var email: String? = null
    var password: String? = null
}
