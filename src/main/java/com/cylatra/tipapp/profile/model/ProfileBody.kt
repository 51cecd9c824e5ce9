package com.cylatra.tipapp.profile.model

/**
 * The profile fields sent when the user's profile is edited.
 */
class ProfileBody {
    var prefix: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var gender: String? = null
    var telNo: String? = null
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
    var email: String? = null
    var prefixEn: String? = null
    var firstNameEn: String? = null
    var lastNameEn: String? = null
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
    var friendCode: String? = null
    var registerCode: String? = null
    var cardType: String? = null
    var depIDOwner: String? = null
}
