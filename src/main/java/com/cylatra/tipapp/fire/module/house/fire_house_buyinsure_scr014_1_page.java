/*
 * Shows a step of the flow that has no inputs and only moves forward to the scr016 screen or back.
 * It configures its step indicator and then hides it. It finishes itself on resume while
 * Session.IsGoHome is set, as the other screens do.
 */
package com.cylatra.tipapp.fire.module.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.service.common.Session;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class fire_house_buyinsure_scr014_1_page extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_house_buyinsure_scr014_1_page);

        setStep();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build())).build());
    }

    /**
     * The indicator is given index 3 of 4 and then set to GONE, so it takes no space in the
     * layout.
     */
    private void setStep() {
        FlexyStepIndicator stepIndicator = (FlexyStepIndicator) findViewById(R.id.step_indicator);
        StepIndicatorHelperDelegate stepIndicatorHelperDelegate = new StepIndicatorHelperDelegate(stepIndicator);
        stepIndicatorHelperDelegate.setTotalStepCount(4);
        stepIndicatorHelperDelegate.setCurrentStepIndex(3);

        stepIndicator.setVisibility(View.GONE);
    }

    public void backActivity(View view) {
        finish();
    }

    /**
     * Nothing is written to Session here; the next screen reads only values stored by earlier
     * screens.
     */
    public void nextAction(View view) {
        Intent intent = new Intent(this, fire_house_buyinsure_scr016_page.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so the ViewPump font interceptor set in onCreate applies to inflated
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishing here while Session.IsGoHome is set lets the flow unwind past this screen
        // without showing it.
        if (Session.IsGoHome) {
            finish();
        }
    }
}
