/*
 * Opens the insurance detail for the card bound at construction when its view is clicked, through
 * the adapter's fragment.
 */
package com.cylatra.tipapp.profile.module.insurance

import android.view.View
import com.cylatra.tipapp.profile.model.InsuranceCard

internal class InsuranceCardClickListener1(private val adapter: InsuranceInformationFragment.InsuranceCardRecyclerAdapter, private val insuranceCard: InsuranceCard) : View.OnClickListener {

    override fun onClick(v: View) {
        // Throws if the card lacks a policy number or a citizen id.
        adapter.fragment.insuranceDetail(insuranceCard.policyNo!!, insuranceCard.citizenId!!)
    }
}
