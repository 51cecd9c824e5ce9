/*
 * Mutable copy of the address fields, taken from the shared AssuredAddressList state. The request
 * keeps its own values, so later assignments to the singleton do not change them.
 */
package com.cylatra.tipapp.buyinsure.model

class AssuredAddressListRequest {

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

    /**
     * Copies each field and returns this so the call can be chained. A null argument sets all ten
     * fields to null through the safe calls.
     */
    fun initInstance(assuredAddressList: AssuredAddressList?): AssuredAddressListRequest {
        this.district = assuredAddressList?.district
        this.amphur = assuredAddressList?.amphur
        this.addressName = assuredAddressList?.addressName
        this.addressNumber = assuredAddressList?.addressNumber
        this.road = assuredAddressList?.road
        this.province = assuredAddressList?.province
        this.moo = assuredAddressList?.moo
        this.soi = assuredAddressList?.soi
        this.billAddressFlag = assuredAddressList?.billAddressFlag
        this.zipCode = assuredAddressList?.zipCode
        return this
    }
}
