/*
 * Holds the signed-in user's profile as one process-wide set of mutable, nullable fields and
 * builds display address strings from them. updateInfo merges a ProfileResult into these fields,
 * clear sets them back to null, and the accessors at the end give Java-style access to some of
 * them. getAddress and getFullAddress each store the requested language in lang and call
 * checkPrefix to pick the sub-district and district labels. They then pass field values through
 * addPrefix, which finds a value's label by comparing it against the stored address fields.
 * Because lang and the labels are shared state written during each address call, addPrefix and
 * checkPrefix use whichever language was set last.
 */
package com.cylatra.tipapp.singleton_info

import android.graphics.Bitmap
import android.util.Log

import com.cylatra.tipapp.profile.model.ProfileResult

import org.apache.commons.lang3.StringUtils

/**
 * A Kotlin object, so there is one instance per process and every caller reads and writes the same
 * fields; nothing here locks them, and all start as null.
 */
object User {
    @JvmField var id: Int? = null
    var prefix: String? = null//คำนำหน้านาม
    @JvmField var username: String? = null
    @JvmField var firstName: String? = null
    @JvmField var lastName: String? = null
    var gender: String? = null
    @JvmField var telNo: String? = null
    var birthDate: String? = null
    var citizenId: String? = null
    var houseNo: String? = null
    var villageNo: String? = null
    var lane: String? = null
    var villageName: String? = null
    var road: String? = null
    var subDistrict: String? = null
    var district: String? = null
    var province: String? = null
    var postalCode: String? = null
    @JvmField var email: String? = null
    @JvmField var userFacebookId: String? = null//userid from facebook
    @JvmField var imageProfile: Bitmap? = null
    var prefixEn: String? = null//คำนำหน้านาม
    @JvmField var firstNameEn: String? = null
    @JvmField var lastNameEn: String? = null
    var genderEn: String? = null
    var laneEn: String? = null
    var villageNameEn: String? = null
    var roadEn: String? = null
    var subDistrictEn: String? = null
    var districtEn: String? = null
    var provinceEn: String? = null
    var lineId: String? = null
    var subDistrictId: String? = null
    var districtId: String? = null
    var provinceId: String? = null
    var password: String? = null
    var friendCode: String? = null
    var refCode: String? = null
    var customerType: String? = null
    @JvmField var facebookFirsttime: String? = null
    var customerPoint: String? = null
    var status: String? = null
    var registerCode: String? = null
    var cardType:String? = null
    /**
     * Written by getAddress and getFullAddress; any value other than "TH", null included, makes
     * addPrefix and checkPrefix take the English branch.
     */
    var lang: String? = null
    /**
     * Both labels begin with a space and are written only by checkPrefix.
     */
    var txtsubDistrict: String? = null
    var txtdistrict: String? = null

    // Prepends the label of whichever address field the value matches
    fun addPrefix(input: String): String {
        // Null means "no label", so the input is returned unchanged; an empty label still adds the
        // joining space.
        var output: String? = null
        Log.d(input.javaClass.simpleName, "addPrefix1: $input ${input.toString()}")
        when {
            "TH" == lang -> {
                when {
                    // An empty input skips matching, so addPrefix("") returns "".
                    input.isNotEmpty() -> {
                        // Matching is by value, in branch order, so when two fields hold the same
                        // text the earlier branch wins: with houseNo and villageNo both "3",
                        // addPrefix("3") gets the house-number label. Fields with no branch, such
                        // as province, and values that match no field leave output null.
                        when (input) {
                            houseNo -> output = "เลขที่"
                            villageNo -> output = "หมู่"
                            lane -> output = "ซอย"
                            road -> output = "ถนน"
                            villageName -> output = null
                            subDistrict ->{
                                output = ""
                            }
                            district ->{
                                output = ""
                            }
                            postalCode -> output = "รหัสไปรษณีย์"
                        }
                    }
                }
            }
            else -> {
                // The English side gives houseNo, subDistrict, district and postalCode an empty
                // label.
                when {
                    input.isNotEmpty() -> when (input) {
                        houseNo -> output = ""
                        villageNo -> output = "Moo"
                        lane -> output = "Soi"
                        road -> output = "Road"
                        villageName -> output = null
                        subDistrict ->{
                            output = ""
                        }
                        district -> {
                            output = ""
                        }
                        postalCode -> output = ""
                    }
                }
            }
        }
        Log.d(input.javaClass.simpleName, "addPrefix2: $output")
        // Example, English: villageNo "4" gives "Moo 4"; subDistrict "X" gives "" + " X", that is
        // " X".
        if (output != null) {
            output += " $input"
        } else output = input
        return output
    }

