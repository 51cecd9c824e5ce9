/*
 * Handles the two buttons of the no-agents dialog: positive opens ChatPopupActivity, negative asks
 * the dashboard to dismiss its dialog.
 */
package com.cylatra.tipapp.dashboard.module.activity

import android.os.Bundle

import com.cylatra.tipapp.PopupChat.ChatPopupActivity
import com.cylatra.tipapp.builderblock.widget.dialog.listener.ChoiceDialogClickListener

import org.jetbrains.anko.internals.AnkoInternals

class ChatChoiceClickListener(private val activity: DashboardActivity): ChoiceDialogClickListener {
    override fun onDialogPositiveButtonClick(data: Bundle?) {
        // The empty array means the started Intent carries no extras.
        AnkoInternals.internalStartActivity(activity, ChatPopupActivity::class.java, emptyArray())
    }

    override fun onDialogNegativeButtonClick(data: Bundle?) {
        activity.dismissDialog()
    }
}
