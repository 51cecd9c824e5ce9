/*
 * Holds the views of one list row for a RecyclerView and looks each up by id once, when the holder
 * is built. Each cast throws if the inflated layout lacks that id.
 */
package com.cylatra.tipapp.tipalert.holder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cylatra.tipapp.R

class NotificationTipAlertDataHolder(view: View) : RecyclerView.ViewHolder(view) {

    val title: TextView = view.findViewById(R.id.title) as TextView
    val detail: TextView = view.findViewById(R.id.detail) as TextView
    val layoutItem: LinearLayout = view.findViewById(R.id.layoutItem) as LinearLayout
    val image: ImageView = view.findViewById(R.id.imageView3) as ImageView
}
