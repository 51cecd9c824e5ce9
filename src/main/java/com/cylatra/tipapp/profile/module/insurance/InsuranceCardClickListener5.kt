/*
 * Opens the detail screen for its card on click, going through the fragment owned by the adapter.
 */
package com.cylatra.tipapp.profile.module.insurance

import android.view.View
import com.cylatra.tipapp.profile.model.InsuranceCard

internal class InsuranceCardClickListener5(private val adapter: InsuranceInformationFragment.InsuranceCardRecyclerAdapter, private val insuranceCard: InsuranceCard) : View.OnClickListener {

    override fun onClick(v: View) {
        // Throws when policyNo or citizenId is null.
        adapter.fragment.insuranceDetail(insuranceCard.policyNo!!, insuranceCard.citizenId!!)
    }
}
