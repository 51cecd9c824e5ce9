/*
 * ViewHolder for one payment-history data row. It finds its seven child views once, when the
 * holder is built, so each bind only sets their content.
 */
package com.cylatra.tipapp.payment.holder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cylatra.tipapp.R

class PaymentHistoryDataHolder(view: View): RecyclerView.ViewHolder(view) {

    /**
     * Each !! throws a NullPointerException at construction when the inflated layout lacks that
     * id. Every layout used with this holder must contain all seven ids.
     */
    val productDesc = view.findViewById<TextView>(R.id.tvPaymentHistoryProductDesc)!!
    val detailDescLabel = view.findViewById<TextView>(R.id.tvPaymentHistoryDetailLabel)!!
    val detailDesc = view.findViewById<TextView>(R.id.tvPaymentHistoryDetailDesc)!!
    val totalPremium = view.findViewById<TextView>(R.id.tvPaymentHistoryTotalPremium)!!
    val effectiveDate = view.findViewById<TextView>(R.id.tvPaymentHistoryEffective)!!
    val expiryDate = view.findViewById<TextView>(R.id.tvPaymentHistoryExpiryDate)!!
    val layoutItemData = view.findViewById<LinearLayout>(R.id.layoutItemData)!!

}
