/*
 * Collects the details of up to eight travel companions for a travel insurance purchase, writes
 * them into the shared Session, and then opens the next purchase screen. onCreate does the setup.
 * It picks the domestic or international layout from Session.IsTADomestic, binds every field, and
 * hides the companion blocks beyond Session.TATravelFriends. It also starts two background loads:
 * the title prefix list fills the spinners, and the allowed age range sets ageStart and ageEnd.
 * Birth dates are checked against that range when a date is picked and again when nextAction runs
 * the full form check. nextAction copies each visible block into Session, writes null for hidden
 * ones, and the screen is skipped when there are no companions.
 */
package com.cylatra.tipapp.ta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.cylatra.tipapp.R;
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

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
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
 * One activity handles all eight companion slots. Each slot N has its own set of fields ending in
 * N, and every step handles the slots one by one rather than through arrays, so a change to one
 * slot's handling has to be repeated for the other seven.
 */
public class ta_buyinsure_scr007_page extends AppCompatActivity {
    /**
     * Static, so it holds the most recently created instance of this screen. It is set in
     * onCreate, right after the layout is chosen and before anything reads it through
     * getCurrentContext to build intents or the spinner adapter.
     */
    public static Context ctx;
    /**
     * Container of companion slot 1. Its visibility is the switch the rest of the code reads:
     * GetReferenceControls hides it when fewer companions were chosen, and isValidatePassed and
     * nextAction skip any slot whose container is not VISIBLE.
     */
    public LinearLayout divFriend1;
    /**
     * Filled with the shared prefix adapter by GetTitle once the list arrives. Until then it has
     * no adapter and no selected item.
     */
    public TipSpinner ddlPrefix1;
    public TipEditText txtFirstName1;
    public TipEditText txtLastName1;
    /**
     * The two toggles of slot 1 are kept in opposite states by selectCardType1. nextAction reads
     * only btnIdCard1: it stores "IdCard" when that toggle is checked and "Passport" otherwise.
     */
    public ToggleButton btnIdCard1;
    public ToggleButton btnPassport1;
    /**
     * Holds either an ID card number or a passport number, depending on the toggle.
     * selectCardType1 changes its input type and maximum length and clears it on every switch.
     */
    public TipEditText txtCode1;
    /**
     * Its tvDate text is read as a dd/MM/yyyy date by the age checks and is stored as-is by
     * nextAction.
     */
    public TipDatePicker txtBirthDay1;

    public LinearLayout divFriend2;
    public TipSpinner ddlPrefix2;
    public TipEditText txtFirstName2;
    public TipEditText txtLastName2;
    public ToggleButton btnIdCard2;
    public ToggleButton btnPassport2;
    public TipEditText txtCode2;
    public TipDatePicker txtBirthDay2;

    public LinearLayout divFriend3;
    public TipSpinner ddlPrefix3;
    public TipEditText txtFirstName3;
    public TipEditText txtLastName3;
    public ToggleButton btnIdCard3;
    public ToggleButton btnPassport3;
    public TipEditText txtCode3;
    public TipDatePicker txtBirthDay3;

    public LinearLayout divFriend4;
    public TipSpinner ddlPrefix4;
    public TipEditText txtFirstName4;
    public TipEditText txtLastName4;
    public ToggleButton btnIdCard4;
    public ToggleButton btnPassport4;
    public TipEditText txtCode4;
    public TipDatePicker txtBirthDay4;

    public LinearLayout divFriend5;
    public TipSpinner ddlPrefix5;
    public TipEditText txtFirstName5;
    public TipEditText txtLastName5;
    public ToggleButton btnIdCard5;
    public ToggleButton btnPassport5;
    public TipEditText txtCode5;
    public TipDatePicker txtBirthDay5;

    public LinearLayout divFriend6;
    public TipSpinner ddlPrefix6;
    public TipEditText txtFirstName6;
    public TipEditText txtLastName6;
    public ToggleButton btnIdCard6;
    public ToggleButton btnPassport6;
    public TipEditText txtCode6;
    public TipDatePicker txtBirthDay6;

    public LinearLayout divFriend7;
    public TipSpinner ddlPrefix7;
    public TipEditText txtFirstName7;
    public TipEditText txtLastName7;
    public ToggleButton btnIdCard7;
    public ToggleButton btnPassport7;
    public TipEditText txtCode7;
    public TipDatePicker txtBirthDay7;

    public LinearLayout divFriend8;
    public TipSpinner ddlPrefix8;
    public TipEditText txtFirstName8;
    public TipEditText txtLastName8;
    public ToggleButton btnIdCard8;
    public ToggleButton btnPassport8;
    public TipEditText txtCode8;
    public TipDatePicker txtBirthDay8;
    /**
     * Telephone and email fields for the eight slots are stored by nextAction, but
     * isValidatePassed does not check them, so they may be passed on empty.
     */
    public TipEditText txtTelephone1;
    public TipEditText txtTelephone2;
    public TipEditText txtTelephone3;
    public TipEditText txtTelephone4;
    public TipEditText txtTelephone5;
    public TipEditText txtTelephone6;
    public TipEditText txtTelephone7;
    public TipEditText txtTelephone8;
    public TipEditText txtEmail1;
    public TipEditText txtEmail2;
    public TipEditText txtEmail3;
    public TipEditText txtEmail4;
    public TipEditText txtEmail5;
    public TipEditText txtEmail6;
    public TipEditText txtEmail7;
    public TipEditText txtEmail8;

