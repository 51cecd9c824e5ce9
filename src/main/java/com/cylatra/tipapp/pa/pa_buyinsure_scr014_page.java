/*
 * Chooses the beneficiary. Next stores a default beneficiary in Session, while choosing another
 * person sets Session.BenefitPersonIsOther and opens pa_buyinsure_scr015_page. Because onResume
 * closes this screen whenever that flag is set, it stays open only while the default is in effect.
 */
package com.cylatra.tipapp.pa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class pa_buyinsure_scr014_page extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If another person was chosen before, scr015 is opened again at once. The flag is then
        // set, so onResume closes this screen, and going back from scr015 skips it.
        if (Session.BenefitPersonIsOther) newBenefit(null);
        setContentView(R.layout.activity_pa_buyinsure_scr014_page);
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

    public void viewDashboardHamburger(View v){
        CommonServices.DisplayDashboardHamburger(this);
    }

    public void nextAction(View v){
        // The default beneficiary: the first name is a fixed resource label and the other fields
        // are cleared, so nothing from an earlier other person stays.
        Session.BenefitPersonIsOther = false;
        Session.BenefitPersonFirstname = getString(R.string.pa_label_form_son_in_law2);
        Session.BenefitPersonLastName = null;
        Session.BenefitPersonPrefix = null;
        Session.BenefitPersonRelationship = null;
        this.finish();
    }

    /**
     * onCreate calls this with a null view, which is never read.
     */
    public void newBenefit(View v){
        Session.BenefitPersonIsOther = true;
        startActivity(new Intent(this, pa_buyinsure_scr015_page.class));
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    public void backActivity(View v){
        this.finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) { super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase)); }

    @Override
    protected void onResume() {
        super.onResume();
        if(Session.IsGoHome) this.finish();
        // Coming back from scr015 with the flag still set closes this screen too; the radio resets
        // below still run on the finishing activity.
        if(Session.BenefitPersonIsOther) this.finish();
        ((RadioButton) findViewById(R.id.rdoBenefitDefault)).setChecked(true);
        ((RadioButton) findViewById(R.id.rdoBenefitOther)).setChecked(false);
    }



}
