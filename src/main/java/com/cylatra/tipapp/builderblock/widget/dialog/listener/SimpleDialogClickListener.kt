/*
 * Callback for a one-button dialog, which receives its optional Bundle.
 */
package com.cylatra.tipapp.builderblock.widget.dialog.listener

import android.os.Bundle

interface SimpleDialogClickListener {
    fun onDialogNeutralButtonClick(data: Bundle?)
}
