/*
 * Shows a list of Purchase entries in a RecyclerView. Each row is inflated from a list-item layout
 * with a description text and an image loaded from the entry's image value. Row taps go to an
 * ItemClickCallback. On each bind the adapter passes the whole list, the position and its listener
 * to the ViewHolder. The holder stores the listener and registers itself as the row's click
 * listener, so a tap reports the holder's current adapter position.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.welcome

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.facebook.FacebookSdk
import com.cylatra.tipapp.R
import com.cylatra.tipapp.service.callback.ItemClickCallback
import com.cylatra.tipapp.service.models.Common.Purchase

class BuyInsureWelcomeRecyclerAdapter(private val purchaseList: List<Purchase>, private val context: Context,internal var listener: ItemClickCallback):
    RecyclerView.Adapter<BuyInsureWelcomeRecyclerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuyInsureWelcomeRecyclerAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.buyinsure_welcome_page_list_item, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return purchaseList.size
    }

    override fun onBindViewHolder(holder: BuyInsureWelcomeRecyclerAdapter.ViewHolder, position: Int) {
        holder.bind(purchaseList, position, listener)
    }


    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val desc: TextView = itemView.findViewById(R.id.tv_odd)
        val image : ImageView = itemView.findViewById(R.id.img_odd)

        /**
         * Assigned in bind before the click listener is registered, so onClick cannot run against
         * an unset listener.
         */
        lateinit var listener : ItemClickCallback


        fun bind(purchaseList:List<Purchase>?, position: Int, mListener: ItemClickCallback){
            listener = mListener
            itemView.setOnClickListener(this)
            desc.text = purchaseList!![position].desc
            // Both disk and memory caching are turned off, so every bind fetches the image again
            // rather than reusing an earlier copy.
            Glide.with(FacebookSdk.getApplicationContext()).load(purchaseList[position].image)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .into(image)
        }

        override fun onClick(v: View?) {
            listener.OnClick(v, adapterPosition)
        }

    }

}
