/*
 * Post-payment step screen. Its layout follows Session.IsTADomestic, and it configures a step
 * indicator that it then hides. nextAction opens ta_buyinsure_scr018_page with a slide animation
 * and leaves this screen on the back stack. The back button closes it, and so does a resume while
 * Session.IsGoHome is true.
 */
package com.cylatra.tipapp.ta;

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

public class ta_buyinsure_scr017_1_page extends AppCompatActivity {
    /**
     * Set in onCreate; used through getCurrentContext as the source context of the next-screen
     * Intent.
     */
    private static Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Session.IsTADomestic){
            setContentView(R.layout.activity_ta_domestic_buyinsure_scr017_1_page);
        }else{
            setContentView(R.layout.activity_ta_inter_buyinsure_scr017_1_page);
        }
        ctx = this;

        setStep();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    private void setStep() {
        FlexyStepIndicator stepView = findViewById(R.id.flexyStepTA);
        StepIndicatorHelperDelegate stepIndicatorHelperDelegate = new StepIndicatorHelperDelegate(stepView);
        // The indicator is given a count of 4 and index 3 and is then set to GONE, so these values
        // take effect only if the visibility line changes.
        stepIndicatorHelperDelegate.setTotalStepCount(4);
        stepIndicatorHelperDelegate.setCurrentStepIndex(3);
        stepView.setVisibility(View.GONE);
    }

    public void backActivity(View view) {
        finish();
    }

    public void nextAction(View view) {
        // Not followed by finish, so this screen stays under ta_buyinsure_scr018_page.
        Intent _Intent = new Intent(getCurrentContext(), ta_buyinsure_scr018_page.class);
        startActivity(_Intent);

        //Animation
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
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