    /**
     * Reads lang, so it must run after lang is set; both address builders call it right after
     * doing so.
     */
    fun checkPrefix() {
        var input = province
        if ("TH" == lang) {
            // Only this one province name gets the first pair of Thai labels; any other province,
            // null included, gets the second pair.
            if (input == "กรุงเทพมหานคร") {
                txtsubDistrict = " แขวง"
                txtdistrict = " เขต"
            } else {
                txtsubDistrict = " ตำบล"
                txtdistrict = " อำเภอ"
            }
        } else {
            txtsubDistrict = " Sub District"
            txtdistrict = " District"
        }
    }

    fun getAddress(lang: String): String {
        // Overwrites the shared lang, so later addPrefix or checkPrefix calls from any caller also
        // use this language.
        this.lang = lang

        checkPrefix()

        // Kotlin's String?.plus turns a null part into the text "null" instead of throwing, so all
        // nine address fields must be set for the check below to keep the result.
        var address = houseNo?.let { addPrefix(it) } + " " +
                villageNo?.let { addPrefix(it) } + " " +
                lane?.let { addPrefix(it) } + " " +
                villageName?.let { addPrefix(it) } + " " +
                road?.let { addPrefix(it) } + "" +
                txtsubDistrict + " " +
                subDistrict?.let { addPrefix(it) } + "" +
                txtdistrict + " " +
                district?.let { addPrefix(it) } + " " +
                province?.let { addPrefix(it) } + " " +
                postalCode?.let { addPrefix(it) }
        Log.d(javaClass.simpleName, "getAddress: $address")

        // Any missing field shows up as "null" in the text
        if (address.contains("null"))
            // A field whose own text contains "null" also empties the whole address.
            address = ""

        return address
    }

    fun getFullAddress(lang: String): String {
        this.lang = lang

        checkPrefix()

        // A user with no address yet gets an empty house number and postal code.
        var address = addPrefix(houseNo ?: "")
        // Whether a part is included is decided by the Thai field, while the English text comes
        // from the En field, falling back to the Thai text when that En field is null.
        if (StringUtils.isNotBlank(villageName)) {
            if (lang == "TH") {
                // The !! cannot throw here, since isNotBlank has already ruled out null.
                address += " ${addPrefix(villageName!!)}"
            } else {
                address += " ${addPrefix(villageNameEn ?: villageName ?: "")}"
            }
        }
        if (StringUtils.isNotBlank(villageNo)) {
            // There is no English village-number field, so both languages use villageNo.
            address += " ${addPrefix(villageNo!!)}"
        }
        if (StringUtils.isNotBlank(lane)) {
            if (lang == "TH") {
                address += " ${addPrefix(lane!!)}"
            } else {
                // addPrefix compares the En text against the Thai fields, so it gets "Soi" only
                // when it equals lane; otherwise it is appended as is.
                address += " ${addPrefix(laneEn ?: lane ?: "")}"
            }
        }
        if (StringUtils.isNotBlank(road)) {
            if (lang == "TH") {
                // Road writes its label directly instead of going through addPrefix.
                address += " ถนน $road"
            } else {
                address += " $roadEn Road,"
            }
        }
        if (lang == "TH") {
            if (StringUtils.isNotBlank(subDistrict)) {
                address += " $txtsubDistrict $subDistrict"
            }
        } else {
            // The English sub-district, district and province parts depend only on their En fields
            // and take no label from checkPrefix.
            if (StringUtils.isNotBlank(subDistrictEn)) {
                address += " $subDistrictEn,"
            }
        }

        if (lang == "TH") {
            if (StringUtils.isNotBlank(district)) {
                address += " $txtdistrict $district"
            }
        } else {
            if (StringUtils.isNotBlank(districtEn)) {
                address += " $districtEn,"
            }
        }

        if (lang == "TH") {
            if (StringUtils.isNotBlank(province)) {
                address += " จังหวัด $province"
            }
        } else {
            if (StringUtils.isNotBlank(provinceEn)) {
                address += " $provinceEn"
            }
        }
        // A null postalCode appends a lone space. In English, postalCode "10110" comes back from
        // addPrefix as " 10110", so two spaces precede it.
        address += " ${addPrefix(postalCode ?: "")}"
        return address
    }

