/*
 * Shows its layout and only navigates. Next opens the scr015 page with a slide transition, back
 * finishes, and resuming with Session.IsGoHome set closes the screen. The step indicator is
 * configured but hidden.
 */
package com.cylatra.tipapp.fire.module.condo;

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

public class fire_condo_buyinsure_scr014_2_page extends AppCompatActivity {

    //region OneVerride

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_condo_buyinsure_scr014_2_page);

        setStep();
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    //endregion

    //region Method

    private void setStep() {
        // Configures the indicator as step index 3 of 4, then hides it, so the step state is set
        // but not visible.
        FlexyStepIndicator stepIndicator = findViewById(R.id.stepIndicatorView);
        StepIndicatorHelperDelegate step = new StepIndicatorHelperDelegate(stepIndicator);
        step.setTotalStepCount(4);
        step.setCurrentStepIndex(3);
        stepIndicator.setVisibility(View.GONE);
    }

    //endregion

    //region FormAction

    public void backActivity(View view) {
        finish();
    }

    public void nextAction(View view) {
        // Pushes the next page on top without finishing this one, so back from there returns here.
        startActivity(new Intent(this, fire_condo_buyinsure_scr015_page.class));
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    //endregion

    //region ImplementCalligraphy

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    //endregion

    @Override
    protected void onResume() {
        super.onResume();
        // Finishing on resume when IsGoHome is set lets this screen close too when the flow
        // returns through it.
        if (Session.IsGoHome) {
            finish();
        }
    }
}
