/*
 * The OK button of the invalid-email alert reruns checkEmailFacebook on the dashboard.
 */
package com.cylatra.tipapp.dashboard.module.activity

import android.content.DialogInterface

class CheckEmailFacebookRetryClickListener(private val activity: DashboardActivity) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        activity.checkEmailFacebook()
    }

}
