/*
 * Collects the insured person's details for a travel insurance purchase: title, first and last
 * name, ID card or passport number, birth date, phone and email. onCreate picks the domestic or
 * international layout from Session.IsTADomestic, requests the allowed age range asynchronously
 * and loads the title list on a background thread. When the list arrives, the spinner is filled
 * and the fields are pre-filled, either from values saved in Session on an earlier visit or from
 * the logged-in User, and a birth-date watcher is attached. nextAction validates the form, copies
 * the values into the static Session fields and opens the next screen, so state is shared through
 * Session, User.INSTANCE and the static ctx.
 */
package com.cylatra.tipapp.ta;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.CalendarUtil;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.Util.ValidateUtil;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.builderblock.widget.TipDatePicker;
import com.cylatra.tipapp.builderblock.widget.TipEditText;
import com.cylatra.tipapp.builderblock.widget.TipSpinner;
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.PrefixModel;
import com.cylatra.tipapp.service.models.ta.AgeConditionModel;
import com.cylatra.tipapp.singleton_info.User;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One purchase step as an Activity; the ageStart and ageEnd bounds written by the network callback
 * are read by both age checks on the UI thread.
 */
public class ta_buyinsure_scr004_page extends AppCompatActivity {

    /**
     * Bound by GetReferenceControls from the current layout; each is read by validation, autofill
     * and nextAction, so the bind must come before GetTitle's UI runnable runs.
     */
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
     * Holds the most recently created instance; getCurrentContext hands it to the spinner adapter.
     */
    public static Context ctx;
    /**
     * Inclusive bounds in whole years from the age-condition response; they stay 0 until
     * onResponse sets them.
     */
    private int ageStart;
    private int ageEnd;
    String productName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static context is what getCurrentContext returns; GetTitle builds the spinner
        // adapter with it when the title list comes.
        ctx = ta_buyinsure_scr004_page.this;

        // The starting intent must carry extras, since getExtras returns null when there are none.
        productName = getIntent().getExtras().getString("productName");

        // The flag picks both the layout and the product group code sent to the age-condition
        // request.
        if (Session.IsTADomestic) {
            setContentView(R.layout.activity_ta_domestic_buyinsure_scr004_page);
            ageCondition("TA_Domestic");
        } else {
            setContentView(R.layout.activity_ta_inter_buyinsure_scr004_page);
            ageCondition("TA_Inter");

            // Only in the international branch and only when the locale resource is TH is the
            // English-only notice shown; the name fields are restricted to non-Thai input in
            // GetReferenceControls.
            if (getString(R.string.locale).equals("TH")){
                popupDialog(getString(R.string.ta_message_user_only_english));
            }
        }

        // GetTermsAndConditions blocks on join, and the controls are bound before GetTitle starts
        // its thread so the runnable it posts finds ddlPrefix and the text fields set.
        GetTermsAndConditions();
        GetReferenceControls();
        GetTitle();
        setStep();

        // Installs the process-wide ViewPump with the default font from R.string.font;
        // attachBaseContext wraps the context so view inflation passes through it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    /**
     * Sets the shared step indicator to index 2 out of 4 steps.
     */
    private void setStep() {
        FlexyStepIndicator stepIndicator = findViewById(R.id.step_indicator);
        StepIndicatorHelperDelegate stepIndicatorHelperDelegate = new StepIndicatorHelperDelegate(stepIndicator);

        stepIndicatorHelperDelegate.setTotalStepCount(4);
        stepIndicatorHelperDelegate.setCurrentStepIndex(2);
    }

