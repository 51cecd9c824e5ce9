/*
 * Shows the final screen of the PA purchase flow from values that earlier screens left in Session,
 * then adds support-contact data fetched in the background. onCreate binds the views first, then
 * fills the beneficiary block, the coverage list and the policy card, then starts getOutSource,
 * whose result replaces the mobile-call label and the card image. The static ctx must be set
 * before binding, because BindingPackages gets its inflater through getCurrentContext. nextAction
 * sets Session.IsGoHome and closes the screen. onResume here, and in other screens with the same
 * check, finishes while that flag is true.
 */
package com.cylatra.tipapp.pa;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.google.gson.Gson;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.ConvertUtil;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.KeyValueModel;
import com.cylatra.tipapp.service.models.Common.OutsourceResponse;
import com.cylatra.tipapp.service.models.Common.PackageDetail;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class pa_buyinsure_scr018_page extends AppCompatActivity {

    private TextView txtPAPlanName, txtPAEffectiveDate, txtPAEndDate, txtBenifitPerson, txtBenifitPolicy;
    private TextView paCardPolicyNumberLabel, paCardSuminsureLabel, paCardInsuredNameLabel, paCardEffectiveDateExpireDateLabel, paCardPlanNameLabel, paCardMobileCallLabel;
    private TextView lblPolicyNumber, lblSumInsure, lblPolicyInsuredName, lblEffectiveDate, lblPlanName, lblMobileCall;
    private ImageView lblImageOursource;
    /**
     * Assigned to this activity in onCreate and read through getCurrentContext; being static, it
     * holds whichever instance ran onCreate last.
     */
    public static Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pa_buyinsure_scr018_page);
        // Must precede BindingData, since BindingPackages calls
        // LayoutInflater.from(getCurrentContext()) and would otherwise have no context to inflate
        // with.
        ctx =this;
        GetReferenceControls();
        BindingData();
        // Started after binding, so the card's other labels are already filled; the result only
        // changes the mobile-call label and the image.
        new getOutSource().execute();

        setStep();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build())).build());

    }
    /**
     * Gives the indicator a count of 4 with index 3, then sets it GONE, so the view stays in the
     * layout but takes no space.
     */
    private void setStep(){
        final FlexyStepIndicator stepIndicator = findViewById(R.id.stepIndicatorTop);
        StepIndicatorHelperDelegate stepIndicatorHelperDelegate  = new StepIndicatorHelperDelegate(stepIndicator);
        stepIndicatorHelperDelegate.setTotalStepCount(4);
        stepIndicatorHelperDelegate.setCurrentStepIndex(3);
        stepIndicator.setVisibility(View.GONE);
    }
    private void GetReferenceControls() {

        //Benefit Information
        txtPAPlanName = (TextView) findViewById(R.id.txtPAPlanName);
        txtPAEffectiveDate =(TextView) findViewById(R.id.txtPAEffectiveDate);
        txtPAEndDate = (TextView) findViewById(R.id.txtPAEndDate);
        txtBenifitPerson =(TextView)findViewById(R.id.txtBenifitPerson);
        txtBenifitPolicy = (TextView)findViewById(R.id.txtBenifitPolicy);

        // Pa Card
        paCardInsuredNameLabel = findViewById(R.id.paCardInsuredNameLabel);
        paCardPolicyNumberLabel = findViewById(R.id.paCardPolicyNumberLabel);
        paCardEffectiveDateExpireDateLabel = findViewById(R.id.paCardEffectiveDateExpireDateLabel);
        paCardSuminsureLabel = findViewById(R.id.paCardSumInsureLabel);
        paCardPlanNameLabel = findViewById(R.id.paCardPlanNameLabel);
        paCardMobileCallLabel = findViewById(R.id.paCardMobileCallLabel);

        lblPolicyInsuredName = findViewById(R.id.lblPolicyInsuredName);
        lblPolicyNumber = findViewById(R.id.lblPolicyNumber);
        lblEffectiveDate = findViewById(R.id.lblEffectiveDate);
        lblSumInsure = findViewById(R.id.lblSumInsure);
        lblPlanName = findViewById(R.id.lblPlanName);
        lblMobileCall = findViewById(R.id.lblMobileCall);
        lblImageOursource = findViewById(R.id.imgOursource);
    }
    /**
     * The beneficiary falls back to a fixed string resource when no prefix is stored; otherwise
     * prefix, first and last name are joined with spaces and upper-cased, e.g. "a", "b", "c" gives
     * "A B C".
     */
    private void BindingData() {
        txtBenifitPolicy.setText(Session.PolicyNumber);
        txtBenifitPerson.setText(Session.BenefitPersonPrefix == null ? getString(R.string.pa_label_form_son_in_law2) : (Session.BenefitPersonPrefix + " " + Session.BenefitPersonFirstname + " " + Session.BenefitPersonLastName).toUpperCase());

        BindingPackages();

        // The card shows the policy number with an asterisk appended, e.g. P1 becomes P1*.
        lblPolicyNumber.setText(Session.PolicyNumber + "*");
        lblPolicyInsuredName.setText((Session.InsuredPrefix + " " + Session.InsuredFirstName + " " + Session.InsuredLastname).toUpperCase());
        // ConvertUtil receives both labels with the session's effective and end dates, and its
        // single string fills one card label.
        lblEffectiveDate.setText(ConvertUtil.convertEffectiveDateExpireDate(getString(R.string.card_effective_date_label), Session.PAEffectiveDate, getString(R.string.card_expire_date_label),
                Session.PAEndDate));
        lblSumInsure.setText(Session.PASumInsure);
        lblPlanName.setText(Session.SelectedProductName);
    }
    /**
     * For each entry in Session.PAQuestionWithAnswer this inflates a remark row and a value row
     * with attachToRoot false, so a row shows in layoutQuestion only once it is passed to addView.
     */
    private void BindingQuestion()
    {
        LayoutInflater layoutInflater = LayoutInflater.from(getCurrentContext());
        LinearLayout blockQuestion = findViewById(R.id.layoutQuestion);
        for(KeyValueModel item: Session.PAQuestionWithAnswer){
            View templateRemark = layoutInflater.inflate(R.layout.template_text, blockQuestion, false);
            TextView lblRemark = templateRemark.findViewById(R.id.txtContent);
            lblRemark.setText(item.Remark);
            View templateValue = layoutInflater.inflate(R.layout.template_text_blue, blockQuestion, false);
            TextView lblValue = templateValue.findViewById(R.id.lblText);
            lblValue.setText(item.Value);
            blockQuestion.addView(templateRemark);
        }
    }
    /**
     * Appends one row per coverage of Session.SelectedPackagesDetail to blockPackageDetail in list
     * order; nothing is removed first, so a second call would list every row again.
     */
    private void BindingPackages()
    {
        LayoutInflater layoutInflater = LayoutInflater.from(getCurrentContext());
        for (PackageDetail.coverages item : Session.SelectedPackagesDetail.coverages) {
            LinearLayout blockPackageDetail = findViewById(R.id.blockPackageDetail);
            View template = layoutInflater.inflate(R.layout.template_package_block_item, blockPackageDetail, false);
            TextView lblDetailText = template.findViewById(R.id.lblPackageDetailText);
            TextView lblDetailValue = template.findViewById(R.id.lblPackageDetailValue);

            lblDetailText.setText(item.description);
            // Skips blank parts. Cover 100000 with unit THB gives "100000 THB". A blank cover with
            // unit THB gives " THB", with a leading space. Both blank give "".
            String coverStr = StringUtils.isNotBlank(item.cover) ? item.cover : "";
            coverStr += StringUtils.isNotBlank(item.coverUnit) ? " " + item.coverUnit : "";
            lblDetailValue.setText(coverStr);
            // The isNotBlank check keeps a null type away from equals; header rows get the asset
            // font in bold.
            if (StringUtils.isNotBlank(item.type) && item.type.equals("header")) {

                lblDetailText.setTypeface(Typeface.createFromAsset(getCurrentContext().getAssets(), getString(R.string.font)), Typeface.BOLD);

            }

            // A cover equal to this fixed text is drawn in red; any other cover keeps the
            // template's colour.
            if (StringUtils.isNotBlank(item.cover) && item.cover.equals("ไม่คุ้มครอง"))
                lblDetailValue.setTextColor(Color.RED);

            blockPackageDetail.addView(template);
        }
    }
    public void viewDashboardHamburger(View view){

        CommonServices.DisplayDashboardHamburger(this);

    }
    /**
     * The flag makes each screen with the onResume check finish when it returns to the front, so
     * the stack unwinds after this one closes.
     */
    public void nextAction(View view) {
        Session.IsGoHome = true;
        finish();
    }

    public void backActivity(View view) {
        finish();
    }

    /**
     * The request and image download run on a background thread. onPostExecute then receives the
     * response on the main thread, or null after an IOException or an empty body.
     */
    private class getOutSource extends AsyncTask<String,Void, OutsourceResponse> {

        @Override
        protected OutsourceResponse doInBackground(String... strings) {
            Call<OutsourceResponse> callback = Interface.retrofit.create(Interface.class)
                    .getOutSourceCard(getString(R.string.locale),Session.PATransactionId);
            OutsourceResponse outsourceResponse = null;
            try {
                // execute() blocks this worker until the response arrives; body() is null for an
                // error status.
                outsourceResponse = callback.execute().body();
                Log.i("out source data : ", new Gson().toJson(outsourceResponse));
                // The bitmap is downloaded here, off the main thread, so onPostExecute only
                // assigns it; a blank url fetches nothing.
                if(outsourceResponse != null && StringUtils.isNotBlank(outsourceResponse.getOutsource().getUrl())){
                    outsourceResponse.setImageOurSource(ConvertUtil.convertImageUrlToBitmap(outsourceResponse.getOutsource().getUrl()));
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return outsourceResponse;
        }

        @Override
        protected void onPostExecute(OutsourceResponse s) {
            super.onPostExecute(s);
            // request failed or returned no body
            if (s == null) {
                return;
            }
            // The contact is set for any non-null response; the image is set only when a url was
            // present, matching the download condition above.
            lblMobileCall.setText(s.getOutsource().getSupportContact());
            if(StringUtils.isNotBlank(s.getOutsource().getUrl())){
                lblImageOursource.setImageBitmap(s.getImageOurSource());
            }
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns the activity stored by the last onCreate, not necessarily the caller.
     */
    public static Context getCurrentContext() {
        return ctx;
    }
    /**
     * Closes this screen on return to the front if IsGoHome was set meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Session.IsGoHome == true) {
            finish();
        }
    }
}
