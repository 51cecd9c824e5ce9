/*
 * Handles the no-agents dialog. OK starts ChatPopupActivity from the fragment held by the handler,
 * and Cancel closes the dialog through TipDialog.
 */
package com.cylatra.tipapp.profile.module.insurance

import android.content.Intent
import android.os.Bundle
import com.cylatra.tipapp.PopupChat.ChatPopupActivity
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog
import com.cylatra.tipapp.builderblock.widget.dialog.listener.ChoiceDialogClickListener

internal class NoAgentsDialogClickListener(private val handler: GotoChatResultHandler) : ChoiceDialogClickListener {
    override fun onDialogPositiveButtonClick(data: Bundle?) {
        // The Intent uses the fragment's host activity as its context and is started through the
        // fragment itself.
        val intent = Intent(handler.fragment.activity, ChatPopupActivity::class.java)
        handler.fragment.startActivity(intent)
    }

    override fun onDialogNegativeButtonClick(data: Bundle?) {
        TipDialog.dismissDialog()
    }
}
