/*
 * Process-wide singleton holding one postal address as nullable strings, shared by every caller.
 */
package com.cylatra.tipapp.buyinsure.model

object PostalAddress {
    var billAddressFlag: String? = null
    var soi: String? = null
    var road: String? = null
    var moo: String? = null
    var addressName: String? = null
    var addressNumber: String? = null
    var province: String? = null
    var amphur: String? = null
    var district: String? = null
    var zipCode: String? = null

    /**
     * Sets all ten fields back to null, their starting state, so the next address begins empty.
     */
    fun clear() {
        billAddressFlag = null
        soi = null
        road = null
        moo = null
        addressName = null
        addressNumber = null
        province = null
        amphur = null
        district = null
        zipCode = null
    }


}
