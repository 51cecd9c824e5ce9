/*
 * Forwards a click on a card view to the fragment's insurance detail, using that card's
 * identifiers.
 */
package com.cylatra.tipapp.profile.module.insurance

import android.view.View
import com.cylatra.tipapp.profile.model.InsuranceCard

internal class InsuranceCardClickListener3(
        private val adapter: InsuranceInformationFragment.InsuranceCardRecyclerAdapter,
        private val insuranceCard: InsuranceCard) : View.OnClickListener {

    override fun onClick(v: View) {
        // Either a null policy number or a null citizen id throws here.
        adapter.fragment.insuranceDetail(insuranceCard.policyNo!!, insuranceCard.citizenId!!)
    }
}
