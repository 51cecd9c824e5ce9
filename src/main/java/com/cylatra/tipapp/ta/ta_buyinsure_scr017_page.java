/*
 * Payment screen. It computes the total price, loads a payment page in a WebView and repeatedly
 * asks the server whether the order is paid. Session.TATransactionId links the two: it is the
 * order id in the page URL and in every status check. CheckPaymentSuccess runs on create and on
 * every resume, where a paid order opens the confirmation screen or closes this one. It also runs
 * from nextAction, which can show a prompt instead. The hardware back button does nothing, and the
 * dashboard button resets the task to DashboardActivity.
 */
package com.cylatra.tipapp.ta;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.constant.ConstantCommon;
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity;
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
import java.util.Locale;

import retrofit2.Call;

public class ta_buyinsure_scr017_page extends AppCompatActivity {
    /**
     * Copied from CommonServices.serverURL when the activity is created. The query is appended
     * directly starting with "amount=", with no separator added.
     */
    public String serverURL = CommonServices.serverURL;
    public static Context ctx;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used only for the ta_buy_success and ta_buy_fail events in nextAction.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        ctx = this;

        // Already-paid check: when its answer comes, on the main thread, a finished payment goes
        // straight to the confirmation screen.
        CheckPaymentSuccess(new Runnable() {
            public void run() {
                Intent _Intent = new Intent(getCurrentContext(), ta_buyinsure_scr017_1_page.class);
                startActivity(_Intent);

                //Animation
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
            }
        }, null);

        if(Session.IsTADomestic){
            setContentView(R.layout.activity_ta_domestic_buyinsure_scr017_page);
        }else{
            setContentView(R.layout.activity_ta_inter_buyinsure_scr017_page);
        }

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // Commas are stripped before parsing; a value that still is not numeric makes parseFloat
        // throw NumberFormatException. For example, "1,250.50" parses to 1250.5, and with
        // TATravelFriends = 2 it becomes 1250.5 × 3 = 3751.5; with zero friends the amount is
        // unchanged.
        float totalPrice = Float.parseFloat(Session.SelectedProductAmount.replace("," , ""));
        if(Session.TATravelFriends > 0){
            totalPrice=  totalPrice * (Session.TATravelFriends+1);
        }

        WebView mWebView = (WebView) findViewById(R.id.webview2C2PPAScr017);
        // JavaScript is on for the payment page, and the wide-viewport and overview settings scale
        // it to the screen width.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setWebViewClient(new SSLTolerentWebViewClient());

        // Only the description is URL-encoded. The transaction id fills both order_id and
        // invoice_no, and the amount is formatted with Locale.US and two decimals, for example
        // "3751.50".
        String checkURL = serverURL +
                "amount=" + String.format(Locale.US, "%.2f", totalPrice) +
                "&description=" + Uri.encode(Session.SelectedProductName) +
                "&order_id=" + Session.TATransactionId +
                "&invoice_no=" + Session.TATransactionId +
                "&locale=" + getString(R.string.locale);
        mWebView.loadUrl(checkURL);



        // Both branches set the same button text. They differ only in the Configuration locale
        // (th_TH or English) pushed into the resources just before getString, which decides which
        // translation of the string is returned.
        if (Session.languageResource.equals(ConstantCommon.INSTANCE.getLANGUAGE_TH())){
            Configuration config = new Configuration();
            config.locale = new Locale("th", "TH");
            getResources().updateConfiguration(config, null);
            Button BMenuDashboard = (Button) findViewById(R.id.buttonBackToMain);
            BMenuDashboard.setText(getString(R.string.fire_button_payment_completed));

        }else{
            Configuration config = new Configuration();
            config.locale = Locale.ENGLISH;
            getResources().updateConfiguration(config, null);
            Button BMenuDashboard = (Button) findViewById(R.id.buttonBackToMain);
            BMenuDashboard.setText(getString(R.string.fire_button_payment_completed));
        }

