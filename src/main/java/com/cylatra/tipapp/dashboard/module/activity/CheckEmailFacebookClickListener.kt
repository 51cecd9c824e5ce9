/*
 * Checks the email typed into a dialog. A blank or invalid address closes that dialog and shows a
 * non-cancelable alert whose OK button restarts the check through
 * CheckEmailFacebookRetryClickListener. A valid address is passed to sendEmailFacebookUpdate
 * before the dialog closes.
 */
package com.cylatra.tipapp.dashboard.module.activity

import android.app.Dialog
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.cylatra.tipapp.R
import com.cylatra.tipapp.service.common.CommonServices

class CheckEmailFacebookClickListener(private val activity: DashboardActivity,
                                      private val etEmail: EditText,
                                      private val dialog: Dialog
                                ) : View.OnClickListener {
    override fun onClick(view: View) {
        // The blank test comes first, so isValidEmailAddress only ever sees non-blank text.
        if (etEmail.text.toString().isBlank() || !CommonServices.isValidEmailAddress(etEmail.text.toString())) {
            dialog.dismiss()
            val message = AlertDialog.Builder(activity)
            message.setCancelable(false)
            message.setMessage(activity.getString(R.string.mo_message_invalid_email2))
            message.setPositiveButton(activity.getString(R.string.generic_button_ok), CheckEmailFacebookRetryClickListener(activity))
            message.show()
        } else {
            activity.sendEmailFacebookUpdate(etEmail.text.toString())
            dialog.dismiss()
        }
    }

}
