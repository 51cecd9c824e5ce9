/*
 * Shows the user's payment history in a RecyclerView. onCreate first binds an adapter to a shared
 * list, then starts a background task. That task fetches the history through Retrofit, flattens
 * the nested response into date, application-type and detail rows, and appends them on the main
 * thread. The outcome code and message reach onPostExecute through activity fields. A "200" with
 * no rows shows an empty-state text; any other code shows a dialog that closes the screen. Tapping
 * a detail row clears PageStatusCommon.isFinishStatus, opens the detail screen and finishes;
 * onResume finishes whenever that flag is set.
 */
package com.cylatra.tipapp.payment.module

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.common.PageStatusCommon
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.constant.ConstantPaymentNotification
import com.cylatra.tipapp.payment.holder.PaymentHistoryApplicationTypeHolder
import com.cylatra.tipapp.payment.holder.PaymentHistoryDataHolder
import com.cylatra.tipapp.payment.holder.PaymentHistoryDateHolder
import com.cylatra.tipapp.payment.model.PaymentHistory
import com.cylatra.tipapp.payment.model.PaymentHistoryResponse
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.singleton_info.Token

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.io.IOException

import kotlinx.android.synthetic.main.activity_payment_history.*

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.alert
import org.jetbrains.anko.info

class PaymentHistoryActivity : AppCompatActivity(), AnkoLogger{

