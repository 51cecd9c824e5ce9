/*
 * Shows a web page inside a WebView under a title bar whose back button closes the activity.
 * setupUI configures the WebView and loads the address returned by
 * LocalServerInterceptor.redirect, and MyBrowser keeps every followed link inside that same view.
 * Fonts come from ViewPump: attachBaseContext wraps the base context so that inflated views pass
 * through the interceptor chain, and onCreate installs a Calligraphy interceptor that uses the
 * app's default font. The other public methods take a View and either close the activity, show a
 * fixed alert or open ChatTerm2Activity.
 */
package com.cylatra.tipapp.PopupChat

import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.startActivity

class ChatPopupActivity : AppCompatActivity(), AnkoLogger {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set layout
        setContentView(R.layout.activity_chat_popup)
        setupUI()

        ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(
                                CalligraphyInterceptor(
                                        CalligraphyConfig.Builder()
                                                .setDefaultFontPath(resources.getString(R.string.font)) // from module `calligraphy`
                                                .setFontAttrId(R.attr.fontPath) // from `R.attr` of module `calligraphy`
                                                .build()
                                )
                        )
                        .build()
        )
    }

    public override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    fun backActivity(v: View) {
        finish()
    }

    fun nextAction(v: View) {
        DialogUtil.alertDialog(this.getString(R.string.popup_after_send_chat_mail), this)
    }

    private class MyBrowser : WebViewClient() {
        @Override
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Loading the URL in the same view and returning true keeps the WebView from handing
            // the link to another app; a null view throws here.
            view!!.loadUrl(url)
            return true
        }
    }

    /** Web View **/

    fun setupUI() {
        findViewById<WebView>(R.id.webView).webViewClient = MyBrowser()
        findViewById<WebView>(R.id.webView).settings.loadsImagesAutomatically=true
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
        // Together with loadWithOverviewMode below, this lays the page out at its own viewport
        // width and then zooms it out to fit the screen.
        findViewById<WebView>(R.id.webView).settings.useWideViewPort = true

        findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.webView).loadUrl(LocalServerInterceptor.redirect("https://www2.service.example/new_servonline.asp"))

        // navigation
        findViewById<TextView>(R.id.tvDashboardTitle).text = getString(R.string.form_online)
        // This has the same effect as backActivity, but it is attached in code to the title bar's
        // back button.
        findViewById<ImageButton>(R.id.btnDashboardBack).setOnClickListener {
            this.finish()
        }


    }

    fun readTerms(v: View) {
        startActivity<ChatTerm2Activity>()
    }

    fun updateAcceptTerms(v: View) {

    }


}
