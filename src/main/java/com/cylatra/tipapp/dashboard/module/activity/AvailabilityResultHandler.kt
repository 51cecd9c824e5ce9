/*
 * Reacts to a chat availability check on the dashboard. It first dismisses any open TipDialog. If
 * agents are available, it opens chat directly. If none are available, it shows a choice dialog
 * whose buttons are handled by ChatChoiceClickListener.
 */
package com.cylatra.tipapp.dashboard.module.activity

import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog
import com.salesforce.android.chat.core.model.AvailabilityState
import com.salesforce.android.service.common.utilities.control.Async

class AvailabilityResultHandler(private val activity: DashboardActivity): Async.ResultHandler<AvailabilityState> {

    override fun handleResult(async: Async<*>?, availabilityState: AvailabilityState) {
        TipDialog.dismissDialog()
        // Only the two listed statuses lead to an action; any other status leaves the dialog
        // dismissed and nothing more.
        when(availabilityState.status) {
            AvailabilityState.Status.AgentsAvailable -> {
                activity.chat()
            }
            AvailabilityState.Status.NoAgentsAvailable -> {
                TipDialog.showChoiceDialog(activity.supportFragmentManager,
                        activity.getString(R.string.form_online_popup_title),
                        activity.getString(R.string.form_online_popup),
                        activity.getString(R.string.form_online_popup_button_ok),
                        activity.getString(R.string.db_generic_button_ok),
                        ChatChoiceClickListener(activity))
            }
        }
    }
}
