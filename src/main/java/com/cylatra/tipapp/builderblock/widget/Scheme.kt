/*
 * Validation kinds that an input field may be checked against.
 */
package com.cylatra.tipapp.builderblock.widget

enum class Scheme {
    EMAIL, NOT_EMPTY, NUMBER, TEXT, DONOTHING, ISATLEAST8, PHONENUMBER, PASSWORD
}
