/*
 * Callback for a two-button dialog; both handlers receive its optional Bundle.
 */
package com.cylatra.tipapp.builderblock.widget.dialog.listener

import android.os.Bundle

interface ChoiceDialogClickListener {
    fun onDialogPositiveButtonClick(data: Bundle?)
    fun onDialogNegativeButtonClick(data: Bundle?)
}
