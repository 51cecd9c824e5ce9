/*
 * Lets the user choose where the receipt goes: either the address already held in Session, or a
 * new one entered on pa_buyinsure_scr010_page. Next copies every Address* field into its Receipt*
 * counterpart and opens pa_buyinsure_scr011_page. The new-address button instead sets
 * Session.IsReceiptNew and opens the entry screen. The old-address radio button is selected on
 * create and again on every resume.
 */
package com.cylatra.tipapp.pa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class pa_buyinsure_scr009_page extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pa_buyinsure_scr009_page);

        setStep();

        // Both radio buttons are set explicitly so that the old address is the starting choice,
        // whatever the layout declares.
        RadioButton radOldAddress = findViewById(R.id.radOldAddress);
        radOldAddress.setChecked(true);

        RadioButton radNewAddress = findViewById(R.id.radNewAddress);
        radNewAddress.setChecked(false);

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    /**
     * Sets four steps with index 1 as current, the same as pa_buyinsure_scr010_page, so both
     * screens show the same step.
     */
    private void setStep() {
        FlexyStepIndicator indicator = findViewById(R.id.stepIndicator);
        StepIndicatorHelperDelegate helper = new StepIndicatorHelperDelegate(indicator);
        helper.setTotalStepCount(4);
        helper.setCurrentStepIndex(1);
    }

    public void viewDashboardHamburger(View view) {
        CommonServices.DisplayDashboardHamburger(this);
    }

    /**
     * Only sets the flag and opens the entry screen; the Receipt* fields are filled there, once
     * its Next passes validation.
     */
    public void newAddress(View view) {
        Session.IsReceiptNew = true;
        Intent intent = new Intent(this, pa_buyinsure_scr010_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    public void nextAction(View view) {
        // Every Receipt* field is overwritten from its Address* counterpart, so any values left by
        // an earlier visit to the new-address screen are replaced.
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
        Intent intent = new Intent(this, pa_buyinsure_scr011_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    public void backActivity(View view) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        // finish() does not return, so the resets below still run even when IsGoHome closes the
        // screen. Because of those resets, coming back from the new-address screen, whether by
        // back or by its old-address button, shows the stored address chosen again with
        // IsReceiptNew false.
        super.onResume();
        if (Session.IsGoHome) {
            finish();
        }

        Session.IsReceiptNew = false;

        RadioButton radOldAddress = findViewById(R.id.radOldAddress);
        radOldAddress.setChecked(true);

        RadioButton radNewAddress = findViewById(R.id.radNewAddress);
        radNewAddress.setChecked(false);
    }
}
