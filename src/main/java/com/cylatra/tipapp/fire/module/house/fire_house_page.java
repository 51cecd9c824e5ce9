/*
 * onCreate resets the Session, finds the views, then runs the product call and the package call,
 * each on its own thread that onCreate joins before going on. The product call writes into the
 * welcome block's inner title and description views, and the package call fills the screen's own
 * title and description. The house image is picked by the locale string, and onResume closes the
 * screen whenever Session.IsGoHome is set.
 */
package com.cylatra.tipapp.fire.module.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

/**
 * House landing screen of the fire flow, started by fire_page: the "FR" product text and the house
 * package text, then Next to the house details screen (scr001).
 */
public class fire_house_page extends AppCompatActivity {
    /**
     * The welcome block whose inner title and description views receive the product text.
     */
    private BuyInsureWelcomeButton BlockPaPage;
    private TextView txtTitle,txtDescrition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_house_page);
        // Runs on every creation of this landing screen, before any data is loaded.
        Session.ResetSession();

        // The views must be found first, because both loaders write into them.
        getReferenceControl();
        // Both requests block onCreate until they complete, one after the other.
        getProductInformation();
        getPackageInformation();

        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getResources().getString(R.string.font))
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());

        ImageView imgHouse = (ImageView)findViewById(R.id.img_house_white);
        // "TH" picks the Thai drawable; any other locale string picks the English one.
        if(getString(R.string.locale).equals("TH")) {
            imgHouse.setImageResource(R.drawable.home_white_th);
        }else{
            imgHouse.setImageResource(R.drawable.home_white_en);
        }
    }

    private void getReferenceControl(){
        BlockPaPage = (BuyInsureWelcomeButton)findViewById(R.id.BlockPaPage);
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtDescrition = (TextView)findViewById(R.id.txtDescrition);
    }

    private void getProductInformation() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                // The product list is asked for in the current locale string.
                Call<ProductModel> callBack = service.getProductInformation(getString(R.string.locale));
                try {
                    ProductModel body = callBack.execute().body();
                    // A null body ends the thread with no text changed.
                    if(body == null) return;
                    // Every entry is scanned, so if several carry the code the last match's text
                    // stays.
                    for(ProductModel.productDetail mMaster: body.products){
                        if(mMaster.productCode.equals("FR")) {
                            ((TextView) BlockPaPage.findViewById(R.id.tvBuyInsureWelcomeTitle)).setText(mMaster.productName);
                            ((TextView) BlockPaPage.findViewById(R.id.tvBuyInsureWelcomeDescription)).setText(mMaster.productDesc);
                        }
                    }
                }catch (IOException e){
                    // A network failure is only logged; the block keeps whatever text it already
                    // had.
                    e.printStackTrace();
                }
            }
        };
        thread.start();
        try {
            thread.join();
        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }

    private void getPackageInformation() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                // Same locale string, a different endpoint: the house package text.
                Call<PackageInformationModel> callBack = service.getFireHousePackageInformation(getString(R.string.locale));
                try {
                    PackageInformationModel body = callBack.execute().body();
                    // Only the packages object is checked; when it is null both labels keep their
                    // current text.
                    if(body.packages!=null){
                        txtTitle.setText(body.packages.title);
                        txtDescrition.setText(body.packages.description);
                    }

                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        };
        thread.start();
        try {
            thread.join();
        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }

    /**
     * Bound from the layout's back button; it closes only this screen.
     */
    public void backActivity(View view) {
        finish();
    }

    public void nextAction(View view) {
        // This landing screen stays in the back stack beneath the details screen.
        Intent intent = new Intent(this, fire_house_buyinsure_scr001_page.class);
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
        // When IsGoHome is set, the screen closes as soon as it comes back to the front.
        if(Session.IsGoHome){
            finish();
        }
    }
}
