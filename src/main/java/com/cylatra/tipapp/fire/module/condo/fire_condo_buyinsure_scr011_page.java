/*
 * Lets the user pick which address goes on the receipt: the address already in Session, the
 * insured person's address, or a new one entered on scr012. The choice lives in three Session
 * flags, IsReceiptExisting, IsReceiptInsuredPerson and IsReceiptNew, which onResume reads back
 * into the three radio buttons each time the screen shows. nextAction copies the chosen address
 * into the Session Receipt fields and opens scr013, while newAddress sets the new flag and opens
 * scr012 instead. When scr012's oldAddress or InsuredPersonAddress clears the new flag and
 * finishes, all three flags are false, and onResume checks the first option again.
 */
package com.cylatra.tipapp.fire.module.condo;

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

public class fire_condo_buyinsure_scr011_page extends AppCompatActivity {

    /**
     * onResume runs after this and sets the three buttons again from the Session flags, so these
     * defaults are replaced whenever a flag is already set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_condo_buyinsure_scr011_page);

        //Set default option is 1
        RadioButton rd1 = (RadioButton) findViewById(R.id.rdoOldAddressOption);
        rd1.setChecked(true);

        RadioButton rd2 = (RadioButton) findViewById(R.id.rdoInsuredPersonAddressOption);
        rd2.setChecked(false);

        RadioButton rd3 = (RadioButton) findViewById(R.id.rdoNewAddressOption);
        rd3.setChecked(false);

        setStep();

        // Sets up the global ViewPump with the font from R.string.font; views get it through the
        // context wrapped in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

    }

    /**
     * A total of 4 and an index of 2 match scr012, so the new-address screen shows the same step
     * as this one.
     */
    private void setStep(){
        FlexyStepIndicator flexyStepIndicator = (FlexyStepIndicator) findViewById(R.id.flexyStepIndicator);
        StepIndicatorHelperDelegate indicatorObj = new StepIndicatorHelperDelegate(flexyStepIndicator);
        indicatorObj.setTotalStepCount(4);
        indicatorObj.setCurrentStepIndex(2);
    }

    /**
     * Leaves every Session flag and Receipt field as it is.
     */
    public void backActivity(View view) {
        finish();
    }

    /**
     * Only the flags are set here; the Receipt fields are filled by scr012's nextAction once its
     * form passes validation.
     */
    public void newAddress(View view) {
        Session.IsReceiptNew = true;
        Session.IsReceiptExisting = false;
        Session.IsReceiptInsuredPerson = false;
        startActivity(new Intent(fire_condo_buyinsure_scr011_page.this, fire_condo_buyinsure_scr012_page.class));
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    /**
     * The buttons are tested in order, old address first, so if more than one were checked the old
     * address would win.
     */
    public void nextAction(View view) {
        // Copy the chosen address into the receipt address
        if (((RadioButton) findViewById(R.id.rdoOldAddressOption)).isChecked()) {
            Session.IsReceiptExisting = true;
            Session.IsReceiptInsuredPerson = false;
            Session.IsReceiptNew = false;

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
        } else if (((RadioButton) findViewById(R.id.rdoInsuredPersonAddressOption)).isChecked()) {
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

        // When the new-address option is checked, neither branch runs: the flags and Receipt
        // fields keep what they already hold, such as the values scr012 saved, and scr013 still
        // opens.
        startActivity(new Intent(fire_condo_buyinsure_scr011_page.this, fire_condo_buyinsure_scr013_page.class));
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    /**
     * Wrapping the base context lets ViewPump step into view inflation for this activity, which is
     * how the Calligraphy font gets applied.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish does not return early, so the radio buttons below are still updated on an
        // activity that is finishing.
        if(Session.IsGoHome) {
            finish();
        }

        // Example: after newAddress the flags are false, false, true, so coming back here checks
        // only the third button; with all three false the first is checked, as in onCreate.
        if(!Session.IsReceiptExisting && !Session.IsReceiptInsuredPerson && !Session.IsReceiptNew){
            RadioButton rd1 = (RadioButton) findViewById(R.id.rdoOldAddressOption);
            rd1.setChecked(true);

            RadioButton rd2 = (RadioButton) findViewById(R.id.rdoInsuredPersonAddressOption);
            rd2.setChecked(false);

            RadioButton rd3 = (RadioButton) findViewById(R.id.rdoNewAddressOption);
            rd3.setChecked(false);
        }else {
            RadioButton rd1 = (RadioButton) findViewById(R.id.rdoOldAddressOption);
            rd1.setChecked(Session.IsReceiptExisting);

            RadioButton rd2 = (RadioButton) findViewById(R.id.rdoInsuredPersonAddressOption);
            rd2.setChecked(Session.IsReceiptInsuredPerson);

            RadioButton rd3 = (RadioButton) findViewById(R.id.rdoNewAddressOption);
            rd3.setChecked(Session.IsReceiptNew);
        }

    }

}
