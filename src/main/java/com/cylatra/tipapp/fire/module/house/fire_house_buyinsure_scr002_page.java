/*
 * Lists the house packages held in Session.HousePackages as cards, each with its coverage rows and
 * three buttons, and routes the user onward by writing the chosen package into static Session
 * fields before starting the next activity. The detail button normalises the View fund values that
 * fire_house_buyinsure_scr003_page sends and opens it. The buy button first fetches a transaction
 * id on a worker thread while the main thread waits, then logs analytics, copies the coverages
 * into a HousePackageDetail and opens scr005; the contact button opens scr004. onResume closes the
 * screen once Session.IsGoHome is set.
 */
package com.cylatra.tipapp.fire.module.house;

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
import com.cylatra.tipapp.service.models.Common.Packages;
import com.cylatra.tipapp.service.models.fire.house.HousePackageDetail;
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

public class fire_house_buyinsure_scr002_page extends AppCompatActivity {

    /**
     * Used by the buy button to log two package-selection events.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    private Context ctx;
    private LinearLayout layoutPackageBlock;
    /**
     * Scratch value used only while cleaning Session.ViewfundBuilding in the detail button
     * handler.
     */
    private String viewReplace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_house_buyinsure_scr002_page);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        ctx = this;
        getReferenceControls();
        // Must follow getReferenceControls, since every card is added to layoutPackageBlock.
        renderPackages();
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
        FlexyStepIndicator stepIndicator = findViewById(R.id.step_indicator);
        StepIndicatorHelperDelegate stepIndicatorHelperDelegate = new StepIndicatorHelperDelegate(stepIndicator);
        stepIndicatorHelperDelegate.setTotalStepCount(4);
        // Index 1 of a 4-step count; unlike the condo summary, this indicator stays visible.
        stepIndicatorHelperDelegate.setCurrentStepIndex(1);
    }

    private void getReferenceControls() {
        layoutPackageBlock = findViewById(R.id.layoutPackageBlock);
    }

    /**
     * Builds one card per package in list order; each card gets one row per coverage and then one
     * action row, so the buttons sit at the bottom of each card.
     */
    private void renderPackages() {
        LayoutInflater li = LayoutInflater.from(getCurrentContext());

        for (Packages.packageDetail p : Session.HousePackages.packages) {


            View packageItem = li.inflate(R.layout.template_package_block, layoutPackageBlock, false);

            TextView lblPackageTitle = packageItem.findViewById(R.id.lblPackageTitle);
            TextView lblPackagePrice = packageItem.findViewById(R.id.lblPackagePrice);

            lblPackageTitle.setText(p.productName);
            lblPackagePrice.setText(CommonServices.getDecimalWithFormat(p.premium.netAmount));

            // Adding the card before filling blockPackage works because the rows go into the
            // card's own child view, which is already part of it.
            layoutPackageBlock.addView(packageItem);

            LinearLayout blockPackage = packageItem.findViewById(R.id.blockPackage);
            for (Packages.coverages c : p.coverages) {
                /* *************************************** Detail ********************************** */
                View packageDetailItem = li.inflate(R.layout.template_package_block_item, blockPackage, false);

                TextView lblPackageDetailText = packageDetailItem.findViewById(R.id.lblPackageDetailText);
                TextView lblPackageDetailValue = packageDetailItem.findViewById(R.id.lblPackageDetailValue);

                lblPackageDetailText.setText(c.description);
                // Joins cover and unit with a space, dropping blank parts: cover "100" with unit
                // "units" gives "100 units", a blank cover with unit "units" gives " units", and
                // both blank give an empty value.
                lblPackageDetailValue.setText((StringUtils.isNotBlank(c.cover) ? (c.cover) : "") + (StringUtils.isNotBlank(c.coverUnit) ? (" " + c.coverUnit) : ""));

                // type must be non-null because equals is called on it; cover is compared the
                // other way round, so a null cover is allowed.
                if (c.type.equals("header"))
                    lblPackageDetailText.setTypeface(Typeface.createFromAsset(getCurrentContext().getAssets(), getString(R.string.font)), Typeface.BOLD);

                if ("ไม่คุ้มครอง".equals(c.cover))
                    lblPackageDetailValue.setTextColor(Color.RED);

                blockPackage.addView(packageDetailItem);
            }

            /* *************************************** Action ********************************** */

            View packageDetailActionItem = li.inflate(R.layout.template_fire_package_block_item_action, blockPackage, false);

            Button btnViewDetail = packageDetailActionItem.findViewById(R.id.btnFire_packageAction_view);
            Button btnChoose = packageDetailActionItem.findViewById(R.id.btnFire_packageAction_buy);
            Button btnForthwithInsuranceInitHouse = packageDetailActionItem.findViewById(R.id.btnFire_packageAction_contact);

            // Each listener captures its own loop package p, so every card's buttons act on that
            // card's package.
            btnViewDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Session.ViewDetailProductCode = p.productCode;
                    Session.ViewDetailProductName = p.productName;
                    Session.ViewproductCode = p.productCode;
                    // Viewmaterial must be non-null, since a switch on a null String throws. For
                    // "1" the building fund is kept but cleaned, e.g. "1,500,000" becomes
                    // "1500000", and the furniture fund is left as it is; "2" and every other
                    // value overwrite both funds with fixed amounts.
                    switch (Session.Viewmaterial) {
                        case "1":
                            viewReplace = Session.ViewfundBuilding.replaceAll(",", "");
                            viewReplace = viewReplace.replaceAll("บาท", "").trim();
                            Session.ViewfundBuilding = viewReplace;
                            break;
                        case "2":
                            Session.ViewfundBuilding = "150000";
                            Session.ViewfundFurniture = "75000";
                            break;
                        default:
                            Session.ViewfundBuilding = "100000";
                            Session.ViewfundFurniture = "50000";
                            break;
                    }
                    // fire_house_buyinsure_scr003_page reads these View fields for its detail
                    // request.
                    Intent intent = new Intent(fire_house_buyinsure_scr002_page.this, fire_house_buyinsure_scr003_page.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
                }
            });

            btnChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Blocks until the worker thread has stored Session.HouseTransactionId, so the
                    // check below sees this call's result.
                    getTransactionId();

                    // An empty or null id stops the flow; a null body or a failed request
                    // stores "".
                    if (StringUtils.isEmpty(Session.HouseTransactionId))
                        DialogUtil.alertDialog(getResources().getString(R.string.message_cannot_create_transaction), getCurrentContext());
                    else {
                        Session.SelectedProductCode = p.productCode;
                        Session.SelectedProductName = p.productName;
                        // Stored as the formatted premium string, not as a number.
                        Session.SelectedProductAmount = CommonServices.getDecimalWithFormat(p.premium.netAmount);

                        Bundle bundle = new Bundle();
                        bundle.putString("package", Session.SelectedProductName);
                        mFirebaseAnalytics.logEvent("fire_choose_package", bundle);

                        Bundle bundle2 = new Bundle();
                        bundle2.putString("product", "Fire");
                        bundle2.putString("package", p.productName);
                        mFirebaseAnalytics.logEvent("global_choose_package", bundle2);

                        /* Recreate Model for Binding Data */
                        HousePackageDetail m = new HousePackageDetail();
                        m.coverages = new ArrayList<>();

                        for (Packages.coverages c : p.coverages) {
                            HousePackageDetail.coverages c2 = new HousePackageDetail.coverages();
                            c2.type = c.type;
                            c2.seq = c.seq;
                            c2.description = c.description;
                            c2.cover = c.cover;
                            c2.coverUnit = c.coverUnit;

                            m.coverages.add(c2);
                        }

                        Session.SelectedHousePackagesDetail = m;

                        Intent intent = new Intent(fire_house_buyinsure_scr002_page.this, fire_house_buyinsure_scr005_page.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
                    }
                }
            });

            btnForthwithInsuranceInitHouse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets only the product code and name; the amount and coverage detail keep
                    // whatever values Session already held.
                    Session.SelectedProductCode = p.productCode;
                    Session.SelectedProductName = p.productName;

                    Intent intent = new Intent(fire_house_buyinsure_scr002_page.this, fire_house_buyinsure_scr004_page.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
                }
            });

            blockPackage.addView(packageDetailActionItem);
        }
    }

    /**
     * Runs the Retrofit call on a new thread and joins it, so the request is made off the main
     * thread while the caller still waits for the result; an IOException stores an empty id.
     */
    private void getTransactionId() {
        Thread thread = new Thread() {
            public void run() {

                Interface service = Interface.retrofit.create(Interface.class);
                Call<PATransactionModel> call = service.getTransactionId();

                try {
                    Response<PATransactionModel> response = call.execute();
                    PATransactionModel result = response.body();

                    // An empty body is stored as "", which the buy button refuses.
                    Session.HouseTransactionId =  result == null ? "" : result.transactionId;

                } catch (IOException e) {
                    Session.HouseTransactionId = "";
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

    public void backActivity(View view) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private Context getCurrentContext() {
        return this.ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session.IsGoHome is set by nextAction in fire_condo_buyinsure_scr015_page; when true,
        // this screen closes as soon as it returns to the front.
        if (Session.IsGoHome){
            finish();
        }
    }
}
