/*
 * Collects name, mobile and email for a contact request about the package named in
 * Session.SelectedProductName and posts it. On open, the fields are prefilled from User.INSTANCE
 * when a username is present. nextAction validates the three fields, and only then does
 * SubmitContact post on a background thread and show the success text, the server message or the
 * exception text in a dialog on the main thread. The page stays open after a submit, and onResume
 * closes it when Session.IsGoHome is set.
 */
package com.cylatra.tipapp.fire.module.condo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.widget.TipEditText;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.PostResponseModel;
import com.cylatra.tipapp.service.models.pa.ContactUsModel;
import com.cylatra.tipapp.singleton_info.User;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class fire_condo_buyinsure_scr005_page extends AppCompatActivity {

    public LinearLayout layoutQuestion;
    public TipEditText etFullName, etMobile, etEmail;

    /**
     * Set in onCreate to the instance that was created most recently. The validation and result
     * dialogs get their context from it.
     */
    public static Context ctx;
    /**
     * Holds the request built by the latest SubmitContact and is replaced on every submit.
     */
    Call<PostResponseModel> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_condo_buyinsure_scr005_page);

        ctx = this;

        GetReferenceControls();

        Log.i("SelectedProductName ", Session.SelectedProductName);

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    private void GetReferenceControls() {
        etFullName = (TipEditText)findViewById(R.id.etFire_contactUs_fullName);
        etMobile = (TipEditText)findViewById(R.id.etFire_contactUs_mobile);
        etEmail = (TipEditText)findViewById(R.id.etFire_contactUs_email);

        // Prefilling happens only when a username is present. Each field is filled independently:
        // the name needs both first and last name to be non-blank, and the phone and email each
        // need their own value to be non-blank.
        if (StringUtils.isNotBlank(User.INSTANCE.getUsername())) {
            if(StringUtils.isNotBlank(User.INSTANCE.getFirstName()) && StringUtils.isNotBlank(User.INSTANCE.getLastName()))
            {
                etFullName.setText(User.INSTANCE.getFirstName() + User.INSTANCE.getLastName());
            }

            if(StringUtils.isNotBlank(User.INSTANCE.getTelNo()))
            {
                etMobile.setText(User.INSTANCE.getTelNo());
            }

            if(StringUtils.isNotBlank(User.INSTANCE.getEmail()))
            {
                etEmail.setText(User.INSTANCE.getEmail());
            }
        }

    }

    public void backActivity(View v) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The post runs on a background thread. The result dialog is posted to the UI thread
     * through runOnUiThread, using the static context.
     */
    private void SubmitContact() {

        Thread thread = new Thread() {
            @Override
            public void run() {

                ContactUsModel contactUsModel = new ContactUsModel();

                // These are the values that isValidatePassed accepted just before SubmitContact
                // was called.
                contactUsModel.customerName = etFullName.getEditTextString();
                contactUsModel.customerPhone = etMobile.getEditTextString();
                contactUsModel.customerEmail = etEmail.getEditTextString();

                Interface retrofitInterface = Interface.retrofit.create(Interface.class);
                // Sends the fixed literal as the first argument, the product name chosen on the
                // package page, and the model as the body.
                call = retrofitInterface.postContact("FRC", Session.SelectedProductName, contactUsModel);

                try {
                    final Response<PostResponseModel> response = call.execute();

                    // A null body is treated as a failure. Any code other than "200" shows the
                    // server's responseDesc.
                    if (response.body() != null && "200".equals(response.body().responseCode)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.alertDialog(getString(R.string.fire_btn_save_success), fire_condo_buyinsure_scr005_page.getCurrentContext());
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.alertDialog(response.body() != null ? response.body().responseDesc : response.message(), fire_condo_buyinsure_scr005_page.getCurrentContext());
                            }
                        });
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // getMessage can be null, so the dialog falls back to toString, which includes
                    // the exception class name.
                    final String message = e.getMessage() != null ? e.getMessage() : e.toString();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.alertDialog(message, fire_condo_buyinsure_scr005_page.getCurrentContext());
                        }
                    });
                }
            }
        };
        thread.start();
    }

    /**
     * Checks run in order and stop at the first failure, each with its own alert. First all three
     * fields must be non-empty, then the mobile must be numeric and exactly 10 characters, then
     * the email must pass the address check. For example, an empty email with a bad phone shows
     * only the missing-input message.
     */
    private boolean isValidatePassed() {

        if(!etFullName.getEditTextString().equals("") && !etMobile.getEditTextString().equals("") && !etEmail.getEditTextString().equals(""))
        {
            // "0812345678" passes, while "081-234-5678" fails both the numeric test and the length
            // test, since it is 12 characters long.
            if(!CommonServices.isNumeric(etMobile.getEditTextString()) || etMobile.getEditTextString().length() != 10)
            {
                DialogUtil.alertDialog(getResources().getString(R.string.message_invalid_phone), this);
                return false;
            } else {
                if(!CommonServices.isValidEmailAddress(etEmail.getEditTextString())){
                    DialogUtil.alertDialog(getResources().getString(R.string.message_invalid_email), this);
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            DialogUtil.alertDialog(getResources().getString(R.string.message_input_not_cover), this);
            return false;
        }
    }

    public void nextAction(View v) {
        // When validation fails, its alert has already been shown and nothing is sent.
        if(isValidatePassed())
        {
            // SubmitContact posts in the background and the page stays open. The result dialog
            // is queued using the static context, which points at this activity.
            SubmitContact();
        }
    }

    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When Session.IsGoHome is true, this page finishes itself as soon as it comes back to the
        // foreground.
        if(Session.IsGoHome)
            finish();
    }
}