    /**
     * Merges rather than replaces: each non-null value in result overwrites the stored one, and a
     * null keeps the old value, so fields cannot be cleared this way. email is the exception,
     * being copied as is, null included. userFacebookId, imageProfile, password and lang are left
     * untouched.
     */
    fun updateInfo(result: ProfileResult) {

        id = result.id ?: id
        prefix = result.prefix ?: prefix
        username = result.username ?: username
        firstName = result.firstName ?: firstName
        lastName = result.lastName ?: lastName
        gender = result.gender ?: gender
        telNo = result.telNo ?: telNo
        birthDate = result.birthDate ?: birthDate
        citizenId = result.citizenId ?: citizenId
        houseNo = result.houseNo ?: houseNo
        villageNo = result.villageNo ?: villageNo
        lane = result.lane ?: lane
        villageName = result.villageName ?: villageName
        road = result.road ?: road
        subDistrict = result.subDistrict ?: subDistrict
        district = result.district ?: district
        province = result.province ?: province
        postalCode = result.postalCode ?: postalCode
        email = result.email
        prefixEn = result.prefixEn ?: prefixEn//คำนำหน้านาม
        firstNameEn = result.firstNameEn ?: firstNameEn
        lastNameEn = result.lastNameEn ?: lastNameEn
        genderEn = result.genderEn ?: genderEn
        laneEn = result.laneEn ?: laneEn
        villageNameEn = result.villageNameEn ?: villageNameEn
        roadEn = result.roadEn ?: roadEn
        subDistrictEn = result.subDistrictEn ?: subDistrictEn
        districtEn = result.districtEn ?: districtEn
        provinceEn = result.provinceEn ?: provinceEn
        lineId = result.lineId ?: lineId
        subDistrictId = result.subDistrictId ?: subDistrictId
        districtId = result.districtId ?: districtId
        provinceId = result.provinceId ?: provinceId
        friendCode = result.friendCode ?: friendCode
        refCode = result.refCode ?: refCode
        customerType = result.customerType ?: customerType
        facebookFirsttime = result.facebookFirsttime ?: facebookFirsttime
        customerPoint = result.customerPoint ?: customerPoint
        status = result.status ?: status
        registerCode = result.registerCode ?: registerCode
        this.cardType = result.cardType ?: cardType
    }

    /**
     * Sets the listed fields back to null; lang and the two label fields are not among them, and
     * the next getAddress or getFullAddress call overwrites those anyway.
     */
    fun clear() {
        id = null
        prefix = null//คำนำหน้านาม
        username = null
        firstName = null
        lastName = null
        gender = null
        telNo = null
        birthDate = null
        citizenId = null
        houseNo = null
        villageNo = null
        lane = null
        villageName = null
        road = null
        subDistrict = null
        district = null
        province = null
        postalCode = null
        userFacebookId = null//userid from facebook
        imageProfile = null
        prefixEn = null//คำนำหน้านาม
        firstNameEn = null
        lastNameEn = null
        genderEn = null
        laneEn = null
        villageNameEn = null
        roadEn = null
        subDistrictEn = null
        districtEn = null
        provinceEn = null
        lineId = null
        subDistrictId = null
        districtId = null
        provinceId = null
        password = null
        friendCode = null
        refCode = null
        customerType = null
        facebookFirsttime = null
        customerPoint = null
        status = null
        registerCode = null
        cardType = null
    }

    // Java-style accessors, which some Kotlin callers use.
    fun getEmail() = email
    fun getFacebookFirsttime() = facebookFirsttime
    fun getFirstName() = firstName
    fun getFirstNameEn() = firstNameEn
    fun getId() = id
    fun getImageProfile() = imageProfile
    fun getLastName() = lastName
    fun getLastNameEn() = lastNameEn
    fun getTelNo() = telNo
    fun getUserFacebookId() = userFacebookId
    fun getUsername() = username
    fun setEmail(value: String?) { email = value }
    fun setImageProfile(value: Bitmap?) { imageProfile = value }
    fun setUserFacebookId(value: String?) { userFacebookId = value }
}
