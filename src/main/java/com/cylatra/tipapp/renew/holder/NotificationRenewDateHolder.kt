/*
 * Holds the date TextView of a notification row; the !! makes holder creation fail if the layout
 * lacks that id.
 */
package com.cylatra.tipapp.renew.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylatra.tipapp.R

class NotificationRenewDateHolder(view: View) : RecyclerView.ViewHolder(view) {
    val notificationDate: TextView = view.findViewById<TextView>(R.id.tvNotificationDate)!!
}
