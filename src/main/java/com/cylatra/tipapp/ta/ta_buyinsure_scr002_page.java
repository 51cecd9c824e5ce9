/*
 * Shows the packages in Session.Packages as one block each, with the package's coverage rows and a
 * detail and a select button, on a layout chosen by Session.IsTADomestic. The detail button stores
 * the package's code and name in Session and opens ta_buyinsure_scr003_page, which reads those two
 * fields. The select button first asks for a transaction id on a worker thread. When a non-empty
 * id comes back on the UI thread, the package's code, name, formatted premium and a copy of its
 * coverages go into Session, two analytics events are logged, and ta_buyinsure_scr004_page starts.
 */
package com.cylatra.tipapp.ta;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.PackageDetail;
import com.cylatra.tipapp.service.models.Common.Packages;
import com.cylatra.tipapp.service.models.pa.PATransactionModel;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class ta_buyinsure_scr002_page extends AppCompatActivity  {

    /**
     * Set to the running instance in onCreate and returned by getCurrentContext. The inflater and
     * the error dialog both read it, so it points at whichever instance of this screen was created
     * last.
     */
    public static Context ctx;
    /**
     * Receives one inflated block per package. It is looked up in GetReferenceControls, which must
     * run before RenderPackages adds to it.
     */
    public LinearLayout layoutPackageBlock;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Either layout must hold the layoutPackageBlock and indicator ids, since the lookups
        // below use them in both cases.
        if(Session.IsTADomestic)
            setContentView(R.layout.activity_ta_domestic_buyinsure_scr002_page);
        else
            setContentView(R.layout.activity_ta_inter_buyinsure_scr002_page);

        ctx = this;

        // Order matters: this sets layoutPackageBlock, and RenderPackages appends to it on the
        // next line.
        GetReferenceControls();

        RenderPackages();

        setStep();

        // Replaces ViewPump's global instance with one whose Calligraphy interceptor defaults to
        // the R.string.font path. Views pass through it only when inflated from a context wrapped
        // in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath).build()))
                .build());
    }

    /**
     * Configures the header step indicator for a four-step flow, with this screen at index 1.
     */
    private void setStep()
    {
        FlexyStepIndicator stepIndicator = (FlexyStepIndicator)findViewById(R.id.indicator);

        StepIndicatorHelperDelegate stepIndicatorHelperDelegate = new StepIndicatorHelperDelegate(stepIndicator);

        stepIndicatorHelperDelegate.setTotalStepCount(4);
        stepIndicatorHelperDelegate.setCurrentStepIndex(1);
    }

    private void GetReferenceControls()
    {
        layoutPackageBlock = (LinearLayout)findViewById(R.id.layoutPackageBlock);
    }

    private void RenderPackages()
    {
        LayoutInflater inflater = LayoutInflater.from(getCurrentContext());

        // One block per package. An empty package list, or none when the package call failed,
        // leaves the screen with no packages.
        if(Session.Packages == null)
            return;

        // Appends without clearing layoutPackageBlock, so it runs once per onCreate. For example,
        // three packages give three blocks in list order.
        for(final Packages.packageDetail getData:Session.Packages.packages) {

            // Inflated against the parent for layout params but with attachToRoot false, so
            // nothing is attached until addView below.
            final View viewPackageBlock = inflater.inflate(R.layout.template_package_block, layoutPackageBlock, false);

            TextView lblPackageTitle = viewPackageBlock.findViewById(R.id.lblPackageTitle);
            TextView lblPackagePrice = viewPackageBlock.findViewById(R.id.lblPackagePrice);
            TextView lblPackageUnit = viewPackageBlock.findViewById(R.id.lblPackageUnit);

            lblPackageTitle.setText(getData.productName);

            // The same CommonServices.getDecimalWithFormat result is stored as
            // Session.SelectedProductAmount when this package is selected.
            lblPackagePrice.setText(CommonServices.getDecimalWithFormat(getData.premium.netAmount));
            lblPackageUnit.setText(getString(R.string.ta_label_bath));

            layoutPackageBlock.addView(viewPackageBlock);

            // Coverage rows and the action row go into the block's inner blockPackage layout, not
            // into layoutPackageBlock. Adding them after the block is attached still shows them.
            final LinearLayout layoutPackageBlockItem = viewPackageBlock.findViewById(R.id.blockPackage);

            for (Packages.coverages getCoverages : getData.coverages) {
                final View viewPackageBlockItem = inflater.inflate(R.layout.template_package_block_item, layoutPackageBlockItem, false);

                TextView lblPackageDetailText = viewPackageBlockItem.findViewById(R.id.lblPackageDetailText);
                TextView lblPackageDetailValue = viewPackageBlockItem.findViewById(R.id.lblPackageDetailValue);

                lblPackageDetailText.setText(getCoverages.description);

                // Builds cover plus unit, each used only if not blank. For example, cover
                // "100,000" with unit "x" gives "100,000 x", a blank cover with unit "x" gives "
                // x", and both blank give "".
                String textCover = "";

                if(StringUtils.isNotBlank(getCoverages.cover))
                {
                    textCover = getCoverages.cover;
                }

                if(StringUtils.isNotBlank(getCoverages.coverUnit))
                {
                    textCover = textCover + " " + getCoverages.coverUnit;
                }

                lblPackageDetailValue.setText(textCover);

                // Only a type exactly equal to "header" gets the bold asset font. Putting the
                // literal first keeps a null type from throwing.
                if("header".equals(getCoverages.type))
                    lblPackageDetailText.setTypeface(Typeface.createFromAsset(getCurrentContext().getAssets(),getString(R.string.font)),Typeface.BOLD);

                // A non-blank cover equal to this fixed string has its value drawn in red.
                // isNotBlank keeps equals from being called on null.
                if(StringUtils.isNotBlank(getCoverages.cover) && getCoverages.cover.equals("\u0e44\u0e21\u0e48\u0e04\u0e38\u0e49\u0e21\u0e04\u0e23\u0e2d\u0e07"))
                {
                    lblPackageDetailValue.setTextColor(Color.RED);
                }

                layoutPackageBlockItem.addView(viewPackageBlockItem);
            } //End foreach getCoverages

            // Inflated after the coverage loop, so the buttons end up below every coverage row of
            // this block.
            final View addContainerAction = inflater.inflate(R.layout.template_package_block_item_action, layoutPackageBlockItem, false);

            Button btnPackageDetail = (Button) addContainerAction.findViewById(R.id.btnDetail);
            Button btnPackageChoose = (Button) addContainerAction.findViewById(R.id.btnSelect);

            // getData is the final loop variable captured by each listener, so each block's
            // buttons act on their own package.
            btnPackageDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before startActivity because ta_buyinsure_scr003_page fetches by
                    // ViewDetailProductCode and shows ViewDetailProductName when it is created.
                    Session.ViewDetailProductCode = getData.productCode;
                    Session.ViewDetailProductName = getData.productName;

                    Intent intent = new Intent(ta_buyinsure_scr002_page.this, ta_buyinsure_scr003_page.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
                }
            });

            // The button stays enabled while the request runs, so each tap starts its own request
            // and its own callback.
            btnPackageChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Sets Session.TATransactionId without holding the UI thread; the rest runs on
                    // it when the request ends. An IOException sets it to an empty string.
                    getTransactionId(new Runnable() {
                        public void run() {
                            // An empty transaction id, from a missing response body or a network failure,
                            // shows an error and stays on this screen.
                            if(Session.TATransactionId.equals(""))
                            {
                                DialogUtil.alertDialog(ta_buyinsure_scr002_page.this.getResources().getString(R.string.ta_message_cannot_create_transaction),ta_buyinsure_scr002_page.getCurrentContext());
                            }
                            else
                            {
                                // Written only once a transaction id exists, so a failed request
                                // leaves any earlier selection in Session unchanged.
                                Session.SelectedProductCode = getData.productCode;
                                Session.SelectedProductName = getData.productName;
                                Session.SelectedProductAmount = CommonServices.getDecimalWithFormat(getData.premium.netAmount);

                                Bundle bundlePackage = new Bundle();
                                bundlePackage.putString("package", getData.productName);
                                // Logs the package name under a screen-specific event; the next
                                // event repeats it under a shared event name with a product
                                // category.
                                mFirebaseAnalytics.logEvent("ta_choose_package", bundlePackage);

                                // Fire a global event for the chosen package
                                Bundle bundleGlassPackage = new Bundle();
                                bundleGlassPackage.putString("product", "TA"); // TA as Main Category
                                bundleGlassPackage.putString("package", getData.productName);
                                mFirebaseAnalytics.logEvent("global_choose_package", bundleGlassPackage);

                                // Copy the package coverages into the common PackageDetail model
                                PackageDetail packageDetail = new PackageDetail();
                                packageDetail.coverages = new ArrayList<>();

                                for(Packages.coverages getCoverages : getData.coverages)
                                {
                                    PackageDetail.coverages newPackageDetailCoverage = new PackageDetail.coverages();
                                    newPackageDetailCoverage.type = getCoverages.type;
                                    newPackageDetailCoverage.seq = getCoverages.seq;
                                    newPackageDetailCoverage.description = getCoverages.description;
                                    newPackageDetailCoverage.cover = getCoverages.cover;
                                    newPackageDetailCoverage.coverUnit = getCoverages.coverUnit;

                                    packageDetail.coverages.add(newPackageDetailCoverage);
                                }
                                // A new PackageDetail is built on every successful tap and
                                // replaces the previous one. A package with no coverages gives an
                                // empty list, not null.
                                Session.SelectedPackagesDetail = packageDetail;

                                Intent intent = new Intent(ta_buyinsure_scr002_page.this, ta_buyinsure_scr004_page.class);
                                // The product name travels both as this extra and in
                                // Session.SelectedProductName.
                                intent.putExtra("productName", getData.productName);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
                            }
                        }
                    });
                }
            });

            layoutPackageBlockItem.addView(addContainerAction);
        }

    }

    private void GetProductDetail(final String selectedProductCode)
    {
        Thread getProductDetailAPI = new Thread() {
            @Override
            public void run() {
                Call<PackageDetail> call = Interface.retrofit.create(Interface.class).getTADomesticProductDetail(getString(R.string.locale),selectedProductCode);

                if(!Session.IsTADomestic)
                    call = Interface.retrofit.create(Interface.class).getTAInterProductDetail(getString(R.string.locale),selectedProductCode);

                try {
                    Response <PackageDetail> mPackageDetailResponse = call.execute();

                    PackageDetail newPackageDetail = mPackageDetailResponse.body();
                    Session.SelectedPackagesDetail = newPackageDetail;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        getProductDetailAPI.start();

        try {
            getProductDetailAPI.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void viewDashboardHamburger(View target) {
        CommonServices.DisplayDashboardHamburger(this);
    }

    /**
     * Starts a worker thread and returns at once; then runs on the UI thread once
     * Session.TATransactionId is final.
     */
    private void getTransactionId(final Runnable then)
    {
        Thread createTransactionAPI = new Thread() {
            @Override
            public void run() {
                // execute is synchronous, which is why it runs on this worker thread and not the
                // UI thread.
                Call<PATransactionModel> call = Interface.retrofit.create(Interface.class).getTransactionId();

                try {
                    Response<PATransactionModel> mPATransactionResponse = call.execute();

                    PATransactionModel transactionResult = mPATransactionResponse.body();

                    // Retrofit's body is null for an unsuccessful HTTP response. That case becomes
                    // "", the same value the IOException path uses, so the callback treats both
                    // alike.
                    Session.TATransactionId = transactionResult == null ? "" : transactionResult.transactionId;
                } catch (IOException e) {
                    Session.TATransactionId = "";
                    e.printStackTrace();
                }
                // Reached after both the success and the IOException paths, so then runs on the UI
                // thread once per request in those cases.
                runOnUiThread(then);
            }
        };

        createTransactionAPI.start();
    }

    /**
     * Opens ta_buyinsure_scr003_page without touching ViewDetailProductCode or
     * ViewDetailProductName, so that screen shows whatever package was last stored there.
     */
    public void detailAction(View v) {
        Intent intent = new Intent(ta_buyinsure_scr002_page.this, ta_buyinsure_scr003_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    /**
     * Same as detailAction, but builds the intent from the static context instead of this
     * instance.
     */
    public void nextAction(View v) {
        Intent intent = new Intent(ta_buyinsure_scr002_page.getCurrentContext(), ta_buyinsure_scr003_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    public void backActivity(View v) {
        finish();
    }

    /**
     * Wrapping the base context is what makes ViewPump's interceptor apply when this activity
     * inflates views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {

        super.onResume();

        // While Session.IsGoHome is true, coming back to this screen closes it at once. It is not
        // reset here, so the flag stays set for other screens.
        if(Session.IsGoHome)
        {
            finish();
        }
    }
}
