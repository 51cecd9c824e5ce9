/*
 * Shows the coverage list of the single condo package whose code and name scr003 stored in
 * Session.ViewDetailProductCode and Session.ViewDetailProductName. onCreate starts a background
 * fetch and returns at once. When the fetch ends, renderPackages runs on the main thread: it sets
 * the title and either closes the page because no detail came back, or adds one row per coverage
 * followed by a split line. The back and next buttons both just finish the page, and onResume
 * finishes it when Session.IsGoHome is set.
 */
package com.cylatra.tipapp.fire.module.condo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.ConvertUtil;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.fire.condo.CondoPackageDetail;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class fire_condo_buyinsure_scr004_page extends AppCompatActivity {

    public LinearLayout layoutPackageBlock;
    /**
     * Set in onCreate to the instance that was created most recently. renderPackages uses it for
     * its inflater and font assets.
     */
    public static Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_condo_buyinsure_scr004_page);

        ctx = this;

        getReferenceControls();

        // renderPackages reads Session.ViewCondoPackagesDetail, so it runs on the main thread when
        // the response arrives; onCreate does not wait for it.
        GetProductDetail(new Runnable() {
            public void run() {
                renderPackages();
            }
        });

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    /**
     * Fetches the detail for Session.ViewDetailProductCode. If the request fails or the body is
     * null, the detail is left null and renderPackages closes the page.
     */
    private void GetProductDetail(final Runnable then) {
        Thread thread = new Thread() {
            @Override
            public void run() {

                Interface retrofitInterface = Interface.retrofit.create(Interface.class);
                // The locale comes from string resources, and the other literal arguments are sent
                // as they stand with the viewed product code and Session.FurnitureId.
                Call<CondoPackageDetail> call = retrofitInterface.getCondoProductDetail(getString(R.string.locale), "FR", "C", Session.ViewDetailProductCode, "", Session.FurnitureId, "");

                try {
                    Log.i("url", call.request().url().toString());
                    Response<CondoPackageDetail> response = call.execute();

                    // Retrofit returns a null body for non-2xx responses, so a server error ends
                    // the same way as an IOException.
                    Session.ViewCondoPackagesDetail = response.body();

                    Log.i("result", new Gson().toJson(Session.ViewCondoPackagesDetail));

                } catch (IOException e) {
                    e.printStackTrace();
                    Session.ViewCondoPackagesDetail = null;
                }
                // This is reached on success and on IOException alike, so the page always either
                // renders or closes. It posts to the main thread because renderPackages touches
                // views.
                runOnUiThread(then);
            }
        };
        thread.start();
    }

    private void getReferenceControls() {
        layoutPackageBlock = (LinearLayout) findViewById(R.id.layoutPackageBlock);
    }

    private void renderPackages() {

        LayoutInflater inflater = LayoutInflater.from(getCurrentContext());

        TextView lblProductDetailTitle = (TextView) findViewById(R.id.lblProductDetailTitle);

        // The title is set before the null check, so it is set even when the page then closes.
        lblProductDetailTitle.setText(Session.ViewDetailProductName);

        LinearLayout blockPackageDetail = (LinearLayout) findViewById(R.id.blockPackageDetail);

        if (Session.ViewCondoPackagesDetail == null) {
            finish();
            return;
        }

        // Iterating throws if the response had no coverages list.
        for (final CondoPackageDetail.coverages getCoverage : Session.ViewCondoPackagesDetail.coverages) {

            View view = inflater.inflate(R.layout.template_package_block_item, blockPackageDetail, false);

            TextView lblPackageDetailText = (TextView) view.findViewById(R.id.lblPackageDetailText);
            TextView lblPackageDetailValue = (TextView) view.findViewById(R.id.lblPackageDetailValue);

            lblPackageDetailText.setText(getCoverage.description);
            lblPackageDetailValue.setText(ConvertUtil.covertCoverAndCoverUnit(getCoverage.cover, getCoverage.coverUnit));

            // Rows of type "header" get the R.string.font asset in bold. A null type or cover
            // would throw NullPointerException in these equals calls.
            if (getCoverage.type.equals("header")) {
                lblPackageDetailText.setTypeface(Typeface.createFromAsset(getCurrentContext().getAssets(), getString(R.string.font)), Typeface.BOLD);
            }

            if (getCoverage.cover.equals("ไม่คุ้มครอง")) {
                lblPackageDetailValue.setTextColor(Color.RED);
            }

            blockPackageDetail.addView(view);
        }

        // The split line goes after the last coverage row. An empty coverage list still adds this
        // line.
        View view_line = inflater.inflate(R.layout.template_split_line, blockPackageDetail, false);
        blockPackageDetail.addView(view_line);
    }

    public void backActivity(View v) {
        finish();
    }

    /**
     * Next does the same as back: it only closes the page.
     */
    public void nextAction(View v) {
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

        if(Session.IsGoHome)
            finish();
    }
}
