/*
 * Mutable row data. The Strings start null, isStatus starts false and type starts at 0 until a
 * caller sets them.
 */
package com.cylatra.tipapp.renew.model

class NotificationRenewModel {
    var notificationDate:String? = null
    var policyNumber:String? = null
    var planName:String? = null
    var effitivDate:String? = null
    var expireDate:String? = null
    var carLicenseNo:String? = null
    var citizenId:String? = null
    var isStatus: Boolean = false
    var type:Int = 0
}
