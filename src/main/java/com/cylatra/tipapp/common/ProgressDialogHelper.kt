/*
 * Wraps a non-cancelable spinner ProgressDialog created from the constructor's context, with the
 * message "Loading...".
 */
package com.cylatra.tipapp.common

import android.app.ProgressDialog
import android.content.Context

class ProgressDialogHelper(context: Context) {
    private var progressDialog: ProgressDialog? = null
    private var message: String? = null

    init {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(context)
            message = "Loading..."
        }
    }

    /**
     * On each call, the message, cancelability and style are applied again before the dialog is
     * shown.
     */
    @Synchronized
    fun show() {
        progressDialog!!.apply {
            setMessage(message)
            setCancelable(false)
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            show()
        }
    }

    @Synchronized
    fun dismiss() {
        if (progressDialog == null) {
            return
        }
        progressDialog?.dismiss()
    }
}
