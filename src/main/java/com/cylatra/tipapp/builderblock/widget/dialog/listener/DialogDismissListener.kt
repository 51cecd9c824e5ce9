/*
 * A single callback, onDialogDismiss, that takes no arguments.
 */
package com.cylatra.tipapp.builderblock.widget.dialog.listener

/**
 * Told when a Tip dialog is dismissed.
 */
interface DialogDismissListener {
    fun onDialogDismiss()
}
