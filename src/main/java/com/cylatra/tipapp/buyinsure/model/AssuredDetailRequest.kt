/*
 * A mutable request body. Its initInstance copies ten scalar fields from an AssuredDetail into
 * this object and returns the object, so calls can be chained. A null argument sets all ten fields
 * to null. initInstance never touches assuredAddressList, which keeps whatever the caller sets
 * before or after.
 */
package com.cylatra.tipapp.buyinsure.model

/**
 * A copy of the assured person's fields built from the singleton at the moment of the call; the
 * caller sets the address list.
 */
class AssuredDetailRequest {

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
    var assuredAddressList: MutableList<AssuredAddressListRequest>? = null

    fun initInstance(assuredDetail: AssuredDetail?): AssuredDetailRequest {
        this.citizenId = assuredDetail?.citizenId
        this.title = assuredDetail?.title
        this.firstName = assuredDetail?.firstName
        this.lastName = assuredDetail?.lastName
        this.mobileNumber = assuredDetail?.mobileNumber
        this.email = assuredDetail?.email
        this.carLicenseId = assuredDetail?.carLicenseId
        this.birthDay = assuredDetail?.birthDay
        this.cardType = assuredDetail?.cardType
        this.sex = assuredDetail?.sex
        return this
    }
}
