/*
 * Shows the terms-and-conditions text fetched for the locale with the codes "FR" and "C". onCreate
 * binds the TextView and starts the fetch, whose result is posted to the UI thread; both buttons
 * just close the screen.
 */
package com.cylatra.tipapp.fire.module.condo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.pa.TermsAndConditionsModel;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

import retrofit2.Call;

public class fire_condo_buyinsure_scr007_page extends AppCompatActivity {
    /**
     * Each onCreate reassigns this, so getCurrentContext returns the latest instance.
     */
    public static Context ctx;

    public TextView txtTermsAndConditions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_condo_buyinsure_scr007_page);
        ctx = this;
        GetReferenceControls();
        GetTermsAndConditions();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    private void GetReferenceControls() {
        txtTermsAndConditions = findViewById(R.id.txtTermsAndConditions);
    }

    private void GetTermsAndConditions() {

        // The fetch runs on a worker thread and onCreate does not wait for it.
        Thread trd = new Thread() {
            public void run() {
                // The first three arguments match the prefix lookup on the buyer-details screen;
                // the fourth is an empty string.
                Call<TermsAndConditionsModel> lResultObject = Interface.retrofit.create(Interface.class).getTermPrivacy(
                        getString(R.string.locale),
                        "FR",
                        "C",
                        "");

                try {
                    final TermsAndConditionsModel _TermsAndConditionsModel = lResultObject.execute().body();
                    // The TextView is set on the UI thread. A null body, from an unsuccessful
                    // HTTP status, leaves it empty.
                    if (_TermsAndConditionsModel != null) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                txtTermsAndConditions.setText(_TermsAndConditionsModel.getTermAndPrivacy());
                            }
                        });
                    }


                } catch (IOException e) {
                    // A network failure is only logged, and the text stays empty.
                    e.printStackTrace();
                }
            }
        };

        trd.start();
    }


    public void backActivity(View v) {
        finish();
    }

    /**
     * Next closes the screen exactly as back does and records nothing, which returns to the
     * activity beneath it.
     */
    public void nextAction(View v) {
        finish();
    }

    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While Session.IsGoHome is set, this screen closes on returning to the foreground.
        if (Session.IsGoHome) {
            finish();
        }
    }
}