    private var paymentHistoryRecycleViewAdapter: PaymentHistoryRecyclerAdapter? = null
    /**
     * Set from the response body, or to "500" on IOException; it stays null when the HTTP response
     * is unsuccessful, and any value other than "200" leads to the error dialog.
     */
    private var resultCode: String? = null
    /**
     * The single list the adapter reads; it is only appended to, in onPostExecute on the main
     * thread.
     */
    private var paymentHistoryList = mutableListOf<PaymentHistory>()
    /**
     * Holds resultDesc, used as the empty-state text on success or as the error dialog message
     * otherwise; empty when the body has no description.
     */
    private var resultDetail: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_history)

        // The adapter is bound before the fetch starts, so the notifyDataSetChanged call in
        // onPostExecute reaches it.
        bindingNotificationList()
        feedPaymentHistory()

        btnDashboardBack.setOnClickListener { finish() }

        // Registers a global ViewPump interceptor that applies the font named by R.string.font
        // through the R.attr.fontPath attribute; it acts on inflation through the context wrapped
        // in attachBaseContext.
        ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(
                                CalligraphyInterceptor(
                                        CalligraphyConfig.Builder()
                                                .setDefaultFontPath(resources.getString(R.string.font))
                                                .setFontAttrId(R.attr.fontPath)
                                                .build()
                                )
                        )
                        .build()
        )
    }

    /**
     * Creates the adapter with the application context and attaches it with a LinearLayoutManager,
     * which lays rows out vertically by default.
     */
    private fun bindingNotificationList(){
        // The adapter is given this same list instance, so rows gathered by the background task
        // are added to it in onPostExecute and appear once notifyDataSetChanged runs.
        paymentHistoryRecycleViewAdapter = PaymentHistoryRecyclerAdapter(paymentHistoryList, applicationContext)
        val manager = LinearLayoutManager(applicationContext)
        recyclerViewPaymentHistory?.layoutManager = manager
        recyclerViewPaymentHistory?.adapter = paymentHistoryRecycleViewAdapter
    }

    private fun feedPaymentHistory(){
        // onPreExecute shows the loading dialog, doInBackground makes the blocking call and builds
        // rows, and onPostExecute publishes them; the String result carries nothing.
        val feedPaymentHistoryTask = object: AsyncTask<String, Void, String>(){

            // Rows are built here off the main thread and copied into the adapter's list only in
            // onPostExecute, so the adapter's list never changes while it is in use.
            private val loadedList = mutableListOf<PaymentHistory>()

            override fun onPreExecute() {
                super.onPreExecute()
                DialogUtil.showLoadinDialog(this@PaymentHistoryActivity)

            }

            override fun doInBackground(vararg params: String?): String {
                var retorfitResponse : PaymentHistoryResponse? = null
                // The locale string resource, the bearer token and "application/json" are passed
                // as the request arguments.
                val call = Interface.retrofit.create(Interface::class.java).paymentHistory(getString(R.string.locale), Token.getBearerToken(), "application/json")

                try {

                    // Call.execute is synchronous, which is why it runs in doInBackground rather
                    // than on the main thread.
                    val paymentHistoryResponse = call.execute()
                    if (paymentHistoryResponse.isSuccessful) {
                        retorfitResponse = paymentHistoryResponse.body()
                        // A missing body or field leaves the defaults in place; the
                        // outcome and message are passed to onPostExecute through these fields,
                        // not through the task result.
                        retorfitResponse?.run {
                            this@PaymentHistoryActivity.resultCode = this.resultCode
                            resultDetail = this.resultDesc ?: ""
                            info { "hisotory : ${Gson().toJson(this)}" }
                            // Flattens the response in display order. For example, one date with
                            // two application types of three details each yields nine rows: the
                            // date, type A, A's three details, type B, then B's three details.
                            // Each row's type later picks its layout.
                            this.histories?.forEach { histories ->
                                val item = PaymentHistory()
                                item.type = ConstantPaymentNotification().HEADER
                                item.paymentHistoryDate = histories.historyDate
                                loadedList.add(item)

                                histories.historyApplicationType?.forEach { historiesType ->

                                    val itemDate = PaymentHistory()
                                    itemDate.type = ConstantPaymentNotification().APPLICATION_TYPE
                                    itemDate.historyApplicationType = historiesType.applicationType
                                    loadedList.add(itemDate)

                                    historiesType.history?.forEach { historyDetail ->
                                        val itemDetail = PaymentHistory()
                                        itemDetail.type = ConstantPaymentNotification().DETAIL
                                        itemDetail.transactionId = historyDetail.transactionId
                                        itemDetail.productDesc = historyDetail.productDesc
                                        itemDetail.detailDesc = historyDetail.detailDesc
                                        itemDetail.totalPremium = historyDetail.totalPremium
                                        itemDetail.acknowledge = historyDetail.acknowledge
                                        itemDetail.effectiveDate = historyDetail.effectiveDate
                                        itemDetail.expiryDate = historyDetail.expiryDate
                                        itemDetail.productType = historyDetail.productType
                                        itemDetail.subClass = historyDetail.subClass
                                        loadedList.add(itemDetail)
                                    }
                                }
                            }
                        }
                    }
                } catch (e: IOException) {
                    // Only IOException is caught; it is mapped to "500" so that onPostExecute
                    // shows the error dialog.
                    e.printStackTrace()
                    resultCode = "500"
                }

                return ""
            }

            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                // Done on the main thread, where the adapter may safely observe the change.
                paymentHistoryList.addAll(loadedList)
                paymentHistoryRecycleViewAdapter?.notifyDataSetChanged()
                DialogUtil.dismissLoadingDialog()
                info { "result code : $resultCode" }


                if(resultCode == "200"){

                    // After addAll the list holds every fetched row, so size 0 means the server
                    // returned no history; the list is then hidden in favour of the message.
                    if(paymentHistoryList.size==0){
                        tvPaymentHistoryEmpty.text = resultDetail
                        tvPaymentHistoryEmpty.visibility = View.VISIBLE
                        recyclerViewPaymentHistory.visibility = View.GONE
                    }

                } else {

                    // Reached for any code other than "200", including null; the dialog may carry
                    // an empty message if resultDesc was missing.
                    val dialog = alert(resultDetail){

                        title = getString(R.string.error_default_title_message)

                        positiveButton(getString(R.string.generic_button_ok)){
                            finish()
                        }

                    }.build()

                    // Not cancelable, so the only way out of the dialog is OK, which finishes the
                    // activity.
                    dialog.setCancelable(false)
                    dialog.show()
                }

            }
        }
        feedPaymentHistoryTask.execute()
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets the ViewPump interceptors, including the font one, act on
        // this activity's inflation.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onResume() {
        super.onResume()

        // Another screen can set this flag to close this one when the user returns to it.
        if(PageStatusCommon.isFinishStatus){
            finish()
        }
    }

    /**
     * Inner class so it can call the activity's getString, startActivity and finish.
     */
    inner class PaymentHistoryRecyclerAdapter(private var paymentHistoryList: MutableList<PaymentHistory>, private var mContext: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>()
    {

        override fun getItemViewType(position: Int): Int {
            // Every row built by the task has its type set; a row with a null type would throw
            // here.
            return paymentHistoryList[position].type!!
        }

        /**
         * Any type other than HEADER or APPLICATION_TYPE gets the detail layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View?
            val holder: RecyclerView.ViewHolder?

            if(viewType == ConstantPaymentNotification().HEADER){
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_payment_date, parent, false)
                holder = PaymentHistoryDateHolder(view)
            }else if(viewType == ConstantPaymentNotification().APPLICATION_TYPE){
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_payment_application_type, parent, false)
                holder = PaymentHistoryApplicationTypeHolder(view)
            } else {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_payment_history_detail, parent, false)
                holder = PaymentHistoryDataHolder(view)
            }


            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val row = paymentHistoryList[position]

            if(row.type == ConstantPaymentNotification().HEADER){

                // These casts hold because onBindViewHolder uses the same type-to-holder mapping
                // as onCreateViewHolder.
                val dateHolder = holder as PaymentHistoryDateHolder
                dateHolder.notificationDate.text = row.paymentHistoryDate

            } else if (row.type == ConstantPaymentNotification().APPLICATION_TYPE){

                val applicationTypeHolder = holder as PaymentHistoryApplicationTypeHolder
                applicationTypeHolder.applicationType.text = row.historyApplicationType

            } else {

                val dataHolder = holder as PaymentHistoryDataHolder

                // PA and GENERAL share the insurance-name label. Any other product type leaves
                // detailDescLabel as it was.
                when(row.productType){
                    ConstantCommon.PRODUCT_TYPE_MOTOR ->{
                        dataHolder.detailDescLabel.text = getString(R.string.pay_bill_detail_carlicens_label)
                    }

                    ConstantCommon.PRODUCT_TYPE_PA ->{
                        dataHolder.detailDescLabel.text = getString(R.string.pay_bill_insurance_name_label)
                    }

                    ConstantCommon.PRODUCT_TYPE_GENERAL ->{
                        dataHolder.detailDescLabel.text = getString(R.string.pay_bill_insurance_name_label)
                    }

                    ConstantCommon.PRODUCT_TYPE_TA ->{
                        dataHolder.detailDescLabel.text = getString(R.string.item_policy_data_label_route)
                    }

                    ConstantCommon.PRODUCT_TYPE_FR ->{
                        dataHolder.detailDescLabel.text = getString(R.string.pay_bill_location_address_label)
                    }
                }

                dataHolder.productDesc.text =  row.productDesc
                dataHolder.detailDesc.text = row.detailDesc
                dataHolder.effectiveDate.text = row.effectiveDate
                dataHolder.expiryDate.text = row.expiryDate
                dataHolder.totalPremium.text = row.totalPremium

                // Clears the finish flag, opens the detail screen with this row's transaction id,
                // then closes this list.
                dataHolder.layoutItemData.setOnClickListener {

                    PageStatusCommon.isFinishStatus = false

                    startActivity(Intent(applicationContext, PaymentHistoryDetailActivity::class.java).apply {
                        putExtra(ConstantCommon.TRANSACTION_ID, row.transactionId)
                    })

                    finish()
                }

                // Both branches set the background, so a recycled view never keeps a previous
                // row's colour; any value other than "N", null included, gets white.
                if(row.acknowledge == "N"){//--Unread
                    dataHolder.layoutItemData.setBackgroundColor(Color.parseColor("#E4F2FB"))
                } else {
                    dataHolder.layoutItemData.setBackgroundColor(Color.parseColor("#ffffff"))
                }

            }
        }

        override fun getItemCount(): Int {
            return paymentHistoryList.size
        }
    }
}
