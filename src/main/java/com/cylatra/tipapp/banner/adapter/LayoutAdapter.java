/*
 * Shows each banner of a BannerResponse as an image page in a RecyclerView, loading the image with
 * Glide and opening the banner's link in a browser on tap. The constructor fills mItems with one
 * id per banner, and getItemCount reports the size of mItems. onBindViewHolder, however, indexes
 * the banner list directly by adapter position. So mItems must never grow longer than the banner
 * list, or binding a position past its end throws.
 */
package com.cylatra.tipapp.banner.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.banner.model.BannerDetail;
import com.cylatra.tipapp.banner.model.BannerResponse;

import java.util.ArrayList;
import java.util.List;

public class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.SimpleViewHolder> {

    private final Context mContext;
    private final RecyclerView mRecyclerView;
    private final List<Integer> mItems;
    private BannerResponse mBannerResponse;

    /**
     * The next id that addItem hands out. It only increases and removeItem never lowers it, so ids
     * stay distinct even after removals.
     */
    private int mCurrentItemId = 0;


    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;

        public SimpleViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageViewBanner);
        }
    }

    public LayoutAdapter(Context context, RecyclerView recyclerView, BannerResponse bannerResponse) {
        mContext = context;
        mBannerResponse = bannerResponse;
        // The banner response and its list must be non-null here. With 3 banners, the loop leaves
        // mItems as [0, 1, 2].
        mItems = new ArrayList<>(bannerResponse.getBanner().size());

        for(int i=0; i < bannerResponse.getBanner().size(); i++)
            addItem(i);

        mRecyclerView = recyclerView;
    }

    /**
     * Inserts the next id at the given position and tells the RecyclerView about it. The position
     * must lie between 0 and the current size, or ArrayList.add throws IndexOutOfBoundsException.
     */
    public void addItem(int position) {
        final int id = mCurrentItemId++;
        mItems.add(position, id);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_banner_img, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {

        Log.v("image", mBannerResponse.getBanner().get(position).getImage());
        // Both the disk cache and the memory cache are bypassed, so every bind loads the image
        // again from its source.
        Glide.with(mContext)
                .load(mBannerResponse.getBanner().get(position).getImage())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener uses the position captured at bind time. A null URL does nothing.
                if(mBannerResponse.getBanner().get(position).getUrl() != null) {
                    // Open Web browser
                    String url = mBannerResponse.getBanner().get(position).getUrl();
                    // Only http and https URLs start an ACTION_VIEW intent. A URL with any other
                    // scheme is ignored.
                    if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mContext.startActivity(i);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

}
