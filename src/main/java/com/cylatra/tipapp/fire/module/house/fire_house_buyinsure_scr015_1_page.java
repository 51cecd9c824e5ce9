/*
 * Edit screen for the insured person's title, name, ID card number, birthday, phone and email,
 * read from and written back to static Session fields. onCreate looks up the widgets and starts
 * GetTitle, which loads the title list on a worker thread, fills the spinner and then calls
 * Binding on the UI thread to show the stored values. nextAction runs isValidatePassed and, only
 * if every check passes, copies the fields into Session and finishes.
 */
package com.cylatra.tipapp.fire.module.house;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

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

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import org.apache.commons.lang3.StringUtils;

public class fire_house_buyinsure_scr015_1_page extends AppCompatActivity {

    //region Fields
    public static Context ctx;
    /**
     * After GetTitle attaches its adapter, position 0 holds the empty string, which
     * isValidatePassed treats as no title chosen.
     */
    public TipSpinner ddlPrefix;
    public TipEditText txtFirstName;
    public TipEditText txtLastName;
    public TipEditText txtIdCard;
    public TipDatePicker txtBirthDay;
    public TipEditText txtTelephone;
    public TipEditText txtEmail;
    //endregion

    //region Override Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_house_buyinsure_scr015_1_page);

        ctx = this;
        GetReferenceControls();
        // GetTitle returns at once; the fields stay empty until its thread posts Binding.
        GetTitle();

        // Same process-wide font setup as the summary screen; the context wrapper in
        // attachBaseContext applies it during inflation.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    //endregion

    //region Public Methods
    public void backActivity(View view) {
        finish();
    }

    public void nextAction(View view) {
        if (isValidatePassed()) {
            // Values reach Session only here, after validation, so leaving through backActivity
            // keeps the earlier Session values.
            Session.InsuredPrefix = ddlPrefix.getSpn().getSelectedItem().toString();
            Session.InsuredFirstName = txtFirstName.getEditTextString();
            Session.InsuredLastname = txtLastName.getEditTextString();
            Session.InsuredCardCode = txtIdCard.getEditTextString();
            // The birthday is stored as the date widget's displayed text, in whatever format that
            // widget shows it.
            Session.InsuredBirthDay = txtBirthDay.getTvDate().getText().toString();
            Session.InsuredTelephone = txtTelephone.getEditTextString();
            Session.InsuredEmail = txtEmail.getEditTextString();
            // When opened from fire_house_buyinsure_scr014_page, that screen's onResume rebinds
            // and shows these new values.
            finish();
        }
    }

    /**
     * Returns the instance last stored in onCreate; GetTitle's thread uses it for the adapter and
     * isValidatePassed for its dialogs.
     */
    public static Context getCurrentContext() {
        return ctx;
    }
    //endregion

    //region Private Methods

    private void GetReferenceControls() {
        ddlPrefix = (TipSpinner) findViewById(R.id.ddlPrefix);
        txtFirstName = (TipEditText) findViewById(R.id.txtFirstName);
        txtLastName = (TipEditText) findViewById(R.id.txtLastName);
        txtIdCard = (TipEditText) findViewById(R.id.txtIdCard);
        txtBirthDay = (TipDatePicker) findViewById(R.id.txtBirthDay);
        txtTelephone = (TipEditText) findViewById(R.id.txtTelephone);
        txtEmail = (TipEditText) findViewById(R.id.txtEmail);
    }

