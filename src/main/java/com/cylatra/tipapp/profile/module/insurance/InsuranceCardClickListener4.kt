/*
 * Handles a card click by asking the adapter's fragment for the detail of the card given at
 * construction.
 */
package com.cylatra.tipapp.profile.module.insurance

import android.view.View
import com.cylatra.tipapp.profile.model.InsuranceCard

internal class InsuranceCardClickListener4(
        private val adapter: InsuranceInformationFragment.InsuranceCardRecyclerAdapter,
        private val insuranceCard: InsuranceCard) : View.OnClickListener {

    override fun onClick(v: View) {
        // The card must carry both identifiers, or the !! throws.
        adapter.fragment.insuranceDetail(insuranceCard.policyNo!!, insuranceCard.citizenId!!)
    }
}
