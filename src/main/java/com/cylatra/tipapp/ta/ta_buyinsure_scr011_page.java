/*
 * Lets the user enter or edit the insured person's details, which are kept in static Session
 * fields. onCreate picks a domestic or international layout and requests the allowed age range
 * asynchronously. It then looks up the views, starts a background fetch of name prefixes and
 * copies the Session values into the form. A birth-date watcher and the checks run by Next both
 * compare the calendar-year age against that range. Choosing ID card or passport changes the code
 * field's input type and length. nextAction writes the fields back to Session only when every
 * check passes, and then closes the screen.
 */
package com.cylatra.tipapp.ta;

import android.content.Context;
import android.content.DialogInterface;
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

public class ta_buyinsure_scr011_page  extends AppCompatActivity {
    /**
     * Set to the newest instance in onCreate and read through getCurrentContext when the spinner
     * adapters are built on the UI thread.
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
    int txtYear;
    int age;
    /**
     * Inclusive age bounds filled by ageCondition. Both stay 0 until a successful response sets
     * them, and every age check uses whatever values they hold at that moment.
     */
    private int ageStart;
    private int ageEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Session.IsTADomestic chooses both the layout and the form key sent for the age range, so
        // both layouts must contain every id that GetReferenceControls looks up.
        if(Session.IsTADomestic){
            setContentView(R.layout.activity_ta_domestic_buyinsure_scr011_page);
            ageCondition("TA_Domestic");
        }
        else{
            setContentView(R.layout.activity_ta_inter_buyinsure_scr011_page);
            ageCondition("TA_Inter");
        }
        // ctx is set before GetTitle starts its worker thread, whose UI callbacks read it through
        // getCurrentContext.
        this.ctx = this;
        // Views must be looked up before Binding fills them and before the watcher is attached,
        // since both use these fields.
        GetReferenceControls();
        GetTitle();
        Binding();
        // The watcher is attached after Binding, so loading the stored birth date does not run the
        // age check; later edits, such as those from the picker, do run it.
        txtBirthDay.getTvDate().addTextChangedListener(new TextWatcher() {

            // Today is formatted and parsed back so that the time of day is dropped. For example,
            // with a range of 1-70 and a birth date 75 calendar years back, years is 75, so the
            // dialog appears and the date is cleared.
            public void afterTextChanged(Editable s) {
                DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                Date startDate;
                Date endDate;
                String formattedDate;
                try {
                    formattedDate = df.format(new Date());
                    startDate = df.parse(formattedDate);
                    endDate = df.parse(txtBirthDay.getTvDate().getText().toString());

                    Calendar s_date = new GregorianCalendar();
                    s_date.setTime(endDate);
                    Calendar c_date = new GregorianCalendar();
                    c_date.setTime(startDate);

                    // Age is taken as the difference in calendar years only
                    int years = c_date.get(Calendar.YEAR) - s_date.get(Calendar.YEAR);
                    if(years < ageStart || years > ageEnd){
                        String str1 = getString(R.string.ta_pa_message_age_over_before) + " "+ ageStart + "-" + ageEnd + " " + getString(R.string.ta_pa_message_age_over_years_old);
                        popupDialog(str1);
                        // Clearing the text runs afterTextChanged again. The empty text fails to
                        // parse, and the catch ends that second call after logging.
                        txtBirthDay.getTvDate().setText("");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // Installs a global ViewPump with a Calligraphy interceptor that uses the font path from
        // resources; attachBaseContext is what routes this activity's inflation through it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        // Applies the input type and length limit for whichever card toggle Binding checked. If
        // neither toggle is checked, the field keeps its layout settings.
        typeCardChecked();

    }

    /**
     * Fetches the prefix list with Retrofit's blocking execute on a worker thread, then fills
     * ddlPrefix on the UI thread. The list starts with an empty entry, so a blank choice exists
     * until the user picks a title.
     */
    private void GetTitle() {
        Thread thread = new Thread() {
            @SuppressWarnings("unchecked")
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                // The product code sent with the request follows the same domestic/international
                // switch as the layout.
                String productCode = Session.IsTADomestic ? "Domestic":"Inter";
                Call<PrefixModel> prefixs = service.getTitle(getString(R.string.locale),"TA",productCode);
                try {
                    final List<String> list = new ArrayList<String>();

                    list.add("");
                    PrefixModel objTitle = prefixs.execute().body();
                    // A response with no body (an error status) lists only the empty entry, as a
                    // failed request does.
                    if (objTitle != null) {
                        for (PrefixModel.prefixItem nameCast : objTitle.prefixs) {
                            list.add(nameCast.label.trim());
                        }
                        Session.MasterPrefix = objTitle;
                    }
                    // The spinner is set up on the main thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            TipSpinnerAdapter dateAdapter = new TipSpinnerAdapter(getCurrentContext(), list);
                            ddlPrefix.setSpinnerAdapter(dateAdapter);
                            // Reselects the prefix stored in Session, so returning to this screen
                            // shows the earlier choice.
                            int spinnerPosition = dateAdapter.getPosition(Session.InsuredPrefix);
                            ddlPrefix.getSpn().setSelection(spinnerPosition);
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    final List<String> emptyList = new ArrayList<String>();
                    emptyList.add("");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ddlPrefix.setSpinnerAdapter(new TipSpinnerAdapter(getCurrentContext(), emptyList));
                        }
                    });
                }
            }
        };


        // onCreate does not wait for the prefix list; the spinner is set up when it comes
        thread.start();
    }

