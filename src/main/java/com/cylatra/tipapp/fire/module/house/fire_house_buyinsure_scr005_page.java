/*
 * Collects the insured person's title, names, ID card number, birth date, phone and email, shown
 * as step index 2 of a four-step indicator. onCreate starts getTitleName, which loads title
 * prefixes from the Retrofit Interface service on a worker thread, fills the spinner on the UI
 * thread and then calls setAutoFill. setAutoFill prefers values already stored in Session by an
 * earlier pass through nextAction; when none are stored it falls back to the user singleton.
 * nextAction validates every field, copies them into static Session fields and opens the next
 * screen, and onResume closes this activity when Session.IsGoHome is set.
 */
package com.cylatra.tipapp.fire.module.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.CalendarUtil;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.builderblock.widget.TipDatePicker;
import com.cylatra.tipapp.builderblock.widget.TipEditText;
import com.cylatra.tipapp.builderblock.widget.TipSpinner;
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.PrefixModel;
import com.cylatra.tipapp.singleton_info.User;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class fire_house_buyinsure_scr005_page extends AppCompatActivity {
    private Context ctx;
    private TipSpinner ddlPrefix;
    private TipEditText txtFirstName, txtLastName, txtIdCard, txtTelephone, txtEmail;
    private TipDatePicker txtBirthDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_house_buyinsure_scr005_page);
        ctx = this;
        getReferenceControls();
        getTitleName();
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
        // The indicator has four steps in total, and this screen marks index 2 as the current one.
        FlexyStepIndicator stepIndicator = (FlexyStepIndicator) findViewById(R.id.flexyStepIndicator);
        StepIndicatorHelperDelegate helper = new StepIndicatorHelperDelegate(stepIndicator);
        helper.setTotalStepCount(4);
        helper.setCurrentStepIndex(2);
    }

    /**
     * Loads the title prefixes on a worker thread without holding onCreate; the spinner and
     * autofill are set on the UI thread when the list arrives.
     */
    private void getTitleName() {

        Thread thread = new Thread() {
            @Override
            public void run() {

                Interface service = Interface.retrofit.create(Interface.class);
                // Asks for the title list in the locale given by the string resource, with the
                // fixed arguments "FR" and "H".
                Call<PrefixModel> call = service.getTitle(getString(R.string.locale),"FR","H");

                final List<String> items = new ArrayList<String>();
                // A blank first entry gives the spinner an empty choice that isValidatePassed
                // rejects, and it shifts every server label up by one index, so the first prefix
                // sits at position 1.
                items.add("");
                try {
                    // A null body still reaches the UI step below, leaving only the blank entry in
                    // the spinner while autofill still runs.
                    PrefixModel prefixModel = call.execute().body();
                    if (prefixModel != null) {
                        for (PrefixModel.prefixItem prefix : prefixModel.prefixs) {
                            // Labels are trimmed here, so the autofill lookups compare against
                            // trimmed prefixes.
                            items.add(prefix.label.trim());
                        }
                        // The whole response is kept in Session.MasterPrefix, and only when a body
                        // was parsed.
                        Session.MasterPrefix = prefixModel;
                    }

                    // The adapter is set and the fields are filled on the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            TipSpinnerAdapter spinnerAdapter = new TipSpinnerAdapter(getCurrentContext(), items);
                            ddlPrefix.setSpinnerAdapter(spinnerAdapter);

                            // Autofill runs after the adapter is set, so setSelection indexes line
                            // up with the items list.
                            setAutoFill(items);
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    // On a network failure the spinner gets only the blank entry and no autofill
                    // runs.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ddlPrefix.setSpinnerAdapter(new TipSpinnerAdapter(getCurrentContext(), items));
                        }
                    });
                }

            }
        };
        thread.start();
    }

    private void setAutoFill(List<String> items) {
        // With no insured first name in Session, the fields come from the user singleton;
        // otherwise the Session values saved by nextAction are restored, so coming back to this
        // screen keeps the earlier entries.
        if (!StringUtils.isNotBlank(Session.InsuredFirstName)) {
            if(StringUtils.isNotBlank(User.INSTANCE.getUsername())) {

                // A locale resource equal to "TH" uses the singleton's plain name and prefix
                // getters; any other locale uses the En variants.
                if(getString(R.string.locale).equals("TH")) {
                    if (StringUtils.isNotBlank(User.INSTANCE.getFirstName())) {
                        this.txtFirstName.setAutoFill(User.INSTANCE.getFirstName());
                    }
                    if (StringUtils.isNotBlank(User.INSTANCE.getLastName())) {
                        this.txtLastName.setAutoFill(User.INSTANCE.getLastName());
                    }
                    if (StringUtils.isNotBlank(User.INSTANCE.getPrefix())) {
                        // An unmatched prefix gives -1, which leaves the blank entry selected.
                        int index = items.indexOf(User.INSTANCE.getPrefix().trim());
                        if (index != -1) {
                            this.ddlPrefix.getSpn().setSelection(index);
                        }
                    }
                }else{

                    if (StringUtils.isNotBlank(User.INSTANCE.getFirstNameEn())) {
                        this.txtFirstName.setAutoFill(User.INSTANCE.getFirstNameEn());
                    }
                    if (StringUtils.isNotBlank(User.INSTANCE.getLastNameEn())) {
                        this.txtLastName.setAutoFill(User.INSTANCE.getLastNameEn());
                    }
                    if (StringUtils.isNotBlank(User.INSTANCE.getPrefixEn())) {
                        int index = items.indexOf(User.INSTANCE.getPrefixEn().trim());
                        if (index != -1) {
                            this.ddlPrefix.getSpn().setSelection(index);
                        }
                    }
                }
                if(StringUtils.isNotBlank(User.INSTANCE.getCardType()))
                {
                    // The citizen ID is filled only when a card type is present and it is not
                    // "passport".
                    if(!User.INSTANCE.getCardType().equals("passport")) {
                        if (StringUtils.isNotBlank(User.INSTANCE.getCitizenId())) {
                            txtIdCard.setText(User.INSTANCE.getCitizenId());
                        }
                    }
                }

                if (StringUtils.isNotBlank(User.INSTANCE.getBirthDate())) {
                    // A birth date longer than 10 characters is converted with
                    // CalendarUtil.convert and written back to the singleton, so later visits find
                    // the shorter form and skip the conversion.
                    if(User.INSTANCE.getBirthDate().length() > 10)
                    {
                        User.INSTANCE.setBirthDate(CalendarUtil.convert(User.INSTANCE.getBirthDate()));
                    }
                    this.txtBirthDay.getTvDate().setText(User.INSTANCE.getBirthDate());
                }
                if (StringUtils.isNotBlank(User.INSTANCE.getTelNo())) {
                    this.txtTelephone.setText(User.INSTANCE.getTelNo());
                }
                if (StringUtils.isNotBlank(User.INSTANCE.getEmail())) {
                    this.txtEmail.setText(User.INSTANCE.getEmail());
                }
            }
        } else
        {
            if (StringUtils.isNotBlank(Session.InsuredFirstName)) {
                txtFirstName.setText(Session.InsuredFirstName);
                if (StringUtils.isNotBlank(Session.InsuredLastname))
                    txtLastName.setText(Session.InsuredLastname);
                if (StringUtils.isNotBlank(Session.InsuredCardCode))
                    txtIdCard.setText(Session.InsuredCardCode);
                if (StringUtils.isNotBlank(Session.InsuredBirthDay))
                    this.txtBirthDay.getTvDate().setText(Session.InsuredBirthDay);
                if (StringUtils.isNotBlank(Session.InsuredTelephone))
                    txtTelephone.setText(Session.InsuredTelephone);
                if (StringUtils.isNotBlank(Session.InsuredEmail))
                    txtEmail.setText(Session.InsuredEmail);
                if (StringUtils.isNotBlank(Session.InsuredPrefix)) {
                    // No trim is needed here because nextAction stores the prefix already trimmed.
                    int index = items.indexOf(Session.InsuredPrefix);
                    if (index != -1) {
                        ddlPrefix.getSpn().setSelection(index);
                    }
                }
            }
        }
    }

    private void getReferenceControls() {

        this.ddlPrefix = (TipSpinner) findViewById(R.id.ddlPrefix);
        this.txtFirstName = (TipEditText) findViewById(R.id.txtFirstName);
        this.txtLastName = (TipEditText) findViewById(R.id.txtLastName);
        this.txtIdCard = (TipEditText) findViewById(R.id.txtIdCard);
        this.txtBirthDay = (TipDatePicker) findViewById(R.id.txtBirthDay);
        this.txtTelephone = (TipEditText) findViewById(R.id.txtTelephone);
        this.txtEmail = (TipEditText) findViewById(R.id.txtEmail);
    }


    public void backActivity(View view) {
        finish();
    }

    public void nextAction(View view) {
        if (this.isValidatePassed()) {
            // Session receives the trimmed spinner text, which setAutoFill later looks up
            // unchanged.
            Session.InsuredPrefix = this.ddlPrefix.getSpn().getSelectedItem().toString().trim();
            Session.InsuredFirstName = this.txtFirstName.getEditTextString();
            Session.InsuredLastname = this.txtLastName.getEditTextString();
            Session.InsuredCardCode = this.txtIdCard.getEditTextString();
            Session.InsuredBirthDay = this.txtBirthDay.getTvDate().getText().toString();
            Session.InsuredTelephone = this.txtTelephone.getEditTextString();
            Session.InsuredEmail = this.txtEmail.getEditTextString();
            // The card type is always stored as "Y" on this screen.
            Session.InsuredCardType = "Y";
            // The next screen opens on top, so this one stays in the back stack and setAutoFill
            // restores its values if it is created again.
            startActivity(new Intent(this, fire_house_buyinsure_scr006_page.class));
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);

        }
    }

    /**
     * Checks stop at the first failure, in this order: required fields, ID card, birth date not
     * after today, phone, then email.
     */
    private boolean isValidatePassed() {

        // The blank first spinner entry is an empty string, so leaving the title unselected counts
        // as a missing field.
        if (StringUtils.isEmpty((String) this.ddlPrefix.getSpn().getSelectedItem()) ||
                this.txtFirstName.getEditTextString().equals("") ||
                this.txtLastName.getEditTextString().equals("") ||
                this.txtIdCard.getEditTextString().equals("") ||
                this.txtBirthDay.getTvDate().getText().equals("") ||
                this.txtTelephone.getEditTextString().equals("") ||
                this.txtEmail.getEditTextString().equals("")) {
            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_input_not_cover), this);
            return false;
        } else {
            // The ID card must be numeric and must also pass CommonServices.isValidIdCard.
            if(!CommonServices.isNumeric(txtIdCard.getEditTextString()) || !CommonServices.isValidIdCard(txtIdCard.getEditTextString()))
            {
                DialogUtil.alertDialog(getResources().getString(R.string.fire_message_invalid_idcard), this);
                return false;
            }else if (CommonServices.isMorethanToday(txtBirthDay.getTvDate().getText().toString()))
            {
                DialogUtil.alertDialog(getResources().getString(R.string.fire_message_dob_cannot_more_than_today), this);
                return false;
            }else if (!CommonServices.isNumeric(txtTelephone.getEditTextString()) || !CommonServices.isValidPhone(txtTelephone.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.fire_message_invalid_phone), this);
                return false;
            } else if (!CommonServices.isValidEmailAddress(txtEmail.getEditTextString())) {
                DialogUtil.alertDialog(getResources().getString(R.string.fire_message_invalid_email), this);
                return false;
            }
            return true;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public Context getCurrentContext() {
        return this.ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When IsGoHome is set this screen closes as soon as it comes back into view, like the
        // other screens in the flow.
        if (Session.IsGoHome) {
            finish();
        }

    }
}
