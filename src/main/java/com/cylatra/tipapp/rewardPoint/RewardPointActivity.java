/*
 * Shows either a given web page or a reward page fetched from a server. When the launching intent
 * carries a "url" extra, the page loads inside the WebView with JavaScript on. Without one, the
 * activity asks the API for a reward link, choosing the signed-in or guest call by whether an
 * access token is present. It then opens that link in an external browser and closes itself. A
 * loading dialog is shown at the end of onCreate, and it is dismissed when the in-app page
 * finishes or when the API call fails.
 */
package com.cylatra.tipapp.rewardPoint;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.LogHelper;
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog;
import com.cylatra.tipapp.constant.ConstantCommon;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.singleton_info.Token;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RewardPointActivity extends AppCompatActivity {

    private WebView webView;
    private TextView title;
    private ImageButton btnBack;
    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_detail_web_view);

        // The order matters: setUpDataView uses the views found by bindWidgets, so binding has to
        // run first.
        init();
        bindWidgets();
        setUpDataView();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        // The WebViewClient's onPageFinished or the request's onFailure dismisses this dialog.
        TipDialog.INSTANCE.showLoadingDialog(getSupportFragmentManager());
    }

    /**
     * Wrapping the base context lets ViewPump's Calligraphy interceptor apply the default font to
     * inflated views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void init() {
        ctx = this;
    }

    private void bindWidgets() {
        webView = findViewById(R.id.web_view_guide_detail);
        title = findViewById(R.id.title);
        btnBack = findViewById(R.id.btn_Back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The "url" extra picks the mode: with it the page opens in place, using the "title" extra as
     * its heading; without it the heading becomes the privilege label and the link comes from the
     * API.
     */
    private void setUpDataView() {
        String url = getIntent().getStringExtra("url");
        String titleText = getIntent().getStringExtra("title");
        if (url != null) {
            if (title != null) title.setText(titleText);
            loadWeb(url);
        } else {
            title.setText(getString(R.string.menu_label_privilege));
            loadData();
        }

    }

    /**
     * JavaScript, wide viewport and overview mode let pages laid out for desktop widths fit the
     * screen.
     */
    private void loadWeb(String url) {

        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // Passing this client keeps navigation inside the WebView and lets the page-finished event
        // close the loading dialog.
        webView.setWebViewClient(new SSLTolerentWebViewClient());
        webView.loadUrl(url);

        // Session.languageResource decides the locale: the Thai language constant selects th_TH,
        // and any other value selects English. The resources are updated after loadUrl is called.
        Configuration configuration = new Configuration();
        if (Session.languageResource.equals(ConstantCommon.INSTANCE.getLANGUAGE_TH())) {
            configuration.locale = new Locale("th", "TH");
            getResources().updateConfiguration(configuration, null);
        } else {
            configuration.locale = Locale.ENGLISH;
            getResources().updateConfiguration(configuration, null);
        }

    }

    /**
     * Its SSL error callback only defers to the WebViewClient default, and page completion is the
     * one event it adds handling for.
     */
    private class SSLTolerentWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            TipDialog.INSTANCE.dismissDialog();
        }
    }

    /**
     * Sends an asynchronous request for the reward link; the callbacks run later, and each path
     * that reaches them ends the activity.
     */
    public void loadData() {

        Interface retrofitInterface = Interface.retrofit.create(Interface.class); //initialize our Interface

        Call<RewardPointWebResponse> getRewardPointWeb;
        // A token that is null, empty or only whitespace counts as not signed in, so the guest
        // endpoint is used without an Authorization header.
        if (StringUtils.isNotBlank(Token.INSTANCE.getMAccessToken())) {
            getRewardPointWeb = retrofitInterface.getRewardPointWeb(Token.INSTANCE.getBearerToken(), "application/json"); //prepare our call
        }else{
            getRewardPointWeb = retrofitInterface.getRewardPointWebGuest(); //prepare our call
        }
        LogHelper.i("url", "result = " + getRewardPointWeb.request().url().toString());
        getRewardPointWeb.enqueue(new Callback<RewardPointWebResponse>() {
            @Override
            public void onResponse(Call<RewardPointWebResponse> call, Response<RewardPointWebResponse> response) {
                // open the returned reward page in an external browser
                if (response.body() != null && StringUtils.isNotBlank(response.body().getUrl())) {
                    // The link is normalised by checkHTTP before it is parsed, so a value with no
                    // scheme still yields a usable ACTION_VIEW intent.
                    String url = response.body().getUrl();
                    LogHelper.i("url", "response = " + checkHTTP(url));
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(checkHTTP(url)));
                    startActivity(intent);
                    // Finishing right after starting the browser keeps this empty screen out of
                    // the back stack.
                    finish();
                }
            }

            // On a network or conversion failure the dialog is closed and the activity ends
            // without showing anything.
            @Override
            public void onFailure(Call<RewardPointWebResponse> call, Throwable t) {
                LogHelper.i("url", "failure = " + t);
                TipDialog.INSTANCE.dismissDialog();
                finish();
            }
        });
    }

    private String checkHTTP(String url){
        if (url.toLowerCase().contains("http")){
            return url;
        }else {
            return "http://"+url;
        }
    }
}
