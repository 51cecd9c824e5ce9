/*
 * Holds the views of one condominium fire-insurance card row, found once when the holder is
 * created. BindingHolder.frCondoHolder fills the policy number, name, effective and expiry dates,
 * location and sum insured. The card image, cancel-flag layout and cancel message are not set by
 * that method.
 */
package com.cylatra.tipapp.profile.holder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cylatra.tipapp.R

import me.grantland.widget.AutofitTextView

class FireCondoHolder(view: View) : RecyclerView.ViewHolder(view) {
    val policyNumber: AutofitTextView = view.findViewById(R.id.frCondoPolicyNumber)
    val name: AutofitTextView = view.findViewById(R.id.frCondoInsuredName)
    val effectiveDateExpireDate: AutofitTextView = view.findViewById(R.id.frCondoEffectiveDateExpireDate)
    val imageCard: ImageView = view.findViewById(R.id.imageCardFrCondo)
    val layoutCancelFlag: RelativeLayout = view.findViewById(R.id.layoutCancelFlagFireCondo)
    val location: AutofitTextView = view.findViewById(R.id.frCondoLocation)
    val sumInsure: AutofitTextView = view.findViewById(R.id.frCondoSumInsure)
    /**
     * Each field has a non-null type, so construction throws if the inflated layout lacks any of
     * these ids.
     */
    val cancelMessage: TextView = view.findViewById(R.id.tvCancel)

}
