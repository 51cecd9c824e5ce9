/*
 * Shows every condo fire package held in Session.CondoPackages as an inflated card with its name,
 * formatted net premium, coverage rows and a row of view, buy and contact buttons. onCreate finds
 * the container, builds all cards once, then marks step index 1 of 4 on the step indicator. Each
 * button stores the chosen package in static Session fields and starts scr004 to view details,
 * scr006_1 to buy or scr005 to ask for contact, each with the same slide animation. Buying first
 * fetches a transaction id and goes on only when a non-empty id comes back. onResume closes the
 * page whenever Session.IsGoHome is set.
 */
package com.cylatra.tipapp.fire.module.condo;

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
import com.cylatra.tipapp.Util.ConvertUtil;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.Packages;
import com.cylatra.tipapp.service.models.fire.condo.CondoPackageDetail;
import com.cylatra.tipapp.service.models.pa.PATransactionModel;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class fire_condo_buyinsure_scr003_page extends AppCompatActivity {

    public LinearLayout layoutPackageBlock;
    /**
     * Set in onCreate to the instance that was created most recently and returned by
     * getCurrentContext. RenderPackages uses it for its inflater and font assets, and the buy
     * handler uses it for its alert. It stays null until the first onCreate.
     */
    public static Context ctx;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_condo_buyinsure_scr003_page);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // This must come before RenderPackages, because RenderPackages builds its inflater from
        // getCurrentContext.
        ctx = this;

        GetReferenceControls();

        // This runs after GetReferenceControls because it adds views to layoutPackageBlock, which
        // would still be null before that lookup.
        RenderPackages();

        setStep();

        // Installs a process-wide ViewPump with a Calligraphy interceptor whose default font path
        // comes from R.string.font. It acts on inflation through contexts wrapped by
        // ViewPumpContextWrapper in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    private void setStep() {
        FlexyStepIndicator stepIndicator = findViewById(R.id.fire_step_indicator);
        StepIndicatorHelperDelegate helperDelegate = new StepIndicatorHelperDelegate(stepIndicator);
        helperDelegate.setTotalStepCount(4);
        // Marks this page as step index 1 of a total of 4 on the fire step indicator.
        helperDelegate.setCurrentStepIndex(1);
    }

    private void GetReferenceControls() {

        layoutPackageBlock = (LinearLayout) findViewById(R.id.layoutPackageBlock);
    }

    /**
     * Builds one card per entry of Session.CondoPackages.packages, which must be non-null, in list
     * order. Each card gets one row per coverage and then a single action row. For example, two
     * packages with three coverages each give two cards, and each card holds three rows and one
     * action row. An empty package list leaves the container empty.
     */
    private void RenderPackages() {

        LayoutInflater inflater = LayoutInflater.from(getCurrentContext());

        for(final Packages.packageDetail getData : Session.CondoPackages.packages) {

            // Inflating against the parent with attachToRoot false gives the card its parent's
            // layout params, and the explicit addView below attaches it.
            View view = inflater.inflate(R.layout.template_package_block, layoutPackageBlock, false);

            TextView lblPackageTitle = (TextView) view.findViewById(R.id.lblPackageTitle);
            TextView lblPackagePrice = (TextView) view.findViewById(R.id.lblPackagePrice);

            lblPackageTitle.setText(getData.productName);
            // The same formatted string is stored as Session.SelectedProductAmount when this
            // package is bought.
            lblPackagePrice.setText(CommonServices.getDecimalWithFormat(getData.premium.netAmount));

            layoutPackageBlock.addView(view);

            // blockPackage is looked up inside the card just inflated, so this package's rows and
            // buttons land in its own card.
            LinearLayout blockPackage = (LinearLayout) view.findViewById(R.id.blockPackage);

            for (final Packages.coverages getCoverage : getData.coverages) {

                View viewCoverage = inflater.inflate(R.layout.template_package_block_item, blockPackage, false);

                TextView lblPackageDetailText = (TextView) viewCoverage.findViewById(R.id.lblPackageDetailText);
                TextView lblPackageDetailValue = (TextView) viewCoverage.findViewById(R.id.lblPackageDetailValue);

                lblPackageDetailText.setText(getCoverage.description);
                lblPackageDetailValue.setText(ConvertUtil.covertCoverAndCoverUnit(getCoverage.cover, getCoverage.coverUnit));

                // Rows of type "header" get the R.string.font asset in bold. equals is called on
                // type, so a coverage with a null type throws NullPointerException here.
                if (getCoverage.type.equals("header")) {
                    lblPackageDetailText.setTypeface(Typeface.createFromAsset(getCurrentContext().getAssets(), getString(R.string.font)), Typeface.BOLD);
                }

                // Only a cover equal to this exact literal is shown in red; any other value keeps
                // the colour from the row layout.
                if (getCoverage.cover.equals("ไม่คุ้มครอง")) {
                    lblPackageDetailValue.setTextColor(Color.RED);
                }

                blockPackage.addView(viewCoverage);
            }

            View viewAction = inflater.inflate(R.layout.template_fire_package_block_item_action, blockPackage, false);

            Button btnFire_packageAction_view = (Button) viewAction.findViewById(R.id.btnFire_packageAction_view);
            Button btnFire_packageAction_buy = (Button) viewAction.findViewById(R.id.btnFire_packageAction_buy);
            Button btnFire_packageAction_contact = (Button) viewAction.findViewById(R.id.btnFire_packageAction_contact);

            // getData is final and captured by each listener, so a button always acts on the
            // package of the card it belongs to.
            btnFire_packageAction_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // scr004 fetches its detail with ViewDetailProductCode and uses
                    // ViewDetailProductName as its title, so both must be set before
                    // startActivity.
                    Session.ViewDetailProductCode = getData.productCode;
                    Session.ViewDetailProductName = getData.productName;

                    Intent intent = new Intent(fire_condo_buyinsure_scr003_page.this, fire_condo_buyinsure_scr004_page.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
                }
            });

            btnFire_packageAction_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This blocks the UI thread until the request finishes, so
                    // Session.CondoTransactionId is set before the check below. If the request
                    // fails, it is set to an empty string.
                    getTransactionId();

                    // An empty id means the request threw IOException or returned no body. The
                    // page shows an alert and stays where it is.
                    if(Session.CondoTransactionId.equals("")) {
                        DialogUtil.alertDialog(getResources().getString(R.string.message_cannot_create_transaction), fire_condo_buyinsure_scr003_page.getCurrentContext());
                    } else {
                        Session.SelectedProductCode = getData.productCode;
                        Session.SelectedProductName = getData.productName;
                        // These values are stored in Session before the next page starts, so that
                        // page can read them.
                        Session.SelectedProductAmount = CommonServices.getDecimalWithFormat(getData.premium.netAmount);

                        Bundle bundle = new Bundle();
                        bundle.putString("package", Session.SelectedProductName);
                        mFirebaseAnalytics.logEvent("fire_choose_package", bundle);

                        Bundle bundle2 = new Bundle();
                        bundle2.putString("product", "Fire");
                        bundle2.putString("package", getData.productName);
                        mFirebaseAnalytics.logEvent("global_choose_package", bundle2);

                        // Copies each Packages.coverages field by field into a new
                        // CondoPackageDetail.coverages, because the two are separate types. The
                        // original order is kept, and the other fields of the detail stay at their
                        // defaults.
                        CondoPackageDetail tmpCondoPackages = new CondoPackageDetail();
                        tmpCondoPackages.coverages = new ArrayList<>();
                                for (Packages.coverages getData2 : getData.coverages) {
                                    CondoPackageDetail.coverages tmpCoverages = new CondoPackageDetail.coverages();
                                    tmpCoverages.type = getData2.type;
                                    tmpCoverages.seq = getData2.seq;
                                    tmpCoverages.description = getData2.description;
                                    tmpCoverages.cover = getData2.cover;
                                    tmpCoverages.coverUnit = getData2.coverUnit;

                                    tmpCondoPackages.coverages.add(tmpCoverages);
                                }

                        Session.SelectedCondoPackagesDetail = tmpCondoPackages;

                        Intent intent = new Intent(fire_condo_buyinsure_scr003_page.this, fire_condo_buyinsure_scr006_1_page.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
                    }
                }
            });

            btnFire_packageAction_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // scr005 posts this name with the contact request.
                    Session.SelectedProductName = getData.productName;

                    Intent intent = new Intent(fire_condo_buyinsure_scr003_page.this, fire_condo_buyinsure_scr005_page.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
                }
            });

            // The action row is added after all coverage rows, so the buttons sit at the bottom of
            // the card.
            blockPackage.addView(viewAction);
        }
    }

    private void GetProductDetail(String productCode) {
        Thread thread = new Thread() {
            @Override
            public void run() {

                Interface retrofitInterface = Interface.retrofit.create(Interface.class);
                Call<CondoPackageDetail> call = retrofitInterface.getCondoProductDetail(getString(R.string.locale), "FR", "C", Session.SelectedProductCode, "", Session.FundFurniture, "");

                try {
                    Response<CondoPackageDetail> response = call.execute();

                    Session.SelectedCondoPackagesDetail = response.body();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
        try {
            thread.join();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrofit's execute is synchronous, so the call runs on its own thread and join makes the
     * caller wait for it. The result comes back only through Session.CondoTransactionId.
     */
    private void getTransactionId() {
        Thread thread = new Thread() {
            @Override
            public void run() {

                Interface retrofitInterface = Interface.retrofit.create(Interface.class);
                Call<PATransactionModel> call = retrofitInterface.getTransactionId();

                try {
                    Response<PATransactionModel> response = call.execute();

                    PATransactionModel result = response.body();
                    // A null body, for example from a non-2xx response, becomes an empty string.
                    // This is the same value that the IOException path stores.
                    Session.CondoTransactionId = (result == null ? "" : result.transactionId);

                } catch (IOException e) {
                    Session.CondoTransactionId = "";
                    e.printStackTrace();
                }
            }
        };
        thread.start();
        try {
            thread.join();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void backActivity(View v) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns whichever instance of this page ran onCreate most recently, or null if none has.
     */
    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When Session.IsGoHome is true, this page finishes itself as soon as it comes back to the
        // foreground.
        if(Session.IsGoHome)
            finish();
    }
}
