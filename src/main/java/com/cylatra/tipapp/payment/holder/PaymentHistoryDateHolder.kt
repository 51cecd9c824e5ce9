/*
 * ViewHolder for a date row; the !! makes construction throw if the layout lacks
 * tvNotificationDate.
 */
package com.cylatra.tipapp.payment.holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cylatra.tipapp.R

class PaymentHistoryDateHolder(view: View): RecyclerView.ViewHolder(view) {

    val notificationDate = view.findViewById<TextView>(R.id.tvNotificationDate)!!

}
