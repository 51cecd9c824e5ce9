/*
 * Shows a read-only summary of a home fire-insurance purchase from values held in static Session
 * fields, and on confirmation sends them to the server as one confirm-buy request. onCreate looks
 * up the views, fills them through BindingData and hides the step indicator; onResume fills them
 * again, so edits made on the screens opened by the gotoHouseScr015 handlers show on return.
 * nextAction checks that the terms flag is set, then PostConfirmBuy builds the request on a worker
 * thread and stores the response and policy number in Session. It then hands control back to the
 * UI thread, which either opens the next screen or shows an error dialog.
 */
package com.cylatra.tipapp.fire.module.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.google.gson.Gson;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.ConvertUtil;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.Util.NumberFormatUtil;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.fire.house.PostHouseConfirmBuyModel;
import com.cylatra.tipapp.service.models.fire.house.PostHouseConfirmBuyResponseModel;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class fire_house_buyinsure_scr014_page extends AppCompatActivity {
    //region Reference Control
    private TextView txtTransactionId;
    private TextView txtInsureName;
    private TextView txtAddress;
    private TextView txtBirthDay;
    private TextView txtTelephone;
    private TextView txtEmail;
    private LinearLayout LinearHouseArea;
    private TextView txtHousePlanName;
    private TextView txtHouseMadeFrom;
    private TextView txtHouseArea;
    private TextView txtHouseEffectiveDate;
    private TextView txtHouseEndDate;
    private Context ctx;
    //endregion

    //region Override Method
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_house_buyinsure_scr014_page);
        ctx = this;
        // Views must be looked up before BindingData, which writes into every one of them.
        GetReferenceControls();
        BindingData();
        setStep();
        // Installs a process-wide ViewPump configuration whose Calligraphy interceptor uses the
        // font path from R.string.font as the default; attachBaseContext wraps the context so
        // inflation goes through it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's view inflation through ViewPump, so the
        // font interceptor configured in onCreate can act on it.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session.IsGoHome lets the whole flow close when the user heads home; finish does not
        // stop this method, so the binding below still runs.
        if (Session.IsGoHome) {
            finish();
        }
        // Binding again on every resume shows values changed on the edit screens this page opens,
        // such as the insured's details saved by fire_house_buyinsure_scr015_1_page.
        BindingData();
    }
    //endregion

    //region Public Method

    // Onclick methods

    public void backActivity(View view) {
        finish();
    }

    public void nextAction(View view) {
        if (isValidatePassed()) {
            // The request runs on every tap that passes validation, so tapping again after a
            // failure sends a new request. Its outcome is shown on the main thread when the answer
            // comes.
            PostConfirmBuy(new Runnable() {
                public void run() {
                    // Runs only after a 200 response, by which time Session.PolicyNumber holds the
                    // returned policy number.
                    Intent intent = new Intent(fire_house_buyinsure_scr014_page.this, fire_house_buyinsure_scr014_1_page.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
                }
            }, new Runnable() {
                public void run() {
                    // A non-200 code, a null body and a network IOException all end here with the
                    // same generic message.
                    DialogUtil.alertDialog(getString(R.string.fire_error), fire_house_buyinsure_scr014_page.this);
                }
            });
        }
    }

    private boolean isValidatePassed()
    {
        // Only the terms flag is checked here; the values sent are taken from Session as they
        // stand, with no further checks on this screen.
        if(!Session.AcceptTerms) {
            DialogUtil.alertDialog(getString(R.string.fire_message_must_accept_condition), this);
            return false;
        }
        return true;
    }

    // Sends the confirm-buy request on a worker thread and, when it finishes, runs `then` on the
    // main thread if it passed, else `otherwise`
    private void PostConfirmBuy(final Runnable then, final Runnable otherwise) {
        // This Gson is used only to log the three addresses; the request and response are logged
        // through json2.
        Gson gson = new Gson();
        // A one-element array lets the anonymous thread change the flag, since a captured local
        // must be effectively final; it starts true and each failure path sets it false.
        final boolean[] isPass = {true};
        Thread thread = new Thread() {
            public void run() {

                // The request is built from Session inside the worker thread, so it reflects
                // Session at the moment the thread runs.
                PostHouseConfirmBuyModel PostConfirmBuy = new PostHouseConfirmBuyModel();
                PostConfirmBuy.transactionId = Session.HouseTransactionId;
                PostHouseConfirmBuyModel.fire _fire = new PostHouseConfirmBuyModel.fire();
                _fire.productCode = Session.SelectedProductCode;
                _fire.numberOfFloor = Session.HouseNumberOfFloor;
                _fire.buildMaterial = Session.HouseMadeFromId;
                // The fixed codes "FR" and "H" are the same two codes
                // fire_house_buyinsure_scr015_1_page passes when it loads the title list.
                _fire.fireClass = "FR";

                // For this house flow the condominium name and count and the room number are set
                // to null.
                _fire.numberOfCondominium = null;
                _fire.subClass = "H";
                _fire.buildingInsurePremium = Session.ViewfundBuilding;
                _fire.roofBeam = Session.HouseRoofBeam;
                _fire.furnisherInsurePremium = Session.ViewfundFurniture;
                _fire.typeOfProperty = Session.HousePropertyId;
                _fire.roomNumber = null;
                _fire.effecttiveDate = Session.HouseEffectiveDate;
                _fire.longInMeters = Session.HouseLong;
                _fire.widthInMeters = Session.HouseWidth;
                _fire.numberOfCoverageInYear = Session.TimeCoverId;
                _fire.sizeInSqm = Session.HouseSqm;

                _fire.externalWall = Session.HouseExternalWall;
                _fire.upperFloor = Session.HouseUpperFloor;
                _fire.productName = Session.SelectedProductName;
                _fire.roof = Session.HouseRoof;
                _fire.nameOfCondominium = null;

                PostConfirmBuy.fire = _fire;

                PostHouseConfirmBuyModel.assuredDetail assuredDetail = new PostHouseConfirmBuyModel.assuredDetail();

                assuredDetail.firstName = Session.InsuredFirstName;
                assuredDetail.title = Session.InsuredPrefix;
                assuredDetail.email = Session.InsuredEmail;
                assuredDetail.mobileNumber = Session.InsuredTelephone;
                assuredDetail.sex = Session.InsuredPrefix;
                assuredDetail.citizenId = Session.InsuredCardCode;
                assuredDetail.lastName = Session.InsuredLastname;
                assuredDetail.birthDay = Session.InsuredBirthDay;
                assuredDetail.cardType = Session.InsuredCardType;

                PostHouseConfirmBuyModel.benefitAssured benefitAssured = new PostHouseConfirmBuyModel.benefitAssured();
                // A null or empty beneficiary prefix is treated as no named beneficiary, so a
                // fixed Thai label goes in as the first name with the other three fields empty;
                // otherwise all four fields come from Session as entered.
                if (Session.BenefitPersonPrefix == null || Session.BenefitPersonPrefix.equals("")) {
                    benefitAssured.title = "";
                    benefitAssured.firstName = "ทายาทตามกฎหมาย";
                    benefitAssured.lastName = "";
                    benefitAssured.relationship = "";
                } else {
                    benefitAssured.title = Session.BenefitPersonPrefix;
                    benefitAssured.firstName = Session.BenefitPersonFirstname;
                    benefitAssured.lastName = Session.BenefitPersonLastName;
                    benefitAssured.relationship = Session.BenefitPersonRelationship;
                }

                assuredDetail.benefitAssured = benefitAssured;

                // Three entries are added in a fixed order, home, insured property, then receipt,
                // and only the receipt entry carries billAddressFlag "Y".
                List<PostHouseConfirmBuyModel.assuredDetail.assuredAddressList> assuredAddressList = new ArrayList<PostHouseConfirmBuyModel.assuredDetail.assuredAddressList>();

                //Home Address
                PostHouseConfirmBuyModel.assuredDetail.assuredAddressList address1 = new PostHouseConfirmBuyModel.assuredDetail.assuredAddressList();
                address1.district = Session.AddressDistrictName;
                address1.amphur = Session.AddressAmphurName;
                address1.addressName = Session.AddressName;
                address1.road = Session.AddressSteet;
                address1.province = Session.AddressProvinceName;
                address1.moo = Session.AddressMoo;
                address1.soi = Session.AddressSoi;
                address1.billAddressFlag = "N";
                address1.zipCode = Session.AddressZipcode;
                address1.addressNumber = Session.AddressNo;
                Log.i("current address", gson.toJson(address1));
                assuredAddressList.add(address1);

                //Insure Address
                PostHouseConfirmBuyModel.assuredDetail.assuredAddressList address2 = new PostHouseConfirmBuyModel.assuredDetail.assuredAddressList();
                address2.district = Session.InsuredAddressDistrictName;
                address2.amphur = Session.InsuredAddressAmphurName;
                address2.addressName = Session.InsuredAddressName;
                address2.road = Session.InsuredAddressSteet;
                address2.province = Session.InsuredAddressProvinceName;
                address2.moo = Session.InsuredAddressMoo;
                address2.soi = Session.InsuredAddressSoi;
                address2.billAddressFlag = "N";
                address2.zipCode = Session.InsuredAddressZipcode;
                address2.addressNumber = Session.InsuredAddressNo;
                Log.i("insureAddress", gson.toJson(address2));
                assuredAddressList.add(address2);

                //Receipt Address
                PostHouseConfirmBuyModel.assuredDetail.assuredAddressList address3 = new PostHouseConfirmBuyModel.assuredDetail.assuredAddressList();
                address3.district = Session.ReceiptAddressDistrictName;
                address3.amphur = Session.ReceiptAddressAmphurName;
                address3.addressName = Session.ReceiptAddressName;
                address3.road = Session.ReceiptAddressSteet;
                address3.province = Session.ReceiptAddressProvinceName;
                address3.moo = Session.ReceiptAddressMoo;
                address3.soi = Session.ReceiptAddressSoi;
                address3.billAddressFlag = "Y";
                address3.zipCode = Session.ReceiptAddressZipcode;
                address3.addressNumber = Session.ReceiptAddressNo;
                Log.i("receiptAddress", gson.toJson(address3));
                assuredAddressList.add(address3);

                assuredDetail.assuredAddressList = assuredAddressList;
                PostConfirmBuy.assuredDetail = assuredDetail;

                Gson json2 = new Gson();
                Log.i("json request ", json2.toJson(PostConfirmBuy));

                // call.execute is a blocking call, which Android rejects on the main thread; that
                // is why the whole request runs inside this worker thread.
                Interface apiService = Interface.retrofit.create(Interface.class);
                Call<PostHouseConfirmBuyResponseModel> call = apiService.postFireConfirmBuyAddDetail(getString(R.string.locale), PostConfirmBuy);

                try {
                    // The response is stored in Session even when it is null or not a success,
                    // replacing any earlier one.
                    Session.HouseConFirmBuyResponse = call.execute().body();
                    Log.i("json response", json2.toJson(Session.HouseConFirmBuyResponse));

                    // A body that is present but has a null responseCode throws inside the thread,
                    // and that exception is not caught here; neither runnable runs in that case.
                    if (Session.HouseConFirmBuyResponse != null && Session.HouseConFirmBuyResponse.responseCode.equals("200"))  // success
                    {
                        Session.PolicyNumber = Session.HouseConFirmBuyResponse.policyNumber;
                    } else {
                        isPass[0] = false;
                    }

                } catch (IOException e) {
                    // A network or conversion failure during execute lands here and takes the
                    // error path.
                    e.printStackTrace();
                    isPass[0] = false;
                }
                // The runnable is chosen from the flag after the try block; posting it through
                // runOnUiThread is what lets it start an activity or show a dialog.
                runOnUiThread(isPass[0] ? then : otherwise);
            }
        };
        thread.start();
    }

    /**
     * Each gotoHouseScr015 handler opens one edit screen with the same slide animation; this page
     * stays underneath and rebinds in onResume when that screen finishes.
     */
    public void gotoHouseScr015_1(View view) {
        Intent intent = new Intent(this, fire_house_buyinsure_scr015_1_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    public void gotoHouseScr015_2(View view) {
        Intent intent = new Intent(this, fire_house_buyinsure_scr015_2_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    public void gotoHouseScr015_3(View view) {
        Intent intent = new Intent(this, fire_house_buyinsure_scr015_3_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    public void gotoHouseScr015_4(View view) {
        Intent intent = new Intent(this, fire_house_buyinsure_scr015_4_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }
    //endregion

    //region Private Method


    private void setStep() {
        // The indicator is set to 4 steps with index 3 current, then hidden with GONE, so it takes
        // no space in the layout.
        FlexyStepIndicator stepIndicator = (FlexyStepIndicator) findViewById(R.id.car_step_indicator);
        StepIndicatorHelperDelegate stepIndicatorHelperDelegate = new StepIndicatorHelperDelegate(stepIndicator);
        stepIndicatorHelperDelegate.setTotalStepCount(4);
        stepIndicatorHelperDelegate.setCurrentStepIndex(3);
        stepIndicator.setVisibility(View.GONE);
    }

    private void GetReferenceControls() {
        // Each id must exist in the layout set in onCreate, or findViewById returns null and
        // BindingData fails when it writes to that field.
        txtTransactionId = (TextView) findViewById(R.id.txtTransactionId);
        txtInsureName = (TextView) findViewById(R.id.txtInsureName);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        txtBirthDay = (TextView) findViewById(R.id.txtBirthDay);
        txtTelephone = (TextView) findViewById(R.id.txtTelephone);
        txtEmail = (TextView) findViewById(R.id.txtEmail);
        LinearHouseArea = (LinearLayout) findViewById(R.id.LinearHouseArea);
        txtHousePlanName = (TextView) findViewById(R.id.txtHousePlanName);
        txtHouseMadeFrom = (TextView) findViewById(R.id.txtHouseMadeFrom);
        txtHouseArea = (TextView) findViewById(R.id.txtHouseArea);
        txtHouseEffectiveDate = (TextView) findViewById(R.id.txtHouseEffectiveDate);
        txtHouseEndDate = (TextView) findViewById(R.id.txtHouseEndDate);
    }

    private void BindingData() {
        txtTransactionId.setText(Session.HouseTransactionId);
        // The three name parts are joined with single spaces and then uppercased, for example
        // prefix "x", first name "ab" and last name "cd" show as "X AB CD".
        txtInsureName.setText(Session.InsuredPrefix + " " + Session.InsuredFirstName + " " + Session.InsuredLastname);
        txtInsureName.setText(txtInsureName.getText().toString().toUpperCase());
        // The summary address is built from the home address fields, not from the insured-property
        // or receipt fields that the request also sends.
        String fulladdress = ConvertUtil.convertAddressToFullAddress(Session.AddressNo, Session.AddressMoo, Session.AddressSoi, Session.AddressName, Session.AddressSteet, Session.AddressDistrictName, Session.AddressAmphurName, Session.AddressProvinceName, Session.AddressZipcode, this);
        txtAddress.setText(fulladdress);
        txtBirthDay.setText(Session.InsuredBirthDay);
        txtTelephone.setText(Session.InsuredTelephone);
        txtEmail.setText(Session.InsuredEmail);
        txtHousePlanName.setText(Session.SelectedProductName);
        txtHouseMadeFrom.setText(Session.HouseMadeFromText);
        // Null hides the whole area row; blank text keeps the row visible but leaves the area text
        // as it was; any other text is parsed as a double, and text that is not a number makes
        // Double.parseDouble throw NumberFormatException.
        if (Session.HouseSqm == null) {
            LinearHouseArea.setVisibility(View.GONE);
        } else {
            LinearHouseArea.setVisibility(View.VISIBLE);
            if (StringUtils.isNotBlank(Session.HouseSqm)) {
                txtHouseArea.setText(NumberFormatUtil.decimalFormatCommaDigit(Double.parseDouble(Session.HouseSqm)));
            }

        }

        txtHouseEffectiveDate.setText(Session.HouseEffectiveDate);
        txtHouseEndDate.setText(Session.HouseEndDate);
    }
    //endregion
}
