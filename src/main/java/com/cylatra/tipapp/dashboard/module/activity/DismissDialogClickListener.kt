/*
 * A view click listener that only closes the dialog given at construction.
 */
package com.cylatra.tipapp.dashboard.module.activity

import android.app.Dialog
import android.view.View

class DismissDialogClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
