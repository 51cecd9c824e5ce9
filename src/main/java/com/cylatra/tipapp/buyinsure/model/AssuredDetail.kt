/*
 * Process-wide singleton holding the insured person's details, beneficiary and address list.
 * Because AssuredAddressList is an object, every element of assuredAddressList refers to that same
 * instance.
 */
package com.cylatra.tipapp.buyinsure.model

object AssuredDetail {

    var citizenId: String? = null

    var title: String? = null

    var firstName: String? = null

    var lastName: String? = null

    var mobileNumber: String? = null

    var email: String? = null

    var carLicenseId: String? = null

    var birthDay: String? = null

    var cardType: String? = null

    var sex: String? = null

    var titleList: MutableList<String> = mutableListOf()

    var benefitAssured: BenefitAssured? = null

    var assuredAddressList: MutableList<AssuredAddressList> = mutableListOf()

    /**
     * Text fields become empty strings, not null. Both lists are replaced by new ones, so any
     * lists fetched earlier keep their old contents.
     */
    fun clear() {
        title = ""
        firstName = ""
        carLicenseId = ""
        email = ""
        mobileNumber = ""
        sex = ""
        citizenId = ""
        lastName = ""
        birthDay = ""
        cardType = ""
        benefitAssured = null
        assuredAddressList = mutableListOf()
        titleList = mutableListOf()
    }
}
