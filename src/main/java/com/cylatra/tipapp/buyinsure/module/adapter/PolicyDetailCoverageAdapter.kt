/*
 * Shows Coverage entries in a RecyclerView as heading rows and label/value rows, using the
 * policy-data item layouts. A position's type string decides the row kind in getItemViewType,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the holder it
 * receives. When a detail row has no non-blank cover, the label takes the full row and the value
 * is dropped from layout.
 */
package com.cylatra.tipapp.buyinsure.module.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cylatra.tipapp.R
import com.cylatra.tipapp.buyinsure.model.Coverage

import org.apache.commons.lang3.StringUtils

class PolicyDetailCoverageAdapter(var coverageList: List<Coverage>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var ITEM_TYPE_HEADER = 0
        private set
    val ITEM_TYPE_DETAIL = 1

    /**
     * A row is a header only when its type equals "header"; a null entry or an unknown type is
     * drawn as a detail row.
     */
    override fun getItemViewType(position: Int): Int {
        val coverage = getCoverage(position)
        return if (coverage?.type == "header") {
            ITEM_TYPE_HEADER
        } else {
            ITEM_TYPE_DETAIL
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ITEM_TYPE_HEADER) {
            HeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_policy_data_coverage_item_header,
                    parent,
                    false
                )
            )
        } else {
            DetailViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_policy_data_coverage_item_detail,
                    parent,
                    false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val coverage: Coverage? = getCoverage(position)
        if (holder is HeaderViewHolder) {
            holder.tvHeader?.text = coverage?.description
        } else if (holder is DetailViewHolder) {
            coverage?.let {
                if (StringUtils.isNotBlank(coverage.cover)) {
                    // Puts back the params saved at inflation, since a recycled view may still
                    // carry the full-width params from an earlier blank-cover bind.
                    holder.tvLabel?.layoutParams = holder.defaultLabelParams
                    holder.tvValue?.visibility = View.VISIBLE
                    holder.tvLabel?.text = coverage.description
                    // Only a null unit is replaced by ""; a blank unit is kept as it is. For
                    // example, cover "500" with a null unit reads "500 ".
                    holder.tvValue?.text = "${coverage.cover} ${coverage.coverUnit ?: ""}"
                } else {
                    // With no cover, the label is stretched to the whole row and the value view is
                    // set to GONE, so it takes no space.
                    holder.tvLabel?.layoutParams =
                        LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                        )
                    holder.tvLabel?.text = coverage.description
                    holder.tvValue?.visibility = View.GONE
                }
            } ?: throw NullPointerException()
        }
    }

    private fun getCoverage(position: Int): Coverage? {
        return coverageList?.get(position)
    }

    override fun getItemCount(): Int {
        // Requires a non-null list; a null list throws here, and an empty list yields no rows.
        return coverageList?.size!!
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvHeader: TextView? = itemView.findViewById<View>(R.id.tvCarHeader) as TextView
    }

    class DetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvLabel: TextView? = itemView.findViewById<View>(R.id.tvCarScrDetailLabel) as TextView
        var tvValue: TextView? = itemView.findViewById<View>(R.id.tvCarScrDetailValue) as TextView
        /**
         * Read once at construction, so it holds the label's params from the inflated layout.
         */
        val defaultLabelParams: ViewGroup.LayoutParams? = tvLabel?.layoutParams

    }
}
