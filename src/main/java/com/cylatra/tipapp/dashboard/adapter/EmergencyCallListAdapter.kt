/*
 * Fills a ListView with emergency call rows, each showing a phone number and a title. It reuses
 * recycled rows through a ViewHolder kept in the view's tag. Both text views get the font named by
 * R.string.font.
 */
package com.cylatra.tipapp.dashboard.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.cylatra.tipapp.R
import com.cylatra.tipapp.emergency.EmergencyListData
import org.jetbrains.anko.AnkoLogger

class EmergencyCallListAdapter(var mContext: Context, var dataList: List<EmergencyListData>?) : BaseAdapter(), AnkoLogger {

  /**
   * The list is force-unwrapped here and in getCount and getView, so a null dataList throws as
   * soon as the list asks for items.
   */
  override fun getItem(position: Int): Any {
    return dataList!![position]
  }

  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  override fun getCount(): Int {
    return dataList!!.size
  }

  /**
   * A null convertView means a new row is inflated and its holder stored in the tag. A recycled
   * row reuses the holder from its tag, so both branches then bind through the same holder.
   */
  override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
    val view: View
    val holder: ViewHolder
    if (convertView == null) {
      view = LayoutInflater
          .from(mContext).inflate(R.layout.row_emergency_call_list, parent, false)
      holder = ViewHolder(view)
      view.tag = holder
    } else {
      view = convertView
      holder = view.tag as ViewHolder
    }
    val data = dataList!![position]
    holder.tvTel.text = data.tel
    holder.tvDetail.text = data.title
    // The font asset path comes from a string resource, and a new Typeface is loaded for each
    // bound row.
    val typeface = Typeface.createFromAsset(mContext.assets, mContext.getString(R.string.font))
    holder.tvTel.typeface = typeface
    holder.tvDetail.typeface = typeface
    return view
  }

  /**
   * The casts throw if the row layout lacks tvDetail or tvTel, or if row is null.
   */
  private class ViewHolder(row: View?) : AnkoLogger {

    val tvDetail: TextView = row?.findViewById(R.id.tvDetail) as TextView
    val tvTel: TextView = row?.findViewById(R.id.tvTel) as TextView

  }

}
