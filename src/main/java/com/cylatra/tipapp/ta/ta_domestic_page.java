/*
 * Shows the domestic travel insurance entry screen. It logs an analytics event and loads two texts
 * on two separate worker threads that post results to the UI thread: the "TA" product's welcome
 * title and description, and the domestic package title and description. It also picks a Thai or
 * English image from the locale string. The next action clears the Session, marks the purchase as
 * domestic and opens the first purchase screen. The screen finishes on resume once
 * Session.IsGoHome is set.
 */
package com.cylatra.tipapp.ta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.buyinsure.widget.BuyInsureWelcomeButton;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.PackageInformationModel;
import com.cylatra.tipapp.service.models.Common.ProductModel;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

import retrofit2.Call;

public class ta_domestic_page extends AppCompatActivity {
    /**
     * Created in onCreate and used once to log the screen's choose event.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * The welcome block whose inner title and description views get the "TA" product's texts.
     */
    private BuyInsureWelcomeButton BlockPaPage;
    /**
     * Filled with the domestic package title and description once the package request answers.
     */
    private TextView txtTitle, txtDescrition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ta_domestic_page);

        // AA Google Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The event name marks that the domestic option was opened; no parameters bundle is sent.
        mFirebaseAnalytics.logEvent("ta_choose_domestic", null);

        // Prepare Controls
        GetReferenceControl();

        // Product Information
        GetProductInformation();

        // Package Information
        GetPackageInformation();

        // Sets the app-wide ViewPump font configuration; attachBaseContext wraps the context so
        // inflation uses it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        ImageView taImgDomestic = findViewById(R.id.taImgDomestic);
        // Only the exact locale string "TH" selects the Thai image; any other value gets the
        // English one.
        if (getString(R.string.locale).equals("TH")) {
            taImgDomestic.setImageResource(R.drawable.ta_white_domestic_th);
        } else {
            taImgDomestic.setImageResource(R.drawable.ta_white_domestic_en);
        }
    }

    private void GetReferenceControl() {
        BlockPaPage = findViewById(R.id.BlockPaPage);
        txtTitle = findViewById(R.id.txtTitle);
        txtDescrition = findViewById(R.id.txtDescrition);
    }

    private void GetProductInformation() {

        // The request runs on a separate thread that onCreate does not wait for; the texts are
        // set on the UI thread when the answer comes.
        Thread t1 = new Thread() {
            public void run() {
                Call<ProductModel> action = Interface.retrofit.create(Interface.class).getProductInformation(getString(R.string.locale));
                try {
                    // A null body, for example from an error response, or a body without
                    // products leaves the welcome block as it is.
                    ProductModel model = action.execute().body();
                    if (model == null || model.products == null)
                        return;
                    for (final ProductModel.productDetail productDetail : model.products) {
                        // Each product with code "TA" posts its own update, so if several match,
                        // the one posted last is what shows.
                        if (productDetail.productCode.equals("TA")) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    ((TextView) BlockPaPage.findViewById(R.id.tvBuyInsureWelcomeTitle)).setText(productDetail.productName);
                                    ((TextView) BlockPaPage.findViewById(R.id.tvBuyInsureWelcomeDescription)).setText(productDetail.productDesc);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        t1.start();
    }

    private void GetPackageInformation() {

        // Runs at the same time as the product thread, so the two results can arrive in either
        // order; they write to different views.
        Thread t1 = new Thread() {
            public void run() {
                Call<PackageInformationModel> action = Interface.retrofit.create(Interface.class).getTADomesticPackageInformation(getString(R.string.locale));
                try {
                    // Declared final so the Runnable posted to the UI thread can read it.
                    final PackageInformationModel packInfo = action.execute().body();

                    // A null body (an error status) or a missing packages field leaves the texts
                    // as they are.
                    if (packInfo != null && packInfo.packages != null) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                txtTitle.setText(packInfo.packages.title);
                                txtDescrition.setText(packInfo.packages.description);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        t1.start();
    }

    public void backActivity(View view) {
        finish();
    }

    /**
     * The Session is cleared before the domestic flag is set, so the next screens read the choice
     * made here and nothing left from an earlier purchase.
     */
    public void nextAction(View view) {
        // Reset All Session
        Session.ResetSession();

        Session.IsTADomestic = true;

        // Both this screen and the international one open the same first purchase screen, which
        // tells the trip types apart only by Session.IsTADomestic.
        Intent intent = new Intent(ta_domestic_page.this, ta_buyinsure_scr001_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Once the purchase summary's Home action has set IsGoHome, this screen closes itself as
        // soon as it comes back to the front.
        if (Session.IsGoHome) {
            finish();
        }
    }
}
