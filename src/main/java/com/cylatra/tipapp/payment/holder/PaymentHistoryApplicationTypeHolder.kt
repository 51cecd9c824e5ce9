/*
 * ViewHolder that looks up one TextView from its row layout once, for the adapter to fill.
 */
package com.cylatra.tipapp.payment.holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cylatra.tipapp.R

class PaymentHistoryApplicationTypeHolder(view: View): RecyclerView.ViewHolder(view) {

    /**
     * There is no !!, so a missing id leaves this null.
     */
    val applicationType = view.findViewById<TextView>(R.id.tvPaymentApplicationDate)

}
