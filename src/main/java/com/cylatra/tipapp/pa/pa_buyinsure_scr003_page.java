/*
 * Shows the coverage list and an additional-coverage text for the product named by
 * Session.ViewDetailProductCode and ViewDetailProductName. onCreate starts two independent
 * requests. The product detail is fetched on a worker thread, stored in Session.ViewPackagesDetail
 * and rendered on the main thread, while the additional text comes through Retrofit's enqueue.
 * They fill separate views, so either may finish first. contactAction passes the viewed product on
 * as Session.SelectedProductCode before opening screen 008.
 */
package com.cylatra.tipapp.pa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.PackageDetail;
import com.cylatra.tipapp.service.models.pa.CoverageAdditional;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class pa_buyinsure_scr003_page extends AppCompatActivity {
    // Controls
    public LinearLayout layoutPackageBlock;
    private TextView tvAdditional;

    // Other
    public static Context ctx;

    // Override Method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pa_buyinsure_scr003_page);

        ctx = this;
        // Must come before both requests, since the enqueue callback writes to tvAdditional.
        GetReferenceControls();
        // RenderPackages() reads Session.ViewPackagesDetail, so it runs on the main thread when the
        // detail arrives; onCreate does not wait for it. If the call fails, no coverage is listed.
        GetProductDetail(new Runnable() {
            public void run() {
                RenderPackages();
            }
        });
        // Sent with enqueue, not on a thread of its own. Retrofit on Android delivers the callback
        // on the main thread, so tvAdditional can be set directly.
        getCoverageAdditional();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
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
    private void getCoverageAdditional() {
        Interface services = Interface.retrofit.create(Interface.class);

        services.getCoverageAdditional(getString(R.string.locale), Session.ViewDetailProductCode)
                .enqueue(new Callback<CoverageAdditional>() {
                    @Override
                    public void onResponse(Call<CoverageAdditional> call, Response<CoverageAdditional> response) {
                        // Only a 2xx response sets the text; an error response or a failure leaves
                        // tvAdditional as the layout defines it.
                        if (response.isSuccessful()) {
                            tvAdditional.setText(response.body().getAdditional());
                        }
                    }

                    @Override
                    public void onFailure(Call<CoverageAdditional> call, Throwable t) {

                    }
                });
    }

    /**
     * Reads Session.ViewDetailProductCode on the worker thread, so it must have been set before
     * this screen opened; then runs on the main thread on both the success and the IOException
     * path.
     */
    private void GetProductDetail(final Runnable then) {
        Thread th = new Thread() {
            public void run() {
                Interface services = Interface.retrofit.create(Interface.class);
                Log.v("DebugApi", Session.ViewDetailProductCode);
                Call<PackageDetail> callApi = services.getProductDetail(getString(R.string.locale), Session.ViewDetailProductCode);

                try {
                    // If the call fails, the detail is left null; RenderPackages then lists no coverages.
                    Session.ViewPackagesDetail = callApi.execute().body();
                    Log.v("DebugApi", String.valueOf(Session.ViewPackagesDetail));
                } catch (IOException e) {
                    e.printStackTrace();
                    // Cleared explicitly because Session is static: without it, a detail fetched
                    // for an earlier product would be rendered for this one.
                    Session.ViewPackagesDetail = null;
                }
                runOnUiThread(then);
            }
        };

        th.start();
    }


    private void GetReferenceControls() {
        layoutPackageBlock = findViewById(R.id.layoutPackageBlock);
        tvAdditional = (TextView) findViewById(R.id.tvAdditional);

    }

    /**
     * The title is set before the null check, so it shows even when no detail arrived. Each
     * coverage becomes one row in blockPackageDetail; header rows are bold and followed by a split
     * line.
     */
    private void RenderPackages() {
        LayoutInflater layoutInflater
                = LayoutInflater.from(getCurrentContext());

        TextView lblProductDetailTitle = (TextView) findViewById(R.id.lblProductDetailTitle);
        lblProductDetailTitle.setText(Session.ViewDetailProductName);

        if (Session.ViewPackagesDetail == null)
            return;

        for (PackageDetail.coverages coverageItem : Session.ViewPackagesDetail.coverages) {
            LinearLayout layoutDetail = (LinearLayout) findViewById(R.id.blockPackageDetail);

            View popupDetailView = layoutInflater.inflate(R.layout.template_package_block_item, layoutDetail, false);

            TextView lblDetailText = (TextView) popupDetailView.findViewById(R.id.lblPackageDetailText);
            TextView lblDetailValue = (TextView) popupDetailView.findViewById(R.id.lblPackageDetailValue);

            // The value is built blank-safely: cover "500" with unit "X" gives "500 X", a blank
            // unit gives just "500", and a blank cover with unit "X" gives " X".
            String cover = "";

            if (StringUtils.isNotBlank(coverageItem.cover)) {
                cover = coverageItem.cover;
            }

            if (StringUtils.isNotBlank(coverageItem.coverUnit)) {
                cover += " " + coverageItem.coverUnit;
            }

            lblDetailText.setText(coverageItem.description);
            lblDetailValue.setText(cover);

            // The isNotBlank guard keeps equals from throwing on a null type; header rows get the
            // bold face of the R.string.font asset.
            if (StringUtils.isNotBlank(coverageItem.type) && coverageItem.type.equals("header"))
                lblDetailText.setTypeface(Typeface.createFromAsset(getCurrentContext().getAssets(), getString(R.string.font)), Typeface.BOLD);

            // A cover equal to this fixed text shows its value in red, as on screen 002; the guard
            // covers a null cover.
            if (StringUtils.isNotBlank(coverageItem.cover) && coverageItem.cover.equals("ไม่คุ้มครอง"))
                lblDetailValue.setTextColor(Color.RED);

            layoutDetail.addView(popupDetailView);

            // A header row gets a divider line added right below it.
            if (StringUtils.isNotBlank(coverageItem.type) && coverageItem.type.equals("header"))
                layoutDetail.addView(layoutInflater.inflate(R.layout.template_split_line, layoutDetail, false));
        }
    }

    public void viewDashboardHamburger(View v) {
        CommonServices.DisplayDashboardHamburger(this);
    }

    /**
     * Closes this screen only; nothing in Session is changed.
     */
    public void nextAction(View v) {
        this.finish();
    }

    /**
     * Overwrites Session.SelectedProductCode with the viewed product, replacing any package chosen
     * on screen 002, before opening screen 008.
     */
    public void contactAction(View v) {
        Session.SelectedProductCode = Session.ViewDetailProductCode;
        startActivity(new Intent(this, pa_buyinsure_scr008_page.class));
    }

    public void backActivity(View v) {
        this.finish();
    }

    /**
     * Returns the activity saved in onCreate, used to inflate rows and load the bold font asset.
     */
    public static Context getCurrentContext() {
        return ctx;
    }
}
