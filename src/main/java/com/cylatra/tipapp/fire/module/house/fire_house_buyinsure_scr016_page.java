/*
 * Read-only summary of the purchased house policy that fills its views entirely from Session
 * fields. onCreate looks up the views, binds the policy, property, insured and address details,
 * inflates one row per package coverage, and sets up a step indicator that is then hidden.
 * nextAction sets Session.IsGoHome and finishes, so any earlier screen that checks that flag in
 * onResume closes as well.
 */
package com.cylatra.tipapp.fire.module.house;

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
import com.cylatra.tipapp.service.models.fire.house.HousePackageDetail;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.apache.commons.lang3.StringUtils;

// Layout: activity_fire_house_buyinsure_scr016_page
public class fire_house_buyinsure_scr016_page extends AppCompatActivity {
    private Context ctx;
    private TextView txtPolicyNumber,txtHousePlanName, txtHouseMadeFrom, txtHouseArea, txtHouseEffectiveDate, txtHouseEndDate;
    private TextView lblInsuredName,lblPolicyNumber,lblSumInsure,lblEffectiveDateExpireDate,lblLocation;
    private LinearLayout LinearHouseArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_house_buyinsure_scr016_page);
        ctx = this;

        GetReferenceControls();

        BindingData();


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
     * Sets step index 3 of 4 and then hides the indicator with GONE, so it takes up no layout
     * space.
     */
    private void setStep(){
        FlexyStepIndicator stepIndicator = findViewById(R.id.step_indicator);
        StepIndicatorHelperDelegate stepIndicatorHelper = new StepIndicatorHelperDelegate(stepIndicator);
        stepIndicatorHelper.setTotalStepCount(4);
        stepIndicatorHelper.setCurrentStepIndex(3);
        stepIndicator.setVisibility(View.GONE);
    }

    private void GetReferenceControls(){
        txtPolicyNumber = findViewById(R.id.txtPolicyNumber);
        txtHousePlanName = findViewById(R.id.txtHousePlanName);
        txtHouseMadeFrom = findViewById(R.id.txtHouseMadeFrom);
        txtHouseArea = findViewById(R.id.txtHouseArea);
        txtHouseEffectiveDate = findViewById(R.id.txtHouseEffectiveDate);
        txtHouseEndDate = findViewById(R.id.txtHouseEndDate);
        LinearHouseArea = findViewById(R.id.LinearHouseArea);

        lblPolicyNumber = findViewById(R.id.lblPolicyNumber);
        lblInsuredName = findViewById(R.id.lblInsuredName);
        lblEffectiveDateExpireDate = findViewById(R.id.lblEffectiveDateExpireDate);
        lblSumInsure = findViewById(R.id.lblSumInsure);
        lblLocation = findViewById(R.id.lblLocation);
    }

    private void BindingData(){
        txtPolicyNumber.setText(Session.PolicyNumber);
        txtHousePlanName.setText(Session.SelectedProductName);
        txtHouseMadeFrom.setText(Session.HouseMadeFromText);
        // A null HouseSqm hides the area row. A blank value shows the row but leaves the text
        // unset, and any other value must parse as a double.
        if (Session.HouseSqm == null){
            LinearHouseArea.setVisibility(View.GONE);
        } else{
            LinearHouseArea.setVisibility(View.VISIBLE);
            if (StringUtils.isNotBlank(Session.HouseSqm))
                txtHouseArea.setText(NumberFormatUtil.decimalFormatCommaDigit(Double.parseDouble(Session.HouseSqm)));
        }

        txtHouseEffectiveDate.setText(Session.HouseEffectiveDate);
        txtHouseEndDate.setText(Session.HouseEndDate);


        BindingPackages();


        // The address shown comes from the Session.Address* fields, not from the Receipt* fields
        // edited on the address screen.
        String address = ConvertUtil.convertAddressToFullAddress(Session.AddressNo, Session.AddressMoo, Session.AddressSoi,Session.AddressName, Session.AddressSteet, Session.AddressDistrictName,
                Session.AddressAmphurName, Session.AddressProvinceName, Session.AddressZipcode,this);


        // All three parts are joined with spaces and upper-cased. A null part is rendered as the
        // text "null".
        lblInsuredName.setText((Session.InsuredPrefix + " " + Session.InsuredFirstName + " " + Session.InsuredLastname).toUpperCase());
        lblPolicyNumber.setText(Session.PolicyNumber);

        // A blank sum insured shows "-". Otherwise the value is parsed as a double, formatted and
        // followed by the baht label.
        if (StringUtils.isNotBlank(Session.sumInsure))
            lblSumInsure.setText(NumberFormatUtil.decimalFormatCommaDigitNoZero(Double.parseDouble(Session.sumInsure)) + " " + getString(R.string.baht_label));
        else
            lblSumInsure.setText("-");

        lblEffectiveDateExpireDate.setText(ConvertUtil.convertEffectiveDateExpireDate(getString(R.string.card_effective_date_label), Session.HouseEffectiveDate, getString(R.string.card_expire_date_label),Session.HouseEndDate));
        lblLocation.setText(address);
    }

    private void BindingPackages(){
        LayoutInflater inflater = LayoutInflater.from(getCurrentContext());
        View v;
        // Assumes Session.SelectedHousePackagesDetail and its coverages list are set; one template
        // row is added per coverage, in list order.
        for(HousePackageDetail.coverages _t : Session.SelectedHousePackagesDetail.coverages)
        {
            LinearLayout lnr = findViewById(R.id.blockPackageDetail);
            // Inflated with the container as parent but not attached, so the layout parameters
            // resolve, and then added explicitly by addView.
            v = inflater.inflate(R.layout.template_package_block_item, lnr,false);
            TextView lblPackageDetailText = v.findViewById(R.id.lblPackageDetailText);
            TextView lblPackageDetailValue = v.findViewById(R.id.lblPackageDetailValue);

            lblPackageDetailText.setText(_t.description);

            String cover = "";

            // A cover of "100" with unit "THB" gives "100 THB". A blank cover with a unit gives "
            // THB", with a leading space.
            if (StringUtils.isNotBlank(_t.cover))
                cover = _t.cover;

            if (StringUtils.isNotBlank(_t.coverUnit))
                cover += " " + _t.coverUnit;

            lblPackageDetailValue.setText(cover);

            // Coverages of type "header" get the app font in bold, marking them as section
            // headings.
            if (StringUtils.isNotBlank(_t.type) && _t.type.equals("header")) {
                lblPackageDetailText.setTypeface(Typeface.createFromAsset(getCurrentContext().getAssets(), getString(R.string.font)), Typeface.BOLD);
            }

            // A cover equal to this exact fixed string is shown in red.
            if (StringUtils.isNotBlank(_t.cover) && _t.cover.equals("ไม่คุ้มครอง")) {
                lblPackageDetailValue.setTextColor(Color.RED);
            }

            lnr.addView(v);
        }
    }

    public void backActivity(View view) {
        finish();
    }

    public void nextAction(View view) {
        // Makes the screens below this one finish in their onResume, unwinding the flow.
        Session.IsGoHome = true;
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public Context getCurrentContext() { return this.ctx; }
}
