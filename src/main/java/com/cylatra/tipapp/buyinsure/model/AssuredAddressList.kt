/*
 * Has the same ten nullable address fields as Address, kept in a separate singleton; clear() sets
 * each one to null. AssuredAddressListRequest copies these fields into its own object.
 */
package com.cylatra.tipapp.buyinsure.model

object AssuredAddressList {

    var district: String? = null
    var amphur: String? = null
    var addressName: String? = null
    var road: String? = null
    var province: String? = null
    var moo: String? = null
    var soi: String? = null
    var billAddressFlag: String? = null
    var zipCode: String? = null
    var addressNumber: String? = null

    fun clear() {
        district = null
        amphur = null
        addressName = null
        road = null
        province = null
        moo = null
        soi = null
        billAddressFlag = null
        zipCode = null
        addressNumber = null
    }
}
