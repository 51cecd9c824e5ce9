/*
 * Collects a contact name, mobile number and email, prefilled from the logged-in user singleton,
 * and posts them through the Retrofit Interface service with the code "FRH" and
 * Session.SelectedProductCode. nextAction validates the three fields first and only then calls
 * submitContact, which runs the request on a worker thread and reports success, a server
 * description or the error text in a dialog on the UI thread. The activity shares state with other
 * screens only through the static Session fields: it reads the selected product code and closes
 * itself in onResume whenever Session.IsGoHome is set.
 */
package com.cylatra.tipapp.fire.module.house;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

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

public class fire_house_buyinsure_scr004_page extends AppCompatActivity {
    /**
     * Assigned on the worker thread in submitContact, once per submission.
     */
    Call<PostResponseModel> call;
    /**
     * Holds this activity so the Runnables posted from the worker thread can reach it through
     * getCurrentContext when they build dialogs.
     */
    private Context ctx;
    private TipEditText etFullName,etMobile,etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_house_buyinsure_scr004_page);
        ctx= this;
        getReferenceControls();
        Log.i("SelectedProductCode ",Session.SelectedProductCode);
        // Installs a global ViewPump whose Calligraphy interceptor uses the font resource as the
        // default font path and the fontPath attribute for per-view fonts.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    private void getReferenceControls() {
        etFullName=findViewById(R.id.etFullName);
        etMobile=findViewById(R.id.etMobile);
        etEmail=findViewById(R.id.etEmail);
       // Prefill runs only when the user singleton has a non-blank username, and each field is set
       // only when its own source is non-blank, so missing data leaves that field as inflated.
       if(StringUtils.isNotBlank(User.INSTANCE.getUsername())) {
           if (StringUtils.isNotBlank(User.INSTANCE.getFirstName()) && StringUtils.isNotBlank(User.INSTANCE.getLastName()))
           {
               // Both parts are required and are joined by one space, so "Ann" and "Lee" give "Ann
               // Lee", while a missing last name leaves the field empty.
               this.etFullName.setText(User.INSTANCE.getFirstName() + " " + User.INSTANCE.getLastName());
           }
           if (StringUtils.isNotBlank(User.INSTANCE.getTelNo()))
           {
               this.etMobile.setText(User.INSTANCE.getTelNo());
           }
           if (StringUtils.isNotBlank(User.INSTANCE.getEmail()))
           {
               this.etEmail.setText(User.INSTANCE.getEmail());
           }
       }
    }



    public void backActivity(View view) {
        finish();
    }

    /**
     * Posts the form on a worker thread and returns without waiting; the result is shown in a
     * dialog on the UI thread.
     */
    private void submitContact()
    {
        Thread  thread = new Thread(){
            @Override
            public void run() {

                ContactUsModel contacUs = new ContactUsModel();

                contacUs.customerName = etFullName.getEditTextString();
                contacUs.customerPhone = etMobile.getEditTextString();
                contacUs.customerEmail = etEmail.getEditTextString();

                // A new service proxy is built from the shared Retrofit instance on every
                // submission.
                Interface service = Interface.retrofit.create(Interface.class);

                call = service. postContact("FRH",Session.SelectedProductCode,contacUs);

                try {
                    // An unsuccessful HTTP status leaves body() null; the status message is then
                    // shown instead of responseDesc.
                    final Response<PostResponseModel> rsp = call.execute();
                    final PostResponseModel postRsp = rsp.body();

                    // Success needs both a parsed body and a responseCode of exactly "200"; a body
                    // carrying any other code falls to the else branch and shows its responseDesc.
                    if(postRsp != null && postRsp.responseCode.equals("200"))
                    {
                        // Dialogs must be shown on the UI thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                DialogUtil.alertDialog(getString(R.string.fire_btn_save_success), getCurrentContext());
                            }
                        });
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                DialogUtil.alertDialog(postRsp != null ? postRsp.responseDesc : rsp.message(), getCurrentContext());
                            }
                        });
                    }
                } catch (final IOException e) {
                    // IOException covers a failed network call; its message becomes the dialog
                    // text.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            DialogUtil.alertDialog(e.getMessage(), getCurrentContext());
                        }
                    });
                }
            }
        };
        thread.start();
    }

    /**
     * Checks run in order and stop at the first failure, so the user sees only one message:
     * missing fields, then the phone, then the email.
     */
    private boolean isValidatePassed() {

        if (   etFullName.getEditTextString().equals("") ||
                etMobile.getEditTextString().equals("") ||
                etEmail.getEditTextString().equals("") ) {
            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_input_not_cover), this);
            return false;
        }else {
            // The mobile number must be numeric and exactly 10 characters, so "0812345678" passes
            // while the 9-character "812345678" fails.
            if(!CommonServices.isNumeric(etMobile.getEditTextString()) || !(etMobile.getEditTextString().length()==10)){
                DialogUtil.alertDialog(getResources().getString(R.string.fire_message_invalid_phone), this);
                return  false;
            }else  if(!CommonServices.isValidEmailAddress(etEmail.getEditTextString()))
            {
                DialogUtil.alertDialog(getResources().getString(R.string.fire_message_invalid_email), this);
                return false;
            }

            return true;
        }
    }

    /**
     * The View parameter lets this serve as a click handler.
     */
    public void nextAction(View view) {
        if(isValidatePassed()) {
            submitContact();
            // The screen stays open so the result dialog can be shown.
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump interceptor take part in view inflation for
        // this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public Context getCurrentContext() {
        return this.ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A set IsGoHome flag makes each screen close as it comes back into view, so the stack
        // unwinds screen by screen.
        if(Session.IsGoHome){
            finish();
        }

    }
}
