/*
 * Holds the views of one general-policy card so a RecyclerView adapter can fill them on each bind
 * without searching the view tree again. Each lookup runs once, in the constructor, and the !!
 * makes construction throw NullPointerException if the inflated layout lacks that id.
 */
package com.cylatra.tipapp.profile.holder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cylatra.tipapp.R

import me.grantland.widget.AutofitTextView

class GeneralHolder(view: View) : RecyclerView.ViewHolder(view) {

    val insuranceName: TextView = view.findViewById<TextView>(R.id.tvCardGeneralInsuredName)!!
    val policyNumber: TextView = view.findViewById<TextView>(R.id.tvCardGeneralPolicyNumber)!!
    val planName: TextView = view.findViewById<TextView>(R.id.tvCardGeneralPlanName)!!
    val sumInsure: TextView = view.findViewById<TextView>(R.id.tvCardGeneralSumInsure)!!
    val effectiveDateExpireDate: AutofitTextView = view.findViewById<AutofitTextView>(R.id.tvCardGeneralEffectiveDateExpireDate)!!
    val layoutCancelFlagGeneral : RelativeLayout = view.findViewById<RelativeLayout>(R.id.layoutCancelFlagGeneral)!!
    /**
     * Found by the id tvCancel, which every card holder here also uses, so it resolves to the
     * first view with that id found under this card.
     */
    val cancelMessage: TextView = view.findViewById<TextView>(R.id.tvCancel)!!
    val imageCard: ImageView = view.findViewById<ImageView>(R.id.imageCardGeneral)!!
}
