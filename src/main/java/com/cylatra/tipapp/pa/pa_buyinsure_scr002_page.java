/*
 * Lists the packages that screen 001 left in Session.Packages, one block per package with its
 * coverage rows, and lets the user open a package's detail screen or select it. onCreate stores
 * the activity in ctx, renders the blocks and sets the step indicator. Select requests a
 * transaction id on a worker thread. Back on the main thread, it either shows an alert or copies
 * the package into the Session.Selected fields, logs two Firebase Analytics events and opens
 * screen 004. Detail hands screen 003 the package through Session.ViewDetailProductCode and
 * ViewDetailProductName.
 */
package com.cylatra.tipapp.pa;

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

import retrofit2.Call;

public class pa_buyinsure_scr002_page extends AppCompatActivity {
    // Firebase
    private FirebaseAnalytics mFirebaseAnalytics;

    // Controls
    public LinearLayout layoutPackageBlock;

    // Other
    public static Context ctx;

    // Override Method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pa_buyinsure_scr002_page);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Kept in a static so the Select callback can show its alert through getCurrentContext; it
        // points at the latest instance of this screen.
        ctx = this;
        GetReferenceControls();
        RenderPackages();

        setStep();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    private void setStep() {

        FlexyStepIndicator mFlexyStepIndicator = findViewById(R.id.step_indicator);
        StepIndicatorHelperDelegate mStepIndicatorHelperDelegate = new StepIndicatorHelperDelegate(mFlexyStepIndicator);

        // Marks index 0 of four steps, so this screen shows as the first step of the flow.
        mStepIndicatorHelperDelegate.setTotalStepCount(4);
        mStepIndicatorHelperDelegate.setCurrentStepIndex(0);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Session.IsGoHome)
            finish();
    }

    // Private Method
    private void GetReferenceControls() {
        layoutPackageBlock = findViewById(R.id.layoutPackageBlock);
    }

    /**
     * Reads Session.Packages directly, so it depends on screen 001's request having filled it
     * before this activity is created. Packages are shown in list order. Each block's blockPackage
     * layout gets one row per coverage and then one row holding the Detail and Select buttons.
     */
    private void RenderPackages() {
        LayoutInflater layoutInflater = LayoutInflater.from(getCurrentContext());

        for (final Packages.packageDetail packageItem : Session.Packages.packages) {
            View popupView = layoutInflater.inflate(R.layout.template_package_block, layoutPackageBlock, false);

            TextView lblTitle = (TextView) popupView.findViewById(R.id.lblPackageTitle);
            TextView lblPrice = (TextView) popupView.findViewById(R.id.lblPackagePrice);

            lblTitle.setText(packageItem.productName);
            lblPrice.setText(CommonServices.getDecimalWithFormat(packageItem.premium.netAmount));

            // The block is attached before its rows are filled; rows go into its own blockPackage
            // layout, so the result on screen is the same.
            layoutPackageBlock.addView(popupView);

            LinearLayout layoutDetail = (LinearLayout) popupView.findViewById(R.id.blockPackage);

            for (Packages.coverages coverageItem : packageItem.coverages) {
                View popupDetailView = layoutInflater.inflate(R.layout.template_package_block_item, layoutDetail, false);

                TextView lblDetailText = (TextView) popupDetailView.findViewById(R.id.lblPackageDetailText);
                TextView lblDetailValue = (TextView) popupDetailView.findViewById(R.id.lblPackageDetailValue);

                // Null cover and unit are replaced in the shared model object itself, so the copy
                // made later on Select reads "" instead of null.
                if (coverageItem.cover == null)
                    coverageItem.cover = "";

                if (coverageItem.coverUnit == null)
                    coverageItem.coverUnit = "";

                lblDetailText.setText(coverageItem.description);
                // The unit is appended after a space only when non-empty: cover "500" with unit
                // "X" shows "500 X", and cover "500" with no unit shows "500".
                lblDetailValue.setText(coverageItem.cover + ((!coverageItem.coverUnit.equals("")) ? " " + coverageItem.coverUnit : ""));

                // A coverage without a type is not a header.
                if ("header".equals(coverageItem.type))
                    lblDetailText.setTypeface(Typeface.createFromAsset(getCurrentContext().getAssets(), getString(R.string.font)), Typeface.BOLD);

                // Rows whose cover equals this fixed text get a red value; the null-to-empty step
                // above keeps this equals call from throwing on a missing cover.
                if (coverageItem.cover.equals("ไม่คุ้มครอง"))
                    lblDetailValue.setTextColor(Color.RED);

                layoutDetail.addView(popupDetailView);
            }

            View popupViewAction = layoutInflater.inflate(R.layout.template_package_block_item_action, layoutDetail, false);
            Button btnDetail = (Button) popupViewAction.findViewById(R.id.btnDetail);
            Button btnSelect = (Button) popupViewAction.findViewById(R.id.btnSelect);

            // Each listener captures its own packageItem, so Detail and Select act on the block
            // they sit in.
            btnDetail.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Session.ViewDetailProductCode = packageItem.productCode;
                    Session.ViewDetailProductName = packageItem.productName;

                    Intent it = new Intent(pa_buyinsure_scr002_page.this, pa_buyinsure_scr003_page.class);
                    startActivity(it);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
                }
            });

            btnSelect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Sets Session.PATransactionId ("" when no order was made) without holding the
                    // main thread; the rest runs on it when the answer comes.
                    getTransactionId(new Runnable() {
                        public void run() {
                            // Sum insured and medical fee are formatted, every ".00" is removed
                            // and the R.string.pa_bath text is appended, so "500.00" becomes "500"
                            // plus that text. Both are set even when no transaction id came back.
                            Session.PASumInsure = CommonServices.getDecimalWithFormat(packageItem.premium.sumInsure).replace(".00", "") + " " + getResources().getString(R.string.pa_bath);
                            Session.PAMedical = CommonServices.getDecimalWithFormat(packageItem.premium.medicalFee).replace(".00", "") + " " + getResources().getString(R.string.pa_bath);

                            // An empty id means no order was made. The user stays on this screen.
                            if (Session.PATransactionId.equals("")) {
                                DialogUtil.alertDialog(getResources().getString(R.string.pa_message_cannot_create_transaction), getCurrentContext());
                            } else {
                                // Only on success are the selected code, name and formatted net
                                // amount stored in Session before screen 004 opens.
                                Session.SelectedProductCode = packageItem.productCode;
                                Session.SelectedProductName = packageItem.productName;
                                Session.SelectedProductAmount = CommonServices.getDecimalWithFormat(packageItem.premium.netAmount);

                                // Firebase
                                Bundle params = new Bundle();
                                // Two events are logged per selection: one specific to this flow
                                // and one global event tagged with the product. Both carry the
                                // package name.
                                params.putString("package", Session.SelectedProductName);
                                mFirebaseAnalytics.logEvent("pa_choose_package", params);

                                // Global Event
                                Bundle paramsGlobal = new Bundle();
                                paramsGlobal.putString("product", "Pa");
                                paramsGlobal.putString("package", packageItem.productName);
                                mFirebaseAnalytics.logEvent("global_choose_package", paramsGlobal);

                                // Detail
                                PackageDetail packageDetail = new PackageDetail();

                                // Copies each coverage field by field into a new PackageDetail, so
                                // the chosen package's coverages stay in
                                // Session.SelectedPackagesDetail without another request. cover
                                // and coverUnit are already "" rather than null after rendering.
                                packageDetail.coverages = new ArrayList<PackageDetail.coverages>();

                                for (Packages.coverages coverageItem : packageItem.coverages) {
                                    PackageDetail.coverages detail = new PackageDetail.coverages();
                                    detail.type = coverageItem.type;
                                    detail.seq = coverageItem.seq;
                                    detail.description = coverageItem.description;
                                    detail.cover = coverageItem.cover;
                                    detail.coverUnit = coverageItem.coverUnit;

                                    packageDetail.coverages.add(detail);
                                }

                                Session.SelectedPackagesDetail = packageDetail;

                                Intent it = new Intent(pa_buyinsure_scr002_page.this, pa_buyinsure_scr004_page.class);
                                startActivity(it);
                                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
                            }
                        }
                    });
                }
            });

            // The action row goes in last, below every coverage row of the block.
            layoutDetail.addView(popupViewAction);
        }
    }

    private void GetProductDetail(final String selectedProductCode) {
        Thread th = new Thread() {
            public void run() {
                Interface services = Interface.retrofit.create(Interface.class);
                Call<PackageDetail> callApi = services.getProductDetail(getString(R.string.locale), selectedProductCode);

                try {
                    Session.SelectedPackagesDetail = callApi.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        th.start();
        try {
            th.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void viewDashboardHamburger(View v) {
        CommonServices.DisplayDashboardHamburger(this);
    }

    /**
     * Always writes Session.PATransactionId before running then on the main thread: the returned
     * id on success, or "" for a null body (non-2xx response) or an IOException. The Select
     * callback tests for "" to detect failure, so the empty string is the failure marker.
     */
    private void getTransactionId(final Runnable then) {
        Thread th = new Thread() {
            public void run() {
                Interface services = Interface.retrofit.create(Interface.class);
                Call<PATransactionModel> callApi = services.getTransactionId();

                try {
                    PATransactionModel model = callApi.execute().body();

                    Session.PATransactionId = (model == null) ? "" : model.transactionId;
                } catch (IOException e) {
                    Session.PATransactionId = "";
                    e.printStackTrace();
                }
                runOnUiThread(then);
            }
        };

        th.start();
    }

    /**
     * Unlike the per-package Detail buttons, opens screen 003 without setting the view-detail
     * fields, so it shows whatever product they last held.
     */
    public void detailAction(View v) {
        Intent it = new Intent(pa_buyinsure_scr002_page.this, pa_buyinsure_scr003_page.class);
        startActivity(it);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    /**
     * Opens screen 004 without going through Select, so no transaction id or selected package is
     * set first.
     */
    public void nextAction(View v) {
        Intent it = new Intent(pa_buyinsure_scr002_page.this, pa_buyinsure_scr004_page.class);
        startActivity(it);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    public void backActivity(View v) {
        this.finish();
    }

    /**
     * Returns the activity saved in onCreate; it is used for inflation and for the alert shown
     * from the Select callback.
     */
    public static Context getCurrentContext() {
        return ctx;
    }
}
