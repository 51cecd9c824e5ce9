/*
 * An activity that shows up to eight person forms and keeps their values in static Session fields.
 * Each form has a title, first and last name, an ID-card or passport number, a birth date, a
 * telephone and an email. onCreate starts an asynchronous request for the allowed age range,
 * inflates the domestic or international layout and looks up the views. It then waits on a worker
 * thread that loads the title list into every spinner, so Binding can restore saved values and
 * attach age watchers to the birth date pickers. Session.TATravelFriends decides how many forms
 * stay visible, and only visible forms are validated and stored. isValidatePassed walks the forms
 * in order and stops at the first problem with a dialog; nextAction then copies the values into
 * Session, writes null for hidden forms, and closes the screen.
 */
package com.cylatra.tipapp.ta;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.Util.ValidateUtil;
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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each numbered control group from 1 to 8 belongs to one person form, and most numbered methods
 * below repeat the same logic per form. A change to the rules of one form usually has to be made
 * in all eight copies, and in the matching blocks of Binding, nextAction and isValidatePassed.
 */
public class ta_buyinsure_scr015_page extends AppCompatActivity {

    /**
     * Controls of person form 1. The container's visibility marks the form as active for Binding,
     * validation and saving. The two toggles act as a pair chosen by selectCardType1, and the code
     * field's length and input type follow whichever toggle is on.
     */
    public LinearLayout divFriend1;
    public TipSpinner ddlPrefix1;
    public TipEditText txtFirstName1;
    public TipEditText txtLastName1;
    public ToggleButton btnIdCard1;
    public ToggleButton btnPassport1;
    public TipEditText txtCode1;
    public TipDatePicker txtBirthDay1;
    /**
     * Controls of person form 2, with the same roles as form 1; the form is hidden when
     * Session.TATravelFriends is below 2.
     */
    public LinearLayout divFriend2;
    public TipSpinner ddlPrefix2;
    public TipEditText txtFirstName2;
    public TipEditText txtLastName2;
    public ToggleButton btnIdCard2;
    public ToggleButton btnPassport2;
    public TipEditText txtCode2;
    public TipDatePicker txtBirthDay2;
    /**
     * Controls of person form 3, hidden when Session.TATravelFriends is below 3.
     */
    public LinearLayout divFriend3;
    public TipSpinner ddlPrefix3;
    public TipEditText txtFirstName3;
    public TipEditText txtLastName3;
    public ToggleButton btnIdCard3;
    public ToggleButton btnPassport3;
    public TipEditText txtCode3;
    public TipDatePicker txtBirthDay3;
    /**
     * Controls of person form 4, hidden when Session.TATravelFriends is below 4.
     */
    public LinearLayout divFriend4;
    public TipSpinner ddlPrefix4;
    public TipEditText txtFirstName4;
    public TipEditText txtLastName4;
    public ToggleButton btnIdCard4;
    public ToggleButton btnPassport4;
    public TipEditText txtCode4;
    public TipDatePicker txtBirthDay4;
    /**
     * Controls of person form 5, hidden when Session.TATravelFriends is below 5; isValidatePassed
     * checks this form's card code in a different order from the others.
     */
    public LinearLayout divFriend5;
    public TipSpinner ddlPrefix5;
    public TipEditText txtFirstName5;
    public TipEditText txtLastName5;
    public ToggleButton btnIdCard5;
    public ToggleButton btnPassport5;
    public TipEditText txtCode5;
    public TipDatePicker txtBirthDay5;
    /**
     * Controls of person form 6, hidden when Session.TATravelFriends is below 6.
     */
    public LinearLayout divFriend6;
    public TipSpinner ddlPrefix6;
    public TipEditText txtFirstName6;
    public TipEditText txtLastName6;
    public ToggleButton btnIdCard6;
    public ToggleButton btnPassport6;
    public TipEditText txtCode6;
    public TipDatePicker txtBirthDay6;
    /**
     * Controls of person form 7, hidden when Session.TATravelFriends is below 7.
     */
    public LinearLayout divFriend7;
    public TipSpinner ddlPrefix7;
    public TipEditText txtFirstName7;
    public TipEditText txtLastName7;
    public ToggleButton btnIdCard7;
    public ToggleButton btnPassport7;
    public TipEditText txtCode7;
    public TipDatePicker txtBirthDay7;
    /**
     * Controls of person form 8, hidden when Session.TATravelFriends is below 8.
     */
    public LinearLayout divFriend8;
    public TipSpinner ddlPrefix8;
    public TipEditText txtFirstName8;
    public TipEditText txtLastName8;
    public ToggleButton btnIdCard8;
    public ToggleButton btnPassport8;
    public TipEditText txtCode8;
    public TipDatePicker txtBirthDay8;
    /**
     * Telephone and email fields, one pair per form. They are restored by Binding and saved by
     * nextAction with the rest of the form, but isValidatePassed runs no check on them.
     */
    public TipEditText txtTelephone1;
    public TipEditText txtEmail1;
    public TipEditText txtTelephone2;
    public TipEditText txtEmail2;
    public TipEditText txtTelephone3;
    public TipEditText txtEmail3;
    public TipEditText txtTelephone4;
    public TipEditText txtEmail4;
    public TipEditText txtTelephone5;
    public TipEditText txtEmail5;
    public TipEditText txtTelephone6;
    public TipEditText txtEmail6;
    public TipEditText txtTelephone7;
    public TipEditText txtEmail7;
    public TipEditText txtTelephone8;
    public TipEditText txtEmail8;
    /**
     * Set by GetTermsAndConditions during onCreate: 75 when Session.IsTADomestic is true, 85
     * otherwise.
     */
    int termsAgeLimit;
    /**
     * Lowest allowed age in whole years, inclusive, written by the ageCondition callback. It is 0
     * until a successful response arrives.
     */
    private int ageStart;
    /**
     * Highest allowed age in whole years, inclusive, written by the same callback as ageStart and
     * also 0 until then.
     */
    private int ageEnd;
    /**
     * Static reference to the instance last created, assigned in onCreate and returned by
     * getCurrentContext. GetTitle builds its spinner adapter with it, and some validation dialogs
     * in form 1 use it as their context.
     */
    public static Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ageCondition only enqueues its request and returns, so the age bounds can arrive after
        // the screen is already shown. The product type sent to the server follows the same
        // domestic flag that picks the layout below.
        if (Session.IsTADomestic) {
            ageCondition("TA_Domestic");
            setContentView(R.layout.activity_ta_domestic_buyinsure_scr015_page);
        } else {
            ageCondition("TA_Inter");
            setContentView(R.layout.activity_ta_inter_buyinsure_scr015_page);
        }
        // Must be assigned before GetTitle runs, because the adapter built there takes its context
        // from getCurrentContext().
        ctx = this;
        // The view fields must be filled before GetTitle and Binding touch them. This call also
        // hides the forms beyond Session.TATravelFriends, and Binding relies on that when it
        // checks each form's visibility.
        GetReferenceControls();
        // Returns only after the title list has been loaded and Session.MasterPrefix refreshed, so
        // Binding can map each saved title to a spinner position.
        GetTitle();
        // Restores saved Session values into the visible forms, then attaches an age watcher to
        // every birth date picker.
        Binding();
        // Fills termsAgeLimit before onCreate continues.
        GetTermsAndConditions();
        // Registers a Calligraphy interceptor with the default font path taken from R.string.font
        // and the fontPath attribute. It works together with the context wrapping in
        // attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getResources().getString(R.string.font))
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        // These calls run after Binding, so each code field takes the length and input type of the
        // restored card type without losing the restored code. A form with neither toggle checked
        // keeps the settings from the layout.
        typeCardChecked1();
        typeCardChecked2();
        typeCardChecked3();
        typeCardChecked4();
        typeCardChecked5();
        typeCardChecked6();
        typeCardChecked7();
        typeCardChecked8();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity,
        // which the interceptor set up in onCreate depends on.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns the instance stored by onCreate, or null if onCreate has never run.
     */
    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When Session.IsGoHome is set, coming back to this screen closes it at once instead of
        // showing the form again.
        if (Session.IsGoHome) {
            finish();
        }
    }

    /**
     * Looks up the ten controls of each of the eight forms from the layout that onCreate inflated.
     * Both layouts must contain every id used here. A missing id leaves its field null, and later
     * calls on that field throw NullPointerException; a view of another type makes the cast throw
     * ClassCastException.
     */
    private void GetReferenceControls() {
        divFriend1 = (LinearLayout) findViewById(R.id.divFriend1);
        ddlPrefix1 = (TipSpinner) findViewById(R.id.ddlPrefix1);
        txtFirstName1 = (TipEditText) findViewById(R.id.txtFirstName1);
        txtLastName1 = (TipEditText) findViewById(R.id.txtLastName1);
        btnIdCard1 = (ToggleButton) findViewById(R.id.btnIdCard1);
        btnPassport1 = (ToggleButton) findViewById(R.id.btnPassport1);
        txtCode1 = (TipEditText) findViewById(R.id.txtCode1);
        txtBirthDay1 = (TipDatePicker) findViewById(R.id.txtBirthDay1);
        txtTelephone1 = (TipEditText) findViewById(R.id.txtTelephone1);
        txtEmail1 = (TipEditText) findViewById(R.id.txtEmail1);
        divFriend2 = (LinearLayout) findViewById(R.id.divFriend2);
        ddlPrefix2 = (TipSpinner) findViewById(R.id.ddlPrefix2);
        txtFirstName2 = (TipEditText) findViewById(R.id.txtFirstName2);
        txtLastName2 = (TipEditText) findViewById(R.id.txtLastName2);
        btnIdCard2 = (ToggleButton) findViewById(R.id.btnIdCard2);
        btnPassport2 = (ToggleButton) findViewById(R.id.btnPassport2);
        txtCode2 = (TipEditText) findViewById(R.id.txtCode2);
        txtBirthDay2 = (TipDatePicker) findViewById(R.id.txtBirthDay2);
        txtTelephone2 = (TipEditText) findViewById(R.id.txtTelephone2);
        txtEmail2 = (TipEditText) findViewById(R.id.txtEmail2);
        divFriend3 = (LinearLayout) findViewById(R.id.divFriend3);
        ddlPrefix3 = (TipSpinner) findViewById(R.id.ddlPrefix3);
        txtFirstName3 = (TipEditText) findViewById(R.id.txtFirstName3);
        txtLastName3 = (TipEditText) findViewById(R.id.txtLastName3);
        btnIdCard3 = (ToggleButton) findViewById(R.id.btnIdCard3);
        btnPassport3 = (ToggleButton) findViewById(R.id.btnPassport3);
        txtCode3 = (TipEditText) findViewById(R.id.txtCode3);
        txtBirthDay3 = (TipDatePicker) findViewById(R.id.txtBirthDay3);
        txtTelephone3 = (TipEditText) findViewById(R.id.txtTelephone3);
        txtEmail3 = (TipEditText) findViewById(R.id.txtEmail3);
        divFriend4 = (LinearLayout) findViewById(R.id.divFriend4);
        ddlPrefix4 = (TipSpinner) findViewById(R.id.ddlPrefix4);
        txtFirstName4 = (TipEditText) findViewById(R.id.txtFirstName4);
        txtLastName4 = (TipEditText) findViewById(R.id.txtLastName4);
        btnIdCard4 = (ToggleButton) findViewById(R.id.btnIdCard4);
        btnPassport4 = (ToggleButton) findViewById(R.id.btnPassport4);
        txtCode4 = (TipEditText) findViewById(R.id.txtCode4);
        txtBirthDay4 = (TipDatePicker) findViewById(R.id.txtBirthDay4);
        txtTelephone4 = (TipEditText) findViewById(R.id.txtTelephone4);
        txtEmail4 = (TipEditText) findViewById(R.id.txtEmail4);
        divFriend5 = (LinearLayout) findViewById(R.id.divFriend5);
        ddlPrefix5 = (TipSpinner) findViewById(R.id.ddlPrefix5);
        txtFirstName5 = (TipEditText) findViewById(R.id.txtFirstName5);
        txtLastName5 = (TipEditText) findViewById(R.id.txtLastName5);
        btnIdCard5 = (ToggleButton) findViewById(R.id.btnIdCard5);
        btnPassport5 = (ToggleButton) findViewById(R.id.btnPassport5);
        txtCode5 = (TipEditText) findViewById(R.id.txtCode5);
        txtBirthDay5 = (TipDatePicker) findViewById(R.id.txtBirthDay5);
        txtTelephone5 = (TipEditText) findViewById(R.id.txtTelephone5);
        txtEmail5 = (TipEditText) findViewById(R.id.txtEmail5);
        divFriend6 = (LinearLayout) findViewById(R.id.divFriend6);
        ddlPrefix6 = (TipSpinner) findViewById(R.id.ddlPrefix6);
        txtFirstName6 = (TipEditText) findViewById(R.id.txtFirstName6);
        txtLastName6 = (TipEditText) findViewById(R.id.txtLastName6);
        btnIdCard6 = (ToggleButton) findViewById(R.id.btnIdCard6);
        btnPassport6 = (ToggleButton) findViewById(R.id.btnPassport6);
        txtCode6 = (TipEditText) findViewById(R.id.txtCode6);
        txtBirthDay6 = (TipDatePicker) findViewById(R.id.txtBirthDay6);
        txtTelephone6 = (TipEditText) findViewById(R.id.txtTelephone6);
        txtEmail6 = (TipEditText) findViewById(R.id.txtEmail6);
        divFriend7 = (LinearLayout) findViewById(R.id.divFriend7);
        ddlPrefix7 = (TipSpinner) findViewById(R.id.ddlPrefix7);
        txtFirstName7 = (TipEditText) findViewById(R.id.txtFirstName7);
        txtLastName7 = (TipEditText) findViewById(R.id.txtLastName7);
        btnIdCard7 = (ToggleButton) findViewById(R.id.btnIdCard7);
        btnPassport7 = (ToggleButton) findViewById(R.id.btnPassport7);
        txtCode7 = (TipEditText) findViewById(R.id.txtCode7);
        txtBirthDay7 = (TipDatePicker) findViewById(R.id.txtBirthDay7);
        txtTelephone7 = (TipEditText) findViewById(R.id.txtTelephone7);
        txtEmail7 = (TipEditText) findViewById(R.id.txtEmail7);
        divFriend8 = (LinearLayout) findViewById(R.id.divFriend8);
        ddlPrefix8 = (TipSpinner) findViewById(R.id.ddlPrefix8);
        txtFirstName8 = (TipEditText) findViewById(R.id.txtFirstName8);
        txtLastName8 = (TipEditText) findViewById(R.id.txtLastName8);
        btnIdCard8 = (ToggleButton) findViewById(R.id.btnIdCard8);
        btnPassport8 = (ToggleButton) findViewById(R.id.btnPassport8);
        txtCode8 = (TipEditText) findViewById(R.id.txtCode8);
        txtBirthDay8 = (TipDatePicker) findViewById(R.id.txtBirthDay8);
        txtTelephone8 = (TipEditText) findViewById(R.id.txtTelephone8);
        txtEmail8 = (TipEditText) findViewById(R.id.txtEmail8);

        //Set visible friend forms
        if (Session.TATravelFriends < 8) {
            // The checks count down from form 8. With Session.TATravelFriends equal to 3, forms 4
            // to 8 are hidden and forms 1 to 3 keep the layout's visibility. A value of 0 or less
            // hides all eight, which leaves nothing to validate or save.
            divFriend8.setVisibility(View.GONE);
        }
        if (Session.TATravelFriends < 7) {
            divFriend7.setVisibility(View.GONE);
        }
        if (Session.TATravelFriends < 6) {
            divFriend6.setVisibility(View.GONE);
        }
        if (Session.TATravelFriends < 5) {
            divFriend5.setVisibility(View.GONE);
        }
        if (Session.TATravelFriends < 4) {
            divFriend4.setVisibility(View.GONE);
        }
        if (Session.TATravelFriends < 3) {
            divFriend3.setVisibility(View.GONE);
        }
        if (Session.TATravelFriends < 2) {
            divFriend2.setVisibility(View.GONE);
        }
        if (Session.TATravelFriends < 1) {
            divFriend1.setVisibility(View.GONE);
        }

        // For the international product, CommonServices.setInputNotThaiLanguage is applied to the
        // inner EditText of every first and last name field, including those in hidden forms.
        // Domestic forms keep the input settings from the layout.
        if (!Session.IsTADomestic) {
            CommonServices.setInputNotThaiLanguage(txtFirstName1.getEditText());
            CommonServices.setInputNotThaiLanguage(txtLastName1.getEditText());
            CommonServices.setInputNotThaiLanguage(txtFirstName2.getEditText());
            CommonServices.setInputNotThaiLanguage(txtLastName2.getEditText());
            CommonServices.setInputNotThaiLanguage(txtFirstName3.getEditText());
            CommonServices.setInputNotThaiLanguage(txtLastName3.getEditText());
            CommonServices.setInputNotThaiLanguage(txtFirstName4.getEditText());
            CommonServices.setInputNotThaiLanguage(txtLastName4.getEditText());
            CommonServices.setInputNotThaiLanguage(txtFirstName5.getEditText());
            CommonServices.setInputNotThaiLanguage(txtLastName5.getEditText());
            CommonServices.setInputNotThaiLanguage(txtFirstName6.getEditText());
            CommonServices.setInputNotThaiLanguage(txtLastName6.getEditText());
            CommonServices.setInputNotThaiLanguage(txtFirstName7.getEditText());
            CommonServices.setInputNotThaiLanguage(txtLastName7.getEditText());
            CommonServices.setInputNotThaiLanguage(txtFirstName8.getEditText());
            CommonServices.setInputNotThaiLanguage(txtLastName8.getEditText());
        }
    }

    /**
     * Loads the title list for the locale, product family and coverage type, fills all eight
     * spinners with it and stores the model in Session.MasterPrefix for Binding to use.
     */
    private void GetTitle() {
        // The request uses the blocking call.execute() on a worker thread. Because the caller
        // joins that thread right after starting it, onCreate still waits for the full list before
        // moving on.
        Thread thread = new Thread() {
            public void run() {
                Interface api = Interface.retrofit.create(Interface.class);
                // The coverage type sent with the request follows the same domestic flag that
                // chose the layout.
                String coverageType = Session.IsTADomestic ? "Domestic" : "Inter";
                Call<PrefixModel> call = api.getTitle(getString(R.string.locale), "TA", coverageType);
                List<String> spinnerArray = new ArrayList<String>();
                try {

                    // The empty first entry stands for no title chosen. It shifts every server
                    // title up by one position, which is why Binding selects index i + 1 and why a
                    // blank selection fails validation.
                    spinnerArray.add("");
                    // On a network error, execute() throws IOException. The list then holds only
                    // the empty entry, and every spinner gets that single choice.
                    Response<PrefixModel> response = call.execute();
                    // Retrofit returns a null body for a non-successful HTTP status, so in that
                    // case both the loop and the Session update are skipped.
                    PrefixModel prefixModel = response.body();
                    if (prefixModel != null) {
                        for (PrefixModel.prefixItem prefixItem : prefixModel.prefixs) {
                            // Labels are trimmed here, and Binding trims before comparing, so a
                            // saved title matches even if the server adds spaces around a label.
                            spinnerArray.add(prefixItem.label.trim());
                        }
                        // Session.MasterPrefix is only replaced when the call succeeds; otherwise
                        // it keeps whatever value it had before.
                        Session.MasterPrefix = prefixModel;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A single adapter instance is shared by all eight spinners, including those in
                // hidden forms.
                TipSpinnerAdapter spinnerAdapter = new TipSpinnerAdapter(ta_buyinsure_scr015_page.getCurrentContext(), spinnerArray);
                ddlPrefix1.setSpinnerAdapter(spinnerAdapter);
                ddlPrefix2.setSpinnerAdapter(spinnerAdapter);
                ddlPrefix3.setSpinnerAdapter(spinnerAdapter);
                ddlPrefix4.setSpinnerAdapter(spinnerAdapter);
                ddlPrefix5.setSpinnerAdapter(spinnerAdapter);
                ddlPrefix6.setSpinnerAdapter(spinnerAdapter);
                ddlPrefix7.setSpinnerAdapter(spinnerAdapter);
                ddlPrefix8.setSpinnerAdapter(spinnerAdapter);
            }
        };
        // join makes the calling thread wait until the worker has set the adapters. If that wait
        // is interrupted, the stack trace is printed and onCreate continues, possibly before the
        // spinners have their adapters.
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the card-type limits to form 1's code field without changing its text: 13 numeric
     * characters for the ID card, 20 text characters for a passport. If both toggles are checked
     * the ID card wins; if neither is checked, nothing changes.
     */
    public void typeCardChecked1() {

        if (btnIdCard1.isChecked()) {
            txtCode1.setMaxLength(13);
            txtCode1.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (btnPassport1.isChecked()) {
            txtCode1.setMaxLength(20);
            txtCode1.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Same limits as typeCardChecked1, applied to form 2's code field according to its toggles;
     * the text is left as it is.
     */
    public void typeCardChecked2() {

        if (btnIdCard2.isChecked()) {
            txtCode2.setMaxLength(13);
            txtCode2.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (btnPassport2.isChecked()) {
            txtCode2.setMaxLength(20);
            txtCode2.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Same limits as typeCardChecked1, for form 3.
     */
    public void typeCardChecked3() {

        if (btnIdCard3.isChecked()) {
            txtCode3.setMaxLength(13);
            txtCode3.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (btnPassport3.isChecked()) {
            txtCode3.setMaxLength(20);
            txtCode3.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Same limits as typeCardChecked1, for form 4.
     */
    public void typeCardChecked4() {

        if (btnIdCard4.isChecked()) {
            txtCode4.setMaxLength(13);
            txtCode4.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (btnPassport4.isChecked()) {
            txtCode4.setMaxLength(20);
            txtCode4.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Same limits as typeCardChecked1, for form 5.
     */
    public void typeCardChecked5() {

        if (btnIdCard5.isChecked()) {
            txtCode5.setMaxLength(13);
            txtCode5.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (btnPassport5.isChecked()) {
            txtCode5.setMaxLength(20);
            txtCode5.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Same limits as typeCardChecked1, for form 6.
     */
    public void typeCardChecked6() {

        if (btnIdCard6.isChecked()) {
            txtCode6.setMaxLength(13);
            txtCode6.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (btnPassport6.isChecked()) {
            txtCode6.setMaxLength(20);
            txtCode6.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Same limits as typeCardChecked1, for form 7.
     */
    public void typeCardChecked7() {

        if (btnIdCard7.isChecked()) {
            txtCode7.setMaxLength(13);
            txtCode7.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (btnPassport7.isChecked()) {
            txtCode7.setMaxLength(20);
            txtCode7.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Same limits as typeCardChecked1, for form 8.
     */
    public void typeCardChecked8() {

        if (btnIdCard8.isChecked()) {
            txtCode8.setMaxLength(13);
            txtCode8.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (btnPassport8.isChecked()) {
            txtCode8.setMaxLength(20);
            txtCode8.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Click handler for form 1's card toggles. A view with id btnIdCard1 selects the ID card, and
     * any other view selects the passport. Both toggles are set explicitly so exactly one stays
     * on. The code field is cleared through setSelectIdCard or setSelectPassport, so switching
     * type, or pressing the toggle that is already on, discards the entered number.
     */
    public void selectCardType1(View view) {

        if (view.getId() == R.id.btnIdCard1) {
            btnIdCard1.setChecked(true);
            btnPassport1.setChecked(false);
            txtCode1.setInputType(InputType.TYPE_CLASS_NUMBER);
            setSelectIdCard(txtCode1);
        } else {
            btnIdCard1.setChecked(false);
            btnPassport1.setChecked(true);
            txtCode1.setInputType(InputType.TYPE_CLASS_TEXT);
            setSelectPassport(txtCode1);
        }
    }

    /**
     * Click handler for form 2's card toggles, with the same pairing and clearing as
     * selectCardType1; any view other than btnIdCard2 selects the passport.
     */
    public void selectCardType2(View view) {

        if (view.getId() == R.id.btnIdCard2) {
            btnIdCard2.setChecked(true);
            btnPassport2.setChecked(false);
            txtCode2.setInputType(InputType.TYPE_CLASS_NUMBER);
            setSelectIdCard(txtCode2);
        } else {
            btnIdCard2.setChecked(false);
            btnPassport2.setChecked(true);
            txtCode2.setInputType(InputType.TYPE_CLASS_TEXT);
            setSelectPassport(txtCode2);
        }
    }

    /**
     * Click handler for form 3's card toggles; any view other than btnIdCard3 selects the
     * passport, and the code field is cleared.
     */
    public void selectCardType3(View view) {

        if (view.getId() == R.id.btnIdCard3) {
            btnIdCard3.setChecked(true);
            btnPassport3.setChecked(false);
            txtCode3.setInputType(InputType.TYPE_CLASS_NUMBER);
            setSelectIdCard(txtCode3);
        } else {
            btnIdCard3.setChecked(false);
            btnPassport3.setChecked(true);
            txtCode3.setInputType(InputType.TYPE_CLASS_TEXT);
            setSelectPassport(txtCode3);
        }
    }

    /**
     * Click handler for form 4's card toggles; any view other than btnIdCard4 selects the
     * passport, and the code field is cleared.
     */
    public void selectCardType4(View view) {

        if (view.getId() == R.id.btnIdCard4) {
            btnIdCard4.setChecked(true);
            btnPassport4.setChecked(false);
            txtCode4.setInputType(InputType.TYPE_CLASS_NUMBER);
            setSelectIdCard(txtCode4);

        } else {
            btnIdCard4.setChecked(false);
            btnPassport4.setChecked(true);
            txtCode4.setInputType(InputType.TYPE_CLASS_TEXT);
            setSelectPassport(txtCode4);
        }
    }

    /**
     * Click handler for form 5's card toggles; any view other than btnIdCard5 selects the
     * passport, and the code field is cleared.
     */
    public void selectCardType5(View view) {

        if (view.getId() == R.id.btnIdCard5) {
            btnIdCard5.setChecked(true);
            btnPassport5.setChecked(false);
            txtCode5.setInputType(InputType.TYPE_CLASS_NUMBER);
            setSelectIdCard(txtCode5);
        } else {
            btnIdCard5.setChecked(false);
            btnPassport5.setChecked(true);
            txtCode5.setInputType(InputType.TYPE_CLASS_TEXT);
            setSelectPassport(txtCode5);
        }
    }

    /**
     * Click handler for form 6's card toggles; any view other than btnIdCard6 selects the
     * passport, and the code field is cleared.
     */
    public void selectCardType6(View view) {

        if (view.getId() == R.id.btnIdCard6) {
            btnIdCard6.setChecked(true);
            btnPassport6.setChecked(false);
            txtCode6.setInputType(InputType.TYPE_CLASS_NUMBER);
            setSelectIdCard(txtCode6);
        } else {
            btnIdCard6.setChecked(false);
            btnPassport6.setChecked(true);
            txtCode6.setInputType(InputType.TYPE_CLASS_TEXT);
            setSelectPassport(txtCode6);
        }
    }

    /**
     * Click handler for form 7's card toggles; any view other than btnIdCard7 selects the
     * passport, and the code field is cleared.
     */
    public void selectCardType7(View view) {

        if (view.getId() == R.id.btnIdCard7) {
            btnIdCard7.setChecked(true);
            btnPassport7.setChecked(false);
            txtCode7.setInputType(InputType.TYPE_CLASS_NUMBER);
            setSelectIdCard(txtCode7);
        } else {
            btnIdCard7.setChecked(false);
            btnPassport7.setChecked(true);
            txtCode7.setInputType(InputType.TYPE_CLASS_TEXT);
            setSelectPassport(txtCode7);
        }
    }

    /**
     * Click handler for form 8's card toggles; any view other than btnIdCard8 selects the
     * passport, and the code field is cleared.
     */
    public void selectCardType8(View view) {

        if (view.getId() == R.id.btnIdCard8) {
            btnIdCard8.setChecked(true);
            btnPassport8.setChecked(false);
            txtCode8.setInputType(InputType.TYPE_CLASS_NUMBER);
            setSelectIdCard(txtCode8);
        } else {
            btnIdCard8.setChecked(false);
            btnPassport8.setChecked(true);
            txtCode8.setInputType(InputType.TYPE_CLASS_TEXT);
            setSelectPassport(txtCode8);
        }
    }

    /**
     * Copies the values saved in Session back into every visible form, then attaches the age
     * watchers. Hidden forms are skipped, so their controls keep the layout's defaults. The method
     * depends on GetTitle having set the spinner adapters and refreshed Session.MasterPrefix
     * first.
     */
    private void Binding() {
        int i, i2, i3, i4;

        if (divFriend1.getVisibility() == View.VISIBLE) {
            // MasterPrefix is null-checked on each pass, so a failed title load leaves the spinner
            // where it is, normally on the empty entry. The first trimmed label equal to the saved
            // title wins. For example, a saved title that matches prefixs index 2 selects spinner
            // position 3, because position 0 is the empty entry.
            for (i4 = 0; Session.MasterPrefix != null && i4 < Session.MasterPrefix.prefixs.size(); i4++) {
                if (Session.MasterPrefix.prefixs.get(i4).label.trim().equals(Session.FriendPrefix1)) {
                    ddlPrefix1.getSpn().setSelection(i4 + 1);
                    break;
                }
            }
            txtFirstName1.setText(Session.FriendFirstName1);
            txtLastName1.setText(Session.FriendLastname1);
            // equals is called on the literal, so a null saved type is accepted. Any value other
            // than IdCard or Passport, including null, leaves both toggles unchecked, and the code
            // field then keeps the layout's input settings.
            btnIdCard1.setChecked("IdCard".equals(Session.FriendCardType1));
            btnPassport1.setChecked("Passport".equals(Session.FriendCardType1));
            txtCode1.setText(Session.FriendCardCode1);
            // The date goes straight into the picker's text view. Because the age watcher is
            // attached only at the end of this method, a restored date is not checked or cleared
            // when the screen opens.
            txtBirthDay1.getTvDate().setText(Session.FriendBirthDay1);
            txtTelephone1.setText(Session.FriendTelephone1);
            txtEmail1.setText(Session.FriendEmail1);
        }

        if (divFriend2.getVisibility() == View.VISIBLE) {
            // Form 2 uses the same title lookup as form 1, with the same index + 1 offset for the
            // empty entry.
            for (i3 = 0; Session.MasterPrefix != null && i3 < Session.MasterPrefix.prefixs.size(); i3++) {
                if (Session.MasterPrefix.prefixs.get(i3).label.trim().equals(Session.FriendPrefix2)) {
                    ddlPrefix2.getSpn().setSelection(i3 + 1);
                    break;
                }
            }
            txtFirstName2.setText(Session.FriendFirstName2);
            txtLastName2.setText(Session.FriendLastname2);
            // Both toggles are set from the same saved type, so at most one of them ends up
            // checked.
            btnIdCard2.setChecked("IdCard".equals(Session.FriendCardType2));
            btnPassport2.setChecked("Passport".equals(Session.FriendCardType2));
            txtCode2.setText(Session.FriendCardCode2);
            txtBirthDay2.getTvDate().setText(Session.FriendBirthDay2);
            txtTelephone2.setText(Session.FriendTelephone2);
            txtEmail2.setText(Session.FriendEmail2);
        }

        if (divFriend3.getVisibility() == View.VISIBLE) {
            // Form 3: same restore steps as form 1.
            for (i2 = 0; Session.MasterPrefix != null && i2 < Session.MasterPrefix.prefixs.size(); i2++) {
                if (Session.MasterPrefix.prefixs.get(i2).label.trim().equals(Session.FriendPrefix3)) {
                    ddlPrefix3.getSpn().setSelection(i2 + 1);
                    break;
                }
            }
            txtFirstName3.setText(Session.FriendFirstName3);
            txtLastName3.setText(Session.FriendLastname3);
            btnIdCard3.setChecked("IdCard".equals(Session.FriendCardType3));
            btnPassport3.setChecked("Passport".equals(Session.FriendCardType3));
            txtCode3.setText(Session.FriendCardCode3);
            txtBirthDay3.getTvDate().setText(Session.FriendBirthDay3);
            txtTelephone3.setText(Session.FriendTelephone3);
            txtEmail3.setText(Session.FriendEmail3);
        }

        if (divFriend4.getVisibility() == View.VISIBLE) {
            // Form 4: same restore steps; the index i is reused by forms 5 to 8, and each loop
            // resets it to 0 before use.
            for (i = 0; Session.MasterPrefix != null && i < Session.MasterPrefix.prefixs.size(); i++) {
                if (Session.MasterPrefix.prefixs.get(i).label.trim().equals(Session.FriendPrefix4)) {
                    ddlPrefix4.getSpn().setSelection(i + 1);
                    break;
                }
            }
            txtFirstName4.setText(Session.FriendFirstName4);
            txtLastName4.setText(Session.FriendLastname4);
            btnIdCard4.setChecked("IdCard".equals(Session.FriendCardType4));
            btnPassport4.setChecked("Passport".equals(Session.FriendCardType4));
            txtCode4.setText(Session.FriendCardCode4);
            txtBirthDay4.getTvDate().setText(Session.FriendBirthDay4);
            txtTelephone4.setText(Session.FriendTelephone4);
            txtEmail4.setText(Session.FriendEmail4);
        }

        if (divFriend5.getVisibility() == View.VISIBLE) {
            // Form 5: same restore steps as form 1.
            for (i = 0; Session.MasterPrefix != null && i < Session.MasterPrefix.prefixs.size(); i++) {
                if (Session.MasterPrefix.prefixs.get(i).label.trim().equals(Session.FriendPrefix5)) {
                    ddlPrefix5.getSpn().setSelection(i + 1);
                    break;
                }
            }
            txtFirstName5.setText(Session.FriendFirstName5);
            txtLastName5.setText(Session.FriendLastname5);
            btnIdCard5.setChecked("IdCard".equals(Session.FriendCardType5));
            btnPassport5.setChecked("Passport".equals(Session.FriendCardType5));
            txtCode5.setText(Session.FriendCardCode5);
            txtBirthDay5.getTvDate().setText(Session.FriendBirthDay5);
            txtTelephone5.setText(Session.FriendTelephone5);
            txtEmail5.setText(Session.FriendEmail5);
        }

        if (divFriend6.getVisibility() == View.VISIBLE) {
            // Form 6: same restore steps as form 1.
            for (i = 0; Session.MasterPrefix != null && i < Session.MasterPrefix.prefixs.size(); i++) {
                if (Session.MasterPrefix.prefixs.get(i).label.trim().equals(Session.FriendPrefix6)) {
                    ddlPrefix6.getSpn().setSelection(i + 1);
                    break;
                }
            }
            txtFirstName6.setText(Session.FriendFirstName6);
            txtLastName6.setText(Session.FriendLastname6);
            btnIdCard6.setChecked("IdCard".equals(Session.FriendCardType6));
            btnPassport6.setChecked("Passport".equals(Session.FriendCardType6));
            txtCode6.setText(Session.FriendCardCode6);
            txtBirthDay6.getTvDate().setText(Session.FriendBirthDay6);
            txtTelephone6.setText(Session.FriendTelephone6);
            txtEmail6.setText(Session.FriendEmail6);
        }

        if (divFriend7.getVisibility() == View.VISIBLE) {
            // Form 7: same restore steps as form 1.
            for (i = 0; Session.MasterPrefix != null && i < Session.MasterPrefix.prefixs.size(); i++) {
                if (Session.MasterPrefix.prefixs.get(i).label.trim().equals(Session.FriendPrefix7)) {
                    ddlPrefix7.getSpn().setSelection(i + 1);
                    break;
                }
            }
            txtFirstName7.setText(Session.FriendFirstName7);
            txtLastName7.setText(Session.FriendLastname7);
            btnIdCard7.setChecked("IdCard".equals(Session.FriendCardType7));
            btnPassport7.setChecked("Passport".equals(Session.FriendCardType7));
            txtCode7.setText(Session.FriendCardCode7);
            txtBirthDay7.getTvDate().setText(Session.FriendBirthDay7);
            txtTelephone7.setText(Session.FriendTelephone7);
            txtEmail7.setText(Session.FriendEmail7);
        }

        if (divFriend8.getVisibility() == View.VISIBLE) {
            // Form 8: same restore steps as form 1.
            for (i = 0; Session.MasterPrefix != null && i < Session.MasterPrefix.prefixs.size(); i++) {
                if (Session.MasterPrefix.prefixs.get(i).label.trim().equals(Session.FriendPrefix8)) {
                    ddlPrefix8.getSpn().setSelection(i + 1);
                    break;
                }
            }
            txtFirstName8.setText(Session.FriendFirstName8);
            txtLastName8.setText(Session.FriendLastname8);
            btnIdCard8.setChecked("IdCard".equals(Session.FriendCardType8));
            btnPassport8.setChecked("Passport".equals(Session.FriendCardType8));
            txtCode8.setText(Session.FriendCardCode8);
            txtBirthDay8.getTvDate().setText(Session.FriendBirthDay8);
            txtTelephone8.setText(Session.FriendTelephone8);
            txtEmail8.setText(Session.FriendEmail8);
        }

        // Watchers are attached to all eight pickers, including those in hidden forms, and only
        // after the texts above have been set. Only a later change, such as the user picking a
        // date, triggers the check.
        addValidateAge(txtBirthDay1, 1);
        addValidateAge(txtBirthDay2, 2);
        addValidateAge(txtBirthDay3, 3);
        addValidateAge(txtBirthDay4, 4);
        addValidateAge(txtBirthDay5, 5);
        addValidateAge(txtBirthDay6, 6);
        addValidateAge(txtBirthDay7, 7);
        addValidateAge(txtBirthDay8, 8);
    }

    /**
     * Closes the screen without copying anything to Session, so edits made here are discarded and
     * the saved values stay as they were.
     */
    public void backActivity(View view) {
        finish();
    }

    /**
     * Copies all eight forms into Session only when isValidatePassed returns true, then closes the
     * screen. On failure the validator has already shown its dialog, and the screen stays open
     * with the user's input intact.
     */
    public void nextAction(View view) {
        if (isValidatePassed()) {
            // Hidden forms are written as null, which clears values kept from an earlier visit
            // when more people were selected. For visible forms, the selected title is its display
            // text, the same label Binding later matches against.
            Session.FriendPrefix1 = divFriend1.getVisibility() == View.VISIBLE ? ddlPrefix1.getSpn().getSelectedItem().toString() : null;
            Session.FriendFirstName1 = divFriend1.getVisibility() == View.VISIBLE ? txtFirstName1.getEditTextString() : null;
            Session.FriendLastname1 = divFriend1.getVisibility() == View.VISIBLE ? txtLastName1.getEditTextString() : null;
            // The saved type is Passport whenever the ID-card toggle is off, including the case
            // where neither toggle is checked.
            Session.FriendCardType1 = divFriend1.getVisibility() == View.VISIBLE ? (btnIdCard1.isChecked() ? "IdCard" : "Passport") : null;
            Session.FriendCardCode1 = divFriend1.getVisibility() == View.VISIBLE ? txtCode1.getEditTextString() : null;
            // The birth date is saved as the picker's displayed text, which is also the form
            // Binding writes back and validateAge parses.
            Session.FriendBirthDay1 = divFriend1.getVisibility() == View.VISIBLE ? txtBirthDay1.getTvDate().getText().toString() : null;
            Session.FriendTelephone1 = divFriend1.getVisibility() == View.VISIBLE ? txtTelephone1.getEditTextString() : null;
            Session.FriendEmail1 = divFriend1.getVisibility() == View.VISIBLE ? txtEmail1.getEditTextString() : null;
            // Form 2 is saved the same way, or set to null when hidden.
            Session.FriendPrefix2 = divFriend2.getVisibility() == View.VISIBLE ? ddlPrefix2.getSpn().getSelectedItem().toString() : null;
            Session.FriendFirstName2 = divFriend2.getVisibility() == View.VISIBLE ? txtFirstName2.getEditTextString() : null;
            Session.FriendLastname2 = divFriend2.getVisibility() == View.VISIBLE ? txtLastName2.getEditTextString() : null;
            Session.FriendCardType2 = divFriend2.getVisibility() == View.VISIBLE ? (btnIdCard2.isChecked() ? "IdCard" : "Passport") : null;
            Session.FriendCardCode2 = divFriend2.getVisibility() == View.VISIBLE ? txtCode2.getEditTextString() : null;
            Session.FriendBirthDay2 = divFriend2.getVisibility() == View.VISIBLE ? txtBirthDay2.getTvDate().getText().toString() : null;
            Session.FriendTelephone2 = divFriend2.getVisibility() == View.VISIBLE ? txtTelephone2.getEditTextString() : null;
            Session.FriendEmail2 = divFriend2.getVisibility() == View.VISIBLE ? txtEmail2.getEditTextString() : null;
            // Form 3 is saved the same way, or set to null when hidden.
            Session.FriendPrefix3 = divFriend3.getVisibility() == View.VISIBLE ? ddlPrefix3.getSpn().getSelectedItem().toString() : null;
            Session.FriendFirstName3 = divFriend3.getVisibility() == View.VISIBLE ? txtFirstName3.getEditTextString() : null;
            Session.FriendLastname3 = divFriend3.getVisibility() == View.VISIBLE ? txtLastName3.getEditTextString() : null;
            Session.FriendCardType3 = divFriend3.getVisibility() == View.VISIBLE ? (btnIdCard3.isChecked() ? "IdCard" : "Passport") : null;
            Session.FriendCardCode3 = divFriend3.getVisibility() == View.VISIBLE ? txtCode3.getEditTextString() : null;
            Session.FriendBirthDay3 = divFriend3.getVisibility() == View.VISIBLE ? txtBirthDay3.getTvDate().getText().toString() : null;
            Session.FriendTelephone3 = divFriend3.getVisibility() == View.VISIBLE ? txtTelephone3.getEditTextString() : null;
            Session.FriendEmail3 = divFriend3.getVisibility() == View.VISIBLE ? txtEmail3.getEditTextString() : null;
            // Form 4 is saved the same way, or set to null when hidden.
            Session.FriendPrefix4 = divFriend4.getVisibility() == View.VISIBLE ? ddlPrefix4.getSpn().getSelectedItem().toString() : null;
            Session.FriendFirstName4 = divFriend4.getVisibility() == View.VISIBLE ? txtFirstName4.getEditTextString() : null;
            Session.FriendLastname4 = divFriend4.getVisibility() == View.VISIBLE ? txtLastName4.getEditTextString() : null;
            Session.FriendCardType4 = divFriend4.getVisibility() == View.VISIBLE ? (btnIdCard4.isChecked() ? "IdCard" : "Passport") : null;
            Session.FriendCardCode4 = divFriend4.getVisibility() == View.VISIBLE ? txtCode4.getEditTextString() : null;
            Session.FriendBirthDay4 = divFriend4.getVisibility() == View.VISIBLE ? txtBirthDay4.getTvDate().getText().toString() : null;
            Session.FriendTelephone4 = divFriend4.getVisibility() == View.VISIBLE ? txtTelephone4.getEditTextString() : null;
            Session.FriendEmail4 = divFriend4.getVisibility() == View.VISIBLE ? txtEmail4.getEditTextString() : null;
            // Form 5 is saved the same way, or set to null when hidden.
            Session.FriendPrefix5 = divFriend5.getVisibility() == View.VISIBLE ? ddlPrefix5.getSpn().getSelectedItem().toString() : null;
            Session.FriendFirstName5 = divFriend5.getVisibility() == View.VISIBLE ? txtFirstName5.getEditTextString() : null;
            Session.FriendLastname5 = divFriend5.getVisibility() == View.VISIBLE ? txtLastName5.getEditTextString() : null;
            Session.FriendCardType5 = divFriend5.getVisibility() == View.VISIBLE ? (btnIdCard5.isChecked() ? "IdCard" : "Passport") : null;
            Session.FriendCardCode5 = divFriend5.getVisibility() == View.VISIBLE ? txtCode5.getEditTextString() : null;
            Session.FriendBirthDay5 = divFriend5.getVisibility() == View.VISIBLE ? txtBirthDay5.getTvDate().getText().toString() : null;
            Session.FriendTelephone5 = divFriend5.getVisibility() == View.VISIBLE ? txtTelephone5.getEditTextString() : null;
            Session.FriendEmail5 = divFriend5.getVisibility() == View.VISIBLE ? txtEmail5.getEditTextString() : null;
            // Form 6 is saved the same way, or set to null when hidden.
            Session.FriendPrefix6 = divFriend6.getVisibility() == View.VISIBLE ? ddlPrefix6.getSpn().getSelectedItem().toString() : null;
            Session.FriendFirstName6 = divFriend6.getVisibility() == View.VISIBLE ? txtFirstName6.getEditTextString() : null;
            Session.FriendLastname6 = divFriend6.getVisibility() == View.VISIBLE ? txtLastName6.getEditTextString() : null;
            Session.FriendCardType6 = divFriend6.getVisibility() == View.VISIBLE ? (btnIdCard6.isChecked() ? "IdCard" : "Passport") : null;
            Session.FriendCardCode6 = divFriend6.getVisibility() == View.VISIBLE ? txtCode6.getEditTextString() : null;
            Session.FriendBirthDay6 = divFriend6.getVisibility() == View.VISIBLE ? txtBirthDay6.getTvDate().getText().toString() : null;
            Session.FriendTelephone6 = divFriend6.getVisibility() == View.VISIBLE ? txtTelephone6.getEditTextString() : null;
            Session.FriendEmail6 = divFriend6.getVisibility() == View.VISIBLE ? txtEmail6.getEditTextString() : null;
            // Form 7 is saved the same way, or set to null when hidden.
            Session.FriendPrefix7 = divFriend7.getVisibility() == View.VISIBLE ? ddlPrefix7.getSpn().getSelectedItem().toString() : null;
            Session.FriendFirstName7 = divFriend7.getVisibility() == View.VISIBLE ? txtFirstName7.getEditTextString() : null;
            Session.FriendLastname7 = divFriend7.getVisibility() == View.VISIBLE ? txtLastName7.getEditTextString() : null;
            Session.FriendCardType7 = divFriend7.getVisibility() == View.VISIBLE ? (btnIdCard7.isChecked() ? "IdCard" : "Passport") : null;
            Session.FriendCardCode7 = divFriend7.getVisibility() == View.VISIBLE ? txtCode7.getEditTextString() : null;
            Session.FriendBirthDay7 = divFriend7.getVisibility() == View.VISIBLE ? txtBirthDay7.getTvDate().getText().toString() : null;
            Session.FriendTelephone7 = divFriend7.getVisibility() == View.VISIBLE ? txtTelephone7.getEditTextString() : null;
            Session.FriendEmail7 = divFriend7.getVisibility() == View.VISIBLE ? txtEmail7.getEditTextString() : null;
            // Form 8 is saved the same way, or set to null when hidden.
            Session.FriendPrefix8 = divFriend8.getVisibility() == View.VISIBLE ? ddlPrefix8.getSpn().getSelectedItem().toString() : null;
            Session.FriendFirstName8 = divFriend8.getVisibility() == View.VISIBLE ? txtFirstName8.getEditTextString() : null;
            Session.FriendLastname8 = divFriend8.getVisibility() == View.VISIBLE ? txtLastName8.getEditTextString() : null;
            Session.FriendCardType8 = divFriend8.getVisibility() == View.VISIBLE ? (btnIdCard8.isChecked() ? "IdCard" : "Passport") : null;
            Session.FriendCardCode8 = divFriend8.getVisibility() == View.VISIBLE ? txtCode8.getEditTextString() : null;
            Session.FriendBirthDay8 = divFriend8.getVisibility() == View.VISIBLE ? txtBirthDay8.getTvDate().getText().toString() : null;
            Session.FriendTelephone8 = divFriend8.getVisibility() == View.VISIBLE ? txtTelephone8.getEditTextString() : null;
            Session.FriendEmail8 = divFriend8.getVisibility() == View.VISIBLE ? txtEmail8.getEditTextString() : null;

            // Closing the screen only after all forty Session fields are written lets the screen
            // that opened this one read a complete, consistent set.
            finish();
        }
    }

    /**
     * Checks the visible forms from 1 to 8 and returns false at the first failed rule, after
     * showing a dialog titled with that person's label. Within each form the order is: title,
     * first name, last name, card code, blank birth date, birth date after today, then age range.
     * Telephone and email are not checked.
     */
    private boolean isValidatePassed() {
        if (divFriend1.getVisibility() == View.VISIBLE) {
            // The empty first entry added in GetTitle fails isBlank, so a form whose spinner was
            // never changed is rejected here.
            if (StringUtils.isBlank(ddlPrefix1.getSpn().getSelectedItem().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_prefix), getResources().getString(R.string.ta_label_form_person1), this);
                return false;
            }
            if (StringUtils.isBlank(txtFirstName1.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_first_name), getResources().getString(R.string.ta_label_form_person1), this);
                return false;
            }
            if (StringUtils.isBlank(txtLastName1.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_last_name), getResources().getString(R.string.ta_label_form_person1), this);
                return false;
            } else {
                // This branch runs when the code is blank or the passport toggle is on. A blank
                // code with the ID card on fails the ID-card check here. With the passport on,
                // ValidateUtil.validatePassport decides. A non-blank code with the ID card on
                // skips this branch and is checked by the block that follows.
                if (StringUtils.isBlank(txtCode1.getEditTextString()) || btnPassport1.isChecked()) {
                    if (btnIdCard1.isChecked()) {
                        if (CommonServices.isNumeric(txtCode1.getEditTextString()) && CommonServices.isValidIdCard(txtCode1.getEditTextString())) {
                            // true
                        } else {
                            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person1), getCurrentContext());
                            return false;
                        }
                    }
                    if (btnPassport1.isChecked()) {
                        if (!ValidateUtil.validatePassport(txtCode1.getEditTextString())) {
                            DialogUtil.alertDialog(getResources().getString(R.string.ta_error_validate_pass_port_format), getResources().getString(R.string.ta_label_form_person1), getCurrentContext());
                            return false;
                        }

                    }
                }
            }
            // Every ID-card code is checked here whatever happened above, so with the ID card on
            // the code must be numeric and pass CommonServices.isValidIdCard. When neither toggle
            // is checked, no rule in this form looks at the code.
            if (btnIdCard1.isChecked()) {
                if (!CommonServices.isNumeric(txtCode1.getEditTextString()) || !CommonServices.isValidIdCard(txtCode1.getEditTextString())) {
                    DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person1), getCurrentContext());
                    return false;
                }

            }
            // A blank date has to be caught here, because validateAge treats text it cannot parse
            // as passing.
            if (StringUtils.isBlank(txtBirthDay1.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_birth_date_blank), getResources().getString(R.string.ta_label_form_person1), this);
                return false;
            }
            // CommonServices.isMorethanToday receives the displayed text and decides whether that
            // date lies after today.
            if (CommonServices.isMorethanToday(txtBirthDay1.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_dob_cannot_more_than_today), getResources().getString(R.string.ta_label_form_person1), getCurrentContext());
                return false;
            }
            // validateAge shows its own dialog when it fails, so only its return value is needed
            // here.
            if(!validateAge(1)) {
                return false;
            }
        }

        // Form 2 runs the same sequence as form 1. Its dialogs use this instead of
        // getCurrentContext(), which onCreate set to this activity.
        if (divFriend2.getVisibility() == View.VISIBLE) {
            if (StringUtils.isBlank(ddlPrefix2.getSpn().getSelectedItem().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_prefix), getResources().getString(R.string.ta_label_form_person2), this);
                return false;
            }
            if (StringUtils.isBlank(txtFirstName2.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_first_name), getResources().getString(R.string.ta_label_form_person2), this);
                return false;
            }
            if (StringUtils.isBlank(txtLastName2.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_last_name), getResources().getString(R.string.ta_label_form_person2), this);
                return false;
            } else {
                // Same split as form 1: blank code or passport goes through this branch, and a
                // filled ID-card code is left for the check that follows.
                if (StringUtils.isBlank(txtCode2.getEditTextString()) || btnPassport2.isChecked()) {
                    if (btnIdCard2.isChecked()) {
                        if (CommonServices.isNumeric(txtCode2.getEditTextString()) && CommonServices.isValidIdCard(txtCode2.getEditTextString())) {
                            // true
                        } else {
                            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person2), this);
                            return false;
                        }
                    }
                    if (btnPassport2.isChecked()) {
                        if (!ValidateUtil.validatePassport(txtCode2.getEditTextString())) {
                            DialogUtil.alertDialog(getResources().getString(R.string.ta_error_validate_pass_port_format), getResources().getString(R.string.ta_label_form_person2), this  );
                            return false;
                        }

                    }
                }
            }
            if (btnIdCard2.isChecked()) {
                if (!CommonServices.isNumeric(txtCode2.getEditTextString()) || !CommonServices.isValidIdCard(txtCode2.getEditTextString())) {
                    DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person2), this);
                    return false;
                }

            }
            if (StringUtils.isBlank(txtBirthDay2.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_birth_date_blank), getResources().getString(R.string.ta_label_form_person2), this);
                return false;
            }
            if (CommonServices.isMorethanToday(txtBirthDay2.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_dob_cannot_more_than_today), getResources().getString(R.string.ta_label_form_person2), this);
                return false;
            }
            if(!validateAge(2)) {
                return false;
            }
        }

        // Form 3 runs the same sequence of checks as form 1.
        if (divFriend3.getVisibility() == View.VISIBLE) {
            if (StringUtils.isBlank(ddlPrefix3.getSpn().getSelectedItem().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_prefix), getResources().getString(R.string.ta_label_form_person3), this);
                return false;
            }
            if (StringUtils.isBlank(txtFirstName3.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_first_name), getResources().getString(R.string.ta_label_form_person3), this);
                return false;
            }
            if (StringUtils.isBlank(txtLastName3.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_last_name), getResources().getString(R.string.ta_label_form_person3), this);
                return false;
            } else {
                if (StringUtils.isBlank(txtCode3.getEditTextString()) || btnPassport3.isChecked()) {
                    if (btnIdCard3.isChecked()) {
                        if (CommonServices.isNumeric(txtCode3.getEditTextString()) && CommonServices.isValidIdCard(txtCode3.getEditTextString())) {
                            // true
                        } else {
                            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person3), this);
                            return false;
                        }
                    }
                    if (btnPassport3.isChecked()) {
                        if (!ValidateUtil.validatePassport(txtCode3.getEditTextString())) {
                            DialogUtil.alertDialog(getResources().getString(R.string.ta_error_validate_pass_port_format), getResources().getString(R.string.ta_label_form_person3), this);
                            return false;
                        }

                    }
                }
            }
            if (btnIdCard3.isChecked()) {
                if (!CommonServices.isNumeric(txtCode3.getEditTextString()) || !CommonServices.isValidIdCard(txtCode3.getEditTextString())) {
                    DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person3), this);
                    return false;
                }

            }

            if (StringUtils.isBlank(txtBirthDay3.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_birth_date_blank), getResources().getString(R.string.ta_label_form_person3), this);
                return false;
            }
            if (CommonServices.isMorethanToday(txtBirthDay3.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_dob_cannot_more_than_today), getResources().getString(R.string.ta_label_form_person3), this);
                return false;
            }
            if(!validateAge(3)) {
                return false;
            }
        }

        // Form 4 runs the same sequence of checks as form 1.
        if (divFriend4.getVisibility() == View.VISIBLE) {
            if (StringUtils.isBlank(ddlPrefix4.getSpn().getSelectedItem().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_prefix), getResources().getString(R.string.ta_label_form_person4), this);
                return false;
            }
            if (StringUtils.isBlank(txtFirstName4.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_first_name), getResources().getString(R.string.ta_label_form_person4), this);
                return false;
            }
            if (StringUtils.isBlank(txtLastName4.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_last_name), getResources().getString(R.string.ta_label_form_person4), this);
                return false;
            } else {
                if (StringUtils.isBlank(txtCode4.getEditTextString()) || btnPassport4.isChecked()) {
                    if (btnIdCard4.isChecked()) {
                        if (CommonServices.isNumeric(txtCode4.getEditTextString()) && CommonServices.isValidIdCard(txtCode4.getEditTextString())) {
                            // true
                        } else {
                            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person4), this);
                            return false;
                        }
                    }
                    if (btnPassport4.isChecked()) {
                        if (!ValidateUtil.validatePassport(txtCode4.getEditTextString())) {
                            DialogUtil.alertDialog(getResources().getString(R.string.ta_error_validate_pass_port_format), getResources().getString(R.string.ta_label_form_person4), this);
                            return false;
                        }

                    }
                }
            }
            if (btnIdCard4.isChecked()) {
                if (!CommonServices.isNumeric(txtCode4.getEditTextString()) || !CommonServices.isValidIdCard(txtCode4.getEditTextString())) {
                    DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person4), this);
                    return false;
                }

            }
            if (StringUtils.isBlank(txtBirthDay4.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_birth_date_blank), getResources().getString(R.string.ta_label_form_person4), this);
                return false;
            }
            if (CommonServices.isMorethanToday(txtBirthDay4.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_dob_cannot_more_than_today), getResources().getString(R.string.ta_label_form_person4), this);
                return false;
            }
            if(!validateAge(4)) {
                return false;
            }
        }

        // Form 5 checks title, names, birth date and age like the other forms, but handles the
        // card code in its own order.
        if (divFriend5.getVisibility() == View.VISIBLE) {
            if (StringUtils.isBlank(ddlPrefix5.getSpn().getSelectedItem().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_prefix), getResources().getString(R.string.ta_label_form_person5), this);
                return false;
            }
            if (StringUtils.isBlank(txtFirstName5.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_first_name), getResources().getString(R.string.ta_label_form_person5), this);
                return false;
            }
            if (StringUtils.isBlank(txtLastName5.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_last_name), getResources().getString(R.string.ta_label_form_person5), this);
                return false;
            } else if (StringUtils.isBlank(txtCode5.getEditTextString()) && !btnPassport5.isChecked()) {
                // A blank code is reported as a missing ID number unless the passport toggle is
                // on. This also covers the case where neither toggle is checked, so form 5 rejects
                // a blank code even without a card type.
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_idcard_blank), getResources().getString(R.string.ta_label_form_person5), this);
                return false;
            } else {
                // With a toggle on, an ID card must be numeric and pass
                // CommonServices.isValidIdCard, and a passport must pass
                // ValidateUtil.validatePassport. The outer test lets an ID-card code that is
                // already valid skip straight through. With neither toggle on and a non-blank
                // code, no format check runs.
                if (btnIdCard5.isChecked() || btnPassport5.isChecked()) {
                    if (btnPassport5.isChecked() || !CommonServices.isNumeric(txtCode5.getEditTextString()) || !CommonServices.isValidIdCard(txtCode5.getEditTextString())) {
                        if (btnIdCard5.isChecked()) {
                            if (CommonServices.isNumeric(txtCode5.getEditTextString()) && CommonServices.isValidIdCard(txtCode5.getEditTextString())) {
                                // true
                            } else {
                                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person5), this);
                                return false;
                            }
                        } else if (btnPassport5.isChecked()) {
                            if (!ValidateUtil.validatePassport(txtCode5.getEditTextString())) {
                                DialogUtil.alertDialog(getResources().getString(R.string.ta_error_validate_pass_port_format), getResources().getString(R.string.ta_label_form_person5), this);
                                return false;
                            }

                        }
                    }

                }
            }
            // Form 5 has no separate ID-card block before this date check, because the branch
            // above already covers the ID card.
            if (StringUtils.isBlank(txtBirthDay5.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_birth_date_blank), getResources().getString(R.string.ta_label_form_person5), this);
                return false;
            }
            if (CommonServices.isMorethanToday(txtBirthDay5.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_dob_cannot_more_than_today), getResources().getString(R.string.ta_label_form_person5), this);
                return false;
            }
            if(!validateAge(5)) {
                return false;
            }
        }

        // Form 6 runs the same sequence of checks as form 1.
        if (divFriend6.getVisibility() == View.VISIBLE) {
            if (StringUtils.isBlank(ddlPrefix6.getSpn().getSelectedItem().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_prefix), getResources().getString(R.string.ta_label_form_person6), this);
                return false;
            }
            if (StringUtils.isBlank(txtFirstName6.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_first_name), getResources().getString(R.string.ta_label_form_person6), this);
                return false;
            }
            if (StringUtils.isBlank(txtLastName6.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_last_name), getResources().getString(R.string.ta_label_form_person6), this);
                return false;
            } else {
                if (StringUtils.isBlank(txtCode6.getEditTextString()) || btnPassport6.isChecked()) {
                    if (btnIdCard6.isChecked()) {
                        if (CommonServices.isNumeric(txtCode6.getEditTextString()) && CommonServices.isValidIdCard(txtCode6.getEditTextString())) {
                            // true
                        } else {
                            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person6),this);
                            return false;
                        }
                    }
                    if (btnPassport6.isChecked()) {
                        if (!ValidateUtil.validatePassport(txtCode6.getEditTextString())) {
                            DialogUtil.alertDialog(getResources().getString(R.string.ta_error_validate_pass_port_format), getResources().getString(R.string.ta_label_form_person6),this);
                            return false;
                        }

                    }
                }
            }
            if (btnIdCard6.isChecked()) {
                if (!CommonServices.isNumeric(txtCode6.getEditTextString()) || !CommonServices.isValidIdCard(txtCode6.getEditTextString())) {
                    DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person6),this);
                    return false;
                }

            }
            if (StringUtils.isBlank(txtBirthDay6.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_birth_date_blank), getResources().getString(R.string.ta_label_form_person6),this);
                return false;
            }
            if (CommonServices.isMorethanToday(txtBirthDay6.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_dob_cannot_more_than_today), getResources().getString(R.string.ta_label_form_person6),this);
                return false;
            }
            if(!validateAge(6)) {
                return false;
            }
        }

        // Form 7 runs the same sequence of checks as form 1.
        if (divFriend7.getVisibility() == View.VISIBLE) {
            if (StringUtils.isBlank(ddlPrefix7.getSpn().getSelectedItem().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_prefix), getResources().getString(R.string.ta_label_form_person7), this);
                return false;
            }
            if (StringUtils.isBlank(txtFirstName7.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_first_name), getResources().getString(R.string.ta_label_form_person7), this);
                return false;
            }
            if (StringUtils.isBlank(txtLastName7.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_last_name), getResources().getString(R.string.ta_label_form_person7), this);
                return false;
            } else {
                if (StringUtils.isBlank(txtCode7.getEditTextString()) || btnPassport7.isChecked()) {
                    if (btnIdCard7.isChecked()) {
                        if (CommonServices.isNumeric(txtCode7.getEditTextString()) && CommonServices.isValidIdCard(txtCode7.getEditTextString())) {
                            // true
                        } else {
                            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person7),this);
                            return false;
                        }
                    }
                    if (btnPassport7.isChecked()) {
                        if (!ValidateUtil.validatePassport(txtCode7.getEditTextString())) {
                            DialogUtil.alertDialog(getResources().getString(R.string.ta_error_validate_pass_port_format),getResources().getString(R.string.ta_label_form_person7),this);
                            return false;
                        }

                    }
                }
            }
            if (btnIdCard7.isChecked()) {
                if (!CommonServices.isNumeric(txtCode7.getEditTextString()) || !CommonServices.isValidIdCard(txtCode7.getEditTextString())) {
                    DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person7),this);
                    return false;
                }

            }
            if (StringUtils.isBlank(txtBirthDay7.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_birth_date_blank), getResources().getString(R.string.ta_label_form_person7),this);
                return false;
            }
            if (CommonServices.isMorethanToday(txtBirthDay7.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_dob_cannot_more_than_today), getResources().getString(R.string.ta_label_form_person7),this);
                return false;
            }
            if(!validateAge(7)) {
                return false;
            }
        }

        // Form 8 runs the same sequence of checks as form 1.
        if (divFriend8.getVisibility() == View.VISIBLE) {
            if (StringUtils.isBlank(ddlPrefix8.getSpn().getSelectedItem().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_prefix), getResources().getString(R.string.ta_label_form_person8), this);
                return false;
            }
            if (StringUtils.isBlank(txtFirstName8.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_first_name), getResources().getString(R.string.ta_label_form_person8), this);
                return false;
            }
            if (StringUtils.isBlank(txtLastName8.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_last_name), getResources().getString(R.string.ta_label_form_person8), this);
                return false;
            } else {
                if (StringUtils.isBlank(txtCode8.getEditTextString()) || btnPassport8.isChecked()) {
                    if (btnIdCard8.isChecked()) {
                        if (CommonServices.isNumeric(txtCode8.getEditTextString()) && CommonServices.isValidIdCard(txtCode8.getEditTextString())) {
                            // true
                        } else {
                            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person8),this);
                            return false;
                        }
                    }
                    if (btnPassport8.isChecked()) {
                        if (!ValidateUtil.validatePassport(txtCode8.getEditTextString())) {
                            DialogUtil.alertDialog(getResources().getString(R.string.ta_error_validate_pass_port_format), getResources().getString(R.string.ta_label_form_person8),this);
                            return false;
                        }

                    }
                }
            }
            if (btnIdCard8.isChecked()) {
                if (!CommonServices.isNumeric(txtCode8.getEditTextString()) || !CommonServices.isValidIdCard(txtCode8.getEditTextString())) {
                    DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person8),this);
                    return false;
                }

            }
            if (StringUtils.isBlank(txtBirthDay8.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_birth_date_blank), getResources().getString(R.string.ta_label_form_person8),this);
                return false;
            }
            if (CommonServices.isMorethanToday(txtBirthDay8.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_dob_cannot_more_than_today), getResources().getString(R.string.ta_label_form_person8),this);
                return false;
            }
            if(!validateAge(8)) {
                return false;
            }
        }


        // Reached only when every visible form has passed. When all forms are hidden, the method
        // returns true without showing anything.
        return true;
    }

    /**
     * Sets a code field up for a 13-digit numeric ID and clears it. Only the selectCardType
     * handlers call it; typeCardChecked sets the same limits without clearing, which keeps
     * restored codes.
     */
    private void setSelectIdCard(TipEditText editText) {
        editText.setMaxLength(13);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText("");
    }

    /**
     * Sets a code field up for a passport number of up to 20 text characters and clears it. Only
     * the selectCardType handlers call it.
     */
    private void setSelectPassport(TipEditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setMaxLength(20);
        editText.setText("");
    }

    /**
     * Sets termsAgeLimit on a worker thread and waits for it with join, so the value is in place
     * when onCreate continues. An interrupted wait only prints the stack trace.
     */
    private void GetTermsAndConditions() {
        Thread thread = new Thread() {
            public void run() {
                Interface api = Interface.retrofit.create(Interface.class);
                if (Session.IsTADomestic) {
                    termsAgeLimit = 75;
                } else {
                    termsAgeLimit = 85;
                }
            }
        };
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


    }

    /**
     * Requests the age range for the given product type and Session.SelectedProductCode, and
     * stores it in ageStart and ageEnd when the response arrives. It returns before that happens,
     * so both validateAge and the watchers see the bounds only after a successful response.
     */
    private void ageCondition(String type) {
        Interface api = Interface.retrofit.create(Interface.class);

        Call<AgeConditionModel> call = api.getAgeCondition(type, Session.SelectedProductCode);

        // Logs the full request URL under the tag url before the call is sent.
        Log.i("url", "Result = " + call.request().url().toString());
        // enqueue returns at once, and Retrofit on Android delivers these callbacks on the main
        // thread. That lets them write the fields and show dialogs directly.
        call.enqueue(new Callback<AgeConditionModel>() {
            @Override
            public void onResponse(Call<AgeConditionModel> call, Response<AgeConditionModel> response) {
                // Only a successful HTTP status updates the bounds. Any other status or a
                // transport failure shows a dialog and leaves the previous values, which are 0 on
                // a new activity.
                if (response.isSuccessful()) {
                    AgeConditionModel ageConditionModel = response.body();
                    ageStart = ageConditionModel.getStart();
                    ageEnd = ageConditionModel.getEnd();
                } else {
                    DialogUtil.alertDialog("on failiure", ta_buyinsure_scr015_page.this);
                }
            }

            @Override
            public void onFailure(Call<AgeConditionModel> call, Throwable t) {
                DialogUtil.alertDialog("response.isSuccessful()", ta_buyinsure_scr015_page.this);
            }
        });
    }

    /**
     * Checks the stored birth date of one form against ageStart and ageEnd, showing a dialog and
     * returning false when the age falls outside the range. A value outside 1 to 8 makes the array
     * lookup throw ArrayIndexOutOfBoundsException.
     */
    private boolean validateAge(int travelCompanion) {
        try{
            // travelCompanion is 1-based
            TipDatePicker[] birthDays = {txtBirthDay1, txtBirthDay2, txtBirthDay3, txtBirthDay4,
                    txtBirthDay5, txtBirthDay6, txtBirthDay7, txtBirthDay8};
            // The pattern must match the text the picker shows. Text in another shape throws
            // ParseException, which is caught below and makes the check pass.
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            // Formatting today's date and parsing it back drops the time of day, so only calendar
            // dates are compared.
            Date currentDate = dateFormat.parse(dateFormat.format(new Date()));
            Date birthDate = dateFormat.parse(birthDays[travelCompanion - 1].getTvDate().getText().toString());
            Calendar birthDateCalendar = new GregorianCalendar();
            birthDateCalendar.setTime(birthDate);
            Calendar currentDateCalendar = new GregorianCalendar();
            currentDateCalendar.setTime(currentDate);
            // The age is the difference of calendar years only; month and day are ignored. A
            // person born in the last month of a year therefore counts one year older from the
            // first day of the next year, even before the birthday. For example, a birth year 30
            // years before the current year gives 30 whatever the months.
            int age = currentDateCalendar.get(Calendar.YEAR) - birthDateCalendar.get(Calendar.YEAR);
            // Both bounds are inclusive. With ageStart 1 and ageEnd 75, ages 1 and 75 pass while 0
            // and 76 fail. While both bounds are still 0, only a computed age of 0 passes.
            if(age < ageStart || age > ageEnd) {
                // The message is the lead-in text, the range as start-end, the years text, then
                // the person label and number in brackets. For form 3 with bounds 1 and 75, the
                // middle reads 1-75 and the end reads the label followed by 3.
                DialogUtil.alertDialog(getString(R.string.ta_pa_message_age_over_before)
                        + " " + ageStart + "-" + ageEnd + " " + getString(R.string.ta_pa_message_age_over_years_old) +
                        "(" + getString(R.string.the_person_that) + " " +  travelCompanion + ")",this);
                return false;
            }
        } catch (ParseException e) {
            // A parse failure is only logged, and control falls through to return true.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Attaches a watcher to one picker's tvDate that checks the age each time the date text
     * changes. If the age is out of range, it shows a dialog and clears the date. Binding calls
     * this once per picker, so each picker ends up with one watcher.
     */
    private void addValidateAge(TipDatePicker datePicker, int travelCompanion) {
        datePicker.tvDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only afterTextChanged does any work; the other two callbacks are required by
                // TextWatcher and left empty.
                try{
                    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    Date currentDate = dateFormat.parse(dateFormat.format(new Date()));
                    // The text is read again through getTvDate() once the change is complete, so
                    // the check sees the new date.
                    Date birthDate = dateFormat.parse(datePicker.getTvDate().getText().toString());
                    Calendar birthDateCalendar = new GregorianCalendar();
                    birthDateCalendar.setTime(birthDate);
                    Calendar currentDateCalendar = new GregorianCalendar();
                    currentDateCalendar.setTime(currentDate);
                    // Same calendar-year difference as validateAge, compared against the same
                    // inclusive bounds.
                    int age = currentDateCalendar.get(Calendar.YEAR) - birthDateCalendar.get(Calendar.YEAR);
                    if(age < ageStart || age > ageEnd) {
                        // Unlike validateAge, this dialog passes the person label and number as a
                        // separate second argument to DialogUtil.alertDialog instead of appending
                        // them to the message.
                        DialogUtil.alertDialog(getString(R.string.ta_pa_message_age_over_before)+ " "
                                + ageStart + "-" + ageEnd + " " + getString(R.string.ta_pa_message_age_over_years_old),getString(R.string.the_person_that) + travelCompanion,ta_buyinsure_scr015_page.this);

                        // Clearing the text calls afterTextChanged again with empty text. Parsing
                        // that throws ParseException, which is caught, so the watcher does not
                        // loop. The user then has to pick a date again, and a blank date is
                        // reported when the form is submitted.
                        datePicker.tvDate.setText("");
                    }
                } catch (ParseException e) {
                    // Any text that does not parse, including the empty text after clearing, is
                    // only logged and leaves the field unchanged.
                    e.printStackTrace();
                }
            }
        });
    }
}
