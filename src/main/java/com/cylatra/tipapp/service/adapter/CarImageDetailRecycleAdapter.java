/*
 * Backs a RecyclerView list of car image entries. Each row is inflated from the inspection image
 * item layout, and the adapter fills its name from the entry's side description and its status
 * icon from the entry's drawable. It keeps the list it is given rather than copying it, so any
 * change to that list needs a notify call to show up.
 */
package com.cylatra.tipapp.service.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.service.models.motor.CarImageDetail;

import java.util.List;

public class CarImageDetailRecycleAdapter extends RecyclerView.Adapter<CarImageDetailRecycleAdapter.MyViewHolder> {

    private List<CarImageDetail> carImageDetailList;

    /**
     * Looks up the row's views once at creation, so binding does not search the layout again on
     * every scroll.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView imageName;
        public ImageView imageStatus;

        public MyViewHolder(View view) {
            super(view);

            imageName = (TextView) view.findViewById(R.id.textView_image_name);
            imageStatus = (ImageView) view.findViewById(R.id.imageView_status);

        }
    }


    public CarImageDetailRecycleAdapter(List<CarImageDetail> carImageDetailList) {
        this.carImageDetailList = carImageDetailList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycle_view_list_image_inspection, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position must lie inside the list; getItemCount reports the list size for this
        // reason.
        CarImageDetail carImageDetail = carImageDetailList.get(position);
        holder.imageName.setText(carImageDetail.getSideDesc());
        // When the entry has no drawable the icon is left alone, so a recycled row may still show
        // an icon from an earlier entry.
        if (carImageDetail.getImageStatus() != null) {
            holder.imageStatus.setImageDrawable(carImageDetail.getImageStatus());
        }

    }

    @Override
    public int getItemCount() {
        return carImageDetailList.size();
    }

}
