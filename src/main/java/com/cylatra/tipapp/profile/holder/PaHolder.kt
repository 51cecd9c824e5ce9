/*
 * Holds the views of one PA card row for a RecyclerView adapter. Beside the fields the other card
 * holders share, it keeps a mobile-call text, a second image and a VIP label. Each lookup happens
 * once in the constructor and is forced non-null with !!.
 */
package com.cylatra.tipapp.profile.holder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cylatra.tipapp.R

import me.grantland.widget.AutofitTextView

class PaHolder(view: View) : RecyclerView.ViewHolder(view) {
    val name: AutofitTextView = view.findViewById<AutofitTextView>(R.id.paCardInsuredName)!!
    val policyNumber: AutofitTextView = view.findViewById<AutofitTextView>(R.id.paCardPolicyNumber)!!
    val planName: AutofitTextView = view.findViewById<AutofitTextView>(R.id.paCardPlanName)!!
    val effectiveDateExpireDate: AutofitTextView = view.findViewById<AutofitTextView>(R.id.paCardEffectiveDateExpireDate)!!
    val sumInsure: AutofitTextView = view.findViewById<AutofitTextView>(R.id.paCardSumInsure)!!
    val imageCard: ImageView = view.findViewById<ImageView>(R.id.imageCardPa)!!
    val layoutCancelFlag: RelativeLayout = view.findViewById<RelativeLayout>(R.id.layoutCancelFlagPa)!!
    /**
     * These last fields exist only on this card; because of !!, a layout lacking any of them makes
     * construction throw.
     */
    val paCardMobileCall: AutofitTextView = view.findViewById<AutofitTextView>(R.id.paCardMobileCall)!!
    val imageOutsourceUrl: ImageView = view.findViewById<ImageView>(R.id.paImageCard)!!
    val cancelMessage: TextView = view.findViewById<TextView>(R.id.tvCancel)!!
    val tvVip: TextView = view.findViewById<TextView>(R.id.tvVip)!!
}
