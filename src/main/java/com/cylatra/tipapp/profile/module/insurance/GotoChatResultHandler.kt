/*
 * Reacts to a chat availability check made for InsuranceInformationFragment. It always hides the
 * fragment's loading dialog first. It then opens chat if agents are available, or asks through a
 * choice dialog if none are.
 */
package com.cylatra.tipapp.profile.module.insurance

import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog
import com.salesforce.android.chat.core.model.AvailabilityState
import com.salesforce.android.chat.core.model.AvailabilityState.Status
import com.salesforce.android.service.common.utilities.control.Async

internal class GotoChatResultHandler(val fragment: InsuranceInformationFragment) : Async.ResultHandler<AvailabilityState> {

    override fun handleResult(operation: Async<*>, availabilityState: AvailabilityState) {

        fragment.dismissLoadingDialog()

        // Any other status only dismisses the loading dialog. If fragmentManager is null, for
        // example when the fragment is detached, no dialog is shown.
        when {
            Status.AgentsAvailable == availabilityState.status -> fragment.chat()

            Status.NoAgentsAvailable == availabilityState.status -> {
                fragment.fragmentManager?.let {
                    TipDialog.showChoiceDialog(
                            it,
                            "",
                            fragment.getString(R.string.form_online_popup),
                            fragment.getString(R.string.db_generic_button_ok),
                            fragment.getString(R.string.db_generic_button_cancel),
                            NoAgentsDialogClickListener(this))
                }
            }
        }
    }
}
