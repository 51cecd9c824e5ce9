/*
 * Handles the server reply to an email update. A responseCode of "-1" shows the server's
 * responseDesc in a non-cancelable alert whose OK button reruns the email check. Any other code
 * saves the email to User, sets isCheckFacebookFirstTime and calls callCheckPin(false). An
 * unsuccessful HTTP response or a failed call shows a default error alert.
 */
package com.cylatra.tipapp.dashboard.module.activity

import androidx.appcompat.app.AlertDialog

import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.profile.model.ProfileResult
import com.cylatra.tipapp.singleton_info.User

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SendEmailFacebookCallback(private val activity: DashboardActivity, private val email: String) : Callback<ProfileResult> {

    override fun onResponse(call: Call<ProfileResult>?, response: Response<ProfileResult>?) {
        if (response!!.isSuccessful) {
            if (response.body()!!.responseCode == "-1") {
                val message = AlertDialog.Builder(activity)
                message.setCancelable(false)
                message.setMessage(response.body()!!.responseDesc)
                message.setPositiveButton(activity.getString(R.string.generic_button_ok), SendEmailRetryClickListener(activity))
                message.show()
            } else {
                // The email is stored only after the server accepts it, so a rejected address
                // never reaches User.
                User.setEmail(email)
                activity.isCheckFacebookFirstTime = true
                activity.callCheckPin(false)
            }
        } else {
            DialogUtil.alertDialog(activity.getString(R.string.error_default_message), activity)
        }
    }

    override fun onFailure(call: Call<ProfileResult>?, t: Throwable?) {
        DialogUtil.alertDialog(activity.getString(R.string.error_default_message), activity)
    }

}
