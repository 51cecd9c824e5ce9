/*
 * Shows the coverage list for the package whose code and name ta_buyinsure_scr002_page put in
 * Session.ViewDetailProductCode and ViewDetailProductName. onCreate picks a domestic or
 * international layout by Session.IsTADomestic. It then fetches that product's detail from the
 * matching endpoint on a worker thread and stores it in Session.ViewPackagesDetail, and
 * RenderPackages draws it on the UI thread. Each coverage becomes a row of description and
 * combined cover text, and header rows are bolded and followed by a split line. Both buttons only
 * close the screen.
 */
package com.cylatra.tipapp.ta;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class ta_buyinsure_scr003_page extends AppCompatActivity {

    /**
     * Set in onCreate and returned by getCurrentContext. RenderPackages uses it for the inflater
     * and the font asset lookup.
     */
    public static Context ctx;
    public LinearLayout layoutPackageBlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either layout must hold lblProductDetailTitle and blockPackageDetail, which
        // RenderPackages looks up in both cases.
        if(Session.IsTADomestic)
            setContentView(R.layout.activity_ta_domestic_buyinsure_scr003_page);
        else
            setContentView(R.layout.activity_ta_inter_buyinsure_scr003_page);

        ctx = this;

        // RenderPackages, which reads Session.ViewPackagesDetail, runs on the UI thread once
        // GetProductDetail has set it.
        GetReferenceControls();

        GetProductDetail(new Runnable() {
            public void run() {
                RenderPackages();
            }
        });

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath).build()))
                .build());
    }

    private void GetProductDetail(final Runnable then)
    {
        // The request runs on a worker thread because network calls are not allowed on the main
        // thread; then runs on the UI thread once Session.ViewPackagesDetail is set.
        Thread getProductDetailAPI = new Thread() {
            @Override
            public void run() {

                // The domestic Call is always built first and is replaced in the international
                // case. Only the Call that is executed sends a request.
                Call<PackageDetail> call = Interface.retrofit.create(Interface.class).getTADomesticProductDetail(getString(R.string.locale),Session.ViewDetailProductCode);

                if(!Session.IsTADomestic)
                    call = Interface.retrofit.create(Interface.class).getTAInterProductDetail(getString(R.string.locale),Session.ViewDetailProductCode);

                try {
                    Response <PackageDetail> mPackageDetailResponse = call.execute();

                    // Retrofit gives a null body for an unsuccessful HTTP response, which leads to
                    // the same empty screen as a network failure.
                    PackageDetail newViewPackageDetail = mPackageDetailResponse.body();
                    // Set to null after an IOException or a missing body, so RenderPackages then
                    // lists no coverages.
                    Session.ViewPackagesDetail = newViewPackageDetail;
                } catch (IOException e) {
                    Session.ViewPackagesDetail = null;
                    e.printStackTrace();
                }
                runOnUiThread(then);
            }
        };

        getProductDetailAPI.start();
    }

    private void GetReferenceControls()
    {
        layoutPackageBlock = (LinearLayout)findViewById(R.id.layoutPackageBlock);
    }

    private void RenderPackages()
    {
        LayoutInflater inflater = LayoutInflater.from(getCurrentContext());

        // The title is set before the null check, so it still shows when the detail request
        // failed.
        TextView lblProductDetailTitle = findViewById(R.id.lblProductDetailTitle);

        lblProductDetailTitle.setText(Session.ViewDetailProductName);

        if(Session.ViewPackagesDetail == null)
            return;

        for(PackageDetail.coverages getCoverages:Session.ViewPackagesDetail.coverages) {
            // Looked up again on each pass, but every row goes into the same blockPackageDetail
            // container, in list order.
            LinearLayout layoutPackageBlockDetail = findViewById(R.id.blockPackageDetail);

            final View viewPackageBlockDetail = inflater.inflate(R.layout.template_package_block_item, layoutPackageBlockDetail, false);

            TextView lblPackageDetailText = viewPackageBlockDetail.findViewById(R.id.lblPackageDetailText);
            TextView lblPackageDetailValue = viewPackageBlockDetail.findViewById(R.id.lblPackageDetailValue);

            lblPackageDetailText.setText(getCoverages.description);

            // Joins cover and unit with a space, using each only if not blank. For example, cover
            // "1" and unit "x" give "1 x", and unit "x" alone gives " x".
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

            // The isNotBlank guard keeps equals from being called on a null type. Only the exact
            // value "header" is bolded.
            if(StringUtils.isNotBlank(getCoverages.type) && getCoverages.type.equals("header"))
                lblPackageDetailText.setTypeface(Typeface.createFromAsset(getCurrentContext().getAssets(),getString(R.string.font)),Typeface.BOLD);

            if(StringUtils.isNotBlank(getCoverages.cover) && getCoverages.cover.equals("\u0e44\u0e21\u0e48\u0e04\u0e38\u0e49\u0e21\u0e04\u0e23\u0e2d\u0e07"))
            {
                lblPackageDetailValue.setTextColor(Color.RED);
            }

            layoutPackageBlockDetail.addView(viewPackageBlockDetail);

            // Adds a split line after each header row. For types header, other, other, the order
            // is header row, line, row, row.
            if(StringUtils.isNotBlank(getCoverages.type) && getCoverages.type.equals("header"))
            {
                final View viewSplitLine = inflater.inflate(R.layout.template_split_line, layoutPackageBlockDetail, false);
                layoutPackageBlockDetail.addView(viewSplitLine);
            }
        } //End foreach getCoverages
    }

    public void viewDashboardHamburger(View target) {
        CommonServices.DisplayDashboardHamburger(this);
    }

    /**
     * Like backActivity, this only finishes, returning to the activity that started this one.
     */
    public void nextAction(View v) {
        finish();
    }

    public void backActivity(View v) {
        finish();
    }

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

        // While Session.IsGoHome is true, returning here closes this screen at once; the flag is
        // left set.
        if(Session.IsGoHome)
        {
            finish();
        }
    }
}
