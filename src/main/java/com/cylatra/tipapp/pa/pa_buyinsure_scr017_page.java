/*
 * Runs the PA payment step: it builds a payment URL from Session values, shows it in a WebView and
 * asks the server for the order's payment status before letting the user go on.
 * CheckPaymentSuccess runs twice, in onCreate to skip ahead when the order is already paid and
 * again from the Next button. Each call waits for its worker thread and, on success, stores the
 * policy number in Session.PolicyNumber. The static ctx is refreshed in onCreate and onResume and
 * is the context used for new screens, the alert and the SSL dialog.
 */
package com.cylatra.tipapp.pa;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.pa.PaymentStatusRequestModel;
import com.cylatra.tipapp.service.models.pa.PaymentStatusResponseModel;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

import retrofit2.Call;

/**
 * PA payment: loads the payment page for PATransactionId in a WebView; Next asks payment/status
 * and, once paid, opens the policy card (pa_buyinsure_scr018_page).
 */
public class pa_buyinsure_scr017_page extends AppCompatActivity {
    /**
     * The query text is appended straight after this value, so it has to end with the separator
     * that the first parameter needs.
     */
    public String serverURL = CommonServices.serverURL;
    public static Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;

        // A payment already made goes straight on to the policy card.
        if (CheckPaymentSuccess()) {
            // onCreate does not return here, so the payment page is still built and this screen
            // stays beneath the policy card.
            startActivity(new Intent(getCurrentContext(), pa_buyinsure_scr018_page.class));
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        }

        setContentView(R.layout.activity_pa_buyinsure_scr017_page);

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // "1,250.00" becomes 1250.0.
        float totalPrice = Float.parseFloat(Session.SelectedProductAmount.replace(",", ""));

        WebView mWebView = (WebView) findViewById(R.id.webview2C2PPAScr017);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Only the SSL-error callback is overridden; every other page event keeps WebViewClient's
        // default handling.
        mWebView.setWebViewClient(new SSLTolerentWebViewClient());

        // With SelectedProductAmount "1,250.00" and PATransactionId T1, the URL ends in
        // "amount=1250.0&...&order_id=T1&invoice_no=T1&locale=...". Only the product name is
        // URI-encoded; the id and locale go in unescaped.
        String checkURL = serverURL +
                "amount=" + totalPrice +
                "&description=" + Uri.encode(Session.SelectedProductName) +
                "&order_id=" + Session.PATransactionId +
                "&invoice_no=" + Session.PATransactionId +
                "&locale=" + getString(R.string.locale);
        mWebView.loadUrl(checkURL);
    }

    /**
     * Empty, so the device Back key does nothing here; only the on-screen Back button
     * (backActivity) closes the screen.
     */
    @Override
    public void onBackPressed() {     }

    public void backActivity(View view) {
        finish();
    }

    public void nextAction(View view) {
        // Asks the server again on every press, so a payment just completed in the WebView is
        // picked up without reloading the page.
        if (CheckPaymentSuccess()) {
            startActivity(new Intent(getCurrentContext(), pa_buyinsure_scr018_page.class));
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        } else {
            // Reached when the status is not "Y", when the body is null or when the call failed,
            // since CheckPaymentSuccess returns false for all three.
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_please_make_payment), getCurrentContext());
        }
    }

    /**
     * Blocking status call; true only for paymentStatus "Y", which also sets PolicyNumber.
     */
    private boolean CheckPaymentSuccess() {
        // A one-element array, so the worker thread can set the outcome that this method reads
        // after join.
        final boolean[] result = {false};

        final Thread t = new Thread() {
            public void run() {
                PaymentStatusRequestModel model = new PaymentStatusRequestModel();
                // Looked up by the same PATransactionId that the page URL sends as order_id and
                // invoice_no.
                model.orderId = Session.PATransactionId;

                Interface service = Interface.retrofit.create(Interface.class);
                Call<PaymentStatusResponseModel> restAcc = service.postCheckPaymentStatus(model);
                try {
                    PaymentStatusResponseModel resultCheck = restAcc.execute().body();
                    // Any other status leaves result false and Session.PolicyNumber as it was.
                    if (resultCheck != null && "Y".equals(resultCheck.paymentStatus)) {
                        result[0] = true;
                        Session.PolicyNumber = resultCheck.policyNumber;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();

        try {
            // If interrupted, the method returns at once, with result still false unless the
            // worker had already set it.
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result[0];
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Session.IsGoHome) finish();

        // Set again here so that getCurrentContext returns this instance once it is back in front,
        // even if another instance of this class replaced ctx meanwhile.
        ctx = this;
    }

    // An SSL error offers only cancel, which stops the load and closes the screen.
    private class SSLTolerentWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(pa_buyinsure_scr017_page.getCurrentContext());
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setNegativeButton(getString(R.string.btn_no_continue_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // No button calls proceed, so a page with a certificate error never loads in
                    // this WebView.
                    handler.cancel();
                    finish();
                }
            });
            builder.create().show();
        }
    }
}
