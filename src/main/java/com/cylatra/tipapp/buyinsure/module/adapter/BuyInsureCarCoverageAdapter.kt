/*
 * Shows a list of Coverage items in a RecyclerView: items whose type is "header" get a heading
 * layout and all others get a label/value row. getItemViewType picks the row type for each
 * position, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills whichever
 * holder arrives. A detail row with a non-blank cover shows the label and value side by side;
 * without a cover, the label fills the row and the value is hidden.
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

class BuyInsureCarCoverageAdapter(var coverageList: List<Coverage>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var ITEM_TYPE_HEADER = 0
        private set
    val ITEM_TYPE_DETAIL = 1

    /**
     * Only the exact string "header" gives a header row; a null item or any other type falls to
     * the detail layout.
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
                    R.layout.view_buyinsure_car_coverage_item_header,
                    parent,
                    false
                )
            )
        } else {
            DetailViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.view_buyinsure_car_coverage_item_detail,
                    parent,
                    false
                )
            )
        }
    }

    /**
     * Holders are reused across positions, so each detail branch sets the layout params and value
     * visibility both ways instead of relying on the inflated defaults.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val coverage: Coverage? = getCoverage(position)
        if (holder is HeaderViewHolder) {
            holder.tvHeader?.text = coverage?.description
        } else if (holder is DetailViewHolder) {
            coverage?.let {
                if (StringUtils.isNotBlank(coverage.cover)) {
                    // A null or blank unit becomes "", so a cover of "500" with no unit shows as
                    // "500 ", with a trailing space.
                    val unit =
                        if (StringUtils.isNotBlank(coverage.coverUnit)) coverage.coverUnit else ""
                    // Restores the params captured at inflation, undoing any full-width params
                    // that an earlier blank-cover bind left on this reused view.
                    holder.tvLabel?.layoutParams = holder.tvLabelParams
                    holder.tvLabel?.text = coverage.description
                    holder.tvValue?.text = "${coverage.cover} $unit"
                    holder.tvValue?.visibility = View.VISIBLE
                } else {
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

    /**
     * The list must be non-null here; a null list makes this throw, while an empty one gives zero
     * rows.
     */
    override fun getItemCount(): Int {
        return coverageList?.size!!
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvHeader: TextView? = itemView.findViewById<View>(R.id.tvCarHeader) as TextView
    }

    class DetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvLabel: TextView? = itemView.findViewById<View>(R.id.tvCarScrDetailLabel) as TextView
        var tvValue: TextView? = itemView.findViewById<View>(R.id.tvCarScrDetailValue) as TextView
        /**
         * Captured once when the holder is built, before any bind replaces the label's params.
         */
        val tvLabelParams: ViewGroup.LayoutParams? = tvLabel?.layoutParams
    }
}
