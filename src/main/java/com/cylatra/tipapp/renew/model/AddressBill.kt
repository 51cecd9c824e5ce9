/*
 * Process-wide holder for one billing address, shared by every caller of this object. Its ten
 * fields have the same names as those in BillAddressResponse, and clear() sets all ten back to
 * null.
 */
package com.cylatra.tipapp.renew.model

object AddressBill {
    var addressNumber: String? = null
    var addressName: String? = null
    var moo: String? = null
    var soi: String? = null
    var road: String? = null
    var district: String? = null
    var amphur: String? = null
    var province: String? = null
    var zipCode: String? = null
    var billAddressFlag: String? = null

    fun clear(){
        addressNumber = null
        addressName = null
        moo = null
        soi = null
        road = null
        district = null
        amphur = null
        province = null
        zipCode= null
        billAddressFlag = null
    }

}
