package com.cylatra.tipapp.login.helper.event.utility

import kotlin.text.Regex

fun CharSequence.isEmail(): Boolean = Regex("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$") matches this

fun CharSequence.isText(): Boolean {
    // True for an empty string, and for any string with no digits.
    return Regex("^[^0-9]*\$").matches(this)
}

fun CharSequence.isNumber(): Boolean {
    // True for an empty string, so check length separately where needed.
    return Regex("^[0-9]*\$").matches(this)
}

fun CharSequence.isMobileNumber(): Boolean {
    // Matches exactly ten digits with a leading zero, e.g. "0812345678".
    return Regex("[0]{1}[0-9]{9}").matches(this)
}

fun CharSequence.isCarLicenseNumber(): Boolean {
    // For example "1กข 1234": a digit or letter, one or two more letters, an optional space, then
    // one to four digits.
    return Regex("^[0-9ก-ฮ][ก-ฮ][ก-ฮ]? ?[0-9]{1,4}\$").matches(this)
}

fun CharSequence.isPassword(): Boolean {
    return this.length >= 8
}

// The same checks called as plain functions, as some callers do.
@JvmName("isEmailText")
fun isEmail(text: CharSequence): Boolean = text.isEmail()

@JvmName("isMobileNumberText")
fun isMobileNumber(text: CharSequence): Boolean = text.isMobileNumber()
