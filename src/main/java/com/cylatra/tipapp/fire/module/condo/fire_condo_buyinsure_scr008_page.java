/*
 * onCreate first asks the server for the transaction's payment status, then loads the payment page
 * in a WebView with the amount, product name, transaction id and locale appended to serverURL as
 * query parameters. The transaction and the screen that follows come from transactionId and
 * nextPage, which a subclass overrides to reuse the whole screen for another flow. The same
 * blocking status check runs on create, on resume and when Next is pressed. The static ctx is
 * refreshed in onCreate and onResume, so intents and dialogs use the activity that is currently in
 * front.
 */
package com.cylatra.tipapp.fire.module.condo;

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
 * Payment screen of the condo flow, started by scr006 after confirmBuy: loads the 2C2P page for
 * CondoTransactionId in a WebView; once payment/status reads "Y" the flow goes on to scr010.
 * The house flow's payment screen is this one with its own transaction and next screen.
 */
public class fire_condo_buyinsure_scr008_page extends AppCompatActivity {
    /**
     * The query string is appended to this value with no separator, so it must already end where
     * the first parameter can begin.
     */
    public String serverURL = CommonServices.serverURL;
    /**
     * Static, so it holds the last activity of this class or a subclass to run onCreate or
     * onResume; getCurrentContext hands it to intents and dialogs.
     */
    public static Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the status check because the intent built below takes its context from
        // getCurrentContext.
        ctx = this;

        // An already-paid transaction goes straight on to the insured address screen.
        if (CheckPaymentSuccess()){
            // This screen is not finished here; it keeps setting up beneath the next one, and
            // onResume closes it on return because the check then passes again.
            Intent _Intent = new Intent(getCurrentContext(), nextPage());
            startActivity(_Intent);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        }

        setContentView(R.layout.activity_fire_condo_buyinsure_scr008_page);

        // Configures ViewPump so views inflated through the context wrapped in attachBaseContext
        // get the font named by R.string.font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // "1,250.00" becomes 1250.0.
        float totalPrice = Float.parseFloat(Session.SelectedProductAmount.replace("," , ""));

        WebView mWebView = (WebView) findViewById(R.id.webview2C2PFireScr008);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebChromeClient(new WebChromeClient());
        // Wide viewport with overview mode zooms the page out to the screen width; the built-in
        // zoom controls let the user enlarge it again.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Certificate errors go to the nested client below.
        mWebView.setWebViewClient(new SSLTolerentWebViewClient());

        // E.g. amount "1,250.00", product "Condo Plan" and transaction T1 give
        // amount=1250.0&description=Condo%20Plan&order_id=T1&invoice_no=T1&locale= and then the
        // locale string; the same id fills both order_id and invoice_no, and only the description
        // is URL-encoded.
        String checkURL = serverURL +
                "amount=" + totalPrice +
                "&description=" + Uri.encode(Session.SelectedProductName) +
                "&order_id=" + transactionId() +
                "&invoice_no=" + transactionId() +
                "&locale=" + getString(R.string.locale);
        mWebView.loadUrl(checkURL);
    }

    /**
     * Hook read by both the page URL and every status check, so one override switches both.
     */
    protected String transactionId() {
        return Session.CondoTransactionId;
    }

    /**
     * Hook for the screen opened once payment reads as done; overriding it redirects both success
     * paths, on create and on Next.
     */
    protected Class<?> nextPage() {
        return fire_condo_buyinsure_scr010_page.class;
    }

    public void backActivity(View view) {
        finish();
    }

    /**
     * Bound from the layout; asks the server again on every press instead of reusing an earlier
     * result.
     */
    public void nextAction(View view) {
        if (CheckPaymentSuccess()){
            Intent _Intent = new Intent(getCurrentContext(), nextPage());
            startActivity(_Intent);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        }else{
            // Not paid yet, or the status call failed: the user stays on the payment page.
            DialogUtil.alertDialog(getString(R.string.fire_message_please_make_payment), getCurrentContext());
        }
    }

    /**
     * Blocking status call for the flow's transaction; true only when paymentStatus is "Y".
     */
    private boolean CheckPaymentSuccess() {
        // A one-slot array because the anonymous thread can capture only final locals; anything
        // short of a successful read leaves it false, an IOException included.
        final boolean[] result = {false};

        // execute() is synchronous and the caller joins this thread below, so the calling thread
        // waits for the full round trip.
        final Thread t = new Thread() {
            public void run() {
                final PaymentStatusRequestModel model = new PaymentStatusRequestModel();
                model.orderId = transactionId();

                Interface service = Interface.retrofit.create(Interface.class);
                Call<PaymentStatusResponseModel> restAcc = service.postCheckPaymentStatus(model);
                try {
                    PaymentStatusResponseModel resultCheck = restAcc.execute().body();
                    // The null checks come first, so an empty body or a missing status counts as
                    // unpaid instead of throwing.
                    if(resultCheck != null && resultCheck.paymentStatus != null && resultCheck.paymentStatus.equals("Y")){
                        result[0] = true;
                    }
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();

        try {
            // join makes the thread's write to result[0] visible here once the thread ends; if
            // interrupted, the method returns whatever had been written by then.
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result[0];
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the font interceptor set up in onCreate applies to this
        // activity's inflation.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish only schedules the closing, so the rest of onResume still runs.
        if(Session.IsGoHome) finish();

        // Refreshed because another instance may have replaced the static value while this one was
        // paused.
        ctx = this;
        // Once paid, coming back here closes the payment page.
        if (CheckPaymentSuccess()){
            finish();
        }
    }

    //Handles SSL errors from WebView
    private class SSLTolerentWebViewClient extends WebViewClient {
        /**
         * Only a cancel option: it stops the load and closes the screen.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Built on the static context, which is this activity while it is in front.
            final AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentContext());
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setNegativeButton(getString(R.string.btn_no_continue_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                    finish();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

}