    /**
     * Enqueued asynchronously, so on Android Retrofit calls back on the main thread; the request
     * pairs the product group code with Session.SelectedProductCode.
     */
    private void ageCondition(String productCode) {
        Interface apiService = Interface.retrofit.create(Interface.class);
        Call<AgeConditionModel> call = apiService.getAgeCondition(productCode, Session.SelectedProductCode);
        Log.i("url", "Result = " + call.request().url().toString());
        call.enqueue(new Callback<AgeConditionModel>() {

            @Override
            public void onResponse(Call<AgeConditionModel> call, Response<AgeConditionModel> response) {
                if (response.isSuccessful()) {
                    AgeConditionModel ageResponse = response.body();
                    // These values are read on every age check from now on.
                    ageStart = ageResponse.getStart();
                    ageEnd = ageResponse.getEnd();
                } else {
                    // A non-success HTTP status leaves ageStart and ageEnd unchanged.
                    DialogUtil.alertDialog("on failiure", ta_buyinsure_scr004_page.this);
                }
            }

            @Override
            public void onFailure(Call<AgeConditionModel> call, Throwable t) {
                DialogUtil.alertDialog("response.isSuccessful()", ta_buyinsure_scr004_page.this);
            }
        });
    }

    /**
     * The call runs synchronously with execute, which must stay off the main thread, hence the
     * separate thread.
     */
    private void GetTitle() {
        Thread t = new Thread() {

            public void run() {

                Interface apiService = Interface.retrofit.create(Interface.class);
                // This request uses "Domestic"/"Inter", unlike the "TA_Domestic"/"TA_Inter" codes
                // sent by ageCondition.
                String productCode = Session.IsTADomestic ? "Domestic" : "Inter";
                Call<PrefixModel> call = apiService.getTitle(getString(R.string.locale), "TA", productCode);

                try {
                    final List<String> spinnerArray = new ArrayList<String>();
                    // A blank first entry gives the spinner an empty default, which
                    // isValidatePassed rejects. setAutoFill looks prefixes up in this same list,
                    // so list positions match spinner positions; labels "Mr." and "Ms." give ["",
                    // "Mr.", "Ms."], with "Ms." at 2.
                    spinnerArray.add("");
                    PrefixModel existingResponses = call.execute().body();
                    // With a null body, no adapter is set, setAutoFill never runs, and the
                    // birth-date watcher is never attached.
                    if (existingResponses == null)
                        return;

                    List<PrefixModel.prefixItem> existingResponseList = existingResponses.prefixs;
                    for (PrefixModel.prefixItem s : existingResponseList) {
                        spinnerArray.add(s.label.trim());
                    }
                    // The full model is kept in Session.MasterPrefix, while the spinner only shows
                    // the trimmed labels.
                    Session.MasterPrefix = existingResponses;

                    // The spinner is set up and the fields filled on the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            TipSpinnerAdapter tipSpinnerAdapter = new TipSpinnerAdapter(ta_buyinsure_scr004_page.getCurrentContext(), spinnerArray);
                            ddlPrefix.setSpinnerAdapter(tipSpinnerAdapter);
                            setAutoFill(spinnerArray);
                        }
                    });
                } catch (IOException e) {
                    // An IOException from execute is only printed; the spinner stays unfilled as
                    // with a null body.
                    e.printStackTrace();
                }

            }
        };

        // onCreate does not wait for the title request; the spinner setup and setAutoFill run
        // when the list comes.
        t.start();
    }

    /**
     * Binds the controls from whichever layout onCreate inflated.
     */
    private void GetReferenceControls() {
        ddlPrefix = findViewById(R.id.ddlPrefix);
        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        btnIdCard = findViewById(R.id.btnIdCard);
        btnPassport = findViewById(R.id.btnPassport);
        txtCode = findViewById(R.id.txtCode);
        txtBirthDay = findViewById(R.id.txtBirthDay);
        txtTelephone = findViewById(R.id.txtTelephone);
        txtEmail = findViewById(R.id.txtEmail);

        if (!Session.IsTADomestic) {
            CommonServices.setInputNotThaiLanguage(txtFirstName.getEditText());
            CommonServices.setInputNotThaiLanguage(txtLastName.getEditText());
        }
    }

    public void viewDashboardHamburger(View view) {
        CommonServices.DisplayDashboardHamburger(this);
    }

    /**
     * Click handler for both toggles; it keeps them mutually exclusive and clears the code so a
     * value typed for one card type is not kept under the other's input rules. ID card takes up to
     * 13 digits; passport takes up to 40 characters of text.
     */
    public void selectCardType(View view) {
        if (view.getId() == R.id.btnIdCard) {
            btnIdCard.setChecked(true);
            btnPassport.setChecked(false);

            txtCode.setText("");
            txtCode.setInputType(InputType.TYPE_CLASS_NUMBER);
            txtCode.setMaxLength(13);
        } else {
            btnIdCard.setChecked(false);
            btnPassport.setChecked(true);

            txtCode.setText("");
            txtCode.setInputType(InputType.TYPE_CLASS_TEXT);
            txtCode.setMaxLength(40);
        }
    }

    /**
     * Session is written only after every check passes; setAutoFill later restores from these
     * fields when this screen is opened again.
     */
    public void nextAction(View view) {
        if (isValidatePassed()) {
            Session.InsuredPrefix = ddlPrefix.getSpn().getSelectedItem().toString();
            Session.InsuredFirstName = txtFirstName.getEditTextString();
            Session.InsuredLastname = txtLastName.getEditTextString();
            // Stored as "IdCard" or "Passport"; the birth date is stored as the displayed text.
            Session.InsuredCardType = btnIdCard.isChecked() ? "IdCard" : "Passport";
            Session.InsuredCardCode = txtCode.getEditTextString();
            Session.InsuredBirthDay = txtBirthDay.getTvDate().getText().toString();
            Session.InsuredTelephone = txtTelephone.getEditTextString();
            Session.InsuredEmail = txtEmail.getEditTextString();

            startActivity(new Intent(this, ta_buyinsure_scr005_page.class));
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        }
    }

    /**
     * Checks run in order and the first failure shows its alert and returns false. A blank prefix,
     * first name or last name falls to the else branch with the generic message.
     */
    private boolean isValidatePassed() {
        // No prefix is selected while the title list has not come, or after it failed.
        if (!StringUtils.isBlank((String) ddlPrefix.getSpn().getSelectedItem())
                && !StringUtils.isBlank(txtFirstName.getEditTextString())
                && !StringUtils.isBlank(txtLastName.getEditTextString())) {
            // With ID card chosen, the code must be numeric and pass isValidIdCard; with passport,
            // it must be non-blank and match validatePassport.
            if (btnIdCard.isChecked() && (!CommonServices.isNumeric(txtCode.getEditTextString())
                    || !CommonServices.isValidIdCard(txtCode.getEditTextString()))) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), ta_buyinsure_scr004_page.this);
                return false;
            }
            if (btnPassport.isChecked() && (StringUtils.isBlank(txtCode.getEditTextString())
                    || !ValidateUtil.validatePassport(txtCode.getEditTextString()))) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_error_validate_pass_port_format), ta_buyinsure_scr004_page.this);
                return false;
            }

            // A missing birth date shows the same message as the missing-name case.
            if (StringUtils.isBlank(txtBirthDay.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_input_not_cover), ta_buyinsure_scr004_page.this);
                return false;
            }

            // The phone must be both numeric and pass isValidPhone.
            if (!CommonServices.isNumeric(txtTelephone.getEditTextString())
                    || !CommonServices.isValidPhone(txtTelephone.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_phone), ta_buyinsure_scr004_page.this);
                return false;
            }
            if (!CommonServices.isValidEmailAddress(txtEmail.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_email), ta_buyinsure_scr004_page.this);
                return false;
            }

            // Check age against the allowed range
            try {
                // Formatting today and parsing it back drops the time of day. Age is the
                // difference of the calendar years only: born 15/08/2000 and checked on 01/03/2030
                // gives 30, though the birthday has not yet come. With bounds 1 and 80, ages 1 and
                // 80 pass, while 0 and 81 fail.
                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date myCurrentDate = dateFormat.parse(dateFormat.format(new Date()));
                Date myBirthDate = dateFormat.parse(txtBirthDay.getTvDate().getText().toString());

                Calendar dob = new GregorianCalendar();
                dob.setTime(myBirthDate);

                Calendar today = new GregorianCalendar();
                today.setTime(myCurrentDate);

                int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
                if (age < ageStart || age > ageEnd) {
                    String ageMessageString = getString(R.string.ta_pa_message_age_over_before)
                            +" "+ageStart+"-"+ageEnd+" "
                            +getString(R.string.ta_pa_message_age_over_years_old);
                    popupDialog(ageMessageString);
                    return false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            /* Domestic จะเดินทางได้ไม่เกิน 90 วัน > 3 เดือน*/
            if (Session.IsTADomestic && Integer.parseInt(Session.TATravelTotalDays) > 90) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_travel_to_date_over_year_TADomestic), ta_buyinsure_scr004_page.this);
                return false;
            }
            return true;
        } else {
            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_input_not_cover), ta_buyinsure_scr004_page.this);
            return false;
        }
    }

    /**
     * Closes this screen and returns to the previous one in the back stack.
     */
    public void backActivity(View view) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns the instance stored by the latest onCreate.
     */
    public static Context getCurrentContext() {
        return ctx;
    }

    /**
     * When Session.IsGoHome is set, this screen closes itself as soon as it comes back to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Session.IsGoHome) {
            finish();
        }
    }

    /**
     * join makes the calling thread, here onCreate, wait until the started thread ends.
     */
    private void GetTermsAndConditions() {
        Thread t = new Thread() {
            public void run() {
                Interface apiService = Interface.retrofit.create(Interface.class);
            }
        };

        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the message centred in a TextView; the OK listener is empty, so tapping it only
     * dismisses the dialog.
     */
    private void popupDialog(String message) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        TextView textView = new TextView(this);
        textView.setText(message);
        textView.setPadding(10, 15, 15, 10);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.setView(textView);

        dialog.setPositiveButton(getString(R.string.ta_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.create().show();
    }

    /**
     * Runs on the UI thread once the title list has arrived. A blank Session.InsuredFirstName
     * means no earlier entry, so a logged-in user's profile is used; otherwise the Session values
     * are restored. The watcher is attached last so the pre-filled date does not trigger the age
     * popup.
     */
    private void setAutoFill(List<String> list){
        if (!StringUtils.isNotBlank(Session.InsuredFirstName)) {

            // A non-blank username stands for a logged-in user; without one nothing is pre-filled.
            if (StringUtils.isNotBlank(User.INSTANCE.getUsername())) {
                //Domestic travel
                if (Session.IsTADomestic) {
                    // Domestic uses Thai names under the TH locale and English names otherwise;
                    // international always uses the English names through setAutoFillForTaInter.
                    if (getString(R.string.locale).equals("TH")){
                        txtFirstName.setAutoFill(User.INSTANCE.getFirstName());
                    }
                    else{
                        txtFirstName.setAutoFill(User.INSTANCE.getFirstNameEn());
                    }
                }
                //International travel
                else {
                    txtFirstName.setAutoFillForTaInter(User.INSTANCE.getFirstNameEn());
                }

                if (StringUtils.isNotBlank(User.INSTANCE.getLastName())) {
                    //Domestic travel
                    if (Session.IsTADomestic) {
                        if (getString(R.string.locale).equals("TH")){
                            txtLastName.setAutoFill(User.INSTANCE.getLastName());
                        }
                        else{
                            txtLastName.setAutoFill(User.INSTANCE.getLastNameEn());
                        }
                    }
                    //International travel
                    else {
                        txtLastName.setAutoFillForTaInter(User.INSTANCE.getLastNameEn());
                    }
                }

                if (StringUtils.isNotBlank(User.INSTANCE.getCitizenId())) {
                    txtCode.setText(User.INSTANCE.getCitizenId());
                }

                if (StringUtils.isNotBlank(User.INSTANCE.getBirthDate())){
                    // Anything longer than the 10 characters of dd/MM/yyyy is converted and
                    // written back into User, so later passes skip the conversion.
                    if (User.INSTANCE.getBirthDate().length() > 10){
                        User.INSTANCE.setBirthDate(CalendarUtil.convert(User.INSTANCE.getBirthDate()));
                    }
                    txtBirthDay.getTvDate().setText(User.INSTANCE.getBirthDate());
                }

                if (StringUtils.isNotBlank(User.INSTANCE.getTelNo())) {
                    txtTelephone.setText(User.INSTANCE.getTelNo());
                }

                if (StringUtils.isNotBlank(User.INSTANCE.getEmail())){
                    txtEmail.setText(User.INSTANCE.getEmail());
                }

                // The Thai prefix is matched only for the TH locale and domestic; all other cases
                // use the English prefix. Both are trimmed like the list labels, and -1 leaves the
                // blank entry selected.
                if (getString(R.string.locale).equals("TH") && Session.IsTADomestic){
                    if (StringUtils.isNotBlank(User.INSTANCE.getPrefix())) {
                        int spinnerPosition = list.indexOf(User.INSTANCE.getPrefix().trim());
                        if (spinnerPosition != -1) {
                            ddlPrefix.getSpn().setSelection(spinnerPosition);
                        }
                    }
                } else if (StringUtils.isNotBlank(User.INSTANCE.getPrefixEn())){
                    int spinnerPosition = list.indexOf(User.INSTANCE.getPrefixEn().trim());
                    if (spinnerPosition != -1){
                        ddlPrefix.getSpn().setSelection(spinnerPosition);
                    }
                }

                // Only the exact value "passport" switches the toggles and input rules to passport
                // mode; any other value leaves them unchanged.
                if (StringUtils.isNotBlank(User.INSTANCE.getCardType())){
                    if (User.INSTANCE.getCardType().equals("passport")){
                        btnIdCard.setChecked(false);
                        btnPassport.setChecked(true);
                        txtCode.setInputType(InputType.TYPE_CLASS_TEXT);
                        txtCode.setMaxLength(40);
                    }
                }
            }
        } else if (StringUtils.isNotBlank(Session.InsuredFirstName)) {
            txtFirstName.setText(Session.InsuredFirstName);

            if (StringUtils.isNotBlank(Session.InsuredLastname)) {
                txtLastName.setText(Session.InsuredLastname);
            }

            if (StringUtils.isNotBlank(Session.InsuredCardCode)) {
                txtCode.setText(Session.InsuredCardCode);
            }

            if (StringUtils.isNotBlank(Session.InsuredBirthDay)) {
                txtBirthDay.getTvDate().setText(Session.InsuredBirthDay);
            }

            if (StringUtils.isNotBlank(Session.InsuredTelephone)) {
                txtTelephone.setText(Session.InsuredTelephone);
            }

            if (StringUtils.isNotBlank(Session.InsuredEmail)) {
                txtEmail.setText(Session.InsuredEmail);
            }

            if (StringUtils.isNotBlank(Session.InsuredPrefix)) {
                // Matched without trimming, since the saved prefix came from this trimmed list
                // through the spinner.
                int spinnerPosition = list.indexOf(Session.InsuredPrefix);
                if (spinnerPosition != -1) {
                    ddlPrefix.getSpn().setSelection(spinnerPosition);
                }
            }
        }

        // Each change to the birth text recomputes the age with the same year-only rule as
        // isValidatePassed. An age outside the range shows the popup and clears the text. The
        // cleared "" then fails to parse and is only logged, so the clear does not loop.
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
                    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    Date myCurrentDate = dateFormat.parse(dateFormat.format(new Date()));
                    Date myBirthDate = dateFormat.parse(txtBirthDay.getTvDate().getText().toString());

                    Calendar dob = new GregorianCalendar();
                    dob.setTime(myBirthDate);

                    Calendar today = new GregorianCalendar();
                    today.setTime(myCurrentDate);

                    int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
                    if (age < ageStart || age > ageEnd) {
                        String ageMessageString = getString(R.string.ta_pa_message_age_over_before)
                                +" "+ageStart+"-"+ageEnd+" "
                                +getString(R.string.ta_pa_message_age_over_years_old);
                        popupDialog(ageMessageString);
                        txtBirthDay.tvDate.setText("");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
