/*
 * Shows the details of one payment transaction whose id arrives in the launching intent. onCreate
 * reads that id, wires the two buttons and starts feedHistoryDetail. That method runs an
 * AsyncTask: it shows a loading dialog, fetches the record off the main thread, then in
 * onPostExecute either fills the views from the first history entry or shows an alert, and finally
 * closes the dialog. Back navigation closes this screen and opens the history list again, while
 * the finish button sets the shared PageStatusCommon.isFinishStatus flag first so that other
 * screens can close themselves too.
 */
package com.cylatra.tipapp.payment.module

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.common.PageStatusCommon
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.payment.model.PaymentHistoryDetailResponse
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.singleton_info.Token
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import java.io.IOException
import org.jetbrains.anko.AnkoLogger

/**
 * AnkoLogger supplies the loggerTag used by every log call in this class.
 */
class PaymentHistoryDetailActivity : AppCompatActivity(), AnkoLogger {

    private var transactionId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_history_detail)
        // Callers must pass TRANSACTION_ID; without it this is null and the non-null assertion
        // before the request throws.
        transactionId = intent.getStringExtra(ConstantCommon.TRANSACTION_ID)
        if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, "transactionId : $transactionId")
        setUpEvent()
        feedHistoryDetail(transactionId!!)
        // Registers a process-wide ViewPump whose Calligraphy interceptor applies the font path
        // from R.string.font to views inflated through the context wrapped in attachBaseContext.
        ViewPump.init(ViewPump.builder().addInterceptor(CalligraphyInterceptor(CalligraphyConfig.Builder().setDefaultFontPath(resources.getString(R.string.font)).setFontAttrId(R.attr.fontPath).build())).build())
    }

    private fun setUpEvent() {
        // Starts a new PaymentHistoryActivity instead of returning to an earlier one, so the list
        // is built again.
        findViewById<ImageButton>(R.id.btnDashboardBack).setOnClickListener {
            finish()
            val intent = Intent(applicationContext, PaymentHistoryActivity::class.java)
            startActivity(intent)
        }

        findViewById<Button>(R.id.btnFinish).setOnClickListener {
            // Other screens that check this flag in onResume, such as the barcode scanner, finish
            // themselves when it is set.
            PageStatusCommon.isFinishStatus = true
            finish()
        }
    }

    /**
     * Gives the system back key the same outcome as the toolbar back button: leave this screen and
     * reopen the history list.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        val intent = Intent(applicationContext, PaymentHistoryActivity::class.java)
        startActivity(intent)
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * The task reads id from this method's parameter rather than from its own params, because
     * execute is called with no arguments.
     */
    private fun feedHistoryDetail(id: String) {

        object : AsyncTask<String, Void, PaymentHistoryDetailResponse>() {

            override fun onPreExecute() {
                super.onPreExecute()
                // Runs on the UI thread before doInBackground; the dialog is dismissed at the end
                // of onPostExecute on both the success and the error branch.
                DialogUtil.showLoadinDialog(this@PaymentHistoryDetailActivity)
            }

            override fun doInBackground(vararg params: String): PaymentHistoryDetailResponse? {
                val i = Interface.retrofit.create(Interface::class.java)

                var responseBody: PaymentHistoryDetailResponse? = null
                try {
                    // execute() blocks until the server answers, which is why the call sits in
                    // doInBackground; it sends the locale string, the id, the bearer token and a
                    // JSON content type.
                    val response = i.paymentHistoryDetail(getString(R.string.locale),id, Token.getBearerToken(), "application/json").execute()
                    if (response.isSuccessful) {
                        // A successful response can still have a null body; onPostExecute then
                        // gets null, and the safe call sends it to the alert branch with the
                        // default message.
                        responseBody = response.body()
                        if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, "data : " + Gson().toJson(responseBody))
                        return responseBody
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                return PaymentHistoryDetailResponse()
            }

            override fun onPostExecute(paymentHistory: PaymentHistoryDetailResponse?) {
                super.onPostExecute(paymentHistory)

                // Both a failed call and an IOException arrive as an empty response, so only a
                // "200" result code fills the screen; anything else shows resultDesc, or the default
                // message when there is none.
                if (paymentHistory?.resultCode == "200" ) {

                    // When the result code is "200", historyDetail must hold at least one entry;
                    // the non-null assertion and index 0 throw otherwise.
                    if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, "product type : ${paymentHistory.historyDetail!![0].product}")
                    findViewById<TextView>(R.id.tvApplicationType).text = paymentHistory.historyDetail!![0].paymentStatus

                    // With cbcFlag "Y" the policy label changes and the transaction id row is
                    // hidden, though its text is still set below.
                    if (paymentHistory.historyDetail!![0].cbcFlag == "Y") {
                        findViewById<TextView>(R.id.policyLabel).text = getString(R.string.pay_bill_cbc_label)
                        findViewById<LinearLayout>(R.id.layoutTransactionId).visibility = View.GONE
                    }
                    findViewById<TextView>(R.id.tvPolicyNumber).text = paymentHistory.historyDetail!![0].policyNumber
                    findViewById<TextView>(R.id.tvTransactionId).text = paymentHistory.historyDetail!![0].invoice
                    findViewById<TextView>(R.id.tvInsureName).text = paymentHistory.historyDetail!![0].customerName
                    findViewById<TextView>(R.id.tvPlanName).text = paymentHistory.historyDetail!![0].pacKage
                    // Shows the premium's toString, a space, then the baht label.
                    findViewById<TextView>(R.id.tvNetAmount).text = paymentHistory.historyDetail!![0].totalPremium.toString() + " " + getString(R.string.baht_label)
                    findViewById<TextView>(R.id.tvPayBillDate).text = paymentHistory.historyDetail!![0].transactionDate
                    findViewById<TextView>(R.id.tvEffectiveDate).text = paymentHistory.historyDetail!![0].effectiveDate
                    findViewById<TextView>(R.id.tvExpiryDate).text = paymentHistory.historyDetail!![0].expiryDate

                    // The origin row, hidden by the layout, is shown only for TA products.
                    if (paymentHistory.historyDetail!![0].product == ConstantCommon.PRODUCT_TYPE_TA) {
                        findViewById<LinearLayout>(R.id.layoutFrom).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvFrom).text = paymentHistory.historyDetail!![0].source
                    }
                } else {
                    // Uses resultDesc when the server sent one, else the default error message.
                    DialogUtil.alertDialog(paymentHistory?.resultDesc ?: getString(R.string.error_default_message), this@PaymentHistoryDetailActivity)
                }
                DialogUtil.dismissLoadingDialog()
            }

        }.execute()
    }

}
