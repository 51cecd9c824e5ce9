/*
 * Shows the 2c2p payment page for paying a bill in a WebView and lets the user confirm when
 * payment is done. onCreate first builds the page URL from Intent extras and the shared User,
 * Token and Session values, then wires the buttons. Pressing the complete button asks the server
 * for the status of orderId off the UI thread. Back on the UI thread, it either opens
 * PaymentCompleteActivity with the policy data and the received paybillResponse or shows an error
 * dialog. The system back key is ignored, so the screen is left through its buttons or when the
 * shared finish flag is set on resume.
 */
package com.cylatra.tipapp.payment.module

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.analytics.FirebaseAnalytics
import com.cylatra.tipapp.PaymentConclude.PaymentCompleteActivity
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.Util.LogHelper
import com.cylatra.tipapp.builderblock.network.URL
import com.cylatra.tipapp.common.PageStatusCommon
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.payment.model.PaybillResponse
import com.cylatra.tipapp.profile.model.PolicyData
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.service.models.pa.PaymentStatusRequestModel
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.io.IOException
import java.util.Locale

import kotlinx.android.synthetic.main.activity_payment_pay_bill.*

import org.apache.commons.lang3.StringUtils

class Payment2c2pPayBillActivity : AppCompatActivity() {

    /**
     * Read from the Intent in setUpWebView and passed on as it stands to PaymentCompleteActivity
     * on success.
     */
    var paybillResponse: PaybillResponse? = null
    /**
     * Set from the TRANSACTION_ID extra; used as invoice_no in the URL and, through orderId, as
     * the key of the status check.
     */
    var transactionId = ""
    var email: String? = ""
    var orderId: String? = null
    /**
     * Stays an empty string, so the URL carries authen_user= with no value, unless User.username
     * is non-blank.
     */
    var username: String? = ""

    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_pay_bill)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        setUpWebView()
        setUpEvent()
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

    private fun setUpEvent() {
        // Builds the data for the completion screen before the status check, so it holds the
        // transactionId read in setUpWebView.
        btnPaymentComplete.setOnClickListener {
            val data = PolicyData()
            data.paymentActivityStatus = ConstantCommon.PAY_BILL
            data.wording = getString(R.string.complete_pay_bill_message)
            data.transactionId = transactionId

            // The status request is awaited on a worker thread and the result is handled on the
            // UI thread. A network error counts as a failure.
            Thread {
                // Blocks this worker thread until checkPaymentSuccess has joined its own request
                // thread; waiting here keeps the UI thread free while the network call runs.
                val isPaymentSuccess = checkPaymentSuccess()
                runOnUiThread {
                    if (isPaymentSuccess) {
                        mFirebaseAnalytics!!.logEvent("paybill_pay_success", null)

                        //Success 2c2p
                        val toPaymentComplete = Intent(applicationContext, PaymentCompleteActivity::class.java)
                        toPaymentComplete.putExtra("POLICY DATA", data)
                        toPaymentComplete.putExtra(ConstantCommon.PAY_BILL_RESPONSE,paybillResponse)
                        startActivity(toPaymentComplete)
                    }
                    else {
                        mFirebaseAnalytics!!.logEvent("paybill_pay_fail", null)

                        //Fail 2c2p
                        DialogUtil.alertDialog(getString(R.string.error_2c2p_message), this)

                    }
                }
            }.start()
        }
        // Only the back-to-home button is shown; the dashboard-back button is hidden even though
        // it has a handler.
        btnDashboardBack.visibility = View.GONE
        btnDashboardBack.setOnClickListener { finish() }
        btnBackToHomePayBill.visibility = View.VISIBLE
        btnBackToHomePayBill.setOnClickListener {
            val intent = Intent(this, DashboardActivity::class.java)
            // NEW_TASK with CLEAR_TASK drops every activity in the current task, this one
            // included, so the dashboard becomes the only screen and back cannot return to the
            // payment page.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    private fun setUpWebView() {
        // JavaScript and automatic window opening are enabled for the loaded payment page; wide
        // viewport with overview mode fits the page to the screen width.
        webViewInsurancePayment.settings.allowContentAccess = true
        webViewInsurancePayment.settings.javaScriptEnabled = true
        webViewInsurancePayment.settings.javaScriptCanOpenWindowsAutomatically = true
        webViewInsurancePayment.settings.useWideViewPort = true
        webViewInsurancePayment.settings.loadWithOverviewMode = true
        webViewInsurancePayment.settings.builtInZoomControls = true
        webViewInsurancePayment.webChromeClient = WebChromeClient()
        // Replaces the default client so that an SSL error also shows a dialog; see
        // SSLTolerentWebViewClient.
        webViewInsurancePayment.webViewClient = SSLTolerentWebViewClient()

        // The cast needs the TRANSACTION_ID extra to be present; if it is missing, casting null to
        // String throws and onCreate fails.
        transactionId = intent.getStringExtra(ConstantCommon.TRANSACTION_ID) as String
        paybillResponse = intent.getSerializableExtra(ConstantCommon.PAY_BILL_RESPONSE) as PaybillResponse?
        email = intent.getStringExtra(ConstantCommon.EMAIL)
        // The order id sent to 2c2p and later to the status check is the same value as the
        // transaction id.
        orderId = transactionId
        val packageType = intent.getStringExtra(ConstantCommon.PACKAGE_TYPE)
        val transactionId = this.transactionId
        val netPremium = intent.getStringExtra(ConstantCommon.NET_PREMIUM)
        if (StringUtils.isNotBlank(User.username)) {
            username = User.username
        }
        // The description is URL-encoded; the other values are inserted as they stand. A missing
        // extra appears in the URL as the text "null".
        val url2c2p = "${URL.PAY_2C2P_URL}?amount=$netPremium&description=${Uri.encode(packageType)}&invoice_no=$transactionId&order_id=$orderId&authen_user=$username&receipt_email=$email&locale=${getString(R.string.locale)}"
        // For example, packageType "Gold Plan" with netPremium "500" yields
        // amount=500&description=Gold%20Plan&…; the full URL, including the email, is written to
        // the log.
        LogHelper.i("url2c2p", url2c2p)
        // The bearer token header is sent only when User.username is non-blank; otherwise the page
        // loads with no Authorization header.
        if(StringUtils.isNotBlank(User.username)) {
            val header = hashMapOf("Authorization" to Token.bearerToken)
            webViewInsurancePayment.loadUrl(url2c2p, header)
        }else
            webViewInsurancePayment.loadUrl(url2c2p)
        //Change Language
        if (Session.languageResource == ConstantCommon.LANGUAGE_TH) {
            // Setting the Resources locale before reading the string again makes the complete
            // button show its Thai or English text; any language value other than LANGUAGE_TH
            // falls to English.
            val locale = Locale("th", "TH")
            val config = Configuration()
            config.locale = locale
            resources.updateConfiguration(config, null)
            (findViewById<View>(R.id.btnPaymentComplete) as Button).text = getString(R.string.fire_button_payment_completed)
        } else {
            val locale = Locale.ENGLISH
            val config = Configuration()
            config.locale = locale
            resources.updateConfiguration(config, null)
            (findViewById<View>(R.id.btnPaymentComplete) as Button).text = getString(R.string.fire_button_payment_completed)
        }
        //End Change Language
    }

    private inner class SSLTolerentWebViewClient : WebViewClient() {
        /**
         * Calling super first runs the default WebViewClient handling, which cancels the load with
         * the bad certificate; the dialog only informs the user, and its one button just closes
         * it.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            super.onReceivedSslError(view, handler, error)
            val alertDialog = AlertDialog.Builder(this@Payment2c2pPayBillActivity)
            alertDialog.setMessage(R.string.notification_error_ssl_cert_invalid)
            alertDialog.setNegativeButton(getString(R.string.btn_no_continue_label)) { dialogInterface, _ -> dialogInterface.dismiss() }
            val dialog = alertDialog.create()
            dialog.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // PageStatusCommon.isFinishStatus is read each time the screen resumes, so a later screen
        // in the flow can close this one by setting it before returning.
        if (PageStatusCommon.isFinishStatus) {
            finish()
        }
    }

    /**
     * Not calling super means the system back key does nothing; the user leaves only through the
     * buttons or the finish flag.
     */
    override fun onBackPressed() {
        // ignore default back button
    }

    /**
     * Posts orderId to the payment status endpoint synchronously and returns true only when the
     * response body's paymentStatus equals "Y"; a null body, a null or other status, or an
     * IOException all give false.
     */
    private fun checkPaymentSuccess() : Boolean{
        // A one-element array lets the inner thread set the result that this method returns after
        // join.
        val is2c2pSuccess = booleanArrayOf(false)
        val thread = object : Thread() {
            override fun run() {
                val requestModel = PaymentStatusRequestModel()
                requestModel.orderId = orderId
                val call = Interface.retrofit.create(Interface::class.java).postCheckPaymentStatus(requestModel)
                try {
                    val responseModel = call.execute().body()
                    if (responseModel != null && responseModel.paymentStatus != null) {
                            if (responseModel.paymentStatus == "Y") {
                                is2c2pSuccess[0] = true
                            }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        thread.start()
        // join makes the method wait for the request; if the calling thread is interrupted, it
        // returns whatever the flag holds at that moment, which is false unless the request had
        // already finished with "Y".
        try {
            thread.join()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return is2c2pSuccess[0]
    }

}
