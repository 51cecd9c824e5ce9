/*
 * Shows a payment web page for a policy, then checks with the backend that the payment went
 * through before moving on. onCreate reads the policy and email from the intent, builds the
 * payment URL from policy fields, loads it in the WebView and then wires up the buttons.
 * setUpIntent must run before setUpWebView, because the URL and the later status query both read
 * policyData. Pressing the complete button runs checkPaymentSuccess off the UI thread; that call
 * also fills newPolicyNumber. Only after that does the screen pass policyData and the number to
 * PaymentCompleteActivity, or show an alert if the payment is not confirmed.
 */
package com.cylatra.tipapp.PaymentConclude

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
import android.widget.ImageButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.analytics.FirebaseAnalytics
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.network.URL
import com.cylatra.tipapp.common.PageStatusCommon
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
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

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class Payment2c2pActivity : AppCompatActivity(), AnkoLogger {
    var policyData: PolicyData? = null
    /**
     * Written by the status thread only when the backend reports success, then forwarded to the
     * completion screen; otherwise it keeps its initial value.
     */
    var newPolicyNumber: String? = ""
    var email: String? = ""
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Stays empty unless User.username is non-blank, and is sent as authen_user.
     */
    var username: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insurance_payment)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        setUpIntent()
        setUpWebView()
        setUpEvent()

        // Sets the default font used by views inflated through the ViewPump wrapper that
        // attachBaseContext installs.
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

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    private fun setUpEvent() {
        findViewById<Button>(R.id.btnPaymentComplete).setOnClickListener {
            // The status check makes a blocking network call, so it runs on a new thread; the
            // dialog and startActivity must run on the UI thread, so the result is posted back
            // with runOnUiThread.
            Thread {
                val paymentSuccess = checkPaymentSuccess()
                runOnUiThread {
                    if (paymentSuccess) {
                        // paymentActivityStatus decides which event name is logged, repay for the
                        // policy flow and renew for anything else; policyData is asserted non-null
                        // here.
                        if (policyData!!.paymentActivityStatus == ConstantCommon.MY_POLICY_FLOW) {
                            mFirebaseAnalytics!!.logEvent("repay_pay_success", null)
                        } else {
                            mFirebaseAnalytics!!.logEvent("renew_pay_success", null)
                        }
                        val paymentCompleteActivity =
                            Intent(applicationContext, PaymentCompleteActivity::class.java)
                        paymentCompleteActivity.putExtra("POLICY DATA", policyData)
                        paymentCompleteActivity.putExtra(ConstantCommon.NEW_POLICY_NUMBER, newPolicyNumber)
                        startActivity(paymentCompleteActivity)
                    } else {
                        if (policyData!!.paymentActivityStatus == ConstantCommon.MY_POLICY_FLOW) {
                            mFirebaseAnalytics!!.logEvent("repay_pay_fail", null)
                        } else {
                            mFirebaseAnalytics!!.logEvent("renew_pay_fail", null)
                        }
                        DialogUtil.alertDialog(getString(R.string.pc_please_payment_before), this)
                    }
                }
            }.start()
        }

        // The plain back button is hidden and the home button shown in its place.
        findViewById<ImageButton>(R.id.btnDashboardBack).visibility = View.GONE
        findViewById<ImageButton>(R.id.btnDashboardBack).setOnClickListener { finish() }

        findViewById<ImageButton>(R.id.btnBackToHome).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.btnBackToHome).setOnClickListener {
            val intent = Intent(this, DashboardActivity::class.java)
            // Clearing the task and starting a new one means back navigation cannot return to this
            // payment page.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    private fun setUpIntent() {
        policyData = intent.getParcelableExtra<PolicyData>("POLICY DATA")
        email = intent.getStringExtra(ConstantCommon.EMAIL)
    }

    private fun setUpWebView() {
        // Each setting looks up the same WebView again; JavaScript and automatic window opening
        // are turned on so the loaded page can run its scripts and open windows.
        findViewById<WebView>(R.id.webViewInsurancePayment).settings.allowContentAccess = true
        findViewById<WebView>(R.id.webViewInsurancePayment).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webViewInsurancePayment).settings.javaScriptCanOpenWindowsAutomatically =
            true
        findViewById<WebView>(R.id.webViewInsurancePayment).settings.useWideViewPort = true
        findViewById<WebView>(R.id.webViewInsurancePayment).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.webViewInsurancePayment).settings.builtInZoomControls = true
        findViewById<WebView>(R.id.webViewInsurancePayment).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.webViewInsurancePayment).webViewClient =
            SSLTolerentWebViewClient()

        // order_id and invoice_no both carry transactionId, the same value checkPaymentSuccess
        // later sends as orderId.
        val order_id = policyData?.transactionId
        val description = policyData?.packageType
        val invoice_no = policyData?.transactionId
        val amount = policyData?.netPremium

        if (StringUtils.isNotBlank(User.username)) {
            username = User.username
        }

        // Only description is URL-encoded, and the other values are appended as they are. For
        // example, description "Fire Plus" with an amount that prints as 1500 gives
        // ?amount=1500&description=Fire%20Plus&... before the remaining pairs.
        val url = URL.PAY_2C2P_URL +
                "?amount=" + amount +
                "&description=" + Uri.encode(description) +
                "&invoice_no=" + invoice_no +
                "&order_id=" + order_id +
                "&authen_user=" + username +
                "&receipt_email=" + email +
                "&locale=" + getString(R.string.locale)

        info { "url 2c2p : $url" }

        // The Authorization header with the bearer token is sent only when User.username is
        // non-blank; otherwise the URL loads with no extra headers.
        if (StringUtils.isNotBlank(User.username)) {
            val map = hashMapOf("Authorization" to Token.bearerToken)
            findViewById<WebView>(R.id.webViewInsurancePayment).loadUrl(url, map)
        } else {
            findViewById<WebView>(R.id.webViewInsurancePayment).loadUrl(url)
        }

        // The locale is switched to Thai or English first and the button label is read afterwards,
        // so getString returns the text in the chosen language.
        if (Session.languageResource == ConstantCommon.LANGUAGE_TH) {
            val config = Configuration()
            config.locale = Locale("th", "TH")
            resources.updateConfiguration(config, null)
            (findViewById<View>(R.id.btnPaymentComplete) as Button).text =
                getString(R.string.fire_button_payment_completed)
        } else {
            val config = Configuration()
            config.locale = Locale.ENGLISH
            resources.updateConfiguration(config, null)
            (findViewById<View>(R.id.btnPaymentComplete) as Button).text =
                getString(R.string.fire_button_payment_completed)
        }
    }

    // Queries the payment status on a worker thread and waits for the result
    private fun checkPaymentSuccess(): Boolean {
        // Written by the inner thread; the join below makes that write visible before it is
        // returned.
        var paymentStatus = false
        val getPaymentStatusThread = object : Thread() {
            override fun run() {
                val paymentStatusRequestModel = PaymentStatusRequestModel()
                paymentStatusRequestModel.orderId = policyData?.transactionId
                info { "post data : " + paymentStatusRequestModel.orderId }
                val paymentStatusCall =
                    Interface.retrofit.create(Interface::class.java)
                        .postCheckPaymentStatus(paymentStatusRequestModel)
                try {
                    // A null body skips the block, so paymentStatus stays false.
                    paymentStatusCall.execute().body()?.let {
                        info { "response : " + it.policyNumber }
                        info { "payment status : " + it.paymentStatus }
                        // Only the exact string Y counts as paid.
                        if (it.paymentStatus == "Y") {
                            paymentStatus = true
                            newPolicyNumber = it.policyNumber
                        }
                    }
                } catch (e: IOException) {
                    // A network failure is logged and treated as unpaid.
                    e.printStackTrace()
                }
            }
        }
        getPaymentStatusThread.start()
        try {
            // Blocks the caller until the request finishes; setUpEvent calls this from its own
            // worker thread, so the UI thread is not held.
            getPaymentStatusThread.join()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        return paymentStatus
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so a flag set while this screen was in the background closes it
        // when the user returns.
        if (PageStatusCommon.isFinishStatus) {
            finish()
        }
    }

    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }

    internal inner class SSLTolerentWebViewClient : WebViewClient() {

        /**
         * proceed is never called, and the dialog's only button cancels the load, so a page that
         * fails the certificate check is not shown.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            val builder = AlertDialog.Builder(this@Payment2c2pActivity)
            builder.setMessage(R.string.notification_error_ssl_cert_invalid)
            builder.setNegativeButton(
                this@Payment2c2pActivity.getString(R.string.btn_no_continue_label)
            ) { di, i -> handler.cancel() }

            val dialog = builder.create()
            dialog.show()
        }

    }
}
