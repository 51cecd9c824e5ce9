/*
 * Lists groups of car images in a RecyclerView, with one row per CarImage from the list given to
 * the constructor. Each row shows the group description, a status text coloured by the entry's
 * colour string, and an alert icon that appears only for rejected groups. The adapter holds the
 * caller's list directly, so callers must notify it after changing the list.
 */
package com.cylatra.tipapp.service.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.service.models.motor.CarImage;

import java.util.List;

public class CarImageRecyclerAdapter extends RecyclerView.Adapter<CarImageRecyclerAdapter.MyViewHolder> {

    private List<CarImage> carImageList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameGroupImage;
        public TextView statusImage;
        public ImageView imageAlert;

        public MyViewHolder(View view) {
            super(view);

            nameGroupImage = (TextView) view.findViewById(R.id.textView_name_group_image);
            statusImage = (TextView) view.findViewById(R.id.textView_status_image);
            imageAlert = (ImageView) view.findViewById(R.id.image_alert);

        }
    }


    public CarImageRecyclerAdapter(List<CarImage> carImageList) {
        this.carImageList = carImageList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycle_view_order_group_image, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Every view in the row is set on each bind, because holders are reused and would
        // otherwise keep values from the entry they showed before.
        CarImage carImage = carImageList.get(position);
        holder.nameGroupImage.setText(carImage.getGroupDesc());
        holder.statusImage.setText(carImage.getStatusDesc());
        // Color.parseColor accepts values such as "#RRGGBB" or a known colour name and throws
        // IllegalArgumentException for anything else, including null, so the status colour string
        // must be well formed.
        holder.statusImage.setTextColor(Color.parseColor(carImage.getStatusColor()));
        // Both branches set visibility explicitly so that a reused row from a rejected group does
        // not keep its alert icon.
        if (carImage.isRejected()) {
            holder.imageAlert.setVisibility(View.VISIBLE);
        } else {
            holder.imageAlert.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return carImageList.size();
    }

}
