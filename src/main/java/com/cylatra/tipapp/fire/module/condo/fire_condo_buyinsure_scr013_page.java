/*
 * Android screen that shows a summary of a condo fire insurance purchase, read from static Session
 * fields, and posts a confirm-buy request once the user has accepted the terms. onCreate finds the
 * views, fills them from Session, sets up a hidden step indicator and installs font interception.
 * onResume fills the views again, and also finishes the screen when Session.IsGoHome is set.
 * nextAction checks Session.AcceptTerms, then PostConfirmBuy builds the request on a worker thread
 * and runs a success or failure runnable on the UI thread. The remaining public methods take a
 * View so they can act as click handlers, and they open further screens with a slide animation.
 */
package com.cylatra.tipapp.fire.module.condo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.ConvertUtil;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.fire.condo.PostCondoConfirmBuyModel;
import com.cylatra.tipapp.service.models.fire.condo.PostCondoConfirmBuyResponseModel;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class fire_condo_buyinsure_scr013_page extends AppCompatActivity {

    private TextView txtTransactionId;
    private TextView txtInsureName;
    private TextView txtAddress;
    private TextView txtBirthDay;
    private TextView txtTelephone;
    private TextView txtEmail;
    private TextView txtPAPlanName;
    private TextView txtRoomNumber;
    private TextView txtPAEffectiveDate;
    private TextView txtPAEndDate;

    private CheckBox chkTerms;

    private Context ctx;
    private TextView txtBenifitPerson;
    private String fullAddress;
    private TextView txtCondoName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before GetReferenceControls runs, because findViewById
        // returns null for views that are not yet in the content view.
        setContentView(R.layout.activity_fire_condo_buyinsure_scr013_page);

        ctx = this;

        // This must come before BindingData, which calls setText on these fields and would throw
        // NullPointerException if they were still null.
        GetReferenceControls();

        BindingData();

        setStep();

        // Installs a process-wide ViewPump whose Calligraphy interceptor uses the font path in the
        // font string resource as the default font. The context wrapped in attachBaseContext sends
        // view inflation through this pump.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    /**
     * Sets the indicator to step index 3 of a total of 4 and then hides it with GONE, so it takes
     * no layout space while still holding those values.
     */
    private void setStep() {
        FlexyStepIndicator stepIndicator = findViewById(R.id.step_indicator);
        StepIndicatorHelperDelegate stepIndicatorHelperDelegate = new StepIndicatorHelperDelegate(stepIndicator);


        stepIndicatorHelperDelegate.setTotalStepCount(4);
        stepIndicatorHelperDelegate.setCurrentStepIndex(3);

        stepIndicator.setVisibility(View.GONE);

    }

    /**
     * Several fields named PA are bound to condo views: txtPAPlanName to txtCondoPlanName, and the
     * two PA date fields to the condo effective and end date views.
     */
    private void GetReferenceControls() {

        txtTransactionId = findViewById(R.id.txtTransactionId);
        txtInsureName = findViewById(R.id.txtInsureName);
        txtAddress = findViewById(R.id.txtAddress);
        txtBirthDay = findViewById(R.id.txtBirthDay);
        txtTelephone = findViewById(R.id.txtTelephone);
        txtEmail = findViewById(R.id.txtEmail);

        txtPAPlanName = findViewById(R.id.txtCondoPlanName);
        txtCondoName = findViewById(R.id.txtCondoName);

        txtRoomNumber = findViewById(R.id.txtRoomNumber);
        txtPAEffectiveDate = findViewById(R.id.txtCondoEffectiveDate);
        txtPAEndDate = findViewById(R.id.txtCondoEndDate);
    }

    /**
     * Copies Session values into the views. It is called from onCreate and again from onResume, so
     * values changed on later screens show up when the user comes back.
     */
    private void BindingData() {

        txtTransactionId.setText(Session.CondoTransactionId);
        // Joins prefix, first name and last name with single spaces, and the next line upper-cases
        // the result. For example "Mr", "John" and "Smith" become "MR JOHN SMITH"; a null part
        // appears as the text "null" because of string concatenation.
        txtInsureName.setText(Session.InsuredPrefix + " " + Session.InsuredFirstName + " " + Session.InsuredLastname);
        txtInsureName.setText(txtInsureName.getText().toString().toUpperCase());
        // The address shown is the receipt address, not the insured address. ConvertUtil builds it
        // from nine Session parts plus this activity.
        String Address = ConvertUtil.convertAddressToFullAddress(
                Session.ReceiptAddressNo,
                Session.ReceiptAddressMoo,
                Session.ReceiptAddressSoi,
                Session.ReceiptAddressName,
                Session.ReceiptAddressSteet,
                Session.ReceiptAddressDistrictName,
                Session.ReceiptAddressAmphurName,
                Session.ReceiptAddressProvinceName,
                Session.ReceiptAddressZipcode, this);
        txtAddress.setText(Address);
        txtBirthDay.setText(Session.InsuredBirthDay);
        txtTelephone.setText(Session.InsuredTelephone);
        txtEmail.setText(Session.InsuredEmail);
        txtPAPlanName.setText(Session.SelectedProductName);
        txtCondoName.setText(Session.InsuredCondoName);
        txtRoomNumber.setText(Session.InsuredRoomNumber);
        txtPAEffectiveDate.setText(Session.CondoEffectiveDate);
        txtPAEndDate.setText(Session.CondoEndDate);
    }

    /**
     * Closes this screen and returns to the previous one; the View parameter is not used.
     */
    public void backActivity(View veiw) {
        finish();
    }

    /**
     * If the terms check fails, the only effect is the dialog shown by isValidatePassed, and no
     * request is sent.
     */
    public void nextAction(View view) {
        if (isValidatePassed()) {
            // The next screen opens, on the main thread when the answer comes, only after the
            // confirm-buy call succeeds. Otherwise a contact-admin dialog is shown and the user
            // stays here, free to retry.
            PostConfirmBuy(new Runnable() {
                public void run() {
                    startActivity(new Intent(fire_condo_buyinsure_scr013_page.this, fire_condo_buyinsure_scr014_2_page.class));
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
                }
            }, new Runnable() {
                public void run() {
                    DialogUtil.alertDialog(getResources().getString(R.string.message_exception_please_contact_admin), fire_condo_buyinsure_scr013_page.this);
                }
            });
        }
    }

    /**
     * Reads the flag Session.AcceptTerms rather than a checkbox on this screen. When the flag is
     * false, it shows the must-accept dialog and returns false.
     */
    private boolean isValidatePassed() {
        if (!Session.AcceptTerms) {
            DialogUtil.alertDialog(getResources().getString(R.string.message_must_accept_condition), this);
            return false;
        }

        return true;
    }

    /**
     * Builds the confirm-buy request from the Session fields and posts it without holding the main
     * thread. When the answer comes, then runs on the main thread only if the server answers with
     * response code "200", and otherwise runs there instead. On success it stores the response and the
     * policy number in Session; on failure Session.CondoConFirmBuyResponse may be left null or
     * holding the rejected response.
     */
    private void PostConfirmBuy(final Runnable then, final Runnable otherwise){
        // Sends the request on a worker thread; the result flag is shared with the thread
        final boolean[] isPass = {true};
        // isPass is a one-element array because an anonymous class can capture only final locals;
        // the array reference stays final while its single element can be written. Only this
        // worker thread reads or writes it.
        Thread thread = new Thread(){
            @Override
            public void run() {
                PostCondoConfirmBuyModel sendData = new PostCondoConfirmBuyModel();
                sendData.transactionId = Session.CondoTransactionId;

                // The fire section has fixed values fireClass "FR" and subClass "C". Fields this
                // screen has no value for are sent as null, except upperFloor, which is sent as an
                // empty string.
                PostCondoConfirmBuyModel.fire fire = new PostCondoConfirmBuyModel.fire();
                fire.productCode = Session.SelectedProductCode;
                fire.numberOfFloor = null;
                fire.buildMaterial = null;
                fire.fireClass = "FR";
                fire.numberOfCondominium = Session.InsuredBuildingNumber;
                fire.subClass = "C";
                fire.buildingInsurePremium = null;
                fire.roofBeam = null;
                // Both furnisherInsurePremium and numberOfCoverageInYear receive the ids chosen
                // earlier, Session.FurnitureId and Session.TimeCoverId, passed on unchanged.
                fire.furnisherInsurePremium = Session.FurnitureId;
                fire.typeOfProperty = null;
                fire.roomNumber = Session.InsuredRoomNumber;
                fire.effecttiveDate =Session.CondoEffectiveDate;
                fire.longInMeters = null;
                fire.widthInMeters = null;
                fire.numberOfCoverageInYear = Session.TimeCoverId;
                fire.sizeInSqm = null;
                fire.externalWall = null;
                fire.upperFloor = "";
                fire.productName = Session.SelectedProductName;
                fire.roof = null;
                fire.nameOfCondominium =Session.InsuredCondoName;

                sendData.fire = fire;

                PostCondoConfirmBuyModel.assuredDetail assuredDetail = new PostCondoConfirmBuyModel.assuredDetail();
                assuredDetail.firstName = Session.InsuredFirstName;
                assuredDetail.title = Session.InsuredPrefix;
                assuredDetail.email = Session.InsuredEmail;
                assuredDetail.mobileNumber = Session.InsuredTelephone;
                assuredDetail.sex = Session.InsuredPrefix;
                assuredDetail.citizenId = Session.InsuredCardCode;
                assuredDetail.lastName = Session.InsuredLastname;
                assuredDetail.birthDay = Session.InsuredBirthDay;
                assuredDetail.cardType = Session.InsuredCardType;

                PostCondoConfirmBuyModel.benefitAssured benefitAssured = new PostCondoConfirmBuyModel.benefitAssured();
                // Only the prefix decides the case. With no prefix (null or empty), a fixed Thai
                // text goes in firstName and the other three fields are empty. With a prefix, all
                // four beneficiary fields are copied from Session, even if some of them are null.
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

                // Three addresses are sent in this order: the Address fields, the InsuredAddress
                // fields, and the ReceiptAddress fields. Only the receipt address has
                // billAddressFlag "Y", and only the first address sets buildingNo.
                List<PostCondoConfirmBuyModel.assuredDetail.assuredAddressList> assuredAddressLists = new ArrayList<>();
                PostCondoConfirmBuyModel.assuredDetail.assuredAddressList assuredAddress = new PostCondoConfirmBuyModel.assuredDetail.assuredAddressList();
                assuredAddress.district = Session.AddressDistrictName;
                assuredAddress.amphur = Session.AddressAmphurName;
                assuredAddress.addressName = Session.AddressName;
                assuredAddress.buildingNo = Session.InsuredBuildingNumber;
                assuredAddress.road = Session.AddressSteet;
                assuredAddress.province = Session.AddressProvinceName;
                assuredAddress.moo = Session.AddressMoo;
                assuredAddress.soi = Session.AddressSoi;
                assuredAddress.billAddressFlag = "N";
                assuredAddress.zipCode = Session.AddressZipcode;
                assuredAddress.addressNumber = Session.AddressNo;
                assuredAddressLists.add(assuredAddress);

                PostCondoConfirmBuyModel.assuredDetail.assuredAddressList assuredInsuredAddress = new PostCondoConfirmBuyModel.assuredDetail.assuredAddressList();
                assuredInsuredAddress.district = Session.InsuredAddressDistrictName;
                assuredInsuredAddress.amphur = Session.InsuredAddressAmphurName;
                assuredInsuredAddress.addressName = Session.InsuredAddressName;
                assuredInsuredAddress.road = Session.InsuredAddressSteet;
                assuredInsuredAddress.province = Session.InsuredAddressProvinceName;
                assuredInsuredAddress.moo = Session.InsuredAddressMoo;
                assuredInsuredAddress.soi = Session.InsuredAddressSoi;
                assuredInsuredAddress.billAddressFlag = "N";
                assuredInsuredAddress.zipCode = Session.InsuredAddressZipcode;
                assuredInsuredAddress.addressNumber = Session.InsuredAddressNo;
                assuredAddressLists.add(assuredInsuredAddress);

                PostCondoConfirmBuyModel.assuredDetail.assuredAddressList assuredReceiptAddress = new PostCondoConfirmBuyModel.assuredDetail.assuredAddressList();
                assuredReceiptAddress.district = Session.ReceiptAddressDistrictName;
                assuredReceiptAddress.amphur = Session.ReceiptAddressAmphurName;
                assuredReceiptAddress.addressName = Session.ReceiptAddressName;
                assuredReceiptAddress.road = Session.ReceiptAddressSteet;
                assuredReceiptAddress.province = Session.ReceiptAddressProvinceName;
                assuredReceiptAddress.moo = Session.ReceiptAddressMoo;
                assuredReceiptAddress.soi = Session.ReceiptAddressSoi;
                assuredReceiptAddress.billAddressFlag = "Y";
                assuredReceiptAddress.zipCode = Session.ReceiptAddressZipcode;
                assuredReceiptAddress.addressNumber = Session.ReceiptAddressNo;
                assuredAddressLists.add(assuredReceiptAddress);

                assuredDetail.assuredAddressList = assuredAddressLists;

                sendData.assuredDetail = assuredDetail;

                // Creates the API proxy from the shared Retrofit instance. The locale string
                // resource is passed as the first argument of the call.
                Interface service = Interface.retrofit.create(Interface.class);
                Call<PostCondoConfirmBuyResponseModel> call = service.postCondoConfirmBuyAddDetail(getString(R.string.locale), sendData);

                try {
                    // execute() blocks until the response arrives, which is why this code runs on
                    // a worker thread; Android forbids network calls on the main thread. Retrofit
                    // returns a null body for unsuccessful HTTP statuses, so that case goes to the
                    // else branch.
                    Session.CondoConFirmBuyResponse = call.execute().body();
                    // Success requires a non-null body whose responseCode is exactly the string
                    // "200". For example, an HTTP 200 reply carrying responseCode "500" sets
                    // isPass to false, so otherwise runs and no policy number is stored.
                    if(Session.CondoConFirmBuyResponse!= null && Session.CondoConFirmBuyResponse.responseCode.equals("200")){
                        Session.PolicyNumber = Session.CondoConFirmBuyResponse.policyNumber;
                    }else{
                        isPass[0] = false;
                    }

                } catch (IOException e) {
                    // An IOException means the network call itself failed. The stack trace is
                    // printed and the failure runnable is chosen.
                    e.printStackTrace();
                    isPass[0] = false;
                }
                // Any exception other than IOException thrown above ends the thread before this,
                // so neither runnable is run in that case.
                runOnUiThread(isPass[0] ? then : otherwise);
            }
        };
        // start() returns at once, so PostConfirmBuy and nextAction return before any answer
        // arrives.
        thread.start();
    }

    /**
     * This handler and the three below each open a different follow-up screen on top of this one
     * without finishing it, all with the same slide animation, so Back returns here.
     */
    public void gotoCondoScr014(View view) {
        startActivity(new Intent(this, fire_condo_buyinsure_scr014_page.class));
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    public void gotoCondoScr014_3(View view) {
        startActivity(new Intent(this, fire_condo_buyinsure_scr014_3_page.class));
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    public void gotoCondoScr014_1(View view) {
        startActivity(new Intent(this, fire_condo_buyinsure_scr014_1_page.class));
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    public void gotoCondoScr014_4(View view) {
        startActivity(new Intent(this, fire_condo_buyinsure_scr014_4_page.class));
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes views inflated for this activity pass through the
        // ViewPump interceptors set up in onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish() only schedules the activity to close, so BindingData below still runs when
        // IsGoHome is set.
        if (Session.IsGoHome) {
            finish();
        }
        BindingData();
    }
}
