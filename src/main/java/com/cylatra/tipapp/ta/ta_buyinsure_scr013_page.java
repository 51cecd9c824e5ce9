/*
 * Lets the user keep the default beneficiary or name another one. nextAction stores the default
 * name from a string resource in Session and clears the other beneficiary fields. newBenefit sets
 * Session.BenefitPersonIsOther and opens ta_buyinsure_scr014_page. While that flag is set, this
 * screen forwards to the form when created and closes when resumed.
 */
package com.cylatra.tipapp.ta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.service.common.Session;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ta_buyinsure_scr013_page extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Session.IsTADomestic) {
            setContentView(R.layout.activity_ta_domestic_buyinsure_scr013_page);
        } else {
            setContentView(R.layout.activity_ta_inter_buyinsure_scr013_page);
        }

        // If another beneficiary was chosen earlier, opening this screen goes straight to the
        // beneficiary form.
        if (Session.BenefitPersonIsOther) {
            newBenefit(null);
        }
        ((RadioButton) findViewById(R.id.rdoBenefitDefault)).setChecked(true);
        ((RadioButton) findViewById(R.id.rdoBenefitOther)).setChecked(false);

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    public void nextAction(View view){
        // The default beneficiary keeps only a first name from resources; prefix, surname and
        // relationship are cleared to null.
        Session.BenefitPersonIsOther = false;
        Session.BenefitPersonFirstname = this.getResources().getString(R.string.ta_check_son_in_law);
        Session.BenefitPersonLastName = null;
        Session.BenefitPersonPrefix = null;
        Session.BenefitPersonRelationship = null;
        this.finish();
    }

    public void newBenefit(View view){
        // The flag is set before scr014 starts, so on return onResume closes this screen unless
        // the flag has been cleared in the meantime.
        Session.BenefitPersonIsOther = true;
        Intent intent = new Intent(this, ta_buyinsure_scr014_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    public void backActivity(View view){
        this.finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Closes when going home or once another beneficiary is chosen; otherwise the radio buttons
     * are reset to the default option on each return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(Session.IsGoHome){
            finish();
        }
        if(Session.BenefitPersonIsOther){
            finish();
        }

        ((RadioButton) findViewById(R.id.rdoBenefitDefault)).setChecked(true);
        ((RadioButton) findViewById(R.id.rdoBenefitOther)).setChecked(false);

    }
}
