/*
 * Shows the coverage-date step of the purchase flow, where the user picks an effective date and
 * the end date is filled in as the same day and month one year later. The picker defaults to
 * today, and a text watcher on the picker's text rebuilds the end date whenever the effective date
 * changes. nextAction runs the checks in isValidatePassed, writes both dates into the shared
 * static Session fields, and opens pa_buyinsure_scr007_page. On resume, a set Session.IsGoHome
 * closes this screen as well.
 */
package com.cylatra.tipapp.pa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.builderblock.widget.TipDatePicker;
import com.cylatra.tipapp.builderblock.widget.TipEditText;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class pa_buyinsure_scr006_page extends AppCompatActivity {

    /**
     * The effective date is read from the picker's TextView, not from an edit field. The end date
     * sits in a TipEditText that GetReferenceControls disables, so it only ever changes by
     * derivation from the effective date.
     */
    private TipDatePicker txtPAEffectiveDate;
    private TipEditText txtPAEndDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pa_buyinsure_scr006_page);
        // Must follow setContentView, because the findViewById lookups inside it need the inflated
        // layout. It also fills both date fields before the watcher is attached.
        GetReferenceControls();
        setStep();

        //For Custom Font
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    private void setStep() {
        FlexyStepIndicator indicator = findViewById(R.id.flexy_step_indicator_5items);
        StepIndicatorHelperDelegate delegate = new StepIndicatorHelperDelegate(indicator);
        // Four steps in all, with index 1 as the current one; pa_buyinsure_scr007_page sets the
        // same values.
        delegate.setTotalStepCount(4);
        delegate.setCurrentStepIndex(1);
    }

    private void GetReferenceControls() {
        txtPAEffectiveDate = findViewById(R.id.txtPAEffectiveDate);
        txtPAEndDate = findViewById(R.id.txtPAEndDate);
        // Locked so the user cannot type an end date that disagrees with the effective date.
        txtPAEndDate.disableEditText();

        String todayDate = CommonServices.GetTodayDate();
        // Setting today's date here runs before the watcher below is added, so the end date for
        // this first value is built by the block that follows.
        txtPAEffectiveDate.getTvDate().setText(todayDate);

        if (!txtPAEffectiveDate.getTvDate().getText().toString().equals("")) {
            String fromDate = txtPAEffectiveDate.getTvDate().getText().toString();
            // Expects dd/MM/yyyy-style text with a numeric third part; fewer than three parts or a
            // non-numeric year throws. Only the year changes: day part a, month part b and year Y
            // give "a/b/(Y+1)", with a and b copied as text so leading zeros stay.
            String[] fromDateArr = fromDate.split("/");
            int yearEndDate = Integer.parseInt(fromDateArr[2]) + 1;
            txtPAEndDate.setText(fromDateArr[0] + "/" + fromDateArr[1] + "/" + yearEndDate);

        }

        // Keeps the end date in step with every later change of the picker's text, using the same
        // one-year rule as above.
        txtPAEffectiveDate.getTvDate().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!txtPAEffectiveDate.getTvDate().getText().toString().equals("")) {
                    String fromDate = txtPAEffectiveDate.getTvDate().getText().toString();
                    String[] fromDateArr = fromDate.split("/");
                    int yearEndDate = Integer.parseInt(fromDateArr[2]) + 1;
                    txtPAEndDate.setText(fromDateArr[0] + "/" + fromDateArr[1] + "/" + yearEndDate);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void viewDashboardHamburger(View view) {
    }

    /**
     * The dates go into Session only when every check passes, so a rejected date never reaches the
     * next step.
     */
    public void nextAction(View view) {
        if (isValidatePassed()) {
            Session.PAEffectiveDate = txtPAEffectiveDate.getTvDate().getText().toString();
            Session.PAEndDate = txtPAEndDate.getEditTextString();
            Intent intent = new Intent(this, pa_buyinsure_scr007_page.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);

        }
    }

    public void backActivity(View view) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The checks run in a fixed order; the first one that fails shows its own alert and returns
     * false, so later checks are skipped.
     */
    private boolean isValidatePassed() {
        if (txtPAEffectiveDate.getTvDate().getText().equals("") || txtPAEndDate.getEditTextString().equals("")) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_select_coverage_date), this);

            return false;
        }
        // A date before today is refused, with the decision made by CommonServices from the
        // picker's text.
        if (CommonServices.isLessthanToday(txtPAEffectiveDate.getTvDate().getText().toString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_date_must_more_than_today), this);

            return false;
        }

        // The effective date and the derived end date are compared by CommonServices, and a true
        // result blocks with its own alert.
        if (CommonServices.isFirstDateMorethanSecondDate(txtPAEffectiveDate.getTvDate().getText().toString(), txtPAEndDate.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_first_date_must_more_than_second), this);

            return false;
        }

        try {
            DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date covEffectiveDate = sdf.parse(txtPAEffectiveDate.getTvDate().getText().toString());
            // Formatting today and parsing it back drops the time of day, so the limit is midnight
            // today plus 90 days.
            Date currentDate = sdf.parse(sdf.format(new Date()));
            Calendar c = Calendar.getInstance();
            c.setTime(currentDate);
            c.add(Calendar.DATE, 90);

            // after() is strict, so an effective date exactly 90 days from today passes and one 91
            // days away is refused.
            if (covEffectiveDate.after(c.getTime())) {
                DialogUtil.alertDialog(getResources().getString(R.string.pa_message_coverage_date_not_over_90_day), this);

                return false;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once another screen sets IsGoHome, coming back here closes this screen too, so the flow
        // unwinds toward home.
        if (Session.IsGoHome) {
            finish();
        }
    }

}