    /**
     * Lower bound of the allowed age in whole calendar years, set by the ageCondition callback. It
     * stays 0 until a successful response arrives.
     */
    private int ageStart;
    /**
     * Upper bound, set together with ageStart. While both are still 0, only a birth date in the
     * current calendar year passes the age checks, because the year difference must then be
     * exactly 0.
     */
    private int ageEnd;
    /**
     * Written on a worker thread by GetTermsAndConditions. The join there makes the value visible
     * to the main thread before onCreate goes on.
     */
    int maxInsuredAge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call, so this comes first.
        super.onCreate(savedInstanceState);
        // Both layouts must define every view id looked up in GetReferenceControls, because each
        // looked-up view is used straight away, for example by setVisibility.
        if (Session.IsTADomestic) {
            setContentView(R.layout.activity_ta_domestic_buyinsure_scr007_page);
        } else {
            setContentView(R.layout.activity_ta_inter_buyinsure_scr007_page);
        }
        // ctx must be set before the intent below and the spinner adapter built in GetTitle call
        // getCurrentContext.
        ctx = this;
        // With no companions there is nothing to fill in, so the next screen is opened at once.
        // The setup below still runs. onResume then finishes this screen for the same count, so it
        // is not left on the back stack.
        if (Session.TATravelFriends == 0) {
            Intent intent = new Intent(this.getCurrentContext(), ta_buyinsure_scr008_page.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        }

        // Must run before GetTitle and before the age hooks fire, because those use the view
        // fields assigned here.
        GetReferenceControls();
        // Does not wait for the prefix list request; the adapters are set when the list comes.
        GetTitle();
        // Blocks onCreate for a moment, because it joins its worker thread before returning.
        GetTermsAndConditions();

        // The product type string selects which age rule the server returns. It is sent together
        // with Session.SelectedProductCode.
        if (Session.IsTADomestic) {
            ageCondition("TA_Domestic");
        } else {
            ageCondition("TA_Inter");
        }

        // Only sets up the progress indicator. The order relative to the loads above does not
        // matter.
        setStep();
        // The font interceptor is configured here, after setContentView has already inflated this
        // screen's layout. attachBaseContext is what wraps this activity's context with
        // ViewPumpContextWrapper.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(this.getResources().getString(R.string.font))
                                .setFontAttrId(com.cylatra.tipapp.R.attr.fontPath)
                                .build()))
                .build());
    }

    /**
     * Shows the purchase progress with four steps in total and marks step index 2 as the current
     * one.
     */
    private void setStep() {
        FlexyStepIndicator stepIndicatorCount = findViewById(R.id.stepIndicatorCount);
        StepIndicatorHelperDelegate mConfigController = new StepIndicatorHelperDelegate(stepIndicatorCount);
        mConfigController.setTotalStepCount(4);
        mConfigController.setCurrentStepIndex(2);
    }


    /**
     * Loads the title prefixes for the current product type. It fills all eight prefix spinners
     * from one shared adapter, on the main thread when the list comes.
     */
    private void GetTitle() {
        // A worker thread is needed because call.execute below is synchronous, and Android does
        // not allow network calls on the main thread.
        Thread communicationThread = new Thread() {
            public void run() {
                Interface anInterface = Interface.retrofit.create(Interface.class);
                // "Domestic" or "Inter" follows Session.IsTADomestic, which matches the layout
                // chosen in onCreate.
                String producttype = (Session.IsTADomestic) ? "Domestic" : "Inter";
                Call<PrefixModel> call = anInterface.getTitle(getString(R.string.locale), "TA", producttype);

                try {
                    // The list is final so the UI runnable can capture it. Entry 0 is an empty
                    // string, so each spinner starts on a blank choice, which isValidatePassed
                    // treats as no prefix chosen.
                    final List<String> list = new ArrayList<String>();
                    list.add("");

                    // The call runs synchronously on the worker thread. Only IOException is
                    // caught. If that happens, or an error status leaves the body null, the
                    // spinners get no adapter and MasterPrefix is left unchanged.
                    PrefixModel prefixModel = call.execute().body();
                    if (prefixModel == null)
                        return;
                    // Labels are trimmed before use, so the prefix text nextAction stores in
                    // Session has no surrounding spaces. With an empty prefixs list the spinners
                    // offer only the blank entry, and no visible slot can pass validation.
                    for (PrefixModel.prefixItem entry : prefixModel.prefixs) {
                        list.add(entry.label.trim());
                    }

                    // The whole response model is kept in Session, not only the label strings
                    // shown here. It is stored before the UI update is posted.
                    Session.MasterPrefix = prefixModel;

                    // Views may only be changed on the main thread, so the adapter is built and
                    // attached inside a runnable posted there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // One adapter instance backs all eight spinners. Each spinner still
                            // keeps its own selection, because selection state belongs to the
                            // spinner.
                            TipSpinnerAdapter dataAdapter = new TipSpinnerAdapter(getCurrentContext(), list);


                            ddlPrefix1.setSpinnerAdapter(dataAdapter);
                            ddlPrefix2.setSpinnerAdapter(dataAdapter);
                            ddlPrefix3.setSpinnerAdapter(dataAdapter);
                            ddlPrefix4.setSpinnerAdapter(dataAdapter);
                            ddlPrefix5.setSpinnerAdapter(dataAdapter);
                            ddlPrefix6.setSpinnerAdapter(dataAdapter);
                            ddlPrefix7.setSpinnerAdapter(dataAdapter);
                            ddlPrefix8.setSpinnerAdapter(dataAdapter);
                        }
                    });

                } catch (IOException e) {
                    // Only the stack trace is printed. The user sees no message, and the spinners
                    // stay without an adapter.
                    e.printStackTrace();

                }

            }
        };

        communicationThread.start();
    }

    /**
     * Binds the views of all eight slots, then hides unused slots, applies the input setting for
     * international trips, and attaches the age watchers. Visibility example: with TATravelFriends
     * = 3, slots 4 to 8 are set to GONE and slots 1 to 3 keep their layout visibility. A count of
     * 8 or more hides none, and 0 or less hides all.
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


        // Each slot N is hidden when the count is below N. Slots are checked from 8 down to 1, but
        // the order does not affect the result, since the checks are independent.
        if (Session.TATravelFriends < 8)
            divFriend8.setVisibility(View.GONE);

        if (Session.TATravelFriends < 7)
            divFriend7.setVisibility(View.GONE);

        if (Session.TATravelFriends < 6)
            divFriend6.setVisibility(View.GONE);

        if (Session.TATravelFriends < 5)
            divFriend5.setVisibility(View.GONE);

        if (Session.TATravelFriends < 4)
            divFriend4.setVisibility(View.GONE);

        if (Session.TATravelFriends < 3)
            divFriend3.setVisibility(View.GONE);

        if (Session.TATravelFriends < 2)
            divFriend2.setVisibility(View.GONE);

        if (Session.TATravelFriends < 1)
            divFriend1.setVisibility(View.GONE);

        // For international trips, the first and last name fields of every slot are passed to
        // CommonServices.setInputNotThaiLanguage. Domestic trips keep the fields' default input.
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
        //add validate Age
        addValidateAge(txtBirthDay1, 1);
        // Hidden slots get a watcher too. The number passed is the slot number shown in the dialog
        // title when a picked date is out of range.
        addValidateAge(txtBirthDay2, 2);
        addValidateAge(txtBirthDay3, 3);
        addValidateAge(txtBirthDay4, 4);
        addValidateAge(txtBirthDay5, 5);
        addValidateAge(txtBirthDay6, 6);
        addValidateAge(txtBirthDay7, 7);
        addValidateAge(txtBirthDay8, 8);
    }

    /**
     * Picks the card type for slot 1 from the clicked view. The ID card button selects ID card,
     * and any other view selects passport. Both toggles are set explicitly, so exactly one stays
     * checked even when the user taps the one already checked. An ID card uses a number keyboard
     * and up to 13 characters, while a passport uses a text keyboard and up to 20.
     */
    public void selectCardType1(View view) {
        if (view.getId() == R.id.btnIdCard1) {
            btnIdCard1.setChecked(true);
            btnPassport1.setChecked(false);
            txtCode1.setInputType(InputType.TYPE_CLASS_NUMBER);
            // setSelectIdCard sets the same 13-character limit again and also empties the field,
            // so a code typed for the other card type is not carried over.
            txtCode1.setMaxLength(13);
            setSelectIdCard(txtCode1);

        } else {
            btnIdCard1.setChecked(false);
            btnPassport1.setChecked(true);
            txtCode1.setInputType(InputType.TYPE_CLASS_TEXT);
            txtCode1.setMaxLength(20);
            setSelectPassport(txtCode1);
        }
    }

    /**
     * Same switch as slot 1. Here the maximum length comes only from setSelectIdCard or
     * setSelectPassport, which gives 13 or 20 characters.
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
     * Slot 3 handler. Like the others, it tells the types apart only by comparing the view id with
     * btnIdCard3.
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
     * Last of the per-slot handlers. A ninth slot would need its own handler here, as well as its
     * own block in GetReferenceControls, isValidatePassed and nextAction.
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
     * Closes this screen and returns to the previous one. Nothing entered here is written to
     * Session.
     */
    public void backActivity(View view) {
        this.finish();
    }

    /**
     * Runs the full form check first. On any failure a dialog has already been shown and Session
     * is left untouched. On success, every companion field in Session for slots 1 to 8 is
     * overwritten.
     */
    public void nextAction(View view) {
        if (isValidatePassed()) {

            // set insurant
            Session.FriendPrefix1 = (divFriend1.getVisibility() == View.VISIBLE) ? ddlPrefix1.getSpn().getSelectedItem().toString() : null;
            Session.FriendFirstName1 = (divFriend1.getVisibility() == View.VISIBLE) ? txtFirstName1.getEditTextString() : null;
            Session.FriendLastname1 = (divFriend1.getVisibility() == View.VISIBLE) ? txtLastName1.getEditTextString() : null;
            // The card type is stored as the string "IdCard" when the ID toggle is checked and
            // "Passport" otherwise.
            Session.FriendCardType1 = (divFriend1.getVisibility() == View.VISIBLE) ? (btnIdCard1.isChecked() ? "IdCard" : "Passport") : null;
            Session.FriendCardCode1 = (divFriend1.getVisibility() == View.VISIBLE) ? txtCode1.getEditTextString() : null;
            // The birth date is stored as the picker's displayed text, in the same dd/MM/yyyy form
            // the age checks parse.
            Session.FriendBirthDay1 = (divFriend1.getVisibility() == View.VISIBLE) ? txtBirthDay1.getTvDate().getText().toString() : null;
            Session.FriendTelephone1 = divFriend1.getVisibility() == View.VISIBLE ? txtTelephone1.getEditTextString() : null;
            Session.FriendEmail1 = divFriend1.getVisibility() == View.VISIBLE ? txtEmail1.getEditTextString() : null;

            // Slots 2 to 8 below follow the same pattern, each gated on its own container's
            // visibility.
            Session.FriendPrefix2 = (divFriend2.getVisibility() == View.VISIBLE) ? ddlPrefix2.getSpn().getSelectedItem().toString() : null;
            Session.FriendFirstName2 = (divFriend2.getVisibility() == View.VISIBLE) ? txtFirstName2.getEditTextString() : null;
            Session.FriendLastname2 = (divFriend2.getVisibility() == View.VISIBLE) ? txtLastName2.getEditTextString() : null;
            Session.FriendCardType2 = (divFriend2.getVisibility() == View.VISIBLE) ? (btnIdCard2.isChecked() ? "IdCard" : "Passport") : null;
            Session.FriendCardCode2 = (divFriend2.getVisibility() == View.VISIBLE) ? txtCode2.getEditTextString() : null;
            Session.FriendBirthDay2 = (divFriend2.getVisibility() == View.VISIBLE) ? txtBirthDay2.getTvDate().getText().toString() : null;
            Session.FriendTelephone2 = divFriend2.getVisibility() == View.VISIBLE ? txtTelephone2.getEditTextString() : null;
            Session.FriendEmail2 = divFriend2.getVisibility() == View.VISIBLE ? txtEmail2.getEditTextString() : null;

            Session.FriendPrefix3 = (divFriend3.getVisibility() == View.VISIBLE) ? ddlPrefix3.getSpn().getSelectedItem().toString() : null;
            Session.FriendFirstName3 = (divFriend3.getVisibility() == View.VISIBLE) ? txtFirstName3.getEditTextString() : null;
            Session.FriendLastname3 = (divFriend3.getVisibility() == View.VISIBLE) ? txtLastName3.getEditTextString() : null;
            Session.FriendCardType3 = (divFriend3.getVisibility() == View.VISIBLE) ? (btnIdCard3.isChecked() ? "IdCard" : "Passport") : null;
            Session.FriendCardCode3 = (divFriend3.getVisibility() == View.VISIBLE) ? txtCode3.getEditTextString() : null;
            Session.FriendBirthDay3 = (divFriend3.getVisibility() == View.VISIBLE) ? txtBirthDay3.getTvDate().getText().toString() : null;
            Session.FriendTelephone3 = divFriend3.getVisibility() == View.VISIBLE ? txtTelephone3.getEditTextString() : null;
            Session.FriendEmail3 = divFriend3.getVisibility() == View.VISIBLE ? txtEmail3.getEditTextString() : null;

            Session.FriendPrefix4 = (divFriend4.getVisibility() == View.VISIBLE) ? ddlPrefix4.getSpn().getSelectedItem().toString() : null;
            Session.FriendFirstName4 = (divFriend4.getVisibility() == View.VISIBLE) ? txtFirstName4.getEditTextString() : null;
            Session.FriendLastname4 = (divFriend4.getVisibility() == View.VISIBLE) ? txtLastName4.getEditTextString() : null;
            Session.FriendCardType4 = (divFriend4.getVisibility() == View.VISIBLE) ? (btnIdCard4.isChecked() ? "IdCard" : "Passport") : null;
            Session.FriendCardCode4 = (divFriend4.getVisibility() == View.VISIBLE) ? txtCode4.getEditTextString() : null;
            Session.FriendBirthDay4 = (divFriend4.getVisibility() == View.VISIBLE) ? txtBirthDay4.getTvDate().getText().toString() : null;
            Session.FriendTelephone4 = divFriend4.getVisibility() == View.VISIBLE ? txtTelephone4.getEditTextString() : null;
            Session.FriendEmail4 = divFriend4.getVisibility() == View.VISIBLE ? txtEmail4.getEditTextString() : null;

            Session.FriendPrefix5 = (divFriend5.getVisibility() == View.VISIBLE) ? ddlPrefix5.getSpn().getSelectedItem().toString() : null;
            Session.FriendFirstName5 = (divFriend5.getVisibility() == View.VISIBLE) ? txtFirstName5.getEditTextString() : null;
            Session.FriendLastname5 = (divFriend5.getVisibility() == View.VISIBLE) ? txtLastName5.getEditTextString() : null;
            Session.FriendCardType5 = (divFriend5.getVisibility() == View.VISIBLE) ? (btnIdCard5.isChecked() ? "IdCard" : "Passport") : null;
            Session.FriendCardCode5 = (divFriend5.getVisibility() == View.VISIBLE) ? txtCode5.getEditTextString() : null;
            Session.FriendBirthDay5 = (divFriend5.getVisibility() == View.VISIBLE) ? txtBirthDay5.getTvDate().getText().toString() : null;
            Session.FriendTelephone5 = divFriend5.getVisibility() == View.VISIBLE ? txtTelephone5.getEditTextString() : null;
            Session.FriendEmail5 = divFriend5.getVisibility() == View.VISIBLE ? txtEmail5.getEditTextString() : null;

            Session.FriendPrefix6 = (divFriend6.getVisibility() == View.VISIBLE) ? ddlPrefix6.getSpn().getSelectedItem().toString() : null;
            Session.FriendFirstName6 = (divFriend6.getVisibility() == View.VISIBLE) ? txtFirstName6.getEditTextString() : null;
            Session.FriendLastname6 = (divFriend6.getVisibility() == View.VISIBLE) ? txtLastName6.getEditTextString() : null;
            Session.FriendCardType6 = (divFriend6.getVisibility() == View.VISIBLE) ? (btnIdCard6.isChecked() ? "IdCard" : "Passport") : null;
            Session.FriendCardCode6 = (divFriend6.getVisibility() == View.VISIBLE) ? txtCode6.getEditTextString() : null;
            Session.FriendBirthDay6 = (divFriend6.getVisibility() == View.VISIBLE) ? txtBirthDay6.getTvDate().getText().toString() : null;
            Session.FriendTelephone6 = divFriend6.getVisibility() == View.VISIBLE ? txtTelephone6.getEditTextString() : null;
            Session.FriendEmail6 = divFriend6.getVisibility() == View.VISIBLE ? txtEmail6.getEditTextString() : null;

            Session.FriendPrefix7 = (divFriend7.getVisibility() == View.VISIBLE) ? ddlPrefix7.getSpn().getSelectedItem().toString() : null;
            Session.FriendFirstName7 = (divFriend7.getVisibility() == View.VISIBLE) ? txtFirstName7.getEditTextString() : null;
            Session.FriendLastname7 = (divFriend7.getVisibility() == View.VISIBLE) ? txtLastName7.getEditTextString() : null;
            Session.FriendCardType7 = (divFriend7.getVisibility() == View.VISIBLE) ? (btnIdCard7.isChecked() ? "IdCard" : "Passport") : null;
            Session.FriendCardCode7 = (divFriend7.getVisibility() == View.VISIBLE) ? txtCode7.getEditTextString() : null;
            Session.FriendBirthDay7 = (divFriend7.getVisibility() == View.VISIBLE) ? txtBirthDay7.getTvDate().getText().toString() : null;
            Session.FriendTelephone7 = divFriend7.getVisibility() == View.VISIBLE ? txtTelephone7.getEditTextString() : null;
            Session.FriendEmail7 = divFriend7.getVisibility() == View.VISIBLE ? txtEmail7.getEditTextString() : null;

            Session.FriendPrefix8 = (divFriend8.getVisibility() == View.VISIBLE) ? ddlPrefix8.getSpn().getSelectedItem().toString() : null;
            Session.FriendFirstName8 = (divFriend8.getVisibility() == View.VISIBLE) ? txtFirstName8.getEditTextString() : null;
            Session.FriendLastname8 = (divFriend8.getVisibility() == View.VISIBLE) ? txtLastName8.getEditTextString() : null;
            Session.FriendCardType8 = (divFriend8.getVisibility() == View.VISIBLE) ? (btnIdCard8.isChecked() ? "IdCard" : "Passport") : null;
            Session.FriendCardCode8 = (divFriend8.getVisibility() == View.VISIBLE) ? txtCode8.getEditTextString() : null;
            Session.FriendBirthDay8 = (divFriend8.getVisibility() == View.VISIBLE) ? txtBirthDay8.getTvDate().getText().toString() : null;
            Session.FriendTelephone8 = divFriend8.getVisibility() == View.VISIBLE ? txtTelephone8.getEditTextString() : null;
            Session.FriendEmail8 = divFriend8.getVisibility() == View.VISIBLE ? txtEmail8.getEditTextString() : null;

            // This screen is not finished here, so backing out of the next screen returns here
            // with every field still filled in.
            startActivity(new Intent(this.getCurrentContext(), ta_buyinsure_scr008_page.class));
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        }
    }

    /**
     * Checks the visible slots from 1 to 8. Within each slot, the order is: prefix, first name,
     * last name, card code, birth date present, birth date not in the future, then age in range.
     * It returns false at the first failure, after one dialog whose title names the slot. With no
     * visible slots it returns true.
     */
    private boolean isValidatePassed() {
        //Person 1

        boolean iscontinue = true;
        if (divFriend1.getVisibility() == View.VISIBLE) {
            // A blank selection means the empty first spinner entry is still selected; no
            // selection at all means the spinner got no prefix list.
            if (StringUtils.isBlank((String) ddlPrefix1.getSpn().getSelectedItem())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_prefix), getResources().getString(R.string.ta_label_form_person1), this);
                return false;
            }

            // Blank means empty or whitespace only, so a name of just spaces is rejected.
            if (StringUtils.isBlank(txtFirstName1.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_first_name), getResources().getString(R.string.ta_label_form_person1), this);
                return false;
            }

            if (StringUtils.isBlank(txtLastName1.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_last_name), getResources().getString(R.string.ta_label_form_person1), this);
                return false;
            }

            // This block runs when the code is blank or the passport toggle is checked. With a
            // passport, the format goes through ValidateUtil.validatePassport. With an ID card and
            // a blank code, the ID check fails here. With an ID card and a filled code, this block
            // is skipped and the check right after it applies.
            if (StringUtils.isBlank(txtCode1.getEditTextString()) || btnPassport1.isChecked()) {
                if (btnIdCard1.isChecked()) {
                    if (!CommonServices.isNumeric(txtCode1.getEditTextString()) || !CommonServices.isValidIdCard(txtCode1.getEditTextString())) {
                        DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person1), this);
                        return false;
                    }
                }
                if (btnPassport1.isChecked()) {
                    if (!ValidateUtil.validatePassport(txtCode1.getEditTextString())) {
                        DialogUtil.alertDialog(getResources().getString(R.string.ta_error_validate_pass_port_format), getResources().getString(R.string.ta_label_form_person1), this);
                        return false;
                    }
                }
            }
            // A checked ID card must be numeric and pass CommonServices.isValidIdCard. Blank ID
            // codes have already failed above, so in practice this only sees filled ones.
            if (btnIdCard1.isChecked()) {
                if (!CommonServices.isNumeric(txtCode1.getEditTextString()) || !CommonServices.isValidIdCard(txtCode1.getEditTextString())) {
                    DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person1), this);
                    return false;
                }
            }

            // The text is checked for blank before it is parsed, so the later steps only see text
            // the picker has set.
            if (StringUtils.isBlank(txtBirthDay1.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_birth_date_blank), getResources().getString(R.string.ta_label_form_person1), this);
                return false;
            }

            // CommonServices.isMorethanToday receives the same dd/MM/yyyy text. A future date is
            // rejected before the age range is looked at.
            if (CommonServices.isMorethanToday(txtBirthDay1.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_dob_cannot_more_than_today), getResources().getString(R.string.ta_label_form_person1), this);
                return false;
            }
            // Age is checked last, against the bounds loaded by ageCondition. validateAgeCondition
            // shows its own dialog, so none is shown here.
            if (!(validateAgeCondition(1, txtBirthDay1))) {
                return false;
            }

        }
        //Person 2
        if (divFriend2.getVisibility() == View.VISIBLE) {
            // Slot 2 runs the same sequence as slot 1, but its messages carry the person 2 label.
            if (StringUtils.isBlank((String) ddlPrefix2.getSpn().getSelectedItem())) {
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
            }

            if (StringUtils.isBlank(txtCode2.getEditTextString()) || btnPassport2.isChecked()) {
                if (btnIdCard2.isChecked()) {
                    if (!CommonServices.isNumeric(txtCode2.getEditTextString()) || !CommonServices.isValidIdCard(txtCode2.getEditTextString())) {
                        DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person2), this);
                        return false;
                    }
                }
                if (btnPassport2.isChecked()) {
                    if (!ValidateUtil.validatePassport(txtCode2.getEditTextString())) {
                        DialogUtil.alertDialog(getResources().getString(R.string.ta_error_validate_pass_port_format), getResources().getString(R.string.ta_label_form_person2), this);
                        return false;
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
            if (!(validateAgeCondition(2, txtBirthDay2))) {
                return false;
            }
        }

        //Person 3
        if (divFriend3.getVisibility() == View.VISIBLE) {
            // Slot 3, same sequence with the person 3 label.
            if (StringUtils.isBlank((String) ddlPrefix3.getSpn().getSelectedItem())) {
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
            }

            if (StringUtils.isBlank(txtCode3.getEditTextString()) || btnPassport3.isChecked()) {
                if (btnIdCard3.isChecked()) {
                    if (!CommonServices.isNumeric(txtCode3.getEditTextString()) || !CommonServices.isValidIdCard(txtCode3.getEditTextString())) {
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
            if (!(validateAgeCondition(3, txtBirthDay3))) {
                return false;
            }
        }
        //Person 4

        if (divFriend4.getVisibility() == View.VISIBLE) {
            // Slot 4, same sequence with the person 4 label.
            if (StringUtils.isBlank((String) ddlPrefix4.getSpn().getSelectedItem())) {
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
            }

            if (StringUtils.isBlank(txtCode4.getEditTextString()) || btnPassport4.isChecked()) {
                if (btnIdCard4.isChecked()) {
                    if (!CommonServices.isNumeric(txtCode4.getEditTextString()) || !CommonServices.isValidIdCard(txtCode4.getEditTextString())) {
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
            if (!(validateAgeCondition(4, txtBirthDay4))) {
                return false;
            }
        }
        //Person 5

        if (divFriend5.getVisibility() == View.VISIBLE) {
            // Slot 5, same sequence with the person 5 label.
            if (StringUtils.isBlank((String) ddlPrefix5.getSpn().getSelectedItem())) {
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
            }

            if (StringUtils.isBlank(txtCode5.getEditTextString()) || btnPassport5.isChecked()) {
                if (btnIdCard5.isChecked()) {
                    if (!CommonServices.isNumeric(txtCode5.getEditTextString()) || !CommonServices.isValidIdCard(txtCode5.getEditTextString())) {
                        DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person5), this);
                        return false;
                    }
                }
                if (btnPassport5.isChecked()) {
                    if (!ValidateUtil.validatePassport(txtCode5.getEditTextString())) {
                        DialogUtil.alertDialog(getResources().getString(R.string.ta_error_validate_pass_port_format), getResources().getString(R.string.ta_label_form_person5), this);
                        return false;
                    }
                }
            }

            if (btnIdCard5.isChecked()) {
                if (!CommonServices.isNumeric(txtCode5.getEditTextString()) || !CommonServices.isValidIdCard(txtCode5.getEditTextString())) {
                    DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person5), this);
                    return false;
                }
            }
            if (StringUtils.isBlank(txtBirthDay5.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_birth_date_blank), getResources().getString(R.string.ta_label_form_person5), this);
                return false;
            }

            if (CommonServices.isMorethanToday(txtBirthDay5.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_dob_cannot_more_than_today), getResources().getString(R.string.ta_label_form_person5), this);
                return false;
            }

            if (!(validateAgeCondition(5, txtBirthDay5))) {
                return false;
            }
        }
        //Person 6

        if (divFriend6.getVisibility() == View.VISIBLE) {
            // Slot 6, same sequence with the person 6 label.
            if (StringUtils.isBlank((String) ddlPrefix6.getSpn().getSelectedItem())) {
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
            }

            if (StringUtils.isBlank(txtCode6.getEditTextString()) || btnPassport6.isChecked()) {
                if (btnIdCard6.isChecked()) {
                    if (!CommonServices.isNumeric(txtCode6.getEditTextString()) || !CommonServices.isValidIdCard(txtCode6.getEditTextString())) {
                        DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person6), this);
                        return false;
                    }
                }
                if (btnPassport6.isChecked()) {
                    if (!ValidateUtil.validatePassport(txtCode6.getEditTextString())) {
                        DialogUtil.alertDialog(getResources().getString(R.string.ta_error_validate_pass_port_format), getResources().getString(R.string.ta_label_form_person6), this);
                        return false;
                    }
                }
            }
            if (btnIdCard6.isChecked()) {
                if (!CommonServices.isNumeric(txtCode6.getEditTextString()) || !CommonServices.isValidIdCard(txtCode6.getEditTextString())) {
                    DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person6), this);
                    return false;
                }
            }

            if (StringUtils.isBlank(txtBirthDay6.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_birth_date_blank), getResources().getString(R.string.ta_label_form_person6), this);
                return false;
            }
            if (CommonServices.isMorethanToday(txtBirthDay6.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_dob_cannot_more_than_today), getResources().getString(R.string.ta_label_form_person6), this);
                return false;
            }
            if (!(validateAgeCondition(6, txtBirthDay6))) {
                return false;

            }
        }
        //Person 7

        if (divFriend7.getVisibility() == View.VISIBLE) {
            // Slot 7, same sequence with the person 7 label.
            if (StringUtils.isBlank((String) ddlPrefix7.getSpn().getSelectedItem())) {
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
            }

            if (StringUtils.isBlank(txtCode7.getEditTextString()) || btnPassport7.isChecked()) {
                if (btnIdCard7.isChecked()) {
                    if (!CommonServices.isNumeric(txtCode7.getEditTextString()) || !CommonServices.isValidIdCard(txtCode7.getEditTextString())) {
                        DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person7), this);
                        return false;
                    }
                }
                if (btnPassport7.isChecked()) {
                    if (!ValidateUtil.validatePassport(txtCode7.getEditTextString())) {
                        DialogUtil.alertDialog(getResources().getString(R.string.ta_error_validate_pass_port_format), getResources().getString(R.string.ta_label_form_person7), this);
                        return false;
                    }
                }
            }

            if (btnIdCard7.isChecked()) {
                if (!CommonServices.isNumeric(txtCode7.getEditTextString()) || !CommonServices.isValidIdCard(txtCode7.getEditTextString())) {
                    DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person7), this);
                    return false;
                }
            }
            if (StringUtils.isBlank(txtBirthDay7.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_birth_date_blank), getResources().getString(R.string.ta_label_form_person7), this);
                return false;
            }

            if (CommonServices.isMorethanToday(txtBirthDay7.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_dob_cannot_more_than_today), getResources().getString(R.string.ta_label_form_person7), this);
                return false;
            }

            if (!(validateAgeCondition(7, txtBirthDay7))) {
                return false;

            }
        }

        //Person 8

        if (divFriend8.getVisibility() == View.VISIBLE) {
            // Slot 8, the last one. Its container is visible only when TATravelFriends is 8 or
            // more.
            if (StringUtils.isBlank((String) ddlPrefix8.getSpn().getSelectedItem())) {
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
            }

            if (StringUtils.isBlank(txtCode8.getEditTextString()) || btnPassport8.isChecked()) {
                if (btnIdCard8.isChecked()) {
                    if (!CommonServices.isNumeric(txtCode8.getEditTextString()) || !CommonServices.isValidIdCard(txtCode8.getEditTextString())) {
                        DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person8), this);
                        return false;
                    }
                }
                if (btnPassport8.isChecked()) {
                    if (!ValidateUtil.validatePassport(txtCode8.getEditTextString())) {
                        DialogUtil.alertDialog(getResources().getString(R.string.ta_error_validate_pass_port_format), getResources().getString(R.string.ta_label_form_person8), this);
                        return false;
                    }
                }
            }
            if (btnIdCard8.isChecked()) {
                if (!CommonServices.isNumeric(txtCode8.getEditTextString()) || !CommonServices.isValidIdCard(txtCode8.getEditTextString())) {
                    DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), getResources().getString(R.string.ta_label_form_person8), this);
                    return false;
                }
            }

            if (StringUtils.isBlank(txtBirthDay8.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_birth_date_blank), getResources().getString(R.string.ta_label_form_person8), this);
                return false;
            }
            if (CommonServices.isMorethanToday(txtBirthDay8.getTvDate().getText().toString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_dob_cannot_more_than_today), getResources().getString(R.string.ta_label_form_person8), this);
                return false;
            }
            if (!(validateAgeCondition(8, txtBirthDay8))) {
                return false;
            }
        }

        // Reached only when every visible slot passed every check.
        return iscontinue;
    }

    /**
     * Age is the difference between calendar years, not full years since the birthday. Born
     * 31/12/2000 and checked on 01/01/2025 gives 2025 - 2000 = 25, although only 24 full years
     * have passed. Both bounds are inclusive: with ageStart 1 and ageEnd 75, the ages 0 and 76 are
     * rejected and 1 and 75 pass.
     */
    private boolean validateAgeCondition(int person, TipDatePicker birthDate) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            // Formatting and parsing back drops the time of day, so the current date is compared
            // as a plain calendar date.
            Date currentDate = dateFormat.parse(dateFormat.format(new Date()));
            // If the text does not parse, the exception is caught below and the method returns
            // true, so such a date is not rejected by this check.
            Date selectedDate = dateFormat.parse(birthDate.getTvDate().getText().toString());

            Calendar cal = new GregorianCalendar();
            cal.setTime(selectedDate);
            Calendar now = new GregorianCalendar();
            now.setTime(currentDate);
            int diffYear = now.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
            if (diffYear < ageStart || diffYear > ageEnd) {
                // The message puts the two bounds between two string resources. The title is
                // the_person_that, a space, and the slot number.
                DialogUtil.alertDialog(getString(R.string.ta_message_please_select_age) + " " + ageStart + "-" + ageEnd + " " + getString(R.string.ta_pa_message_age_over_years_old), getString(R.string.the_person_that) + " " + person, this);
                return false;
            }
        } catch (ParseException p) {
            // Only printed. Control falls through to return true.
            p.printStackTrace();
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context lets the ViewPump interceptors, including the calligraphy font,
        // apply to views this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public Context getCurrentContext() {
        // Returns the static ctx, which is the instance created most recently, not necessarily the
        // one this method is called on.
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen comes to the front, including after returning from the next
        // screen. Session.IsGoHome being true, or a zero companion count, closes this screen.
        if (Session.IsGoHome || Session.TATravelFriends == 0) {
            this.finish();
        }
    }


    private void setSelectIdCard(TipEditText txtCard) {
        // 13 characters for an ID card number. Clearing the text also fires any text watchers on
        // the field.
        txtCard.setMaxLength(13);
        txtCard.setText("");
    }

    private void setSelectPassport(TipEditText txtCard) {
        // 20 characters for a passport number. The field is cleared the same way as for an ID
        // card.
        txtCard.setMaxLength(20);
        txtCard.setText("");
    }

    /**
     * The worker thread only sets maxInsuredAge, to 75 for domestic trips and 85 otherwise.
     * Because it is joined right after start, the main thread waits for it and the call acts
     * synchronously.
     */
    private void GetTermsAndConditions() {
        Thread communicationThread = new Thread() {
            public void run() {
                Interface anInterface = Interface.retrofit.create(Interface.class);
                if (Session.IsTADomestic)
                    maxInsuredAge = 75;
                else
                    maxInsuredAge = 85;

            }
        };
        communicationThread.start();
        try {
            // The main thread blocks until the worker ends. If interrupted, the trace is printed
            // and onCreate goes on, possibly before maxInsuredAge is set.
            communicationThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the allowed age range for the given product type. The call is asynchronous, so
     * ageStart and ageEnd keep their earlier values, 0 on a fresh screen, until the response
     * arrives.
     */
    private void ageCondition(String insurType) {
        Interface anInterface = Interface.retrofit.create(Interface.class);

        Call<AgeConditionModel> ageCondition = anInterface.getAgeCondition(insurType, Session.SelectedProductCode);
        // Logs the full request URL under the tag "url" before the call is sent.
        Log.i("url", "Result = " + ageCondition.request().url().toString());
        // enqueue returns at once. On Android, Retrofit delivers these callbacks on the main
        // thread, so the dialogs and field writes below run there.
        ageCondition.enqueue(new Callback<AgeConditionModel>() {
            @Override
            public void onResponse(Call<AgeConditionModel> call, Response<AgeConditionModel> response) {
                // Only a successful response updates the bounds, and both are taken from the same
                // body.
                if (response.isSuccessful()) {
                    AgeConditionModel ageModel = response.body();
                    ageStart = ageModel.getStart();
                    ageEnd = ageModel.getEnd();
                } else {
                    // A non-success status shows a dialog with a fixed text and leaves the bounds
                    // as they were.
                    DialogUtil.alertDialog("on failiure", ta_buyinsure_scr007_page.this);
                }
            }

            @Override
            public void onFailure(Call<AgeConditionModel> call, Throwable t) {
                // A failed request shows a dialog with a fixed text. The bounds are unchanged, so
                // later age checks still use the old values.
                DialogUtil.alertDialog("response.isSuccessful()", ta_buyinsure_scr007_page.this);
            }
        });
    }

    /**
     * Checks the age as soon as a date is set in the slot's picker, rather than waiting for
     * nextAction. An out-of-range date is reported at once and the picker is cleared.
     */
    private void addValidateAge(TipDatePicker tipDatePicker, int travelCompanion) {
        tipDatePicker.tvDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    // Same normalisation and calendar-year difference as validateAgeCondition, so
                    // both checks accept and reject the same dates.
                    Date currentDate = dateFormat.parse(dateFormat.format(new Date()));
                    Date selectedDate = dateFormat.parse(tipDatePicker.getTvDate().getText().toString());

                    Calendar cal = new GregorianCalendar();
                    cal.setTime(selectedDate);
                    Calendar now = new GregorianCalendar();
                    now.setTime(currentDate);
                    int diffYear = now.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
                    if (diffYear < ageStart || diffYear > ageEnd) {
                        // The title is the_person_that followed by the slot number given to
                        // addValidateAge.
                        DialogUtil.alertDialog(getString(R.string.ta_pa_message_age_over_before) + " " + ageStart + "-" + ageEnd + " " + getString(R.string.ta_pa_message_age_over_years_old), getString(R.string.the_person_that) + travelCompanion, ta_buyinsure_scr007_page.this);
                        // With the date cleared, pressing next on this slot stops at the blank
                        // birth date check instead of the age check.
                        tipDatePicker.tvDate.setText("");
                    }
                } catch (ParseException p) {
                    // Reached when the text is empty after clearing, or is not in dd/MM/yyyy form.
                    // Only the trace is printed.
                    p.printStackTrace();
                }
            }
        });
    }
}
