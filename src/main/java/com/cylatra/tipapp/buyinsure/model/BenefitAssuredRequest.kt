/*
 * Carries a beneficiary's title, names and relationship as a request; initInstance fills all four
 * and returns this, so creating and filling chain in one expression.
 */
package com.cylatra.tipapp.buyinsure.model

/**
 * A copy of the beneficiary fields built from the singleton at the moment of the call.
 */
class BenefitAssuredRequest {

    var title: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var relationship: Any? = null

    /**
     * A null source sets all four fields to null.
     */
    fun initInstance(benefitAssured: BenefitAssured?): BenefitAssuredRequest {
        this.title = benefitAssured?.title
        this.firstName = benefitAssured?.firstName
        this.lastName = benefitAssured?.lastName
        this.relationship = benefitAssured?.relationship
        return this
    }
}
