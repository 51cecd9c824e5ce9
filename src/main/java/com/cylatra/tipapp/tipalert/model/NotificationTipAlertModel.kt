/*
 * Plain model for a row of the tip-alert list. The type field defaults to 0, and every other field
 * stays null until set.
 */
package com.cylatra.tipapp.tipalert.model

class NotificationTipAlertModel {

    var type: Int = 0
    var notificationDate: String? = null
    var notificationTitle: String? = null
    var notificationDetail: String? = null
    var notificationImage: String? = null
    var id: String? = null
    var isStatus: Boolean? = null
}
