/*
 * Exception with no message; as a NullPointerException subtype, NullPointerException catch blocks
 * also catch it.
 */
package com.cylatra.tipapp.login.exception

class RegisterFailureException : NullPointerException()
