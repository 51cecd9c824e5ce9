/*
 * Shows the summary screen at the end of a travel insurance purchase. It picks the domestic or
 * international layout from Session.IsTADomestic, looks up its views, and fills them from Session
 * fields set by earlier screens: policy, plan, travel dates, places and insured name. It also adds
 * a limited number of coverage rows and starts a background request whose answer fills the hotline
 * label. The step indicator is configured and then hidden. The Home action sets Session.IsGoHome
 * and finishes; screens that check that flag in onResume then close in turn.
 */
package com.cylatra.tipapp.ta;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.google.gson.Gson;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.OutsourceResponse;
import com.cylatra.tipapp.service.models.Common.PackageDetail;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

import me.grantland.widget.AutofitTextView;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class ta_buyinsure_scr018_page extends AppCompatActivity {

    /**
     * Set to the newest instance in onCreate and returned by getCurrentContext, which
     * BindingPackages uses to get its LayoutInflater; being static, it keeps pointing at that
     * activity after it is finished.
     */
    public static Context ctx;

    /**
     * Static, so each new instance of this screen overwrites the references that
     * GetReferenceControls assigns.
     */
    public static TextView txtPolicyNumber, txtTAPlanName, txtTAEffectiveDate, txtTAExpiryDate, txtTotalTravelDays, txtTravelFrom, txtTravelTo;
    public TextView lblInsuredName,lblPolicyNumber,lblPlanName,lblEffectiveDate,lblEndDate;

    private AutofitTextView lblHotline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before GetReferenceControls, since all of its lookups search the
        // layout inflated here; both layouts are read with the same ids.
        if (Session.IsTADomestic) {
            setContentView(R.layout.activity_ta_domestic_buyinsure_scr018_page);
        } else {
            setContentView(R.layout.activity_ta_inter_buyinsure_scr018_page);
        }

        // Must come before BindingData, because BindingPackages reads this value through
        // getCurrentContext.
        ctx = this;
        // Prepare Controls
        GetReferenceControls();
        // Binding Data
        BindingData();
        setStep();
        // Sets the app-wide ViewPump configuration with the default font path from R.string.font;
        // attachBaseContext wraps the context so later inflation goes through this interceptor.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    private void setStep() {
        FlexyStepIndicator stepIndicatorSCR = findViewById(R.id.flexyStepIndicator);
        StepIndicatorHelperDelegate stepIndicatorHelperDelegate = new StepIndicatorHelperDelegate(stepIndicatorSCR);
        // The indicator is given four steps and index 3 and then set to GONE, so none of this
        // shows on this screen.
        stepIndicatorHelperDelegate.setTotalStepCount(4);
        stepIndicatorHelperDelegate.setCurrentStepIndex(3);
        stepIndicatorSCR.setVisibility(View.GONE);
    }

    private void GetReferenceControls() {
        txtPolicyNumber = findViewById(R.id.txtPolicyNumber);
        txtTAPlanName = findViewById(R.id.txtTAPlanName);
        txtTravelFrom = findViewById(R.id.txtTravelFrom);
        txtTravelTo = findViewById(R.id.txtTravelTo);
        txtTAEffectiveDate = findViewById(R.id.txtTAEffectiveDate);
        txtTAExpiryDate = findViewById(R.id.txtTAExpiryDate);
        txtTotalTravelDays = findViewById(R.id.txtTotalTravelDays);

        lblInsuredName = findViewById(R.id.lblInsuredName);
        lblPolicyNumber = findViewById(R.id.lblPolicyNumber);
        lblPlanName = findViewById(R.id.lblPlanName);
        lblEffectiveDate = findViewById(R.id.lblEffectiveDate);
        lblEndDate = findViewById(R.id.lblEndDate);
        lblHotline = findViewById(R.id.lblHotline);
    }

    /**
     * Reads only Session fields, so every value shown here is whatever the earlier purchase
     * screens left there.
     */
    private void BindingData() {
        txtPolicyNumber.setText(Session.PolicyNumber);
        txtTAPlanName.setText(Session.SelectedProductName);
        txtTravelFrom.setText(Session.DomesticFromText);
        // The origin text is always DomesticFromText; the destination is DomesticToText for
        // domestic trips and InterDestinationText for international ones.
        txtTravelTo.setText((Session.IsTADomestic ? Session.DomesticToText : Session.InterDestinationText));
        txtTAEffectiveDate.setText(Session.TATravelFromDate);
        txtTAExpiryDate.setText(Session.TATravelToDate);
        // The day count is parsed as an integer to choose the word: "3" gives "3 " plus the plural
        // string, while "1" (or 0 or below) gets the singular one; a non-numeric string makes
        // parseInt throw.
        if (Integer.parseInt(Session.TATravelTotalDays) > 1) {
            txtTotalTravelDays.setText(Session.TATravelTotalDays + " " + getResources().getString(R.string.ta_label_form_days));
        } else {
            txtTotalTravelDays.setText(Session.TATravelTotalDays + " " + getResources().getString(R.string.ta_label_form_day));
        }

        // Bind Packages
        BindingPackages();

        // The three parts are joined with single spaces before upper-casing, so a blank part still
        // leaves its space behind.
        lblInsuredName.setText((Session.InsuredPrefix + " " + Session.InsuredFirstName + " " + Session.InsuredLastname).toUpperCase());
        lblPolicyNumber.setText(Session.PolicyNumber);
        lblPlanName.setText(Session.SelectedProductName);
        lblEffectiveDate.setText(Session.TATravelFromDate);
        lblEndDate.setText(Session.TATravelToDate);

        // The request finishes after onCreate returns, so the hotline keeps its layout text until
        // the answer arrives.
        new GetOutSource().execute();

    }

    private void BindingPackages() {

        LayoutInflater layoutInflater = LayoutInflater.from(getCurrentContext());
        // Caps the coverage rows taken from the package: 4 for domestic trips and 3 for
        // international ones. The international title row added below is not counted.
        int limited = (Session.IsTADomestic ? 4 : 3);
        int counter = 0;
        // For international trips only, a heading row with the coverage title and an empty value
        // goes in first.
        if (!Session.IsTADomestic) {
            LinearLayout blockPackageDetail = findViewById(R.id.blockPackageDetail);
            View templatePackageBlockItem = layoutInflater.inflate(R.layout.template_package_block_item, blockPackageDetail, false);
            TextView lblPackageDetailText = templatePackageBlockItem.findViewById(R.id.lblPackageDetailText);
            TextView lblPackageDetailValue = templatePackageBlockItem.findViewById(R.id.lblPackageDetailValue);
            lblPackageDetailText.setText(getString(R.string.ta_label_coverage_title));
            lblPackageDetailValue.setText("");
            blockPackageDetail.addView(templatePackageBlockItem);
        }

        PackageDetail packageDetail = Session.SelectedPackagesDetail;
        for (PackageDetail.coverages coverages : packageDetail.coverages) {
            // counter counts only the rows actually added, so skipped entries do not use up the
            // limit.
            if (counter == limited) {
                break;
            }
            // Entries with a blank type or the type "header" are skipped and not counted.
            if (StringUtils.isNotBlank(coverages.type) && !coverages.type.equals("header")) {
                LinearLayout blockPackageDetail = findViewById(R.id.blockPackageDetail);
                View templatePackageBlockItem = layoutInflater.inflate(R.layout.template_package_block_item, blockPackageDetail, false);
                TextView lblPackageDetailText = templatePackageBlockItem.findViewById(R.id.lblPackageDetailText);
                TextView lblPackageDetailValue = templatePackageBlockItem.findViewById(R.id.lblPackageDetailValue);
                lblPackageDetailText.setText(coverages.description);

                // The value is the cover followed by the unit: cover "100" with unit "X" gives
                // "100 X", while a blank cover with unit "X" gives " X".
                String succeedValue = (StringUtils.isNotBlank(coverages.cover) ? coverages.cover : "");
                if (StringUtils.isNotBlank(coverages.coverUnit)) {
                    succeedValue = succeedValue + " " + coverages.coverUnit;
                }
                lblPackageDetailValue.setText(succeedValue);
                // Only a cover equal to this exact literal turns the value red; any other text
                // keeps the template colour.
                if (StringUtils.isNotBlank(coverages.cover) && coverages.cover.equals("ไม่คุ้มครอง")) {
                    lblPackageDetailValue.setTextColor(Color.RED);
                }
                blockPackageDetail.addView(templatePackageBlockItem);
                counter++;
            }
        }
    }

    public void backActivity(View view) {
        finish();
    }

    /**
     * Setting IsGoHome before finishing makes each screen below that checks the flag in onResume
     * finish as it comes back, so the stack unwinds.
     */
    public void nextAction(View view) {
        // Home
        Session.IsGoHome = true;
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));

    }

    public static Context getCurrentContext(){
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is not cleared here, so it stays set for every screen that checks it
        // afterwards.
        if(Session.IsGoHome){
            finish();
        }
    }

    /**
     * Fetches the support contact for Session.TATransactionId in the app's locale, runs the call
     * off the main thread, and hands the body to onPostExecute on the main thread.
     */
    private class GetOutSource extends AsyncTask<String, Void, OutsourceResponse> {
        @Override
        protected OutsourceResponse doInBackground(String... params) {
            // execute() is the blocking Retrofit call, which is allowed here because
            // doInBackground runs on a worker thread.
            Call<OutsourceResponse> retrofitCall = Interface.retrofit.create(Interface.class).getOutSourceCard(getString(R.string.locale),Session.TATransactionId);
            OutsourceResponse outsourceResponse = null;
            try {
                outsourceResponse = retrofitCall.execute().body();
                // Logs the body as JSON; Gson writes a null body as "null".
                Log.i("out source data : ",new Gson().toJson(outsourceResponse));
            } catch (IOException e) {
                // On an IOException the method returns null, which onPostExecute ignores.
                e.printStackTrace();
            }
            return outsourceResponse;
        }

        @Override
        protected void onPostExecute(OutsourceResponse response) {
            super.onPostExecute(response);
            // The hotline is set only when both the response and its outsource part are present;
            // otherwise it keeps its layout text.
            if (response != null && response.getOutsource() != null) {
                lblHotline.setText(response.getOutsource().getSupportContact());
            }
        }
    }
}
