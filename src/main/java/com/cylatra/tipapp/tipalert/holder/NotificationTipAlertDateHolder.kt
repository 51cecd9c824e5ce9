/*
 * Holds the date label of one RecyclerView row, found by id once when the holder is created.
 */
package com.cylatra.tipapp.tipalert.holder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cylatra.tipapp.R

class NotificationTipAlertDateHolder (view: View) : RecyclerView.ViewHolder(view) {
    val notificationDate = view.findViewById(R.id.tvNotificationDate) as TextView
}
