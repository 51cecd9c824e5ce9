/*
 * Shows the travel insurance menu screen, the entry point to the domestic and international
 * screens. onCreate clears the Session and starts a worker thread that fills the welcome block
 * with the "TA" product's name and description. It then sets locale-dependent images and loads a
 * banner for "ta" behind a loading dialog. The banner either fills bannerLayout with a
 * BannerFragment or hides it. gotoDomestic and gotoInter open the two option screens, each of
 * which resets the Session again before starting a purchase.
 */
package com.cylatra.tipapp.ta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.banner.BannerFragment;
import com.cylatra.tipapp.banner.model.BannerResponse;
import com.cylatra.tipapp.banner.network.BannerApi;
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog;
import com.cylatra.tipapp.buyinsure.widget.BuyInsureWelcomeButton;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.ProductModel;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ta_page extends AppCompatActivity {
    /**
     * The welcome block updated on the UI thread from the product request.
     */
    private BuyInsureWelcomeButton BlockPaPage;

    //banner
    private FrameLayout bannerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ta_page);

        // Clear All Session
        Session.ResetSession();


        // Prepare Controls
        GetReferenceControl();

        // Product Information
        GetProductInformation();


        // Sets the app-wide ViewPump font configuration; attachBaseContext wraps the base context
        // so inflation goes through it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        ImageView taImgDomestic = findViewById(R.id.taImgDomestic);
        ImageView taImgInter = findViewById(R.id.taImgInter);

        // The exact locale string "TH" selects the Thai images for both buttons; any other value
        // selects the English ones.
        if (getString(R.string.locale).equals("TH")) {
            taImgDomestic.setImageResource(R.drawable.ta_blue_domestic_th);
            taImgInter.setImageResource(R.drawable.ta_blue_inter_th);
        } else {
            taImgDomestic.setImageResource(R.drawable.ta_blue_domestic_en);
            taImgInter.setImageResource(R.drawable.ta_blue_inter_en);
        }

        //banner
        bannerLayout = (FrameLayout) findViewById(R.id.bannerLayout);
        // Must run after bannerLayout is assigned, since the response handler changes its
        // visibility.
        loadData();
    }

    private void GetReferenceControl() {
        BlockPaPage = findViewById(R.id.BlockPaPage);
    }

    private void GetProductInformation() {

        // The product request runs on a worker thread that onCreate does not wait for; the texts
        // are set on the main thread when the answer comes.
        Thread t1 = new Thread() {
            public void run() {
                Call<ProductModel> action = Interface.retrofit.create(Interface.class).getProductInformation(getString(R.string.locale));
                try {
                    // A null body (an error status) leaves the welcome block as it is.
                    ProductModel model = action.execute().body();
                    if (model == null)
                        return;
                    for (final ProductModel.productDetail productDetail : model.products) {
                        // Each product coded "TA" posts its own update to the welcome block; with
                        // several matches, the last one posted is what shows.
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

    /**
     * Opens the domestic option screen; its own nextAction resets the Session and sets the trip
     * type, so nothing is set here.
     */
    public void gotoDomestic(View view) {
        Intent intent = new Intent(ta_page.this, ta_domestic_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    public void gotoInter(View view) {
        Intent intent = new Intent(ta_page.this, ta_inter_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    public void backActivity(View view) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Once the purchase summary's Home action has set IsGoHome, this menu closes too as it
        // resumes.
        if (Session.IsGoHome) {
            finish();
        }

    }

    /**
     * Shows the loading dialog, then enqueues the banner request; Retrofit on Android delivers
     * both callbacks on the main thread, and every path through either one dismisses the dialog.
     */
    public void loadData(){
        TipDialog.INSTANCE.showLoadingDialog(getSupportFragmentManager());
        BannerApi.retrofit
                .create(BannerApi.class).getBanner("ta")
                .enqueue(new Callback<BannerResponse>() {
                    @Override
                    public void onResponse(Call<BannerResponse> call, Response<BannerResponse> response) {
                        // An error response has no body: no banner is added, as after a failure.
                        if (response.body() == null) {
                            TipDialog.INSTANCE.dismissDialog();
                            return;
                        }
                        // Assumes the banner list is non-null. Only a non-empty list shows the
                        // banner fragment; an empty list hides the layout.
                        if (response.body().getBanner().size() > 0) {
                            bannerLayout.setVisibility(View.VISIBLE);
                            // The fragment is built from the whole response body, not only its
                            // banner list.
                            BannerFragment fragment = BannerFragment.newInstance(response.body());
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            // replace swaps out any fragment already in bannerLayout, so loading
                            // again does not stack banners.
                            transaction.replace(R.id.bannerLayout, fragment);
                            transaction.commit();

                        }else {
                            bannerLayout.setVisibility(View.GONE);
                        }
                        TipDialog.INSTANCE.dismissDialog();
                    }

                    @Override
                    public void onFailure(Call<BannerResponse> call, Throwable t) {
                        // After a failure the layout keeps the visibility set in the XML, and only
                        // the dialog is dismissed.
                        Log.v("testData", t.getMessage());
                        TipDialog.INSTANCE.dismissDialog();
                    }
                });
    }
}
