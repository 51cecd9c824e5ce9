/*
 * Carries a required non-null message; NullPointerException catch blocks also catch it.
 */
package com.cylatra.tipapp.login.exception

class ServerErrorException(override val message: String) : NullPointerException(message)