    /**
     * Copies the stored Session values into the views. The equals calls need InsuredCardType to be
     * non-null, and any value other than IdCard or Passport leaves both toggles unchecked.
     */
    private void Binding() {
        txtFirstName.setText(Session.InsuredFirstName);
        txtLastName.setText(Session.InsuredLastname);
        btnIdCard.setChecked(Session.InsuredCardType.equals("IdCard"));
        btnPassport.setChecked(Session.InsuredCardType.equals("Passport"));
        txtCode.setText(Session.InsuredCardCode);
        txtBirthDay.getTvDate().setText(Session.InsuredBirthDay);
        txtTelephone.setText(Session.InsuredTelephone);
        txtEmail.setText(Session.InsuredEmail);
    }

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
        // On international forms, the name fields are limited through
        // CommonServices.setInputNotThaiLanguage.
        if(!Session.IsTADomestic){
            CommonServices.setInputNotThaiLanguage(txtFirstName.getEditText());
            CommonServices.setInputNotThaiLanguage(txtLastName.getEditText());
        }

    }
    /**
     * ID card codes are digits only, up to 13; passport codes are text, up to 20. Unlike
     * selectCardType, this keeps the text already entered.
     */
    public void typeCardChecked()
    {
        if (btnIdCard.isChecked()) {

            txtCode.setInputType(InputType.TYPE_CLASS_NUMBER);
            txtCode.setMaxLength(13);
        } else if (btnPassport.isChecked()) {
            txtCode.setInputType(InputType.TYPE_CLASS_TEXT);
            txtCode.setMaxLength(20);
        }
    }

    /**
     * Click handler for both toggles: any view other than btnIdCard counts as passport. Setting
     * both states keeps the pair mutually exclusive, even when the user taps the toggle that is
     * already checked. The code field is cleared, since a code typed for one type need not fit the
     * other type's limits.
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
     * Session is written only after every check passes, so a failed check leaves the stored values
     * unchanged; finish then returns to the previous activity.
     */
    public void nextAction(View view) {
        if(!isValidatePassed())
            return;

        Session.InsuredPrefix = ddlPrefix.getSpn().getSelectedItem().toString();
        Session.InsuredFirstName = txtFirstName.getEditTextString();
        Session.InsuredLastname = txtLastName.getEditTextString();
        // Anything other than a checked ID card is stored as Passport, including the case where
        // neither toggle is checked.
        Session.InsuredCardType =  btnIdCard.isChecked() == true ?"IdCard":"Passport";
        Session.InsuredCardCode = txtCode.getEditTextString();
        Session.InsuredBirthDay = txtBirthDay.getTvDate().getText().toString();
        Session.InsuredTelephone = txtTelephone.getEditTextString();
        Session.InsuredEmail = txtEmail.getEditTextString();
        finish();
    }

    /**
     * The checks run in a fixed order and stop at the first failure, each with its own alert:
     * prefix and names, the card code for its type, birth date not after today, phone, email, and
     * finally the age range. The method returns true only when all of them pass.
     */
    private boolean isValidatePassed() {

        // No prefix is selected while the title list has not come.
        if (StringUtils.isBlank((String) ddlPrefix.getSpn().getSelectedItem())
                || StringUtils.isBlank(txtFirstName.getEditTextString())
                || StringUtils.isBlank(txtLastName.getEditTextString())

        ) {

            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_input_not_cover), this);
            return false;
        }

        // An ID card code must be numeric and also pass CommonServices.isValidIdCard.
        if(btnIdCard.isChecked() && (!CommonServices.isNumeric(this.txtCode.getEditTextString()) ||!CommonServices.isValidIdCard(this.txtCode.getEditTextString()))){
            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_idcard), this);
            return false;
        }
        // A blank passport number gets a different message from a badly formed one.
        if(btnPassport.isChecked()){
            if(StringUtils.isBlank(this.txtCode.getEditTextString())){
                DialogUtil.alertDialog(getResources().getString(R.string.ta_error_validate_pass_port_null), this);
                return false;
            }
            if(!ValidateUtil.validatePassport(this.txtCode.getEditTextString())){
                DialogUtil.alertDialog(getResources().getString(R.string.ta_error_validate_pass_port_format), this);
                return false;
            }
        }
        if(CommonServices.isMorethanToday(this.txtBirthDay.getTvDate().getText().toString())){
            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_dob_cannot_more_than_today), this);
            return false;
        }
        if( (!CommonServices.isNumeric(this.txtTelephone.getEditTextString()) || !CommonServices.isValidPhone(this.txtTelephone.getEditTextString()))){
            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_phone), this);
            return false;
        }

        if( !CommonServices.isValidEmailAddress( this.txtEmail.getEditTextString())){
            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_invalid_email), this);
            return false;
        }




        // Repeats the watcher's calendar-year age check, because the date may have been loaded by
        // Binding before the watcher existed, or set before the age range arrived. Unlike in the
        // watcher, a date that cannot be parsed, including an empty one, fails validation here
        // with the missing-input alert.
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        Date startDate;
        Date endDate;
        String formattedDate = "";
        try {
            formattedDate = df.format(new Date());
            startDate = df.parse(formattedDate);
            endDate = df.parse(txtBirthDay.getTvDate().getText().toString());

            Calendar s_date = new GregorianCalendar();
            s_date.setTime(endDate);
            Calendar c_date = new GregorianCalendar();
            c_date.setTime(startDate);

            int years = c_date.get(Calendar.YEAR) - s_date.get(Calendar.YEAR);
            if(years < ageStart || years > ageEnd){
                String str1 = getString(R.string.ta_pa_message_age_over_before) + " "+ ageStart + "-" + ageEnd + " " + getString(R.string.ta_pa_message_age_over_years_old);
                popupDialog(str1);
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_input_not_cover), this);
            return false;
        }

        return true;
    }

    /**
     * Closes the screen without writing anything to Session.
     */
    public void backActivity(View view) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the ViewPump interceptor handles view inflation for this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns the instance most recently stored by onCreate, which may not be the one whose thread
     * is calling.
     */
    public static Context getCurrentContext() {
        return ta_buyinsure_scr011_page.ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When Session.IsGoHome is true on resume, the screen closes without saving.
        if(Session.IsGoHome)
            finish();
    }

    private void setSelectIdCard(TipEditText ctrl) {
        ctrl.setMaxLength(13);
        ctrl.setInputType(InputType.TYPE_CLASS_NUMBER);
        ctrl.setText("");
    }
    private void setSelectPassport(TipEditText ctrl) {
        ctrl.setInputType(InputType.TYPE_CLASS_TEXT);
        ctrl.setMaxLength(20);
        ctrl.setText("");
    }

    /**
     * Requests the allowed age range for the given form and the selected product asynchronously.
     * Retrofit on Android delivers the callbacks on the main thread, the same thread that reads
     * ageStart and ageEnd. Only a successful response updates the bounds; the other two callbacks
     * show an alert and leave them unchanged.
     */
    private void ageCondition(String form) {
        Interface service = Interface.retrofit.create(Interface.class);
        Call<AgeConditionModel> call = service.getAgeCondition(form, Session.SelectedProductCode);
        Log.i("url", "Result = "+call.request().url().toString());
        call.enqueue(new Callback<AgeConditionModel>() {
            @Override
            public void onResponse(Call<AgeConditionModel> call, Response<AgeConditionModel> response) {
                if(response.isSuccessful()){
                    AgeConditionModel model = response.body();
                    ageStart = model.getStart();
                    ageEnd = model.getEnd();
                }else {
                    DialogUtil.alertDialog("on failiure", ta_buyinsure_scr011_page.this);
                }
            }

            @Override
            public void onFailure(Call<AgeConditionModel> call, Throwable t) {
                DialogUtil.alertDialog("response.isSuccessful()", ta_buyinsure_scr011_page.this);
            }
        });
    }

    /**
     * Shows the message in a centred TextView with an OK button that only dismisses the dialog.
     * show() does not block, so callers carry on at once, as isValidatePassed does when it returns
     * false.
     */
    private void popupDialog(String str) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        final TextView textView = new TextView(this);
        textView.setText(str);
        textView.setPadding(10,15,15,10);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogBuilder.setView(textView);
        dialogBuilder.setPositiveButton(getString(R.string.ok_message), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog alertdialogbox = dialogBuilder.create();
        alertdialogbox.show();
    }
}
