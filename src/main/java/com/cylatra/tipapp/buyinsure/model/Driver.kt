/*
 * Holds one driver's title, name, licence id and birthdate, and initInstance simply returns this
 * same object.
 */
package com.cylatra.tipapp.buyinsure.model

class Driver {
    var title:String = ""
    var firstName:String = ""
    var lastName:String = ""
    var carLicenseId:String = ""
    var birthdate:String = ""

    fun initInstance(): Driver {
        return this
    }
}