        setupView();


    }

    /**
     * Hides the next ImageButton and shows the dashboard button instead, so leaving this screen
     * goes through the dashboard or a status check.
     */
    private void setupView() {
        ImageButton BNext = (ImageButton) findViewById(R.id.buttonNext);
        BNext.setVisibility(View.GONE);
        ImageButton BMenuDashboard = (ImageButton) findViewById(R.id.buttonMenuDashboard);
        BMenuDashboard.setVisibility(View.VISIBLE);
        BMenuDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ta_buyinsure_scr017_page.this , DashboardActivity.class);
                // NEW_TASK with CLEAR_TASK starts the dashboard in a fresh task, removing this
                // purchase flow from the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ta_buyinsure_scr017_page.this.startActivity(intent);
            }
        });
    }

    //Override Function
    @Override
    public void onBackPressed() {     }

    public void backActivity(View view) {
        finish();
    }

    public void nextAction(View view) {

        // Only a "Y" status from the server counts as paid; any other result logs a failure event
        // and prompts for payment, on the main thread when the answer comes.
        CheckPaymentSuccess(new Runnable() {
            public void run() {
                //Analytic
                mFirebaseAnalytics.logEvent("ta_buy_success", null);


                Intent _Intent = new Intent(getCurrentContext(), ta_buyinsure_scr017_1_page.class);
                startActivity(_Intent);

                //Animation
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
            }
        }, new Runnable() {
            public void run() {
                //Analytic
                mFirebaseAnalytics.logEvent("ta_buy_fail", null);

                String text = getResources().getString(R.string.ta_message_please_make_payment);
                DialogUtil.alertDialog(text, getCurrentContext());
            }
        });
    }

    /**
     * Status call that does not hold the main thread; when the answer comes it runs paid, or
     * unpaid (if any) on a null body, null status or IO error, on the main thread, and sets
     * PolicyNumber only when paid.
     */
    private void CheckPaymentSuccess(final Runnable paid, final Runnable unpaid) {
        //Check Order Id
        final boolean[] result = {false};

        // The single-element array lets the anonymous thread write a flag, since captured locals
        // must be effectively final; only this thread reads it.
        final Thread t = new Thread() {
            public void run() {
                final PaymentStatusRequestModel model = new PaymentStatusRequestModel();
                // Uses the same Session.TATransactionId that was sent as order_id in the payment
                // URL.
                model.orderId = Session.TATransactionId;

                Interface service = Interface.retrofit.create(Interface.class);
                Call<PaymentStatusResponseModel> restAcc = service.postCheckPaymentStatus(model);
                try {
                    PaymentStatusResponseModel resultCheck = restAcc.execute().body();
                    if(resultCheck != null){
                        if(resultCheck.paymentStatus != null){
                            // The exact, case-sensitive string "Y" counts as paid; "N", "y" or
                            // anything else falls through to unpaid.
                            if(resultCheck.paymentStatus.equals("Y")){
                                result[0] = true;

                                //Set Result
                                Session.PolicyNumber = resultCheck.policyNumber;
                            }
                        }
                    }
                } catch(IOException e) {
                    e.printStackTrace();
                }
                // The callers in onCreate and onResume pass null for unpaid, so for them an unpaid
                // result does nothing.
                if (result[0]) {
                    runOnUiThread(paid);
                } else if (unpaid != null) {
                    runOnUiThread(unpaid);
                }
            }
        };
        t.start();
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
        if(Session.IsGoHome) finish();

        // Resets the static context to this instance on every resume before the status check
        // starts.
        ctx = this;
        // Closes the screen on return once paid, when the answer comes; this check runs again on
        // every resume.
        CheckPaymentSuccess(new Runnable() {
            public void run() {
                finish();
            }
        }, null);
    }

    //Handles SSL errors from WebView
    private class SSLTolerentWebViewClient extends WebViewClient {
        /**
         * On any SSL error it shows a dialog whose only button cancels the load through
         * handler.cancel and closes this screen; there is no choice to proceed. The dialog is
         * built with the static context from getCurrentContext.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ta_buyinsure_scr017_page.getCurrentContext());
            builder.setMessage(R.string.ta_message_error_ssl_cert_invalid);
            builder.setNegativeButton(getString(R.string.ta_button_no_continue_label), new DialogInterface.OnClickListener() {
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
