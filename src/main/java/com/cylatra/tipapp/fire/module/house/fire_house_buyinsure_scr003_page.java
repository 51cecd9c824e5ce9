/*
 * Shows the coverage list of one house package, fetched for the product, funds and material that
 * the package list screen wrote into Session's View fields. onCreate starts the request on a
 * worker thread and returns at once; when the request ends, whether it succeeded or not,
 * renderPackages runs on the main thread. It sets the title and adds one row per coverage followed
 * by a split line. Both buttons only close the screen, and onResume closes it once
 * Session.IsGoHome is set.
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

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.fire.house.HousePackageDetail;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class fire_house_buyinsure_scr003_page extends AppCompatActivity {

    /**
     * Set in onCreate before the fetch starts, so the renderPackages callback can use it.
     */
    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_house_buyinsure_scr003_page);

        ctx = this;
        // renderPackages reads Session.ViewHousePackagesDetail, so it runs on the main thread when
        // the fetch finishes; onCreate does not wait for it.
        getProductDetail(new Runnable() {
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
     * Sends locale, product type, package type, product code, building fund, furniture fund and
     * material in that order, and stores the body in Session.ViewHousePackagesDetail. It posts
     * then to the UI thread afterwards, also after an IOException.
     */
    private void getProductDetail(final Runnable then) {
        Thread thread = new Thread() {
            public void run() {

                Interface service = Interface.retrofit.create(Interface.class);
                Call<HousePackageDetail> call = service.getHouseProductDetailMetOne(getString(R.string.locale)
                        ,Session.ViewproductType
                        ,Session.ViewpackageType
                        ,Session.ViewproductCode
                        ,Session. ViewfundBuilding
                        ,Session.ViewfundFurniture
                        ,Session.Viewmaterial);

                try {
                    Response<HousePackageDetail> response = call.execute();
                    // If the call fails, the detail is left null; renderPackages then lists no coverages.
                    Session.ViewHousePackagesDetail = response.body();

                } catch (IOException e) {
                    e.printStackTrace();
                    Session.ViewHousePackagesDetail = null;
                }
                // View changes must happen on the main thread, so the callback is posted here
                // rather than run directly.
                runOnUiThread(then);
            }
        };
        thread.start();
    }

    private void renderPackages() {

        LayoutInflater li = LayoutInflater.from(getCurrentContext());

        TextView lblPackageDetailTitle = findViewById(R.id.lblProductDetailTitle);
        // The title is set before the null check, so it appears even when the fetch produced no
        // detail.
        lblPackageDetailTitle.setText(Session.ViewDetailProductName);

        if (Session.ViewHousePackagesDetail == null)
            return;

        LinearLayout packageDetailBlock = findViewById(R.id.blockPackageDetail);
        for (HousePackageDetail.coverages c : Session.ViewHousePackagesDetail.coverages) {
            /* *************************************** Detail ********************************** */


            View packageDetailItem = li.inflate(R.layout.template_package_block_item, packageDetailBlock, false);

            TextView lblPackageDetailText = packageDetailItem.findViewById(R.id.lblPackageDetailText);
            TextView lblPackageDetailValue = packageDetailItem.findViewById(R.id.lblPackageDetailValue);

            lblPackageDetailText.setText(c.description);
            // Same joining as on the package list: a blank cover or unit is dropped, and a unit
            // alone gets a leading space.
            lblPackageDetailValue.setText((StringUtils.isNotBlank(c.cover) ? (c.cover) : "") + (StringUtils.isNotBlank(c.coverUnit) ? (" " + c.coverUnit) : ""));

            // type and cover are checked for blank first, so null values leave the row plain
            // instead of failing on equals.
            if(StringUtils.isNotBlank(c.type))
                if (c.type.equals("header"))
                    lblPackageDetailText.setTypeface(Typeface.createFromAsset(getCurrentContext().getAssets(), getString(R.string.font)), Typeface.BOLD);

            if(StringUtils.isNotBlank(c.cover))
                if (c.cover.equals("ไม่คุ้มครอง"))
                    lblPackageDetailValue.setTextColor(Color.RED);

            packageDetailBlock.addView(packageDetailItem);
        }

        /* *************************************** SplitLine ********************************** */
        packageDetailBlock.addView(li.inflate(R.layout.template_split_line, packageDetailBlock, false));
    }

    public void backActivity(View view) {
        finish();
    }

    /**
     * Like backActivity, only closes the screen; it does not set Session.IsGoHome.
     */
    public void nextAction(View view) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes this screen once Session.IsGoHome is set, as nextAction in
        // fire_condo_buyinsure_scr015_page does.
        if (Session.IsGoHome){
            finish();
        }
    }
}
