/*
 * On click, shows insurance details for the fixed card using the adapter's fragment.
 */
package com.cylatra.tipapp.profile.module.insurance

import android.view.View
import com.cylatra.tipapp.profile.model.InsuranceCard

internal class InsuranceCardClickListener6(private val adapter: InsuranceInformationFragment.InsuranceCardRecyclerAdapter, private val insuranceCard: InsuranceCard) : View.OnClickListener {

    override fun onClick(v: View) {
        // A missing policy number or citizen id throws.
        adapter.fragment.insuranceDetail(insuranceCard.policyNo!!, insuranceCard.citizenId!!)
    }
}
