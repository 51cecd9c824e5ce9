/*
 * Intro screen for condo fire cover. It calls Session.ResetSession, logs an analytics event, then
 * fills the header block and the title and description from two server requests. Each request runs
 * on its own worker thread and posts its texts to the UI thread, so the layout's own text shows
 * until the answers come, or stays if they never do. The picture depends on the locale string, and
 * nextAction opens the cover-details screen.
 */
package com.cylatra.tipapp.fire.module.condo;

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

public class fire_condo_buyinsure_scr001_page extends AppCompatActivity {
    /**
     * Header block whose inner title and description views receive the "FR" product texts.
     */
    private BuyInsureWelcomeButton BlockPaPage;
    private TextView txtTitle,txtDescrition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_condo_buyinsure_scr001_page);
        // Runs on each creation of this screen, before later screens write the buyer's choices
        // into Session.
        Session.ResetSession();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The event is logged with no parameters.
        mFirebaseAnalytics.logEvent("fire_choose_cond0",null);

        getReferenceControl();
        // The product and package requests run on worker threads that onCreate does not wait for;
        // their texts are set on the main thread when the answers come.
        getProductInformation();
        getPackageInformation();

        // Installs the app-wide font interceptor with the font path from resources; the context
        // wrapped in attachBaseContext applies it when views are inflated.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getResources().getString(R.string.font))
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());

        ImageView imgCondo = (ImageView)findViewById(R.id.img_condo_whilte);
        // The locale string decides the picture: "TH" selects the Thai image and any other value
        // selects the English one.
        if(getString(R.string.locale).equals("TH")) {
            imgCondo.setImageResource(R.drawable.condo_white_th);
        }else{
            imgCondo.setImageResource(R.drawable.condo_white_en);
        }
    }

    private void getReferenceControl(){
        BlockPaPage = (BuyInsureWelcomeButton)findViewById(R.id.BlockPaPage);
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtDescrition = (TextView)findViewById(R.id.txtDescrition);
    }

    /**
     * As on the fire landing page, the "FR" product text goes into the block at the top, on the main
     * thread when the answer comes.
     */
    private void getProductInformation() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                // The locale string is sent with the request, so the texts come back in the app's
                // language.
                Call<ProductModel> callBack = service.getProductInformation(getString(R.string.locale));
                try {
                    ProductModel body = callBack.execute().body();
                    // Each product with code "FR" posts its own update. If several match, the last
                    // one posted is what stays on screen. mMaster is final so that the runnable
                    // can capture it.
                    if(body != null) for(final ProductModel.productDetail mMaster: body.products){
                        if(mMaster.productCode.equals("FR")) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    ((TextView) BlockPaPage.findViewById(R.id.tvBuyInsureWelcomeTitle)).setText(mMaster.productName);
                                    ((TextView) BlockPaPage.findViewById(R.id.tvBuyInsureWelcomeDescription)).setText(mMaster.productDesc);
                                }
                            });
                        }
                    }
                }catch (IOException e){
                    // A network failure is only printed, and the header keeps its layout text.
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    private FirebaseAnalytics mFirebaseAnalytics;
    private void getPackageInformation() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                // Condo package texts for the current locale; this is a separate call from the
                // product list above.
                Call<PackageInformationModel> callBack = service.getFireCondoPackageInformation(getString(R.string.locale));
                try {
                    final PackageInformationModel body = callBack.execute().body();
                    if(body!=null && body.packages!=null){
                        // Both text views are set on the main thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                txtTitle.setText(body.packages.title);
                                txtDescrition.setText(body.packages.description);
                            }
                        });
                    }

                }catch (IOException e){
                    // On failure the title and description keep their layout text.
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    public void backActivity(View view) {
        finish();
    }

    public void nextAction(View view) {
        // Moves to the cover-details step with the same slide animation used by the other fire
        // screens.
        Intent intent = new Intent(this, fire_condo_buyinsure_scr002_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so the ViewPump font interceptor is applied to this activity's
        // inflated views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the shared flag is set, this screen closes as soon as it comes back to the front,
        // as the other fire screens do.
        if(Session.IsGoHome){
            finish();
        }
    }
}
