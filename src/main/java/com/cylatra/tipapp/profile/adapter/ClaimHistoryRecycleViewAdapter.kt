/*
 * Shows a fixed list of ClaimHistory records as RecyclerView rows inflated from
 * item_claim_history. onCreateViewHolder inflates a row, and MyViewHolder looks up its child views
 * once. onBindViewHolder then copies one record's text fields into those views and shows the
 * cause-of-loss row only for motor products. The list is read by position and never changed, so
 * getItemCount is just its size.
 */
package com.cylatra.tipapp.profile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cylatra.tipapp.R
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.profile.model.ClaimHistory

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class ClaimHistoryRecycleViewAdapter(private val claimHistoryList: List<ClaimHistory>) : RecyclerView.Adapter<ClaimHistoryRecycleViewAdapter.MyViewHolder>(), AnkoLogger {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // still lets the row's layout params come from the parent.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_claim_history, parent, false)

        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // position comes from RecyclerView within 0 until getItemCount(), so indexing the list
        // directly cannot go out of range.
        val claimHistory = claimHistoryList[position]

        holder.tvAccidentDate.text = claimHistory.accidentDate
        holder.tvPolicyNumber.text = claimHistory.policyNo
        holder.tvClaimNo.text = claimHistory.claimNo
        holder.tvPayLoss.text = claimHistory.payLoss
        holder.tvStatus.text = claimHistory.status
        holder.tvPaymentDate.text = claimHistory.paymentDate
        holder.tvFault.text = claimHistory.fault
        holder.tvCauseOfLoss.text = claimHistory.causeOfLoss
        holder.tvAdmissDate.text = claimHistory.admissionDate
        info("claim product type  ${claimHistory.productType}")

        // Any product type other than the motor constant, including null, takes the else branch
        // and hides the row.
        if (claimHistory.productType == ConstantCommon.PRODUCT_TYPE_MOTOR) {
            holder.tvCauseOfLoss.text = claimHistory.causeOfLoss
            // Recycled holders may have had the row hidden by a non-motor item
            holder.layoutCauseOfLoss.visibility = View.VISIBLE
        } else {
            // GONE, not INVISIBLE, so the hidden row takes up no space in the item.
            holder.layoutCauseOfLoss.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return claimHistoryList.size
    }

    /**
     * Each lookup runs once per holder, not on every bind; a missing id in the layout makes
     * construction throw, because the fields are non-null.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvAccidentDate: TextView = view.findViewById(R.id.tvAccidentDate)
        val tvPolicyNumber: TextView = view.findViewById(R.id.tvPolicyNumber)
        val tvClaimNo: TextView = view.findViewById(R.id.tvClaimNo)
        val tvFault: TextView = view.findViewById(R.id.tvFault)
        val tvCauseOfLoss: TextView = view.findViewById(R.id.tvCauseOfLoss)
        val tvPayLoss: TextView = view.findViewById(R.id.tvPayLoss)
        val tvStatus: TextView = view.findViewById(R.id.tvStatus)
        val tvPaymentDate: TextView = view.findViewById(R.id.tvPaymentDate)
        val layoutCauseOfLoss: LinearLayout = view.findViewById(R.id.layoutCauseOfLoss)
        val tvAdmissDate: TextView = view.findViewById(R.id.tvAdmissDate)
    }
}
