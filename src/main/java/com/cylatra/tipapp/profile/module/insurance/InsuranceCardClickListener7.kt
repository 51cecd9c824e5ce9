/*
 * Routes a card view click to insuranceDetail on the adapter's fragment for the bound card.
 */
package com.cylatra.tipapp.profile.module.insurance

import android.view.View
import com.cylatra.tipapp.profile.model.InsuranceCard

internal class InsuranceCardClickListener7(private val adapter: InsuranceInformationFragment.InsuranceCardRecyclerAdapter, private val insuranceCard: InsuranceCard) : View.OnClickListener {

    override fun onClick(v: View) {
        // Null identifiers on the card throw.
        adapter.fragment.insuranceDetail(insuranceCard.policyNo!!, insuranceCard.citizenId!!)
    }
}
