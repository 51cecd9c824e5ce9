/*
 * Lets the user choose where the receipt is sent: the address in the Session Address fields, the
 * insured person's address, or a new one typed on scr012. The three radio buttons mirror three
 * Session flags. nextAction copies the chosen address into the Session Receipt fields and opens
 * scr013. newAddress only sets the flags and opens scr012, which fills the Receipt fields from its
 * own form. onResume redraws the buttons from the flags each time the screen shows, so a choice
 * made here or on scr012 is kept when the user comes back.
 */
package com.cylatra.tipapp.fire.module.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.service.common.Session;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class fire_house_buyinsure_scr011_page extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_house_buyinsure_scr011_page);

        // These checks are only a first state: onResume runs right after onCreate and sets all
        // three buttons again from the Session flags.
        RadioButton radExisting = (RadioButton) findViewById(R.id.radAddressOption);
        radExisting.setChecked(true);

        RadioButton radNew = (RadioButton) findViewById(R.id.radAddressOtherOption);
        radNew.setChecked(false);

        RadioButton radInsque = (RadioButton) findViewById(R.id.rdoInsuredPersonAddressOption);
        radInsque.setChecked(false);

        setStep();

        // ViewPump is set up here for the default font, while attachBaseContext wraps this
        // activity's context so that its inflated views pass through the interceptor.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

    }

    private void setStep() {
        FlexyStepIndicator mStepIndicator = findViewById(R.id.step_indicator);
        StepIndicatorHelperDelegate delegate = new StepIndicatorHelperDelegate(mStepIndicator);
        // Four steps with index 2 as current; scr012 sets the same index, so typing a new address
        // stays on this step of the indicator.
        delegate.setTotalStepCount(4);
        delegate.setCurrentStepIndex(2);
    }

    public void backActivity(View view) {
        finish();
    }

    /**
     * Exactly one flag is set true, so when the user comes back, onResume checks the other-address
     * option. No Receipt address field is written here; scr012 writes them when its form is sent.
     */
    public void newAddress(View view) {
        Session.IsReceiptNew = true;
        Session.IsReceiptExisting = false;
        Session.IsReceiptInsuredPerson = false;

        startActivity(new Intent(this, fire_house_buyinsure_scr012_page.class));
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    /**
     * The checked button picks where the Receipt fields come from. When the other-address option
     * is checked, neither branch runs, and the flags and Receipt fields set earlier by newAddress
     * or scr012 are left as they are.
     */
    public void nextAction(View view) {
        RadioButton radExisting = (RadioButton) findViewById(R.id.radAddressOption);
        if (radExisting.isChecked()) {
            Session.IsReceiptExisting = true;
            Session.IsReceiptInsuredPerson = false;
            Session.IsReceiptNew = false;

            // Every Receipt field, ids and names alike, is copied one by one, so scr013 can read a
            // full address from the Receipt fields whichever source was picked.
            Session.ReceiptAddressNo = Session.AddressNo;
            Session.ReceiptAddressMoo = Session.AddressMoo;
            Session.ReceiptAddressSoi = Session.AddressSoi;
            Session.ReceiptAddressName = Session.AddressName;
            Session.ReceiptAddressSteet = Session.AddressSteet;
            Session.ReceiptAddressProvinceId = Session.AddressProvinceId;
            Session.ReceiptAddressProvinceName = Session.AddressProvinceName;
            Session.ReceiptAddressAmphurId = Session.AddressAmphurId;
            Session.ReceiptAddressAmphurName = Session.AddressAmphurName;
            Session.ReceiptAddressDistrictId = Session.AddressDistrictId;
            Session.ReceiptAddressDistrictName = Session.AddressDistrictName;
            Session.ReceiptAddressZipcode = Session.AddressZipcode;
        } else {
            RadioButton radInsurePerson = (RadioButton) findViewById(R.id.rdoInsuredPersonAddressOption);

            if (radInsurePerson.isChecked()) {
                Session.IsReceiptExisting = false;
                Session.IsReceiptInsuredPerson = true;
                Session.IsReceiptNew = false;

                Session.ReceiptAddressNo = Session.InsuredAddressNo;
                Session.ReceiptAddressMoo = Session.InsuredAddressMoo;
                Session.ReceiptAddressSoi = Session.InsuredAddressSoi;
                Session.ReceiptAddressName = Session.InsuredAddressName;
                Session.ReceiptAddressSteet = Session.InsuredAddressSteet;
                Session.ReceiptAddressProvinceId = Session.InsuredAddressProvinceId;
                Session.ReceiptAddressProvinceName = Session.InsuredAddressProvinceName;
                Session.ReceiptAddressAmphurId = Session.InsuredAddressAmphurId;
                Session.ReceiptAddressAmphurName = Session.InsuredAddressAmphurName;
                Session.ReceiptAddressDistrictId = Session.InsuredAddressDistrictId;
                Session.ReceiptAddressDistrictName = Session.InsuredAddressDistrictName;
                Session.ReceiptAddressZipcode = Session.InsuredAddressZipcode;
            }
        }
        // Reached on every path, so scr013 opens even when the other-address option was checked
        // and nothing was copied.
        startActivity(new Intent(this, fire_house_buyinsure_scr013_page.class));
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish() does not return from onResume, so the buttons below are still set on a screen
        // that is closing.
        if (Session.IsGoHome) {
            finish();
        }

        // All three flags false means no choice is stored, as on the first visit; the first option
        // is then checked. Example: newAddress leaves (existing, insured, new) as (false, false,
        // true), scr012's oldAddress turns it into (false, false, false), and this branch checks
        // the first button.
        if (Session.IsReceiptExisting == false && Session.IsReceiptInsuredPerson == false && Session.IsReceiptNew == false) {
            RadioButton radExisting = (RadioButton) findViewById(R.id.radAddressOption);
            radExisting.setChecked(true);

            RadioButton radNew = (RadioButton) findViewById(R.id.rdoInsuredPersonAddressOption);
            radNew.setChecked(false);

            RadioButton radRegistered = (RadioButton) findViewById(R.id.radAddressOtherOption);
            radRegistered.setChecked(false);
        } else {
            // Otherwise each button follows its own flag. newAddress and both branches of
            // nextAction leave exactly one flag true, so after them exactly one button ends
            // checked.
            RadioButton radExisting = (RadioButton) findViewById(R.id.radAddressOption);
            radExisting.setChecked(Session.IsReceiptExisting);

            RadioButton radNew = (RadioButton) findViewById(R.id.rdoInsuredPersonAddressOption);
            radNew.setChecked(Session.IsReceiptInsuredPerson);


            RadioButton radRegistered = (RadioButton) findViewById(R.id.radAddressOtherOption);
            radRegistered.setChecked(Session.IsReceiptNew);
        }
    }
}