    // Loads the title list on a worker thread without waiting for it; the list is set and the
    // fields are bound on the UI thread when it ends
    private void GetTitle() {
        Thread thread = new Thread() {
            public void run() {

                Interface apiService = Interface.retrofit.create(Interface.class);
                Call<PrefixModel> call = apiService.getTitle(getString(R.string.locale), "FR", "H");
                try {

                    List<String> data = new ArrayList<>();
                    data.add("");
                    PrefixModel prefix = call.execute().body();
                    // The list starts with "" so position 0 means nothing selected; each label is
                    // trimmed. A null body leaves only the empty entry.
                    if (prefix != null) {
                        for (PrefixModel.prefixItem p : prefix.prefixs) {
                            data.add(p.label.trim());
                        }
                        Session.MasterPrefix = prefix;
                    }
                    // The adapter is built on the worker thread; only attaching it to the spinner
                    // goes through runOnUiThread.
                    final TipSpinnerAdapter arrayAdapter = new TipSpinnerAdapter(fire_house_buyinsure_scr015_1_page.getCurrentContext(), data);
                    // The spinner is touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ddlPrefix.setSpinnerAdapter(arrayAdapter);
                            // Binding runs after this and matches the stored title again against
                            // the untrimmed labels in Session.MasterPrefix, so its selection is
                            // the one that stays when it finds a match.
                            int spinnerPosition = arrayAdapter.getPosition(Session.InsuredPrefix);
                            ddlPrefix.getSpn().setSelection(spinnerPosition);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Binding runs after the request ends, so the spinner has this answer's list (only
                // the empty title after an error status, none after a network failure) when it
                // looks up the stored title.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Binding();
                    }
                });
            }
        };
        thread.start();
    }

    private void Binding() {
        // Session.MasterPrefix is this screen's list only when the spinner has it; after a failed
        // request (MasterPrefix null, or another screen's list) no title is selected.
        for (int i = 0; i + 1 < ddlPrefix.spn.getCount() && i < Session.MasterPrefix.prefixs.size(); i++) {
            if (Session.MasterPrefix.prefixs.get(i).label.equals(Session.InsuredPrefix)) {
                // the spinner list starts with an empty entry
                ddlPrefix.spn.setSelection(i + 1);
                break;
            }
        }
        // The text fields are filled whether or not the title request succeeded.
        txtFirstName.setText(Session.InsuredFirstName);
        txtLastName.setText(Session.InsuredLastname);
        txtIdCard.setText(Session.InsuredCardCode);
        txtBirthDay.tvDate.setText(Session.InsuredBirthDay);
        txtTelephone.setText(Session.InsuredTelephone);
        txtEmail.setText(Session.InsuredEmail);
    }

    private boolean isValidatePassed() {
        // Checks run in a fixed order and stop at the first failure, so one message shows per tap:
        // any empty field, then ID card, birthday after today, phone, email.
        if (StringUtils.isEmpty((String) ddlPrefix.getSpn().getSelectedItem()) || txtFirstName.getEditTextString().equals("")
                || txtLastName.getEditTextString().equals("") || txtIdCard.getEditTextString().equals("") || txtBirthDay.getTvDate().getText().equals("") || txtTelephone.getEditTextString().equals("") || txtEmail.getEditTextString().equals("")) {
            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_input_not_cover), getCurrentContext());
            return false;
        }

        // The ID card must be numeric and also pass CommonServices.isValidIdCard; either failure
        // shows the same message.
        if (!CommonServices.isNumeric(txtIdCard.getEditTextString()) || !CommonServices.isValidIdCard(txtIdCard.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_invalid_idcard), getCurrentContext());
            return false;
        }

        if (CommonServices.isMorethanToday(txtBirthDay.getTvDate().getText().toString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_dob_cannot_more_than_today), getCurrentContext());
            return false;
        }

        if (!CommonServices.isNumeric(txtTelephone.getEditTextString()) || !CommonServices.isValidPhone(txtTelephone.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_invalid_phone), getCurrentContext());
            return false;
        }

        if (!CommonServices.isValidEmailAddress(txtEmail.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_invalid_email), getCurrentContext());
            return false;
        }

        return true;
    }
    //endregion

    @Override
    protected void onResume() {
        super.onResume();
        // When the flow is heading home, this screen finishes as soon as it resumes.
        if (Session.IsGoHome) {
            finish();
        }
    }
}
