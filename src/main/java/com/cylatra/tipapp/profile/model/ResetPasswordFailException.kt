/*
 * Reset failure with a message; it subclasses NullPointerException, so NPE catches also trap it.
 */
package com.cylatra.tipapp.profile.model

class ResetPasswordFailException(override val message: String?) : NullPointerException(message)
