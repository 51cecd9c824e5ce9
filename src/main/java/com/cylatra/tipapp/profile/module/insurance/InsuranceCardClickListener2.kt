/*
 * Sends one card's policy number and citizen id to the adapter's fragment when the card view is
 * clicked.
 */
package com.cylatra.tipapp.profile.module.insurance

import android.view.View
import com.cylatra.tipapp.profile.model.InsuranceCard

internal class InsuranceCardClickListener2(
        private val adapter: InsuranceInformationFragment.InsuranceCardRecyclerAdapter,
        private val insuranceCard: InsuranceCard) : View.OnClickListener {

    override fun onClick(v: View) {
        // Both !! throw if the card has either value missing.
        adapter.fragment.insuranceDetail(
                insuranceCard.policyNo!!,
                insuranceCard.citizenId!!)
    }
}
