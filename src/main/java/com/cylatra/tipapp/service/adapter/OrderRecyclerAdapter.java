/*
 * Renders a list of inspection orders in a RecyclerView, one row per Order taken from the list
 * passed to the constructor. Each bind writes the transaction label and id, plate and province,
 * date, and status text with its background. It also shows an alert icon only for rejected orders.
 * The list is held by reference, so the caller must notify the adapter after changing it.
 */
package com.cylatra.tipapp.service.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.service.models.motor.Order;

import java.util.List;

public class OrderRecyclerAdapter extends RecyclerView.Adapter<OrderRecyclerAdapter.MyViewHolder> {

    private List<Order> orderList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView transactionId;
        public TextView licenseNumberProvince;
        public TextView tranasctionDate;
        public TextView statusTextView;
        public ImageView imageAlert;

        public MyViewHolder(View view) {
            super(view);

            transactionId = (TextView) view.findViewById(R.id.textView_transaction_id);
            licenseNumberProvince = (TextView) view.findViewById(R.id.textView_license_number_province);
            tranasctionDate = (TextView) view.findViewById(R.id.textView_tranasction_date);
            statusTextView = (TextView) view.findViewById(R.id.textView_status);
            imageAlert = (ImageView) view.findViewById(R.id.image_alert);

        }
    }


    /**
     * The list must not be null, since getItemCount and binding read from it directly.
     */
    public OrderRecyclerAdapter(List<Order> orderList) {
        this.orderList = orderList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_order_detail_view, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Order order = orderList.get(position);
        // Joins the label and id with " : ", so the label "Txn" with id "42" shows as "Txn : 42".
        holder.transactionId.setText(order.getTransactionText() + " : " + order.getTransactionId());
        holder.licenseNumberProvince.setText(order.getLicenseNumberAndProvince());
        holder.tranasctionDate.setText(order.getTranasctionDate());
        holder.statusTextView.setText(order.getStatusText());
        // The status background comes as a ready drawable from the Order, so each order supplies
        // its own colour.
        holder.statusTextView.setBackground(order.getStatusColor());
        // Visibility is set in both branches because a reused holder would otherwise keep the
        // alert state of the previous order.
        if (order.isRejected()) {
            holder.imageAlert.setVisibility(View.VISIBLE);
        } else {
            holder.imageAlert.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

}
