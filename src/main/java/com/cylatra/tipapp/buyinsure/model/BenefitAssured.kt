/*
 * Shared singleton for the beneficiary's name and relationship; clear() sets all four fields to
 * null.
 */
package com.cylatra.tipapp.buyinsure.model

object BenefitAssured {

    var title: String? = null

    var firstName: String? = null

    var lastName: String? = null

    var relationship: Any? = null

    fun clear() {
        title = null
        firstName = null
        lastName = null
        relationship = null
    }
}
