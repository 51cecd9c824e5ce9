/*
 * The OK button on the server's rejection alert reruns checkEmailFacebook on the dashboard.
 */
package com.cylatra.tipapp.dashboard.module.activity

import android.content.DialogInterface

class SendEmailRetryClickListener(private val activity: DashboardActivity) : DialogInterface.OnClickListener {
    override fun onClick(di:DialogInterface, i:Int) {
        activity.checkEmailFacebook()
    }
}
