/*
 * Collects the insured person's details (title, names, ID card or passport number, birth date,
 * phone, email) for a personal-accident purchase and passes them on to the next screen. In
 * onCreate, the prefix titles are loaded on a worker thread that is joined, so the spinner and the
 * prefill are done before onCreate returns. The allowed age range is fetched asynchronously and
 * fills ageStart and ageEnd. The birth-date listener and isValidatePassed both check against that
 * range. On Next, every field is validated in a fixed order, copied into static Session fields
 * that setAutoFill reads back on a later visit, and pa_buyinsure_scr005_page is started.
 */
package com.cylatra.tipapp.pa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.CalendarUtil;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.Util.LogHelper;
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
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class pa_buyinsure_scr004_page extends AppCompatActivity {

    public static Context ctx;
    public TipSpinner ddlPrefix;
    public TipEditText txtFirstName, txtLastName, txtCode, txtTelephone, txtEmail;
    public TipDatePicker txtBirthDay;
    public ToggleButton btnIdCard, btnPassport;

    /**
     * Inclusive age bounds written by the ageCondition callback; until that response arrives both
     * hold 0.
     */
    private int ageStart, ageEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pa_buyinsure_scr004_page);
        ctx = this;
        // Starts true; selectCardType and the passport branch of setAutoFill set it to false, so
        // it follows the chosen card type.
        Session.IsThai = true;
        // Must run before GetTitle, because setAutoFill, called from GetTitle's worker, writes
        // into these views.
        GetReferenceControls();
        // Blocks until the prefix list is loaded, the spinner adapter is set and the form is
        // prefilled.
        GetTitle();
        // Returns at once; the bounds arrive later through the enqueued callback.
        ageCondition();
        setStep();

        // Validate age range when the birth date changes
        txtBirthDay.tvDate.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                if(StringUtils.isNoneBlank(txtBirthDay.tvDate.toString())) {
                    try {
                        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        // Formatting then reparsing today drops the time of day, so the difference
                        // runs from midnight to midnight.
                        Date today = dateFormat.parse(dateFormat.format(new Date()));
                        Date dob = dateFormat.parse(txtBirthDay.getTvDate().getText().toString());

                        long difference = today.getTime() - dob.getTime();
                        // Whole days divided by 365 with integer division: born 01/01/2000,
                        // checked on 01/01/2020, gives 7305 days / 365 = 20.
                        int age = (int) (TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS) / 365L);

                        // Both bounds are inclusive: with a range of 1-60, age 60 passes and 61
                        // shows the dialog.
                        if (age < ageStart || age > ageEnd) {
                            DialogUtil.alertDialog(getString(R.string.ta_pa_message_age_over_before) + " " + ageStart + "-" + ageEnd + " " + getString(R.string.ta_pa_message_age_over_years_old), pa_buyinsure_scr004_page.this);
                            // Clearing re-enters this listener with empty text; the parse then
                            // throws ParseException, which is caught, so no second dialog appears.
                            txtBirthDay.tvDate.setText("");
                        }
                    }
                    catch (ParseException e) {
                        // An unparseable date is only logged; the field keeps its text.
                        e.printStackTrace();
                    }
                }
            }
        });

        // INIT VIEW PUMP Plugin
           ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        // Sets the code length from whichever toggle is checked after the prefill; if neither is
        // checked, the length is left unchanged.
        typeCardChecked();
    }

    private void setStep() {
        FlexyStepIndicator stepIndicator = findViewById(R.id.stepIndicator);
        StepIndicatorHelperDelegate helper = new StepIndicatorHelperDelegate(stepIndicator);
        // Four steps in total, and this screen marks index 1.
        helper.setTotalStepCount(4);
        //pos = progress step
        helper.setCurrentStepIndex(1);
    }

    private void GetTitle() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Uses execute(), a blocking call, which is why it runs on this worker thread
                // rather than the main thread.
                final Call<PrefixModel> callService = Interface.retrofit.create(Interface.class).getTitle(getString(R.string.locale), "PA", "PA");
                List<String> arrayList = new ArrayList<>();
                arrayList.add(""); //for setting title default value is blank when doesn't select
                try {
                    PrefixModel obj = callService.execute().body();
                    // body() is null when the response is not successful. The list then keeps
                    // only the blank entry.
                    if (obj != null) {
                        for (PrefixModel.prefixItem item : obj.prefixs) {
                            // Labels are trimmed so setAutoFill's indexOf, which trims the profile
                            // prefix, can match them.
                            arrayList.add(item.label.trim());
                        }
                        // Updated only when a body came back; otherwise the previous MasterPrefix
                        // stays.
                        Session.MasterPrefix = obj;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Built from the static ctx, which onCreate set before starting this thread.
                TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), arrayList);
                ddlPrefix.setSpinnerAdapter(adapter);

                // Runs after the adapter is set, so spinner positions match arrayList indexes,
                // with index 0 as the blank entry.
                setAutoFill(arrayList);
            }
        };

        thread.start();
        try {
            // The join makes onCreate wait for the list; an interrupt is only logged, and onCreate
            // goes on.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void GetReferenceControls(){
        ddlPrefix = findViewById(R.id.ddlPrefix);
        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        btnIdCard = findViewById(R.id.btnIdCard);
        btnPassport = findViewById(R.id.btnPassport);
        txtCode = findViewById(R.id.txtCode);
        txtBirthDay = findViewById(R.id.txtBirthDay);
        txtTelephone = findViewById(R.id.txtTelephone);
        txtEmail = findViewById(R.id.txtEmail);
    }

    /**
     * Takes a View so it can serve as a click handler.
     */
    @SuppressWarnings("unused")
    public void viewDashboardHamburger(View v) {
        CommonServices.DisplayDashboardHamburger(this);
    }

    /**
     * An ID card code holds 13 characters and a passport code up to 40.
     */
    public void typeCardChecked() {
        if (btnPassport.isChecked()) {
            txtCode.setMaxLength(40);
        } else if (btnIdCard.isChecked()) {
            txtCode.setMaxLength(13);
        }
    }

    //Toggle button click event
    public void selectCardType(View view) {
        // Any view other than btnIdCard is handled as the passport choice.
        if (view.getId() == R.id.btnIdCard) {
            btnIdCard.setChecked(true);
            btnPassport.setChecked(false);
            txtCode.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Also clears the code field, so a number typed for the other card type does not carry
            // over.
            setSelectIdCard(txtCode);

            // The passport branch below sets this false; nextAction records the card type from the
            // toggle, not from this flag.
            Session.IsThai = true;

        } else {
            btnIdCard.setChecked(false);
            btnPassport.setChecked(true);
            txtCode.setInputType(InputType.TYPE_CLASS_TEXT);
            setSelectPassport(txtCode);

            Session.IsThai = false;
        }
    }

    //submit form data then navigate screen 5 page
    public void nextAction(View v) {
        if (isValidatePassed()) {
            // Reads the selected spinner text, which is blank at index 0; isValidatePassed has
            // already rejected that case.
            Session.InsuredPrefix = ddlPrefix.getSpn().getSelectedItem().toString();
            Session.InsuredFirstName = txtFirstName.getEditTextString();
            Session.InsuredLastname = txtLastName.getEditTextString();
            // Stored as "IdCard" or "Passport".
            Session.InsuredCardType = btnIdCard.isChecked() ? "IdCard" : "Passport";
            Session.InsuredCardCode = txtCode.getEditTextString();
            Session.InsuredBirthDay = txtBirthDay.getTvDate().getText().toString();
            Session.InsuredTelephone = txtTelephone.getEditTextString();
            Session.InsuredEmail = txtEmail.getEditTextString();

            // The Session fields set above are what setAutoFill restores when this screen is
            // opened again.
            startActivity(new Intent(this, pa_buyinsure_scr005_page.class));
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        }
    }

    //FOR CHECK VALIDATIONS FUNCTION
    private boolean isValidatePassed() {
        // Checks run in this order, and the first failure shows its dialog and returns false, so
        // only one message appears per tap.
        if (StringUtils.isBlank(ddlPrefix.getSpn().getSelectedItem().toString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_choose_prefix), this);
            return false;
        }
        if (StringUtils.isBlank(txtFirstName.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_name), this);
            return false;
        }
        if (StringUtils.isBlank(txtLastName.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_last_name), this);
            return false;
        }
        // A blank code shows the ID-card or the passport wording, depending on the toggle.
        if (StringUtils.isBlank(txtCode.getEditTextString())) {
            if (btnIdCard.isChecked()) {
                DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_idcard), this);
            } else {
                DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_passport), this);
            }
            return false;
        }

        // Only ID card codes must be numeric and pass isValidIdCard; any non-blank passport text
        // passes.
        if(btnIdCard.isChecked()) {
            if (!CommonServices.isNumeric(txtCode.getEditTextString()) || !CommonServices.isValidIdCard(txtCode.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_correct_idcard), this);
                return false;
            }
        }

        if (StringUtils.isBlank(txtBirthDay.getTvDate().getText().toString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_birthday), this);
            return false;
        }

        if (CommonServices.isMorethanToday(txtBirthDay.getTvDate().getText().toString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_dob_cannot_more_than_today), this);
            return false;
        }

        // There is no separate blank check for the phone; it must pass both the numeric and the
        // format test from CommonServices.
        if (!CommonServices.isNumeric(txtTelephone.getEditTextString()) || !CommonServices.isValidPhone(txtTelephone.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_invalid_phone), this);
            return false;
        }

        if (StringUtils.isBlank(txtEmail.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_email), this);
            return false;
        }

        if (!CommonServices.isValidEmailAddress(txtEmail.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_invalid_email), this);
            return false;
        }


        // Repeats the listener's age rule against the bounds as they stand at submit time. If the
        // date does not parse, this check is skipped and validation passes.
        try {
            @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date today = dateFormat.parse(dateFormat.format(new Date()));
            Date dob = dateFormat.parse(txtBirthDay.getTvDate().getText().toString());

            long difference = today.getTime() - dob.getTime();
            int age = (int) (TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS) / 365L);

            if (age < ageStart || age > ageEnd) {
                DialogUtil.alertDialog(getString(R.string.ta_pa_message_age_over_before) + " " + ageStart + "-" + ageEnd + " " + getString(R.string.ta_pa_message_age_over_years_old), this);
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return true;
    }

    //load the allowed age range for the selected product
    private void ageCondition(){

        // The bounds depend on Session.SelectedProductCode, which must be set before this screen
        // opens.
        Call<AgeConditionModel> response = Interface.retrofit.create(Interface.class).getAgeCondition("PA", Session.SelectedProductCode);

        // request() builds the request without sending it, so the URL can be logged before
        // enqueue.
        String url = response.request().url().toString();
        Log.i("url", "Result = " + url);
        // Retrofit on Android delivers these callbacks on the main thread, so they can show
        // dialogs directly.
        response.enqueue(new Callback<AgeConditionModel>() {

            @Override
            public void onResponse(Call<AgeConditionModel> call, Response<AgeConditionModel> response) {

                if(response.isSuccessful()) {
                    // The network call was a success and we got a response
                    AgeConditionModel apiResponse = response.body();
                    // These values feed both the birth-date listener and isValidatePassed from
                    // here on.
                    ageStart =  apiResponse.getStart();
                    ageEnd = apiResponse.getEnd();
                }
                else {
                    // the call returned an unsuccessful response
                    DialogUtil.alertDialog("on failiure", pa_buyinsure_scr004_page.this);
                }
            }

            @Override
            public void onFailure(Call<AgeConditionModel> call, Throwable t) {
                // On a transport failure the bounds keep their earlier values, which are 0 if no
                // response has succeeded.
                DialogUtil.alertDialog("response.isSuccessful()", pa_buyinsure_scr004_page.this);
            }
        });

    }

    //Go back to previous screen
    public void backActivity(View v) {
        // Closes this screen only; the Session values written by nextAction stay in place.
        finish();

    }

    //Note: For init font type
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views are inflated through ViewPump, where the Calligraphy
        // interceptor set up in onCreate applies the default font.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When Session.IsGoHome is set, this screen closes itself as soon as it comes back to the
        // front.
        if (Session.IsGoHome) {
            finish();
        }
    }

    //set input type for idcard , set length and text default value
    private void setSelectIdCard(TipEditText textControl) {
        textControl.setMaxLength(13);
        textControl.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Clears the field so a code of the wrong type or length is not left behind.
        textControl.setText("");
    }

    //set input type for passport , set length and text default value
    private void setSelectPassport(TipEditText textControl) {
        textControl.setInputType(InputType.TYPE_CLASS_TEXT);
        textControl.setMaxLength(40);
        textControl.setText("");
    }


    //prefill the form from the session or the logged-in user
    private void setAutoFill(List<String> arrayList) {

        // Logs the profile first name each time the prefill runs.
        LogHelper.i("pa004", "Firstname = " + User.INSTANCE.getFirstName());

        // A blank Session.InsuredFirstName means nextAction has not stored this form yet, so the
        // profile is used; otherwise the stored session values win.
        if (!StringUtils.isNotBlank(Session.InsuredFirstName)) {
            // The profile is used only when a username is present, that is, when a user is logged
            // in.
            if (StringUtils.isNotBlank(User.INSTANCE.getUsername())) {

                // A locale resource of "TH" picks the Thai name fields; any other value picks the
                // English ones.
                if(getString(R.string.locale).equals("TH")) {
                    if (StringUtils.isNotBlank(User.INSTANCE.getFirstName())) {
                        txtFirstName.setAutoFill(User.INSTANCE.getFirstName());
                    }
                    if (StringUtils.isNotBlank(User.INSTANCE.getLastName())) {
                        txtLastName.setAutoFill(User.INSTANCE.getLastName());
                    }
                    if (StringUtils.isNotBlank(User.INSTANCE.getPrefix())) {
                        // If the profile prefix is not in the list, indexOf returns -1 and the
                        // spinner stays on the blank entry.
                        int index = arrayList.indexOf(User.INSTANCE.getPrefix().trim());
                        if (index != -1) {
                            ddlPrefix.getSpn().setSelection(index);
                        }
                    }
                }
                else {

                    if (StringUtils.isNotBlank(User.INSTANCE.getFirstNameEn())) {
                        txtFirstName.setAutoFill(User.INSTANCE.getFirstNameEn());
                    }
                    if (StringUtils.isNotBlank(User.INSTANCE.getLastNameEn())) {
                        txtLastName.setAutoFill(User.INSTANCE.getLastNameEn());
                    }
                    if (StringUtils.isNotBlank(User.INSTANCE.getPrefixEn())) {
                        int index = arrayList.indexOf(User.INSTANCE.getPrefixEn().trim());
                        if (index != -1) {
                            ddlPrefix.getSpn().setSelection(index);
                        }
                    }
                }

                if (StringUtils.isNotBlank(User.INSTANCE.getCardType())) {
                    // Only the exact lowercase value "passport" switches the toggles; any other
                    // value leaves the current card type.
                    if (User.INSTANCE.getCardType().equals("passport")) {

                        btnIdCard.setChecked(false);
                        btnPassport.setChecked(true);
                        txtCode.setInputType(InputType.TYPE_CLASS_TEXT);
                        setSelectPassport(txtCode);
                        Session.IsThai = false;
                    }
                }

                if (StringUtils.isNotBlank(User.INSTANCE.getCitizenId())) {
                    // The stored number goes into the code field whichever card type is active.
                    txtCode.setText(User.INSTANCE.getCitizenId());
                }

                if (StringUtils.isNotBlank(User.INSTANCE.getBirthDate())) {

                    // Text longer than the 10 characters of dd/MM/yyyy is converted by
                    // CalendarUtil.convert, and the result is written back into User.
                    if(User.INSTANCE.getBirthDate().length() > 10){
                        User.INSTANCE.setBirthDate(CalendarUtil.convert(User.INSTANCE.getBirthDate()));
                    }

                    // Setting this text fires the birth-date listener, which checks the age
                    // against the bounds known at that moment.
                    txtBirthDay.getTvDate().setText(User.INSTANCE.getBirthDate());
                }

                if (StringUtils.isNotBlank(User.INSTANCE.getTelNo())) {
                    txtTelephone.setText(User.INSTANCE.getTelNo());
                }
                if (StringUtils.isNotBlank(User.INSTANCE.getEmail())) {
                    txtEmail.setText(User.INSTANCE.getEmail());
                }
            }
        } else {

            if (StringUtils.isNotBlank(Session.InsuredFirstName)) {
                txtFirstName.setText(Session.InsuredFirstName);
            }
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
                // There is no trim here, since this value was taken from a spinner entry that
                // GetTitle already trimmed.
                int index = arrayList.indexOf(Session.InsuredPrefix);
                if (index != -1) {
                    ddlPrefix.getSpn().setSelection(index);
                }
            }


        }

    }

}
