/*
 * Landing screen for fire insurance. It calls Session.ResetSession and fills the header block with
 * the "FR" product text from a worker thread. It also picks locale images, loads a banner, and
 * offers the house and condo flows. The banner request is queued through Retrofit with a loading
 * dialog shown first; each branch of its callbacks dismisses the dialog. The banner container is
 * shown with a fragment only when the banner list is non-empty.
 */
package com.cylatra.tipapp.fire.module;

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
import com.cylatra.tipapp.fire.module.condo.fire_condo_buyinsure_scr001_page;
import com.cylatra.tipapp.fire.module.house.fire_house_page;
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

public class fire_page extends AppCompatActivity {

    private BuyInsureWelcomeButton BlockPaPage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_page);
        // Runs on each creation of this screen, so a flow started from here begins from reset
        // shared state.
        Session.ResetSession();

        GetReferenceControl();
        // Asks for the product's title and description; they are set when the answer comes.
        GetProductInformation();

        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                .setDefaultFontPath(getResources().getString(R.string.font))
                .setFontAttrId(R.attr.fontPath)
                .build()))
            .build());

        ImageView imgHouse = (ImageView)findViewById(R.id.homeImg);
        ImageView imgCondo = (ImageView)findViewById(R.id.condoImg);

        // "TH" selects the Thai house and condo pictures, and any other locale string selects the
        // English ones.
        if(getString(R.string.locale).equals("TH")) {
            imgHouse.setImageResource(R.drawable.home_blue_th);
            imgCondo.setImageResource(R.drawable.condo_blue_th);
        }else{
            imgHouse.setImageResource(R.drawable.home_blue_en);
            imgCondo.setImageResource(R.drawable.condo_blue_en);
        }
        // The container must be looked up before loadData, because the callback sets its
        // visibility.
        bannerLayout = findViewById(R.id.FireBanner);
        loadData();
    }

    private void GetReferenceControl(){
        BlockPaPage = (BuyInsureWelcomeButton)findViewById(R.id.BlockPaPage);
    }

    /**
     * Runs the product request on a worker thread and returns without waiting. The TextViews are
     * updated on the UI thread when the answer comes.
     */
    private void GetProductInformation() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                Call<ProductModel> callBack = service.getProductInformation(getString(R.string.locale));
                try {
                    final ProductModel body = callBack.execute().body();
                    // A null body, for example after an HTTP error, leaves the layout text unchanged.
                    if (body == null)
                        return;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Here the loop runs on the UI thread. Each "FR" match overwrites both
                            // texts, so the last match stays on screen.
                            for(ProductModel.productDetail mMaster: body.products){
                                if(mMaster.productCode.equals("FR")) {
                                    ((TextView) BlockPaPage.findViewById(R.id.tvBuyInsureWelcomeTitle)).setText(mMaster.productName);
                                    ((TextView) BlockPaPage.findViewById(R.id.tvBuyInsureWelcomeDescription)).setText(mMaster.productDesc);
                                }
                            }
                        }
                    });
                }catch (IOException e){
                    // A network failure is only printed, and the header keeps its layout text.
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Opens the house flow; gotoCondo below opens the condo flow with the same animation.
     */
    public void gotoHouse(View v) {
        Intent intent = new Intent(this, fire_house_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    public void gotoCondo(View v) {
        Intent intent = new Intent(this, fire_condo_buyinsure_scr001_page.class);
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
        // When the shared flag is set, this screen closes on returning to the front, like the
        // screens it opens.
        if(Session.IsGoHome){
            finish();
        }
    }


    /**
     * Holds the banner fragment; it is made visible only when at least one banner came back.
     */
    private FrameLayout bannerLayout;
    public void loadData(){
        // Shown before the request is queued; each branch of both callbacks dismisses it.
        TipDialog.INSTANCE.showLoadingDialog(getSupportFragmentManager());
        BannerApi service = BannerApi.retrofit.create(BannerApi.class);
        // Asks for the banners of kind "fr".
        Call<BannerResponse> callBack = service.getBanner("fr");
        callBack.enqueue(new Callback<BannerResponse>() {
            // On Android, Retrofit delivers these callbacks on the main thread, so views and
            // fragment transactions are used here directly.
            @Override
            public void onResponse(Call<BannerResponse> call, Response<BannerResponse> response) {
                // An error response has no body: no banner is added, as after a failure.
                if (response.body() == null) {
                    TipDialog.INSTANCE.dismissDialog();
                    return;
                }
                Log.v("testData",response.body().getBanner().toString());
                Log.v("testData",""+response.body().getBanner().size());
                // A non-empty list shows the container and puts a new BannerFragment in it; an
                // empty list hides the container.
                if(response.body().getBanner().size()>0) {
                    bannerLayout.setVisibility(View.VISIBLE);
                    BannerFragment fragment = BannerFragment.newInstance(response.body());
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // replace swaps out any fragment already in the container, so loading again
                    // does not stack banners.
                    transaction.replace(R.id.FireBanner,fragment);
                    transaction.commit();
                    TipDialog.INSTANCE.dismissDialog();
                }else {
                    bannerLayout.setVisibility(View.GONE);
                    TipDialog.INSTANCE.dismissDialog();
                }
            }

            @Override
            public void onFailure(Call<BannerResponse> call, Throwable t) {
                // After a failure the container keeps its layout visibility, and only the dialog
                // is closed.
                TipDialog.INSTANCE.dismissDialog();
                Log.v("testData",t.getMessage());
            }
        });
    }
}
