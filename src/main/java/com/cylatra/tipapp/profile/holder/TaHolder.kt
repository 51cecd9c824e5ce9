/*
 * Holds the views of one Ta card row, splitting the effective and end dates into two views instead
 * of one combined field. All lookups run in the constructor; each one except the hotline is forced
 * non-null.
 */
package com.cylatra.tipapp.profile.holder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cylatra.tipapp.R

import me.grantland.widget.AutofitTextView

class TaHolder(view: View) : RecyclerView.ViewHolder(view) {

    val name: AutofitTextView = view.findViewById<AutofitTextView>(R.id.tvTaInsuredName)!!
    val policyNumber: AutofitTextView = view.findViewById<AutofitTextView>(R.id.tvTaPolicyNumber)!!
    val planName: AutofitTextView = view.findViewById<AutofitTextView>(R.id.tvTaPlanName)!!
    val effectiveDate: AutofitTextView = view.findViewById<AutofitTextView>(R.id.tvTaEffectiveDate)!!
    val endDate: AutofitTextView = view.findViewById<AutofitTextView>(R.id.tvTaEndDate)!!
    val imageCard: ImageView = view.findViewById<ImageView>(R.id.imageCardTaDomestic)!!
    val layoutCancelFlag: RelativeLayout = view.findViewById<RelativeLayout>(R.id.layoutCancelFlagTa)!!
    val cancelMessage: TextView = view.findViewById<TextView>(R.id.tvCancel)!!
    /**
     * Nullable and not forced with !!, so a layout without tvHotline still builds the holder;
     * binding code has to null-check it, for example tvHotline?.text = value.
     */
    val tvHotline: AutofitTextView? = view.findViewById(R.id.tvHotline)

}
