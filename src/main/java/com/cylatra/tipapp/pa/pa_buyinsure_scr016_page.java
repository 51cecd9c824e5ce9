/*
 * Shows the terms and privacy text of the product in Session.SelectedProductCode, fetched once
 * from onCreate through the shared Retrofit Interface. The request runs on a worker thread that
 * onCreate waits for, so txtTermsAndConditions has to be found before GetTermsAndConditions is
 * called. The static ctx exposes the latest instance to getCurrentContext, and onResume closes the
 * screen whenever Session.IsGoHome is set.
 */
package com.cylatra.tipapp.pa;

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

/**
 * Terms and privacy text of the selected PA package; Back and Next both close the screen.
 */
public class pa_buyinsure_scr016_page extends AppCompatActivity {
    public TextView txtTermsAndConditions;

    /**
     * Static, so it outlives the activity; it is set only in onCreate, so it holds whichever
     * instance was created last.
     */
    public static Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pa_buyinsure_scr016_page);
        ctx = this;

        txtTermsAndConditions = (TextView) findViewById(R.id.txtTermsAndConditions);
        GetTermsAndConditions();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    /**
     * Blocking call: the worker thread is joined, so the text is set before onCreate goes on.
     */
    private void GetTermsAndConditions() {
        final Thread t = new Thread() {
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                // The query is built from the locale string resource, two fixed "PA" values and
                // the product code chosen earlier and kept in Session.
                Call<TermsAndConditionsModel> rest = service.getTermPrivacy(getString(R.string.locale), "PA", "PA", Session.SelectedProductCode);

                try {
                    TermsAndConditionsModel result = rest.execute().body();
                    // Retrofit gives a null body for an unsuccessful reply, which leaves the view
                    // with its layout text.
                    if (result != null) {
                        txtTermsAndConditions.setText(result.getTermAndPrivacy());
                    }
                } catch (IOException e) {
                    // A network failure is only logged; the screen still opens, without the
                    // fetched text.
                    e.printStackTrace();
                }
            }
        };
        t.start();

        try {
            // An interrupt while waiting is only logged, and onCreate then carries on whether or
            // not the text was set.
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void backActivity(View view) {
        finish();
    }

    public void nextAction(View view) {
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
        if (Session.IsGoHome) finish();
    }
}
