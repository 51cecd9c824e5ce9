/*
 * Collects the insured person's details: title prefix, first and last name, ID card number, birth
 * date, phone and email. It pre-fills the fields from the Session.Insured values and loads the
 * prefix list from the web service on a background thread without waiting for it. On nextAction it
 * checks the fields and copies them back into Session before closing.
 */
package com.cylatra.tipapp.fire.module.condo;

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

public class fire_condo_buyinsure_scr014_page extends AppCompatActivity {

    /**
     * Set in onCreate and read by the prefix-loading runnable through getCurrentContext.
     */
    private Context ctx;

    private TipSpinner ddlPrefix;
    private TipEditText txtFirstName;
    private TipEditText txtLastName;
    private TipEditText txtIdCard;
    private TipDatePicker txtBirthDay;
    private TipEditText txtTelephone;
    private TipEditText txtEmail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_condo_buyinsure_scr014_page);
        ctx = this;
        // Controls are looked up first because both Binding and the UI task queued by GetTitle use
        // them.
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
    private void GetReferenceControls() {
        ddlPrefix = (TipSpinner) findViewById(R.id.ddlPrefix);
        txtFirstName = (TipEditText) findViewById(R.id.txtFirstName);
        txtLastName = (TipEditText) findViewById(R.id.txtLastName);
        txtIdCard = (TipEditText) findViewById(R.id.txtIdCard);
        txtBirthDay = (TipDatePicker) findViewById(R.id.txtBirthDay);
        txtTelephone = (TipEditText) findViewById(R.id.txtTelephone);
        txtEmail = (TipEditText) findViewById(R.id.txtEmail);
    }
    /**
     * Fetches the prefix list on a worker thread that is started but not joined, so onCreate
     * returns while the request runs. The list starts with a blank entry, and each label is
     * trimmed before it is added. An IOException skips the UI task, so the prefix spinner gets no
     * new adapter.
     */
    private void GetTitle(){
        Thread thread = new Thread() {
            @Override
            public void run() {

                Interface api = Interface.retrofit.create(Interface.class);
                Call<PrefixModel> callResult = api.getTitle(getString(R.string.locale), "FR", "C");

                try {
                    final List<String> spinnerArray =  new ArrayList<String>();
                    spinnerArray.add("");
                    PrefixModel result = callResult.execute().body();
                    // body() is null when the response is not successful. The list then keeps
                    // only the blank entry.
                    if (result != null) {
                        for (PrefixModel.prefixItem item:
                                result.prefixs) {
                            spinnerArray.add(item.label.trim());
                        }

                        Session.MasterPrefix = result;
                    }
                    // The adapter and selection are set on the UI thread once the list has come;
                    // onCreate does not wait for it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), spinnerArray);
                            ddlPrefix.setSpinnerAdapter(adapter);

                            // The saved prefix is found by its label. It was stored from the
                            // selected item, which had already been trimmed.
                            int spinnerPosition = adapter.getPosition(Session.InsuredPrefix);
                            ddlPrefix.getSpn().setSelection(spinnerPosition);
                        }
                    });


                }catch (IOException ex){
                    ex.printStackTrace();
                }



            }
        };

        thread.start();
    }
    /**
     * Copies the saved insured values into the fields; the birth date goes straight into the
     * picker's text view.
     */
    private void Binding() {
        txtFirstName.setText(Session.InsuredFirstName);
        txtLastName.setText(Session.InsuredLastname);
        txtIdCard.setText(Session.InsuredCardCode);
        txtBirthDay.tvDate.setText(Session.InsuredBirthDay);
        txtTelephone.setText(Session.InsuredTelephone);
        txtEmail.setText(Session.InsuredEmail);

    }

    public void backActivity(View view) {
        finish();
    }
    /**
     * Saves the seven values only after validation passes, then closes; a failed check leaves
     * Session untouched.
     */
    public void nextAction(View view){

        if(isValidatePassed()) {
            Session.InsuredPrefix = ddlPrefix.getSpn().getSelectedItem().toString();
            Session.InsuredFirstName = txtFirstName.getEditTextString();
            Session.InsuredLastname = txtLastName.getEditTextString();
            Session.InsuredCardCode = txtIdCard.getEditTextString();
            Session.InsuredBirthDay = txtBirthDay.getTvDate().getText().toString();
            Session.InsuredTelephone = txtTelephone.getEditTextString();
            Session.InsuredEmail = txtEmail.getEditTextString();

            finish();

        }
    }
    /**
     * Checks run in a fixed order. Every field must be non-empty, then the ID card must be numeric
     * and pass isValidIdCard, isMorethanToday must be false for the birth date, the phone must be
     * numeric and pass isValidPhone, and the email must pass isValidEmailAddress. The first
     * failure shows its own alert and returns false.
     */
    private boolean isValidatePassed() {
        // The blank prefix entry and an absent selection both count as empty, since
        // StringUtils.isEmpty is true for null and for "".
        if(
            !StringUtils.isEmpty((String) ddlPrefix.getSpn().getSelectedItem())
            && !txtFirstName.getEditTextString().equals("")
            && !txtLastName.getEditTextString().equals("")
            && !txtIdCard.getEditTextString().equals("")
            && !txtBirthDay.getTvDate().getText().equals("")
            && !txtTelephone.getEditTextString().equals("")
            && !txtEmail.getEditTextString().equals("")
                ){

            if(CommonServices.isNumeric(txtIdCard.getEditTextString()) == false ||  CommonServices.isValidIdCard(txtIdCard.getEditTextString()) == false  ) {
                DialogUtil.alertDialog(getResources().getString(R.string.fire_message_invalid_idcard), this);
                return false;
            }

            if(CommonServices.isMorethanToday(txtBirthDay.getTvDate().getText().toString())){
                DialogUtil.alertDialog(getResources().getString(R.string.fire_message_dob_cannot_more_than_today), this);
                return false;
            }

            if(CommonServices.isNumeric(txtTelephone.getEditTextString()) == false || CommonServices.isValidPhone( txtTelephone.getEditTextString()) == false ) {
                DialogUtil.alertDialog(getResources().getString(R.string.fire_message_invalid_phone), this);
                return false;
            }

            if(CommonServices.isValidEmailAddress(txtEmail.getEditTextString()) == false ) {
                DialogUtil.alertDialog(getResources().getString(R.string.fire_message_invalid_email), this);
                return false;
            }


        }else {
            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_input_not_cover), this);
            return false;
        }


        return true;
    }


    /**
     * Returns the activity stored in onCreate for building the prefix adapter.
     */
    private  Context getCurrentContext(){
        return this.ctx;
    }


    /**
     * Wraps the base context so the ViewPump font interceptor applies when views are inflated.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * When Session.IsGoHome is set, the screen closes itself as soon as it comes back to the
     * front.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(Session.IsGoHome)
        {
            finish();

        }
    }
}
