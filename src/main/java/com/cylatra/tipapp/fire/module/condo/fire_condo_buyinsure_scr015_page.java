/*
 * Shows a read-only summary of a condo policy using only values already held in static Session
 * fields: policy number, plan, condo, room and dates, the insured name and address, the sum
 * insured, and one row per coverage of the selected package. onCreate looks up the views, then
 * fills them, then sets up the hidden step indicator and the default font. nextAction sets
 * Session.IsGoHome before closing; the house screens check that flag in onResume and close
 * themselves too.
 */
package com.cylatra.tipapp.fire.module.condo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.ConvertUtil;
import com.cylatra.tipapp.Util.NumberFormatUtil;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.models.fire.condo.CondoPackageDetail;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.apache.commons.lang3.StringUtils;

public class fire_condo_buyinsure_scr015_page extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and returned by getCurrentContext, so it is null before
     * onCreate runs.
     */
    private Context ctx;
    private TextView txtPolicyNumber, txtPAPlanName, txtCondoName, txtRoomNumber, txtPAEffectiveDate, txtPAEndDate;
    private TextView lblPolicyNumber, lblInsuredName, lblEffectiveDateExpireDate, lblLocation, lblSumInsure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_condo_buyinsure_scr015_page);

        ctx = this;
        // Must run before BindingData, which calls setText on these fields and would throw on any
        // view still null.
        GetReferenceControls();
        BindingData();
        setStep();

        // Sets the app-wide default font from R.string.font for inflation through the wrapper
        // installed in attachBaseContext; it runs after this screen's views are already inflated
        // and filled.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    private void setStep() {
        FlexyStepIndicator stepIndicator = findViewById(R.id.step_indicator);
        StepIndicatorHelperDelegate stepIndicatorHelperDelegate = new StepIndicatorHelperDelegate(stepIndicator);
        // Marks step index 3 of a 4-step count, then hides the indicator with GONE so it takes no
        // space.
        stepIndicatorHelperDelegate.setTotalStepCount(4);
        stepIndicatorHelperDelegate.setCurrentStepIndex(3);
        stepIndicator.setVisibility(View.GONE);
    }

    private void GetReferenceControls() {
        txtPolicyNumber = findViewById(R.id.txtPolicyNumber);
        txtPAPlanName = findViewById(R.id.txtPAPlanName);
        txtCondoName = findViewById(R.id.txtCondoName);
        txtRoomNumber = findViewById(R.id.txtRoomNumber);
        txtPAEffectiveDate = findViewById(R.id.txtPAEffectiveDate);
        txtPAEndDate = findViewById(R.id.txtPAEndDate);

        lblPolicyNumber = findViewById(R.id.lblPolicyNumber);
        lblInsuredName = findViewById(R.id.lblInsuredName);
        lblEffectiveDateExpireDate = findViewById(R.id.lblEffectiveDateExpireDate);
        lblSumInsure = findViewById(R.id.lblSumInsure);
        lblLocation = findViewById(R.id.lblLocation);
    }

    private void BindingData() {
        txtPolicyNumber.setText(Session.PolicyNumber);
        txtPAPlanName.setText(Session.SelectedProductName);
        txtCondoName.setText(Session.InsuredCondoName);
        txtRoomNumber.setText(Session.InsuredRoomNumber);
        txtPAEffectiveDate.setText(Session.CondoEffectiveDate);
        txtPAEndDate.setText(Session.CondoEndDate);

        BindingPackages();

        /* Cover Detail */
        String address = ConvertUtil.convertAddressToFullAddressForFireCondo(Session.AddressNo, Session.AddressMoo, Session.AddressSoi, Session.AddressName, Session.AddressSteet, Session.AddressDistrictName, Session.AddressAmphurName, Session.AddressProvinceName, Session.AddressZipcode, this);
        lblPolicyNumber.setText(Session.PolicyNumber);
        // Joins prefix, first and last name with single spaces and upper-cases the result; a null
        // part is concatenated as the text null and so shows as NULL.
        lblInsuredName.setText((Session.InsuredPrefix + " " + Session.InsuredFirstName + " " + Session.InsuredLastname).toUpperCase());
        lblEffectiveDateExpireDate.setText(ConvertUtil.convertEffectiveDateExpireDate(getString(R.string.card_effective_date_label), Session.CondoEffectiveDate, getString(R.string.card_expire_date_label), Session.CondoEndDate));
        lblLocation.setText(address);
        // A blank or null sum shows as a dash; otherwise the text must parse as a double, e.g.
        // "1500000", and is formatted by NumberFormatUtil and followed by a space and the baht
        // label. A non-numeric value throws NumberFormatException.
        if (StringUtils.isNotBlank(Session.sumInsure))
            lblSumInsure.setText(NumberFormatUtil.decimalFormatCommaDigitNoZero(Double.parseDouble(Session.sumInsure)) + " " + getString(R.string.card_baht_label));
        else
            lblSumInsure.setText("-");
    }

    /**
     * Appends one template_package_block_item row to blockPackageDetail per coverage of
     * Session.SelectedCondoPackagesDetail, in list order.
     */
    private void BindingPackages() {
        LayoutInflater li = LayoutInflater.from(getCurrentContext());
        for (CondoPackageDetail.coverages c : Session.SelectedCondoPackagesDetail.coverages) {
            /* *************************************** Detail ********************************** */

            LinearLayout packageDetailItemBlock = findViewById(R.id.blockPackageDetail);
            View packageDetailItem = li.inflate(R.layout.template_package_block_item, packageDetailItemBlock, false);

            TextView lblPackageDetailText = packageDetailItem.findViewById(R.id.lblPackageDetailText);
            TextView lblPackageDetailValue = packageDetailItem.findViewById(R.id.lblPackageDetailValue);

            lblPackageDetailText.setText(c.description);
            lblPackageDetailValue.setText(ConvertUtil.covertCoverAndCoverUnit(c.cover, c.coverUnit));

            // Both type and cover must be non-null here, since equals is called on them; header
            // rows get the bold app font loaded from assets.
            if(c.type.equals("header"))
                lblPackageDetailText.setTypeface(Typeface.createFromAsset(getCurrentContext().getAssets(), getString(R.string.font)), Typeface.BOLD);

            // Only a cover exactly equal to this literal text turns the value red.
            if (c.cover.equals("ไม่คุ้มครอง"))
                lblPackageDetailValue.setTextColor(Color.RED);

            packageDetailItemBlock.addView(packageDetailItem);


        }
    }

    public void backActivity(View view) {
        finish();
    }

    /**
     * Sets Session.IsGoHome before finishing; fire_house_buyinsure_scr002_page and scr003 finish
     * in onResume when it is true.
     */
    public void nextAction(View view) {
        Session.IsGoHome = true;
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private Context getCurrentContext() {
        return this.ctx;
    }
}
