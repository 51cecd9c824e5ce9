/*
 * A screen that collects the insured person's prefix, names, ID card or passport code, birth date,
 * phone and email, prefilled from the static Session fields. Session is written back only after
 * every check passes. onCreate starts an asynchronous request for the allowed age bounds, looks up
 * the views, starts a background thread that loads the prefix list into the spinner on the main
 * thread, and fills the fields. The birth date is checked against ageStart and ageEnd both when
 * its text changes and again in isValidatePassed, so both checks read the bounds written by the
 * age-condition callback.
 */
package com.cylatra.tipapp.pa;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.widget.TipDatePicker;
import com.cylatra.tipapp.builderblock.widget.TipEditText;
import com.cylatra.tipapp.builderblock.widget.TipSpinner;
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.PrefixModel;
import com.cylatra.tipapp.service.models.ta.AgeConditionModel;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class pa_buyinsure_scr012_page extends AppCompatActivity {

    /**
     * Set in onCreate to the newest instance and returned by getCurrentContext; the prefix
     * thread's main-thread runnable builds its spinner adapter from it.
     */
    public static Context ctx;

    public TipSpinner ddlPrefix;
    public TipEditText txtFirstName;
    public TipEditText txtLastName;
    public ToggleButton btnIdCard;
    public ToggleButton btnPassport;
    public TipEditText txtCode;
    public TipDatePicker txtBirthDay;
    public TipEditText txtTelephone;
    public TipEditText txtEmail;
    /**
     * Inclusive age bounds written only by a successful age-condition response. Until that arrives
     * both are 0, so any computed age above 0 fails the range check.
     */
    private int ageStart;
    private int ageEnd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pa_buyinsure_scr012_page);
        ctx=this;
        // enqueue returns at once, so the bounds may still be 0 when the user first edits the
        // date. GetReferenceControls must run before GetTitle and Binding, because both use the
        // view fields it assigns.
        ageCondition();
        GetReferenceControls();
        GetTitle();
        Binding();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    private void GetTitle() {
        Thread thread;
        thread = new Thread() {
            @Override
            public void run() {
                Interface client = Interface.retrofit.create(Interface.class);

                // Fetch title item
                Call<PrefixModel> callMasterPrefix = client.getTitle(getString(R.string.locale), "PA", "PA");

                try {
                    final List<String> items = new ArrayList<>();
                    // The leading blank entry makes the first spinner item empty, which
                    // isValidatePassed treats as no prefix chosen.
                    items.add("");

                    // execute() blocks until the server answers. That is why this runs on its own
                    // thread: Android rejects network calls on the main thread.
                    Response<PrefixModel> response = callMasterPrefix.execute();
                    PrefixModel model = response.body();
                    // An error status leaves body() null; the spinner then stays empty, as after a
                    // network failure.
                    if (model == null) {
                        return;
                    }

                    for (PrefixModel.prefixItem titleItem : model.prefixs) {
                        // Labels are trimmed so the later getPosition lookup can match
                        // Session.InsuredPrefix, which nextAction saves from the selected item's
                        // text.
                        items.add(titleItem.label.trim());
                    }
                    // The whole model is kept in Session, while the spinner gets only the label
                    // strings.
                    Session.MasterPrefix = model;

                    // The spinner is filled on the main thread when the list comes.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), items);
                            ddlPrefix.setSpinnerAdapter(adapter);

                            // Reselects the prefix saved by an earlier nextAction, so returning to
                            // this screen keeps the earlier choice.
                            int position = adapter.getPosition(Session.InsuredPrefix);
                            ddlPrefix.getSpn().setSelection(position);
                        }
                    });

                } catch (IOException ex) {
                    // An IOException from execute is only logged, and the spinner is left without
                    // items.
                    ex.printStackTrace();
                }
            }
        };


        thread.start();
    }

    private void Binding() {
        txtFirstName.setText(Session.InsuredFirstName);
        txtLastName.setText(Session.InsuredLastname);

        // Session.InsuredCardType must be non-null here, or equals throws. A value other than the
        // two literals leaves both toggles unchecked.
        btnIdCard.setChecked(Session.InsuredCardType.equals("IdCard"));
        btnPassport.setChecked(Session.InsuredCardType.equals("Passport"));

        txtCode.setText(Session.InsuredCardCode);
        // The saved date is set before the watcher is added, so this prefilled value is not
        // range-checked until isValidatePassed runs.
        txtBirthDay.tvDate.setText(Session.InsuredBirthDay);

        txtTelephone.setText(Session.InsuredTelephone);
        txtEmail.setText(Session.InsuredEmail);

        txtBirthDay.tvDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Formatting and reparsing today drops the time of day, so both dates are at
                    // midnight. Age counts whole 365-day blocks, not calendar birthdays. Born
                    // 15/06/2000 and checked on 15/06/2020 gives 7305 days, and 7305 / 365 = 20.
                    // Born 20/06/2000 and checked on 16/06/2020 gives 7301 days, which also gives
                    // 20 because of the leap days.
                    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    Date newDate = dateFormat.parse(dateFormat.format(new Date()));
                    Date oldDate = dateFormat.parse(txtBirthDay.getTvDate().getText().toString());
                    long diff = newDate.getTime() - oldDate.getTime();
                    int ageDiff = (int) (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) / 365) + 0;

                    if (ageDiff < ageStart || ageDiff > ageEnd) {
                        DialogUtil.alertDialog(getString(R.string.ta_pa_message_age_over_before) + " " + ageStart + "-" + ageEnd + " " + getString(R.string.ta_pa_message_age_over_years_old), pa_buyinsure_scr012_page.this);
                        // Clearing the text fires afterTextChanged again. Parsing "" then throws
                        // ParseException, which is caught, so the dialog does not repeat.
                        txtBirthDay.tvDate.setText("");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void GetReferenceControls() {
        ddlPrefix = (TipSpinner) findViewById(R.id.ddlPrefix);
        txtFirstName = (TipEditText) findViewById(R.id.txtFirstName);
        txtLastName = (TipEditText) findViewById(R.id.txtLastName);
        btnIdCard = (ToggleButton) findViewById(R.id.btnIdCard);
        btnPassport = (ToggleButton) findViewById(R.id.btnPassport);
        txtCode = (TipEditText) findViewById(R.id.txtCode);
        txtBirthDay = (TipDatePicker) findViewById(R.id.txtBirthDay);
        txtTelephone = (TipEditText) findViewById(R.id.txtTelephone);
        txtEmail = (TipEditText) findViewById(R.id.txtEmail);

    }

    public void viewDashboardHamburger(View view) {
        CommonServices.DisplayDashboardHamburger(this);
    }

    public void typeCardChecked() {
        if (btnIdCard.isChecked()) {
            txtCode.setMaxLength(13);
            txtCode.setInputType(InputType.TYPE_CLASS_NUMBER);

        } else if (btnPassport.isChecked()) {
            txtCode.setMaxLength(20);
            txtCode.setInputType(InputType.TYPE_CLASS_TEXT);

        }
    }

    /**
     * The two toggles act as a pair: each tap sets both explicitly, so exactly one is checked. Any
     * view other than btnIdCard selects passport.
     */
    public void selectCardType(View view) {
        if (view.getId() == R.id.btnIdCard) {
            btnIdCard.setChecked(true);
            btnPassport.setChecked(false);
            txtCode.setInputType(InputType.TYPE_CLASS_NUMBER);
            setSelectIdCard(txtCode);
        } else {
            btnIdCard.setChecked(false);
            btnPassport.setChecked(true);
            txtCode.setInputType(InputType.TYPE_CLASS_TEXT);
            setSelectPassport(txtCode);
        }


    }

    /**
     * Session is written only when every check passes. finish() then closes this screen.
     */
    public void nextAction(View view) {
        if (isValidatePassed()) {
            // Stores the label text rather than its index; GetTitle matches this text when the
            // screen opens again.
            Session.InsuredPrefix = ddlPrefix.getSpn().getSelectedItem().toString();

            Session.InsuredFirstName = txtFirstName.getEditTextString();
            Session.InsuredLastname = txtLastName.getEditTextString();
            Session.InsuredCardType = btnIdCard.isChecked() ? "IdCard" : "Passport";
            Session.InsuredCardCode = txtCode.getEditTextString();
            Session.InsuredBirthDay = txtBirthDay.getTvDate().getText().toString();
            Session.InsuredTelephone = txtTelephone.getEditTextString();
            Session.InsuredEmail = txtEmail.getEditTextString();
            finish();
        }
    }

    private boolean isValidatePassed() {
        // Until the prefix list has come the spinner has no item, which counts as no prefix chosen.
        if (StringUtils.isBlank((String) ddlPrefix.getSpn().getSelectedItem())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_choose_prefix), this);
            return false;
        } else if (StringUtils.isBlank(txtFirstName.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_name), this);
            return false;
        } else if (StringUtils.isBlank(txtLastName.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_last_name), this);
            return false;
        } else if (StringUtils.isBlank(txtCode.getEditTextString())) {
            if (btnIdCard.isChecked()) {
                DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_idcard), this);
            } else {
                DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_passport), this);
            }
            return false;
        } else if (btnIdCard.isChecked() && (!CommonServices.isNumeric(txtCode.getEditTextString())||!CommonServices.isValidIdCard(txtCode.getEditTextString()))) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_correct_idcard), this);
            return false;
        }else if (StringUtils.isBlank(txtBirthDay.getTvDate().getText().toString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_birthday), this);
            return false;
        } else if (CommonServices.isMorethanToday(txtBirthDay.getTvDate().getText().toString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_dob_cannot_more_than_today), this);
            return false;
        } else if (!CommonServices.isNumeric(txtTelephone.getEditTextString())||!CommonServices.isValidPhone(txtTelephone.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_invalid_phone), this);
            return false;
        } else if (StringUtils.isBlank(txtEmail.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_email), this);
            return false;
        } else if (!CommonServices.isValidEmailAddress(txtEmail.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_invalid_email), this);
            return false;
        }else {


            // The range check repeats here because a date prefilled by Binding never passed
            // through the watcher, and the bounds may have arrived after the last edit. The same
            // 365-day arithmetic as the watcher applies.
            try {
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date newDate = dateFormat.parse(dateFormat.format(new Date()));
                Date oldDate = dateFormat.parse(txtBirthDay.getTvDate().getText().toString());
                long diff = newDate.getTime() - oldDate.getTime();
                int ageDiff = (int) (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) / 365) + 0;

                if (ageDiff < ageStart || ageDiff > ageEnd) {
                    DialogUtil.alertDialog(getString(R.string.ta_pa_message_age_over_before) + " " + ageStart + "-" + ageEnd + " " + getString(R.string.ta_pa_message_age_over_years_old), pa_buyinsure_scr012_page.this);
                    // Clears the date, as the watcher does, so the user must pick a new one.
                    txtBirthDay.tvDate.setText("");
                    return false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }


            return true;
        }

    }

    public void backActivity(View view) {
        this.finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns the static field set in onCreate rather than this instance, which is why a static
     * method can serve the runnable in GetTitle.
     */
    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so this screen closes itself whenever Session.IsGoHome is set
        // while it is in the back stack.
        if (Session.IsGoHome) {
            finish();
        }
    }

    /**
     * ID card codes are capped at 13 numeric characters. The field is cleared so a code typed for
     * the other card type does not carry over.
     */
    private void setSelectIdCard(TipEditText txtCode) {
        txtCode.setMaxLength(13);
        txtCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtCode.setText("");
    }

    /**
     * Passport codes allow up to 20 text characters and are cleared on switching, as with the ID
     * card.
     */
    private void setSelectPassport(TipEditText txtCode) {
        txtCode.setInputType(InputType.TYPE_CLASS_TEXT);
        txtCode.setMaxLength(20);
        txtCode.setText("");
    }

    private void ageCondition() {
        Interface client = Interface.retrofit.create(Interface.class);

        // Fetch the allowed age range for the selected product
        Call<AgeConditionModel> getAgeCondition = client.getAgeCondition("PA", Session.SelectedProductCode);
        // Logs the full request URL built from the product code.
        Log.i("url", "Result = " + getAgeCondition.request().url().toString());

        getAgeCondition.enqueue(new Callback<AgeConditionModel>() {
            @Override
            public void onResponse(Call<AgeConditionModel> call, Response<AgeConditionModel> response) {

                // A non-success status shows a generic dialog and leaves both bounds at 0.
                if (response.isSuccessful()) {
                    AgeConditionModel age = response.body();
                    ageStart = age.getStart();
                    ageEnd = age.getEnd();
                } else {
                    DialogUtil.alertDialog("on failiure", pa_buyinsure_scr012_page.this);
                }
            }

            @Override
            public void onFailure(Call<AgeConditionModel> call, Throwable t) {
                // Network or conversion failures show the throwable's message, and the bounds stay
                // at 0.
                DialogUtil.alertDialog(t.getMessage(), pa_buyinsure_scr012_page.this);
            }
        });
    }


}
