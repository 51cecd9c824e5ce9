/*
 * Holds the views of one motor-policy card row, including the car licence number, so an adapter
 * can set them on bind without repeated lookups. All nine lookups run in the constructor; a
 * missing id throws NullPointerException and a view of another class under an id throws
 * ClassCastException.
 */
package com.cylatra.tipapp.profile.holder

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cylatra.tipapp.R

import me.grantland.widget.AutofitTextView

class MotorHolder(view: View) : RecyclerView.ViewHolder(view) {
    val policyNumber: AutofitTextView = view.findViewById<AutofitTextView>(R.id.textViewPolicyNumber)!!
    val name: AutofitTextView = view.findViewById<AutofitTextView>(R.id.textViewName)!!
    val insurancePlan: AutofitTextView = view.findViewById<AutofitTextView>(R.id.textViewInsurancePlan)!!
    val sumInsure: AutofitTextView = view.findViewById<AutofitTextView>(R.id.textViewSumInsure)!!
    /**
     * The id is spelled textViewCarlicenseNumber here and must match the layout resource exactly.
     */
    val carLicenseNumber: AutofitTextView = view.findViewById<AutofitTextView>(R.id.textViewCarlicenseNumber)!!
    val effectiveDateExpireDate: AutofitTextView = view.findViewById<AutofitTextView>(R.id.textViewEffectiveDateExpireDate)!!
    val imageCard: ImageView = view.findViewById<ImageView>(R.id.imageCardFrCondo)!!
    val layoutCancelFlag: RelativeLayout = view.findViewById<RelativeLayout>(R.id.layoutCancelFlagMotorVoluntary)!!
    val cancelMessage: TextView = view.findViewById<TextView>(R.id.tvCancel)!!
}
