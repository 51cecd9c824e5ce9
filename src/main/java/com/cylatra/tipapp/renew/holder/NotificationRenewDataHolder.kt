/*
 * Holds the views of one renewal row, looked up once when the holder is created so that binding
 * code reads the fields directly.
 */
package com.cylatra.tipapp.renew.holder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylatra.tipapp.R

class NotificationRenewDataHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each !! makes a layout that lacks any of these ids throw NullPointerException while the
     * holder is being constructed, not later during binding.
     */
    val policyNumber: TextView = view.findViewById<TextView>(R.id.tvPolicyNumber)!!
    val planName: TextView = view.findViewById<TextView>(R.id.tvPlanName)!!
    val effectiveDate: TextView = view.findViewById<TextView>(R.id.tvEffectiveDate)!!
    val expiryDate: TextView = view.findViewById<TextView>(R.id.tvExpiryDate)!!
    val layoutItem: LinearLayout = view.findViewById<LinearLayout>(R.id.layoutItem)!!
    val tvCarLicense: TextView = view.findViewById<TextView>(R.id.tvCarLicense)!!
    val licenseView: LinearLayout = view.findViewById<LinearLayout>(R.id.licenseView)!!

}
