/*
 * Supplies rows for a list of LocationData entries, plus an optional progress-bar row at the end
 * that shows more data can be loaded. The adapter owns a mutable list that applyDatas fills and
 * appendData grows. The canLoadMore flag decides whether counts, view types and getView reserve
 * that extra last position. Each data row is inflated once and reused through a
 * ContactListRowHolder kept in the view's tag. The holder first binds texts, image and expanded
 * state, then attaches click handlers that open the website, place a call or start navigation.
 */
package com.cylatra.tipapp.contact.adapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.contact.model.LocationData

import kotlinx.android.synthetic.main.row_contact_list.view.*

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.makeCall

class ContactListAdapter(var mContext: Context, var isFilter: Boolean) : BaseAdapter(), AnkoLogger {

    /**
     * Null until applyDatas runs; while null, getCount reports a single row.
     */
    var datas: MutableList<LocationData>? = null

    /**
     * When true, counts and view types add one loader row after the data rows; callers change it
     * through canLoadMore(Boolean).
     */
    var canLoadMore = true

    /**
     * Creates the backing list on the first call, so appendData has a list to add to afterwards.
     */
    fun applyDatas(datas:List<LocationData>?){
        if(this.datas == null){
            this.datas = ArrayList<LocationData>()
        }
        // only filled while the current list is still empty
        if(datas != null && this.datas == ArrayList<LocationData>()) {
            this.datas!!.addAll(datas)
        }
    }

    /**
     * Has no effect before applyDatas has created the list; new items go after existing ones, so
     * the loader row moves to the new end.
     */
    fun appendData(newDatas:List<LocationData>){
        if(this.datas != null){
            Log.v("loadmore","loadmore")
            this.datas!!.addAll(newDatas)
        }
    }

    fun canLoadMore(bool: Boolean){
        this.canLoadMore = bool
    }

    /**
     * Number of real data entries, without the loader row; 0 when there is no list yet.
     */
    val realCount: Int get(){
        if(this.datas == null){
            return 0
        }
        return this.datas!!.size
    }

    /**
     * Example: 10 entries with canLoadMore true give 11 rows, with positions 0 to 9 as data and 10
     * as the loader; with canLoadMore false they give 10.
     */
    override fun getCount(): Int {
        if(this.datas == null){
            return 1
        }
        if(!canLoadMore){
            return this.datas!!.size
        }
        return this.datas!!.size+1
    }

    override fun getItem(position: Int): LocationData= this.datas!![position]

    override fun getItemId(position: Int): Long= position.toLong()

    /**
     * Two types let the list recycle progress bars and contact rows separately, so getView gets
     * back a view of the same kind as the row.
     */
    override fun getViewTypeCount(): Int{
        if(!canLoadMore){
            return 1
        }
        return 2
    }

    override fun getItemViewType(position: Int): Int {
        if(!canLoadMore){
            return 0
        }
        // the last row is the loading indicator
        return if(position == this.count - 1)1 else 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Same test as getItemViewType, so the cast of a recycled view to ProgressBar matches the
        // type it was recycled under.
        if(canLoadMore && position == this.count - 1){
            ///load
            return if(convertView != null) convertView as ProgressBar else ProgressBar(this.mContext)
        }else{
            val row:View?
            val holder:ContactListRowHolder
            // Inflating with attachToRoot false lets the list add the row itself; the holder is
            // kept in the tag so reuse skips the view lookups.
            if(convertView == null){
                val inflater = this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                row = inflater.inflate(R.layout.row_contact_list,parent,false)
                holder = ContactListRowHolder(row)
                row!!.tag = holder
            }else{
                row = convertView
                holder = convertView.tag as ContactListRowHolder
            }

            val data = this.datas!!.get(position)

            // Both calls run on every bind, so listeners on a reused row are replaced with ones
            // for the current entry.
            holder.setData(data,this.mContext)
            holder.bindEvent(data,this.mContext)

            return row!!
        }

    }

    /**
     * Looks up the row's child views once; each cast throws if the row is null or lacks that view.
     */
    class ContactListRowHolder(row: View?) : AnkoLogger {
        val tvContactTitle = row?.tvContactTitle as TextView
        val tvContactDetail = row?.tvContactDetail as TextView
        val tvContactWebsite = row?.tvContactWebsite as TextView
        val tvContactPhone = row?.tvContactPhone as TextView
        val ivContactCollapse = row?.ivContactCollapse as ImageView
        val ivContactImage = row?.ivContactImage as ImageView
        val layoutContactDetail = row?.layoutContactDetail as LinearLayout
        val btnContactRoute = row?.btnContactRoute as Button

        /**
         * Rows are reused, so each branch sets every field, including the image and expanded
         * state, and nothing from an earlier entry stays visible.
         */
        fun setData(data: LocationData, context: Context) {
            // With no image URL, the image view shows the no-image drawable.
            if (data.buildingImageURLs != null && data.buildingImageURLs!!.size > 0) {
                Glide.with(context)
                        .load(data.buildingImageURLs!![0])
                        .placeholder(R.drawable.contact_no_image)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(ivContactImage)
            } else {
                // Clearing cancels any Glide load still pending for a previous entry, which could
                // otherwise replace the no-image drawable when it finishes.
                Glide.clear(ivContactImage)
                ivContactImage.setImageResource(R.drawable.contact_no_image)
            }

            tvContactTitle.text = data.title
            tvContactDetail.text = data.address
            // The underline flag is OR-ed into the existing flags, so repeated binds leave them
            // unchanged.
            tvContactWebsite.setPaintFlags(tvContactWebsite.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
            tvContactWebsite.text = data.website
            tvContactPhone.setPaintFlags(tvContactPhone.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
            tvContactPhone.text = data.phone

            // isOpen is compared with true, so null counts as collapsed: the detail is hidden and
            // the plus icon shown.
            if (data.isOpen == true) {
                layoutContactDetail.visibility = View.VISIBLE
                ivContactCollapse.setImageResource(R.drawable.icon_minus_grey)
            } else {
                layoutContactDetail.visibility = View.GONE
                ivContactCollapse.setImageResource(R.drawable.icon_plus_grey)
            }
        }

        fun bindEvent(data: LocationData, context: Context) {
            tvContactWebsite.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (data.website != null && !data.website!!.isBlank()) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse("http://" + data.website)
                        context.startActivity(intent)
                    }
                }

            })

            tvContactPhone.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Dials callOutNumber, not the displayed phone text; a null or blank number
                    // does nothing.
                    if (data.callOutNumber != null && !data.callOutNumber!!.isBlank()) {
                        val callIntent: Intent = Intent(Intent.ACTION_CALL)
                        context.makeCall(data.callOutNumber!!)
                    }
                }
            })

            btnContactRoute.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (data.lat != null && data.lon != null) {
                        // Builds a navigation URI from latitude and longitude, e.g. lat 1.5 and
                        // lon 2.5 give google.navigation:q=1.5,2.5, and limits the intent to the
                        // Google Maps package.
                        val gmmIntentUri: Uri = Uri.parse("google.navigation:q=" + data.lat + "," + data.lon)
                        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                        mapIntent.setPackage("com.google.android.apps.maps")
                        try {
                            context.startActivity(mapIntent)
                        } catch (e: ActivityNotFoundException) {
                            Log.v("error", e.toString())
                            DialogUtil.alertDialog(context.getString(R.string.no_googlemap), context)
                        }
                    }
                }
            })

        }

    }
}
