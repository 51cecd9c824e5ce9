package com.cylatra.tipapp.tipalert

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.firebase.iid.FirebaseInstanceId
import com.cylatra.tipapp.R
import com.cylatra.tipapp.constant.ConstantNotificationAdapter
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.tipalert.holder.NotificationTipAlertDataHolder
import com.cylatra.tipapp.tipalert.holder.NotificationTipAlertDateHolder
import com.cylatra.tipapp.tipalert.model.NotificationTipAlertModel
import com.cylatra.tipapp.tipalert.model.TipAlertResponse

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger

import retrofit2.Response

class TipAlertNotificationActivity: AppCompatActivity(), AnkoLogger {
    private var notificationRecyclerAdapter: NotificationTipAlertRecyclerAdapter? = null
    private val notificationTipAlertModelList: MutableList<NotificationTipAlertModel> = mutableListOf()

    private var tipAlertResponse: TipAlertResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tip_alert_notification)

        setUpEvent()
        bindingNotificationList()

        // Registers the default font for views inflated later through the context wrapped in
        // attachBaseContext.
        ViewPump.init(ViewPump.builder().addInterceptor(
            CalligraphyInterceptor(
                CalligraphyConfig.Builder().setDefaultFontPath(resources.getString(R.string.font))
                    .setFontAttrId(R.attr.fontPath).build())).build())
    }

    private fun setUpEvent() {
        findViewById<ImageButton>(R.id.btnDashboardBack).setOnClickListener {
            finish()
        }
    }

    private fun bindingNotificationList() {
        // The adapter is created once over an empty list and filled later by setUpModel.
        this.notificationRecyclerAdapter = NotificationTipAlertRecyclerAdapter(this.notificationTipAlertModelList, this.applicationContext)
        val mLayoutManager = LinearLayoutManager(this.applicationContext)
        findViewById<RecyclerView>(R.id.recyclerViewTipAlertNotification)?.layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.recyclerViewTipAlertNotification)?.adapter = notificationRecyclerAdapter

    }

    private fun setUpModel() {
        // Cleared first because loadData runs on every onResume; without this, rows would be
        // appended again each time the screen returns.
        this.notificationTipAlertModelList.clear()
        // Each date becomes a header row, followed by one detail row per news item
        this.tipAlertResponse!!.news!!.forEach {
            var model = NotificationTipAlertModel()

            model.notificationDate = it.newsDate
            model.type = ConstantNotificationAdapter().HEADER
            this.notificationTipAlertModelList.add(model)

            Log.v("dateNoti", it.newsDate)
            it.news!!.forEach {
                var model = NotificationTipAlertModel()
                model.notificationDate = it.announcementDateStr
                model.type = ConstantNotificationAdapter().DETAIL
                model.notificationTitle = it.newsSubject
                model.notificationDetail = it.newsDesc
                model.notificationImage = it.image
                model.id = it.newsId
                // Any value other than "N" counts as read, including null.
                model.isStatus = it.ackhowlege != "N"
                this.notificationTipAlertModelList.add(model)
            }
        }
        // The adapter holds the same list instance, so notifying is enough to show the rebuilt
        // rows; replacing the list object would leave the adapter on the old one.
        this.notificationRecyclerAdapter?.notifyDataSetChanged()
    }

    /**
     * Wrapping the base context lets ViewPump intercept view inflation for this activity.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    inner class NotificationTipAlertRecyclerAdapter(data: List<NotificationTipAlertModel>, context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var notificationList: List<NotificationTipAlertModel> = data
        var mContext: Context = context

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == ConstantNotificationAdapter().HEADER) {
                val view: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_tipalert_date, parent, false)

                return NotificationTipAlertDateHolder(view)
            }
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tipalert_data, parent, false)

            return NotificationTipAlertDataHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val model = notificationList[position]

            // Must match the holder chosen in onCreateViewHolder, because the casts below fail if
            // a HEADER row ever received a data holder or the reverse.
            when (model?.type) {
                ConstantNotificationAdapter().HEADER -> {
                    val viewHolder = holder as NotificationTipAlertDateHolder
                    viewHolder.notificationDate.text = model!!.notificationDate


                }
                else -> {
                    val viewHolder = holder as NotificationTipAlertDataHolder
                    viewHolder.title.text = model?.notificationTitle
                    viewHolder.detail.text = model?.notificationDetail

                    Glide.with(mContext).load(model?.notificationImage)
                        .into(viewHolder.image)

                    // Read items get a white background, unread ones a light blue highlight.
                    // isStatus is set for every DETAIL row in setUpModel, so the non-null
                    // assertion holds for those rows.
                    if (model!!.isStatus!!) {
                        viewHolder.layoutItem.setBackgroundColor(Color.WHITE)
                    } else {
                        viewHolder.layoutItem.setBackgroundColor(Color.parseColor("#E4F2FB"))
                    }

                    // The listener is reset on every bind so a recycled view opens the item
                    // currently bound to it, passing its id as the "id" extra.
                    viewHolder.layoutItem.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(view: View?) {
                            val intent = Intent(mContext, TipAlertDetailActivity::class.java)
                            intent.putExtra("id", model?.id)

                            startActivity(intent)
                        }
                    })

                }
            }
        }

        override fun getItemCount(): Int {
            return notificationList.size
        }

        /**
         * The type stored in each model drives onCreateViewHolder: HEADER gives the date holder,
         * any other value the data holder.
         */
        override fun getItemViewType(position: Int): Int {
            return notificationList[position].type
        }
    }

    fun loadData() {
        object : AsyncTask<String, Void, Boolean>() {
            override fun doInBackground(vararg params: String): Boolean {
                val service = Interface.retrofit.create(Interface::class.java)
                val response: Response<TipAlertResponse>
                if (StringUtils.isNotBlank(Token.mAccessToken)) {
                    // With a non-blank access token the request carries the bearer token;
                    // otherwise the anonymous variant is sent with only locale and push token. The
                    // call runs synchronously, which is why it sits in doInBackground.
                    response = service.getTipAlert(Token.getBearerToken(), getString(R.string.locale), FirebaseInstanceId.getInstance()?.token.toString()).execute()
                } else {
                    response = service.getTipAlert(getString(R.string.locale), FirebaseInstanceId.getInstance()?.token.toString()).execute()
                }

                if (response.isSuccessful) {
                    // HTTP success alone is not enough: the body must also report resultCode
                    // "200", or the list is hidden and the empty text shown.
                    if (response.body()!!.resultCode == "200") {
                        tipAlertResponse = response.body()
                        return true
                    }
                    return false
                }
                return false
            }

            override fun onPostExecute(result: Boolean?) {
                super.onPostExecute(result)
                Log.v("responseBody", result.toString())
                if (result!!) {
                    setUpModel()
                } else {
                    this@TipAlertNotificationActivity.findViewById<RecyclerView>(R.id.recyclerViewTipAlertNotification).visibility = View.GONE
                    this@TipAlertNotificationActivity.findViewById<TextView>(R.id.tvTipAlertEmpty).visibility = View.VISIBLE
                }
            }
        }.execute()
    }

    override fun onResume() {
        super.onResume()

        // Reloads on every resume, so returning from the detail screen refreshes read state.
        loadData()
    }
}
