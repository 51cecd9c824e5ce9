/*
 * Holds one shared, mutable address as a process-wide singleton. Every field starts as null, and
 * clear() resets all ten fields to null so the next entry starts empty.
 */
package com.cylatra.tipapp.buyinsure.model

object Address {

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
