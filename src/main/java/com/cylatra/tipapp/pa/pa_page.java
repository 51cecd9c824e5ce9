/*
 * Opens the PA section: it resets the session and fills the welcome block and description from two
 * requests on worker threads. A banner is loaded asynchronously behind a loading dialog. Both
 * worker requests run in parallel and post their view updates through runOnUiThread, so they
 * finish in any order after onCreate returns. nextAction moves on to screen 001, and onResume
 * finishes this activity once Session.IsGoHome is set. getPAPackages blocks its caller until the
 * premium request ends and leaves the result in Session.Packages.
 */
package com.cylatra.tipapp.pa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.banner.BannerFragment;
import com.cylatra.tipapp.banner.model.BannerResponse;
import com.cylatra.tipapp.banner.network.BannerApi;
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog;
import com.cylatra.tipapp.buyinsure.widget.BuyInsureWelcomeButton;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.PackageInformationModel;
import com.cylatra.tipapp.service.models.Common.Packages;
import com.cylatra.tipapp.service.models.Common.ProductModel;
import com.cylatra.tipapp.service.models.pa.LifeStylePost;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class pa_page extends AppCompatActivity {

    /**
     * Its title and description TextViews are looked up inside it only when product data arrives.
     */
    private BuyInsureWelcomeButton BlockPaPage;
    private TextView txtDescrition;
    private FrameLayout bannerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pa_page);

        // Runs before the views are bound and the requests start, so everything after works from
        // the reset session state.
        Session.ResetSession();
        // Must run before the threads start, since their Runnables read BlockPaPage and
        // txtDescrition.
        GetReferenceControl();
        GetProductInformation();
        GetPackageInformation();
        //Font calligraphy
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // Bound before loadData because the banner callback sets its visibility.
        bannerLayout = findViewById(R.id.banner_layout);
        loadData();
    }

    private void GetReferenceControl() {
        BlockPaPage = (BuyInsureWelcomeButton) findViewById(R.id.BlockPaPage);
        txtDescrition = (TextView) findViewById(R.id.txtDescrition);
    }

    /**
     * Copies the name and description of each product whose code is PA to the welcome block; each
     * match posts its own update in list order, so the last match is what stays shown.
     */
    private void GetProductInformation() {



        // The request runs on a worker thread; onCreate does not wait for it.
        Thread thread = new Thread() {
            public void run() {

                Call<ProductModel> callback = Interface.retrofit.create(Interface.class)
                        .getProductInformation(getString(R.string.locale));


                try {

                    // A null body (an error status) or a body without products leaves the title
                    // and subtitle as they are.
                    ProductModel response = callback.execute().body();
                    if (response == null || response.products == null) {
                        return;
                    }

                    // product is final so the posted Runnable can still read it after the loop
                    // moves on.
                    for (final ProductModel.productDetail product : response.products) {
                        if (product.productCode.equals("PA")) {
                            // These views are updated on the main thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    TextView txtTitle = (TextView) BlockPaPage.findViewById(R.id.tvBuyInsureWelcomeTitle);
                                    TextView txtSubTitle = (TextView) BlockPaPage.findViewById(R.id.tvBuyInsureWelcomeDescription);

                                    txtTitle.setText(product.productName);
                                    txtSubTitle.setText(product.productDesc);
                                }
                            });
                        }
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();
    }
    /**
     * Fetches the PA package information and, when a packages object arrives, shows its
     * description text.
     */
    private void GetPackageInformation() {

        Thread thread = new Thread() {
            public void run() {
                Call<PackageInformationModel> callback = Interface.retrofit.create(Interface.class)
                        .getPAPackageInformation(getString(R.string.locale));

                try {

                    // final so the posted Runnable can read it after run() returns.
                    final PackageInformationModel response = callback.execute().body();
                    // A null body (an error status) or a missing packages object leaves the
                    // description as it is.
                    if (response != null && response.packages != null) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                txtDescrition.setText(response.packages.description);
                            }
                        });

                    }
                }catch (IOException e) {
                    e.printStackTrace();
                    }
                }
        };

        thread.start();
    }
    public void viewDashboardHamburger(View view){

        CommonServices.DisplayDashboardHamburger(this);

    }

    public void viewNotification(View view) {

        CommonServices.DisplayNotification(this);
    }


    public void nextAction(View view) {
        // Sex, birth date and lifestyle come first (screen 001), which then asks for the premium.
        Intent paBuyInsureScr001PageIntent = new Intent(this, pa_buyinsure_scr001_page.class);
        startActivity(paBuyInsureScr001PageIntent);
        // Applies the slide animations to the transition just started; it must follow
        // startActivity.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    public void backActivity(View view) {
        finish();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    /**
     * Lets a later screen that set IsGoHome close this one as well when the stack unwinds.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Session.IsGoHome == true) {
            finish();
        }
    }

    /**
     * Builds the premium request from the sex code, lifestyle code and birth day already stored in
     * Session, so those must be set before calling.
     */
    private void getPAPackages() {


        Thread thread = new Thread() {
            public void run() {

                LifeStylePost lifeStylePost = new LifeStylePost();
                lifeStylePost.prefix = Session.SexCode;
                lifeStylePost.liftstyle = Session.LiftStyleCode;
                lifeStylePost.birthDate = Session.BirthDay;

                Call<Packages> callback = Interface.retrofit.create(Interface.class)
                        .getPAPremium(getString(R.string.locale),lifeStylePost);

                try {
                    Session.Packages = callback.execute().body();
                    // Reads the first package's name for logging when there is a body (an error
                    // status leaves none), so an empty package list throws on the worker thread.
                    if (Session.Packages != null) {
                        Log.v("testLoad",Session.Packages.packages.get(0).productName);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();
        try {
            // join blocks the calling thread until the request ends, so Session.Packages holds the
            // response, or null, when the method returns.
            thread.join();
        } catch (InterruptedException e) {
            // After an interrupted wait the method returns while the request may still be running,
            // so Session.Packages may not be set yet.
            e.printStackTrace();
        }

    }

    /**
     * Retrofit's enqueue runs the request off the main thread and delivers the callbacks on it, so
     * the fragment transaction and view changes run directly. Every path dismisses the loading
     * dialog: no body, banners, no banners and failure.
     */
    public void loadData(){
        TipDialog.INSTANCE.showLoadingDialog(getSupportFragmentManager());

        Call<BannerResponse> callback = BannerApi.retrofit.create(BannerApi.class)
                .getBanner("pa");

        callback.enqueue(new Callback<BannerResponse>() {
            @Override
            public void onResponse(Call<BannerResponse> call, Response<BannerResponse> response) {
                // An error response has no body: no banner is added, as after a failure.
                if (response.body() == null) {
                    TipDialog.INSTANCE.dismissDialog();
                    return;
                }
                Log.v("testData",""+ response.body().getBanner().toString());
                // With at least one banner the layout is shown and the fragment replaces whatever
                // banner_layout holds, so a repeated call swaps rather than stacks; an empty list
                // hides the layout.
                if(response.body().getBanner().size() > 0){
                    bannerLayout.setVisibility(View.VISIBLE);
                    BannerFragment bannerFragment = BannerFragment.newInstance(response.body());
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.banner_layout, bannerFragment);
                    transaction.commit();
                }else {
                    bannerLayout.setVisibility(View.GONE);
                }
                TipDialog.INSTANCE.dismissDialog();
            }

            @Override
            public void onFailure(Call<BannerResponse> call, Throwable t) {
                // Only the dialog is closed; the banner layout's visibility is left unchanged.
                Log.v("testData",""+t.getMessage());
                TipDialog.INSTANCE.dismissDialog();
            }
        });
    }
}
