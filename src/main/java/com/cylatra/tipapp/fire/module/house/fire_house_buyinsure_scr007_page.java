/*
 * Shows terms-and-conditions text fetched from the Retrofit Interface service for the current
 * locale resource. onCreate binds the TextView and then starts a worker thread that runs the
 * request and posts the text back to the UI thread. Both buttons only close the screen.
 */
package com.cylatra.tipapp.fire.module.house;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.pa.TermsAndConditionsModel;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

import retrofit2.Call;

public class fire_house_buyinsure_scr007_page extends AppCompatActivity {
    private TextView txtTermsAndConditions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_house_buyinsure_scr007_page);

        getReferenceControls();
        getTermsAndConditions();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    private void getReferenceControls() {
        this.txtTermsAndConditions = (TextView) findViewById(R.id.txtTermsAndConditions);
    }

    /**
     * Fetches the text on a worker thread without holding onCreate; the text is set on the UI
     * thread when it arrives.
     */
    private void getTermsAndConditions() {
        Thread thread = new Thread() {
            @Override
            public void run() {

                Interface service = Interface.retrofit.create(Interface.class);
                // Uses the locale resource with the fixed arguments "FR" and "H" and an empty
                // final argument.
                Call<TermsAndConditionsModel> call = service.getTermPrivacy(getString(R.string.locale),"FR","H","");

                try {
                    final TermsAndConditionsModel term = call.execute().body();

                    // The TextView is updated on the UI thread; a null body leaves it empty.
                    if (term != null) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                txtTermsAndConditions.setText(term.getTermAndPrivacy());
                            }
                        });
                    }

                } catch (IOException e) {
                    // A network failure is only logged, and the TextView keeps its layout text.
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    public void backActivity(View view) {
        finish();
    }

    /**
     * Next and back both just finish, returning to whichever screen opened this one.
     */
    public void nextAction(View view) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
