/*
 * Shows the terms-and-privacy text for the product in Session.SelectedProductCode. onCreate picks
 * the domestic or inter layout, binds the TextView and starts a background fetch whose result is
 * posted back to the UI thread. The request carries the locale string, "TA", a sale method and the
 * product code. Both buttons simply close the screen, and so does a resume while Session.IsGoHome
 * is true.
 */
package com.cylatra.tipapp.ta;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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

public class ta_buyinsure_scr016_page  extends AppCompatActivity {
    public TextView txtTermsAndConditions;

    /**
     * Static; set in onCreate and returned by getCurrentContext.
     */
    public static Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Session.IsTADomestic) {
            setContentView(R.layout.activity_ta_domestic_buyinsure_scr016_page);
        } else {
            setContentView(R.layout.activity_ta_inter_buyinsure_scr016_page);
        }
        ctx = this;

        GetReferenceControls();
        GetTermsAndConditions();

        // Registers the Calligraphy font interceptor, using the font path from R.string.font;
        // attachBaseContext wraps each context so inflation goes through ViewPump.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    private void GetReferenceControls() {
        txtTermsAndConditions = (TextView) findViewById(R.id.txtTermsAndConditions);
    }

    /**
     * The request runs on a worker thread without holding onCreate; the text is set on the UI
     * thread when it arrives.
     */
    private void GetTermsAndConditions() {
        final Thread t = new Thread() {
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);

                Call<TermsAndConditionsModel> rest;
                // The two calls differ only in the sale method, "Domestic" or "Inter".
                if(Session.IsTADomestic){
                    rest = service.getTermPrivacy(getString(R.string.locale), "TA", "Domestic", Session.SelectedProductCode);
                } else {
                    rest = service.getTermPrivacy(getString(R.string.locale), "TA", "Inter", Session.SelectedProductCode);
                }
                // Logs the full request URL under the tag "url terms" before the call runs.
                Log.i("url terms", "Result = " + rest.request().url().toString());

                try {
                    final TermsAndConditionsModel result = rest.execute().body();
                    // The TextView is updated on the UI thread; a null body leaves it empty.
                    if (result != null) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                txtTermsAndConditions.setText(result.getTermAndPrivacy());
                            }
                        });
                    }
                } catch(IOException e) {
                    // An IO error is only printed, and the TextView keeps whatever the layout gave
                    // it.
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    public void backActivity(View view) {
        finish();
    }

    /**
     * Same as backActivity: finish returns to the previous screen, since no acceptance is recorded
     * here.
     */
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
        // Closes on resume whenever Session.IsGoHome is true.
        if(Session.IsGoHome) finish();
    }
}
