/*
 * Shows the detail page of one news item. onCreate reads the item id from the launching intent.
 * Two reserved ids fill the page from string resources and fixed image addresses; any other id
 * starts a background fetch of the item's details. The fetch stores the response in a field, and
 * setupUI, run on the main thread, either loads the item's url into a WebView or fills the image
 * and text views. The back and close buttons only finish the activity, and fonts come from a
 * ViewPump interceptor whose context wrapping is applied in attachBaseContext.
 */
package com.cylatra.tipapp.tipalert

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.net.http.SslError
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.firebase.iid.FirebaseInstanceId
import com.inthecheesefactory.thecheeselibrary.widget.AdjustableImageView
import com.cylatra.tipapp.R
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.tipalert.model.NewsDescriptionResponse

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.io.IOException

import org.apache.commons.lang3.StringUtils

class TipAlertDetailActivity : AppCompatActivity() {

    /**
     * Taken from the intent extra "id". It is compared with the reserved constants and also sent
     * as the item key in the details request.
     */
    var id: String? = null
    /**
     * Written on the AsyncTask worker thread and read by setupUI after onPostExecute. AsyncTask
     * orders those two steps, so setupUI always sees the stored value.
     */
    var newsDescriptionResponse: NewsDescriptionResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tip_alert_detail)

        id = intent.getStringExtra("id")

        Log.i("id : ", id)

        // Both reserved ids skip the network entirely, and the branch is chosen once per creation.
        if (id == ConstantCommon.TIP_FAN_CLUB || id == ConstantCommon.PAY_BILL) {
            setDataTipFanClub()
        } else {
            loadData()
        }

        setUpEvent()

        // The font path comes from a string resource. The interceptor applies to views inflated
        // through the context that attachBaseContext wraps.
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath(this.resources.getString(R.string.font))
                            .setFontAttrId(R.attr.fontPath)
                            .build()
                    )
                )
                .build()
        )
    }

    @SuppressLint("StringFormatInvalid")
    private fun setDataTipFanClub() {
        // Callers reach this only with one of the two reserved ids, so the else branch handles
        // PAY_BILL and writes its fixed text into the same four views.
        if (id == ConstantCommon.TIP_FAN_CLUB) {
            findViewById<TextView>(R.id.tvDashboardTitle).text =
                getString(R.string.menu_label_privilege)
            findViewById<TextView>(R.id.tvNewsTitle).text = getString(R.string.menu_label_privilege)
            findViewById<TextView>(R.id.tvNewsContent).text =
                getString(R.string.menu_label_privilege) + " " + getString(R.string.tip_fan_club_title)
            findViewById<TextView>(R.id.tvNewsContentDetail).text =
                getString(R.string.tip_fan_club_detail)

            Glide.with(this)
                .load("https://api.insurer.example/insuranceAPI-3.1/surround/image/news")
                .into(findViewById<AdjustableImageView>(R.id.imageNews))

        } else {
            findViewById<TextView>(R.id.tvDashboardTitle).text = "ชำระเงิน"
            findViewById<TextView>(R.id.tvNewsTitle).text = "ชำระเงิน"
            findViewById<TextView>(R.id.tvNewsContent).text =
                "ช่องทางการชำระเงิน จะเปิดให้บริการเร็วๆ นี้"
            findViewById<TextView>(R.id.tvNewsContentDetail).text =
                "สามารถชำระค่าบริการต่างๆ ของบริษัทตัวอย่าง \n ได้ง่ายๆ ทางช่องทางนี้"

            Glide.with(this)
                .load("https://api.insurer.example/insuranceAPI-3.1/surround/image/news/paybill")
                .into(findViewById<AdjustableImageView>(R.id.imageNews))
        }
    }

    private fun setUpEvent() {
        findViewById<ImageButton>(R.id.btnDashboardBack).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btnClose).setOnClickListener {
            finish()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * The task is an anonymous inner class, so it holds a reference to the activity while it runs.
     */
    private fun loadData() {
        @SuppressLint("StaticFieldLeak")
        val task = object : AsyncTask<String, Void, Boolean>() {
            override fun doInBackground(vararg params: String): Boolean {

                val api = Interface.retrofit.create(Interface::class.java)
                // Calls the authenticated overload with the bearer token only when an access token
                // is present. Otherwise it calls the overload without a token, and both send the
                // locale, the id and the messaging token.
                val response = try { if (StringUtils.isNotBlank(Token.mAccessToken)) {
                    api.getNewsDetails(
                        Token.bearerToken,
                        getString(R.string.locale),
                        id,
                        FirebaseInstanceId.getInstance()?.token.toString()
                    ).execute()
                } else {
                    api.getNewsDetails(
                        getString(R.string.locale),
                        id,
                        FirebaseInstanceId.getInstance()?.token.toString()
                    ).execute()
                } } catch (e: IOException) {
                    // Only IOException is turned into a false result. The page then keeps its
                    // layout defaults and shows no error.
                    return false
                }
                if (response.isSuccessful) {
                    // HTTP success alone is not enough: the body's resultCode must also equal
                    // "200". For example, an HTTP 200 reply whose resultCode is "500" returns
                    // false, so the response is never stored.
                    return if (response.body()!!.resultCode == "200") {
                        newsDescriptionResponse = response.body()
                        Log.v("response", newsDescriptionResponse!!.resultDesc)

                        true
                    } else {
                        false
                    }
                } else {
                    return false
                }
            }

            override fun onPostExecute(result: Boolean?) {
                super.onPostExecute(result)
                Log.v("responseBody", result.toString())
                // setupUI runs only on true, so the field it dereferences has been set by then.
                if (result!!)
                    setupUI()
            }
        }
        task.execute()
    }

    fun setupUI() {

        // A non-null url switches the page to web mode by hiding the ScrollView and showing the
        // WebView. Otherwise the native image and text fields are filled from the same details
        // object.
        if (newsDescriptionResponse!!.details!!.url != null) {
            findViewById<ScrollView>(R.id.viewDetail).visibility = View.GONE
            findViewById<WebView>(R.id.webViewDetail).settings.loadsImagesAutomatically = true
            findViewById<WebView>(R.id.webViewDetail).settings.allowContentAccess = true
            findViewById<WebView>(R.id.webViewDetail).settings.javaScriptEnabled = true
            findViewById<WebView>(R.id.webViewDetail).settings.javaScriptCanOpenWindowsAutomatically =
                true
            findViewById<WebView>(R.id.webViewDetail).settings.useWideViewPort = true
            findViewById<WebView>(R.id.webViewDetail).settings.loadWithOverviewMode = true
            findViewById<WebView>(R.id.webViewDetail).settings.builtInZoomControls = true
            findViewById<WebView>(R.id.webViewDetail).webChromeClient = WebChromeClient()
            // Certificate errors on the loaded page go to the dialog in SSLTolerentWebViewClient.
            findViewById<WebView>(R.id.webViewDetail).webViewClient = SSLTolerentWebViewClient()
            findViewById<WebView>(R.id.webViewDetail).visibility = View.VISIBLE
            findViewById<WebView>(R.id.webViewDetail).loadUrl(newsDescriptionResponse!!.details!!.url)

        } else {
            // Here the dashboard title is left as defined in the layout, unlike the reserved-id
            // path, which sets it.
            Glide.with(this)
                .load(newsDescriptionResponse!!.details!!.image)
                .into(findViewById<AdjustableImageView>(R.id.imageNews))

            findViewById<TextView>(R.id.tvNewsTitle).text =
                newsDescriptionResponse!!.details!!.header
            findViewById<TextView>(R.id.tvNewsContent).text =
                newsDescriptionResponse!!.details!!.subject
            findViewById<TextView>(R.id.tvNewsContentDetail).text =
                newsDescriptionResponse!!.details!!.desc
        }
    }

    // Tells the user when the page's certificate is invalid; the load is not continued.
    inner class SSLTolerentWebViewClient : WebViewClient() {

        /**
         * The dialog has a single button. Pressing it calls handler.cancel(), and proceed is never
         * called here.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {

            val builder = AlertDialog.Builder(this@TipAlertDetailActivity)
            builder.setMessage(R.string.notification_error_ssl_cert_invalid)
            builder.setNegativeButton(
                this@TipAlertDetailActivity.getString(R.string.btn_no_continue_label),
                DialogInterface.OnClickListener { dialog, which -> handler.cancel() })
            val dialog = builder.create()
            dialog.show()
        }

    }

    private inner class MyBrowser : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }
}
