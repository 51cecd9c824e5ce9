/*
 * Collects a name, mobile number and email, checks them on the main thread, then posts them as a
 * contact request on a background thread and reports the outcome back on the main thread.
 * nextAction is the entry point: isValidatePassed stops at the first bad field, and only a full
 * pass reaches SubmitContact. The request sends the form values together with "PA" and
 * Session.SelectedProductCode. On success a dialog appears and its OK closes the screen; any
 * failure shows an alert and leaves the form as it was.
 */
package com.cylatra.tipapp.pa;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.widget.TipEditText;
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog;
import com.cylatra.tipapp.builderblock.widget.dialog.listener.SimpleDialogClickListener;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.PostResponseModel;
import com.cylatra.tipapp.service.models.pa.ContactUsModel;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class pa_buyinsure_scr008_page extends AppCompatActivity {
    /**
     * Static, and set to the newest instance in onCreate; getCurrentContext returns it, and the
     * failure alert in SubmitContact uses it as the dialog context.
     */
    public static Context ctx;
    Call<PostResponseModel> call;
    public TipEditText
            etFullName,
            etMobile,
            etEmail;
    public LinearLayout
            layoutQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pa_buyinsure_scr008_page);
        ctx = this;

        GetReferenceControls();
        Log.i("SelectedProductCode ", Session.SelectedProductCode);
        // Installs a global ViewPump configuration whose default font path comes from
        // R.string.font; attachBaseContext wraps this activity's context so that inflation goes
        // through ViewPump.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    private void GetReferenceControls() {
        etFullName = findViewById(R.id.etFullName);
        etMobile = findViewById(R.id.etMobile);
        etEmail = findViewById(R.id.etEmail);
    }

    public void viewDashboardHamburger(View view) {
        CommonServices.DisplayDashboardHamburger(this);
    }

    private void SubmitContact() {
        // This is a one-element array so that the anonymous Thread and Runnable can change the
        // outcome, which a local boolean could not because it must be effectively final. Only the
        // worker thread writes it, and it does so before the UI Runnable is posted.
        final boolean[] isPassed = {true};
        // The work runs on a new thread because call.execute() blocks, and Android throws
        // NetworkOnMainThreadException for network calls made on the main thread.
        Thread t = new Thread() {

            public void run() {
                ContactUsModel contact = new ContactUsModel();
                contact.customerName = etFullName.getEditTextString();
                contact.customerPhone = etMobile.getEditTextString();
                contact.customerEmail = etEmail.getEditTextString();

                Interface assetsmartApi = Interface.retrofit.create(Interface.class);
                Call<PostResponseModel> call = assetsmartApi.postContact(
                        "PA",
                        Session.SelectedProductCode,
                        contact);
                try {
                    // execute() returns once the server answers; body() is null for a non-2xx
                    // response, and that case counts as a failure below.
                    PostResponseModel result = call.execute().body();
                    // Only a responseCode of exactly "200" counts as success. For example, "201",
                    // or a 2xx reply whose responseCode is "500", both set the failure flag.
                    if (result == null || !result.responseCode.equals("200")) {
                        isPassed[0] = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    isPassed[0] = false;
                }
                // The result is shown on the main thread when the answer comes.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (isPassed[0]) {
                            // The screen closes once the user has read the message and tapped OK.
                            TipDialog.INSTANCE.showSimpleDialog(getSupportFragmentManager(), "", getResources().getString(R.string.pa_message_submit_contact_success), "OK", new SimpleDialogClickListener() {
                                @Override
                                public void onDialogNeutralButtonClick(Bundle bundle) {
                                    finish();
                                }
                            });
                        } else {
                            // Uses the static context because inside this nested Runnable, this
                            // refers to the Runnable and not to the activity.
                            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_exception_please_contact_admin), getCurrentContext());
                        }
                    }
                });
            }
        };

        t.start();
    }

    /**
     * Checks, in order, the name, the mobile number, that the email is present, then the email
     * format; the first failure shows its own alert and returns false, so each tap shows at most
     * one alert.
     */
    private boolean isValidatePassed() {
        if (StringUtils.isBlank(etFullName.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_name), this);
            return false;
        }

        // The mobile number must pass CommonServices.isNumeric and be exactly 10 characters long:
        // "0812345678" passes the length test, while "081234567" (9 characters) or "08123456789"
        // (11) fails it.
        if ((!CommonServices.isNumeric(etMobile.getEditTextString())) || (etMobile.getEditTextString().length() != 10)) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_invalid_phone), this);
            return false;
        }

        if (StringUtils.isBlank(etEmail.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_email), this);
            return false;
        }

        if (!CommonServices.isValidEmailAddress(etEmail.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_invalid_email), this);
            return false;
        }

        return true;
    }

    public void nextAction(View view) {
        if (isValidatePassed()) {
            SubmitContact();
        }
    }

    public void backActivity(View view) {
        finish();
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
        if (Session.IsGoHome) {
            finish();
        }
    }
}
