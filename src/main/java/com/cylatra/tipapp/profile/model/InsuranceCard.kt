/*
 * Holds one insurance card's data as mutable, nullable fields, many named like those in
 * InsuranceCardResponse.Policies. It is Serializable, and each field stays null until set.
 */
package com.cylatra.tipapp.profile.model

import android.graphics.Bitmap

import java.io.Serializable

class InsuranceCard : Serializable {

    var effectiveDate: String? = null
    var expiryDate: String? = null
    var policyNo: String? = null
    var productType: String? = null
    var packageType: String? = null
    var title: String? = null
    var firstname: String? = null
    var lastname: String? = null
    var citizenId: String? = null
    var medicalFee: String? = null
    var cancelFlag: Boolean? = null
    var carBrand: String? = null
    var carLicenseNo: String? = null
    var outsourceCode: String? = null
    var activeAck: Boolean? = null
    var activeFlag: Boolean? = null
    var cancelDate: String? = null
    var subClass: String? = null
    var sumInsured: String? = null
    var vipFlag: String? = null
    /**
     * This is a single string kept apart from effectiveDate and expiryDate, and nothing here
     * derives it from them.
     */
    var effectiveDateExpiryDate: String? = null
    var supportContact: String? = null
    var location: String? = null

    var imageOutSource: Bitmap? = null

    /**
     * This is the only non-nullable field, an Int that reads 0 until assigned.
     */
    var typeCard = 0
}
