/*
 * Holds the views of one house fire-insurance card row, found once when the holder is created.
 * BindingHolder.frHouseHolder fills the policy number, name, location, sum insured and dates. The
 * image, cancel-flag layout and cancel message are not set there.
 */
package com.cylatra.tipapp.profile.holder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cylatra.tipapp.R

import me.grantland.widget.AutofitTextView

class FireHouseHolder(view: View) : RecyclerView.ViewHolder(view) {
    val policyNumber: AutofitTextView = view.findViewById(R.id.frHousePolicyNumber)
    val name: AutofitTextView = view.findViewById(R.id.frHouseInsuredName)
    val location: AutofitTextView = view.findViewById(R.id.frHouseLocation)
    val sumInsure: AutofitTextView = view.findViewById(R.id.frHouseSumInsure)
    val effectiveDateExpireDate: AutofitTextView = view.findViewById(R.id.frHouseEffectiveDateExpireDate)
    val imageCard: ImageView = view.findViewById(R.id.imageCardFrCondo)
    val layoutCancelFlag: RelativeLayout = view.findViewById(R.id.layoutCancelFlagFireHouse)
    /**
     * These lookups search only the row view passed in, so an id such as tvCancel resolves to this
     * card's own view even when other layouts use the same id.
     */
    val cancelMessage: TextView = view.findViewById(R.id.tvCancel)
}
