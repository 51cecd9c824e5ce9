/*
 * Holds one shared, in-memory set of profile fields for the profile being edited. Most fields are
 * nullable strings, plus a nullable integer id. Any code can read or write them directly. reset
 * puts the listed fields back to null so the next edit starts empty.
 */
package com.cylatra.tipapp.profile.module

/**
 * As a Kotlin object there is exactly one instance for the whole process. The vars have no
 * locking, so readers see whatever value the last writer stored.
 */
object ProfileEdit {

    var id: Int? = null


    /**
     * Null means a value has not been set, or has been cleared by reset.
     */
    var prefix: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var gender: String? = null
    var telNo: String? = null
    var birthDate: String? = null

    //address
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

    /**
     * Each En-suffixed field pairs with the unsuffixed field of the same base name above, and is
     * stored separately from it.
     */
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

    /**
     * These ids are kept as strings alongside the matching name fields; nothing here keeps an id
     * and its name consistent.
     */
    var subDistrictId: String? = null
    var districtId: String? = null
    var provinceId: String? = null

    var friendCode: String? = null
    var registerCode: String? = null
    var depIDOwner: String? = null

    var cardType: String? = null


    /**
     * This sets fields back to null one by one, so a field added above stays filled across edits
     * unless it is also nulled here.
     */
    fun reset() {

        id = null

        prefix = null
        firstName = null
        lastName = null
        gender = null
        telNo = null
        birthDate = null
        this.citizenId = null
        this.houseNo = null
        this.villageNo = null
        this.lane = null
        this.villageName = null
        this.road = null
        this.subDistrict = null
        this.district = null
        this.province = null
        this.postalCode = null
        this.email = null
        this.prefixEn = null
        this.firstNameEn = null
        this.lastNameEn = null
        this.genderEn = null
        this.laneEn = null
        this.villageNameEn = null
        this.roadEn = null
        this.subDistrictEn = null
        this.districtEn = null
        this.provinceEn = null

        this.lineId = null

        this.subDistrictId = null
        this.districtId = null
        this.provinceId = null

        this.friendCode = null
        this.registerCode = null

        this.cardType = null


    }
}
