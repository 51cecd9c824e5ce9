/*
 * Runs the receipt-address step of the travel-insurance purchase, where the user keeps the main
 * address for the receipt or chooses to enter a new one. The screen starts on the default-address
 * option every time it is created or resumed. Choosing a new address sets Session.IsReceiptNew and
 * opens the address-entry screen. Continuing with the default copies each main address field in
 * Session into its matching receipt field and skips straight to the following screen.
 */
package com.cylatra.tipapp.ta;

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

public class ta_buyinsure_scr008_page extends AppCompatActivity {
    private static Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must contain the radio buttons and the step indicator looked up below,
        // because the same IDs are used whichever layout is chosen.
        if (Session.IsTADomestic) {
            setContentView(R.layout.activity_ta_domestic_buyinsure_scr008_page);
        } else {
            setContentView(R.layout.activity_ta_inter_buyinsure_scr008_page);
        }

        RadioButton rdReceiptDefault = findViewById(R.id.rdReceiptDefault);
        RadioButton rdReceiptNew = findViewById(R.id.rdReceiptNew);
        // Selects the default-address option regardless of what the layout declares.
        rdReceiptDefault.setChecked(true);
        rdReceiptNew.setChecked(false);
        setStep();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    /**
     * Places this screen at step index 2 of 4, the same position the friends screen reports.
     */
    private void setStep() {
        StepIndicatorHelperDelegate mStepHelperDelegate = new StepIndicatorHelperDelegate((FlexyStepIndicator) findViewById(R.id.flexyStepIndicator));
        mStepHelperDelegate.setTotalStepCount(4);
        mStepHelperDelegate.setCurrentStepIndex(2);
    }

    /**
     * Sets the flag before opening the address-entry screen, so that screen and later ones see
     * that a separate receipt address is being entered.
     */
    public void newAddress(View view) {
        Session.IsReceiptNew = true;
        Intent goToNextPage = new Intent(this, ta_buyinsure_scr009_page.class);
        startActivity(goToNextPage);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    public void nextAction(View view) {
        Session.IsReceiptNew = false;

        // Copies every main address field, both IDs and display names, so that later screens can
        // read only the receipt fields whichever option was chosen.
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

        Intent goToNextPage = new Intent(this, ta_buyinsure_scr010_page.class);
        startActivity(goToNextPage);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    public void backActivity(View view) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Session.IsGoHome) {
            finish();
        }

        // Resets the choice to the default address each time the screen returns to the front, for
        // example after the user backs out of the new-address screen, so the flag and the radio
        // buttons stay in step.
        Session.IsReceiptNew = false;
        RadioButton rdReceiptDefault = findViewById(R.id.rdReceiptDefault);
        RadioButton rdReceiptNew = findViewById(R.id.rdReceiptNew);
        rdReceiptDefault.setChecked(true);
        rdReceiptNew.setChecked(false);
    }
}
