/*
 * Closes the given dialog when the view it is attached to is clicked.
 */
package com.cylatra.tipapp.profile.module.insurance

import android.app.Dialog
import android.view.View

internal class PopUpIdCardCloseListener(private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
