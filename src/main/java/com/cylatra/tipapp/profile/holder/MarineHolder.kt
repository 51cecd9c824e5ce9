/*
 * Holds the views of one marine-policy card row for a RecyclerView adapter, found once when the
 * holder is built. Each lookup is forced non-null, so inflating a layout without one of these ids
 * fails in the constructor rather than later at bind time.
 */
package com.cylatra.tipapp.profile.holder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cylatra.tipapp.R

import me.grantland.widget.AutofitTextView

class MarineHolder(view: View) : RecyclerView.ViewHolder(view) {
    val name: AutofitTextView = view.findViewById<AutofitTextView>(R.id.marineCardInsuredName)!!
    val policyNumber: AutofitTextView = view.findViewById<AutofitTextView>(R.id.marineCardPolicyNumber)!!
    val planName: AutofitTextView = view.findViewById<AutofitTextView>(R.id.marineCardPlanName)!!
    val effectiveDateExpireDate: AutofitTextView = view.findViewById<AutofitTextView>(R.id.marineCardEffectiveDateExpireDate)!!
    val sumInsure: AutofitTextView = view.findViewById<AutofitTextView>(R.id.marineCardSumInsure)!!
    /**
     * Uses the same image and cancel-flag ids as PaHolder, so the marine layout has to define
     * imageCardPa and layoutCancelFlagPa.
     */
    val imageCard: ImageView = view.findViewById<ImageView>(R.id.imageCardPa)!!
    val layoutCancelFlag: RelativeLayout = view.findViewById<RelativeLayout>(R.id.layoutCancelFlagPa)!!
    val cancelMessage: TextView = view.findViewById<TextView>(R.id.tvCancel)!!
}
