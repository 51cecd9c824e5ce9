/*
 * Shows a read-only summary of a travel insurance purchase, built entirely from static Session
 * fields, and sends the confirm-buy request when the user continues. onCreate picks a domestic or
 * international layout, looks up every view into static fields, fills them through BindingData and
 * marks the step indicator; GetReferenceControls must run before BindingData because BindingData
 * writes to the views it stores. nextAction checks the terms box, then PostConfirmBuy builds the
 * request from Session on a worker thread and posts a success or failure Runnable back to the main
 * thread. onResume checks payment status for the same transaction id and rebinds the summary, so
 * edits made on the screens opened from here show up on return.
 */
package com.cylatra.tipapp.ta;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.google.gson.Gson;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.pa.PaymentStatusRequestModel;
import com.cylatra.tipapp.service.models.pa.PaymentStatusResponseModel;
import com.cylatra.tipapp.service.models.ta.PostTAConfirmBuyModel;
import com.cylatra.tipapp.service.models.ta.PostTAConfirmBuyResponseModel;
import com.cylatra.tipapp.singleton_info.Token;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class ta_buyinsure_scr010_page extends AppCompatActivity {

    /**
     * All view references are static, so each onCreate overwrites them and they point at the views
     * of the most recently created instance of this screen.
     */
    private static TextView txtTransactionId;
    private static TextView txtInsureName;
    private static TextView txtAddress;
    private static TextView txtBirthDay;
    private static TextView txtTelephone;
    private static TextView txtEmail;
    private static TextView txtTAPlanName;
    private static TextView txtTravelFrom;
    private static TextView txtTravelTo;
    private static TextView txtTAEffectiveDate;
    private static TextView txtTAExpiryDate;
    private static TextView txtTotalTravelDays;
    private static TextView txtBenifitPerson;
    /**
     * The eight friend text views pair with divFriend1 to divFriend8 and with
     * Session.FriendPrefix1 to FriendPrefix8; the number of slots is fixed at eight.
     */
    private static TextView txtFriend1;
    private static TextView txtFriend2;
    private static TextView txtFriend3;
    private static TextView txtFriend4;
    private static TextView txtFriend5;
    private static TextView txtFriend6;
    private static TextView txtFriend7;
    private static TextView txtFriend8;

    /**
     * BindingData only ever sets these rows to VISIBLE and never sets them back, so a row shown
     * once stays shown across later rebinds.
     */
    private static LinearLayout divFriend1;
    private static LinearLayout divFriend2;
    private static LinearLayout divFriend3;
    private static LinearLayout divFriend4;
    private static LinearLayout divFriend5;
    private static LinearLayout divFriend6;
    private static LinearLayout divFriend7;
    private static LinearLayout divFriend8;
    /**
     * Holds the formatted total premium that BindingData computes; PostConfirmBuy reads its text
     * back rather than recomputing the amount.
     */
    private static TextView txtTAPackageAmount;

    /**
     * Set in onCreate and returned by getCurrentContext; nextAction uses it as the Intent's
     * context and isValidatePassed uses it for the dialog.
     */
    private static Context ctx;
    public CheckBox chkTerms;
    /**
     * Mirrors sendPolicyCheckBox as "Y" or "N" and is copied into the request's postFlag; it
     * starts as "N" and changes only when the box's checked state changes.
     */
    public String postFlag = "N";
    public CheckBox sendPolicyCheckBox;
    /**
     * Bound to R.id.nextButton; onResume relabels it once the payment check reports the order as
     * paid.
     */
    public Button btnPayment ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts need every id looked up in GetReferenceControls, because BindingData calls
        // setText or setVisibility on each result without a null check.
        if (Session.IsTADomestic){
            setContentView(R.layout.activity_ta_domestic_buyinsure_scr010_page);
        } else {
            setContentView(R.layout.activity_ta_inter_buyinsure_scr010_page);
        }

        // Stored before any other step so that getCurrentContext already returns this instance
        // when callbacks such as nextAction run.
        ctx = this;

        // Order matters: views are looked up first, BindingData then fills them, and the step
        // indicator is set last.
        GetReferenceControls();
        BindingData();
        setStep();

        final int calligraphyId = R.attr.fontPath;
        // Installs a global ViewPump with a Calligraphy interceptor, taking the default font from
        // R.string.font and the per-view font attribute from R.attr.fontPath; it reaches inflation
        // through the wrapper set up in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(calligraphyId)
                                .build()))
                .build());

    }

    /**
     * Marks step index 2 of a four-step indicator as the current one on this screen.
     */
    private void setStep(){
        FlexyStepIndicator mIndicator = (FlexyStepIndicator) findViewById(R.id.main_step_indicator);
        StepIndicatorHelperDelegate delegate = new StepIndicatorHelperDelegate(mIndicator);
        delegate.setTotalStepCount(4);
        delegate.setCurrentStepIndex(2);
    }

    /**
     * Looks up every view used by BindingData and the request code, hides the friends button when
     * there are no travel friends, and wires the policy checkbox to postFlag.
     */
    private void GetReferenceControls(){
        txtTransactionId = (TextView) this.findViewById(R.id.txtTransactionId);
        txtInsureName = (TextView) this.findViewById(R.id.txtInsureName);
        txtAddress = (TextView) this.findViewById(R.id.txtAddress);
        txtBirthDay = (TextView) this.findViewById(R.id.txtBirthDay);
        txtTelephone = (TextView) this.findViewById(R.id.txtTelephone);
        txtEmail = (TextView) this.findViewById(R.id.txtEmail);
        txtTAPlanName = (TextView) this.findViewById(R.id.txtTAPlanName);
        txtTravelFrom = (TextView) this.findViewById(R.id.txtTravelFrom);
        txtTravelTo = (TextView) this.findViewById(R.id.txtTravelTo);
        txtTAEffectiveDate = (TextView) this.findViewById(R.id.txtTAEffectiveDate);
        txtTAExpiryDate = (TextView) this.findViewById(R.id.txtTAExpiryDate);
        txtTotalTravelDays = (TextView) this.findViewById(R.id.txtTotalTravelDays);
        txtBenifitPerson = (TextView) this.findViewById(R.id.txtBenifitPerson);
        txtFriend1 = (TextView) this.findViewById(R.id.txtFriend1);
        txtFriend2 = (TextView) this.findViewById(R.id.txtFriend2);
        txtFriend3 = (TextView) this.findViewById(R.id.txtFriend3);
        txtFriend4 = (TextView) this.findViewById(R.id.txtFriend4);
        txtFriend5 = (TextView) this.findViewById(R.id.txtFriend5);
        txtFriend6 = (TextView) this.findViewById(R.id.txtFriend6);
        txtFriend7 = (TextView) this.findViewById(R.id.txtFriend7);
        txtFriend8 = (TextView) this.findViewById(R.id.txtFriend8);
        divFriend1 = (LinearLayout) this.findViewById(R.id.divFriend1);
        divFriend2 = (LinearLayout) this.findViewById(R.id.divFriend2);
        divFriend3 = (LinearLayout) this.findViewById(R.id.divFriend3);
        divFriend4 = (LinearLayout) this.findViewById(R.id.divFriend4);
        divFriend5 = (LinearLayout) this.findViewById(R.id.divFriend5);
        divFriend6 = (LinearLayout) this.findViewById(R.id.divFriend6);
        divFriend7 = (LinearLayout) this.findViewById(R.id.divFriend7);
        divFriend8 = (LinearLayout) this.findViewById(R.id.divFriend8);
        btnPayment = (Button) this.findViewById(R.id.nextButton);
        chkTerms = (CheckBox) this.findViewById(R.id.chkTerms);
        txtTAPackageAmount = (TextView) this.findViewById(R.id.txtTAPackageAmount);
        // The button is hidden only when the count is exactly zero; any other value, negative ones
        // included, leaves it as the layout defines it.
        if (Session.TATravelFriends == 0){
            ((Button) this.findViewById(R.id.btnFriends)).setVisibility(View.GONE);
        }

        // Policy
        sendPolicyCheckBox = findViewById(R.id.sendPolicyCheckBox);
        // The listener fires only on a change, so the box's initial checked state is never read
        // and postFlag stays "N" until the user toggles it.
        sendPolicyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    postFlag = "Y";
                }else {
                    postFlag = "N";
                }
            }
        });
    }

    /**
     * Fills every summary view from Session. It runs from onCreate and again from every onResume,
     * so each call must be able to run repeatedly and it rewrites all texts each time.
     */
    private void BindingData(){
        txtTransactionId.setText(Session.TATransactionId);
        txtInsureName.setText(Session.InsuredPrefix + " " + Session.InsuredFirstName + " " +  Session.InsuredLastname);
        // The name is upper-cased after joining, and string concatenation turns a null part into
        // the text null, so a missing first name shows as NULL.
        txtInsureName.setText(txtInsureName.getText().toString().toUpperCase());
        String address = "";
        // The Thai-style layout is used only for a domestic trip with a TH locale string. Its
        // parts are tested with equals, so AddressMoo, AddressSoi, AddressName and AddressSteet
        // must be non-null here or the call throws.
        if (Session.IsTADomestic && getString(R.string.locale).equals("TH")){
            address = Session.AddressNo + " ";
            if (!Session.AddressMoo.equals(""))
                address += " " + getResources().getString(R.string.ta_label_form_address_moo) + " " + Session.AddressMoo;
            if (!Session.AddressSoi.equals(""))
                address += " " + getResources().getString(R.string.ta_label_form_address_soi) + " " + Session.AddressSoi;
            if (!Session.AddressName.equals(""))
                address += " " + Session.AddressName;
            if (!Session.AddressSteet.equals(""))
                address += " " + getResources().getString(R.string.ta_label_form_address_road) + Session.AddressSteet;
            // When the province name equals the literal in the code, the sub-area and area labels
            // replace the subdistrict and district labels for the two lines that follow.
            address += (Session.AddressProvinceName.equals("กรุงเทพมหานคร") ? " " + getResources().getString(R.string.ta_label_from_address_subarea) : " " + getResources().getString(R.string.ta_label_form_address_subdistrict)) + Session.AddressDistrictName + ",";
            address += (Session.AddressProvinceName.equals("กรุงเทพมหานคร") ? " " + getResources().getString(R.string.ta_label_from_address_area) : " " + getResources().getString(R.string.ta_label_form_address_district)) + Session.AddressAmphurName + ",";
            address += " " +  getResources().getString(R.string.ta_label_form_address_province) + " " +  Session.AddressProvinceName + ",";
            address += " " + Session.AddressZipcode;
            txtAddress.setText(address);
        }else{
            // The other branch skips null or whitespace-only parts through isNotBlank and breaks
            // lines after the name, soi and road. For example, number "12", name "Park View" and
            // blank moo, soi and street give "12 Park View" then a new line before the district
            // part.
            address = Session.AddressNo  + "";
            if (StringUtils.isNotBlank(Session.AddressName)) {
                address = address + " " + Session.AddressName + "\n";
            }
            if (StringUtils.isNotBlank(Session.AddressMoo)) {
                address = address + " " + getResources().getString(R.string.pa_label_form_address_moo) + " " + Session.AddressMoo;
            }
            if (StringUtils.isNotBlank(Session.AddressSoi)) {
                address = address + " " + getResources().getString(R.string.pa_label_form_address_soi) + " " + Session.AddressSoi + "\n";
            }
            if (StringUtils.isNotBlank(Session.AddressSteet)) {
                address = address + " " + Session.AddressSteet + " " + getResources().getString(R.string.pa_label_form_address_road) + ",\n";
            }
            // District, amphur, province and zip code are always appended, so a null value among
            // them appears as the text null.
            address = address + " " + Session.AddressDistrictName + ", " + Session.AddressAmphurName + ",\n" + Session.AddressProvinceName + " " + Session.AddressZipcode;

            txtAddress.setText(address);
        }
        txtBirthDay.setText(Session.InsuredBirthDay);
        txtTelephone.setText(Session.InsuredTelephone);
        txtEmail.setText(Session.InsuredEmail);
        txtTAPlanName.setText(Session.SelectedProductName);
        // Uses the same domestic-or-international choice as the destinationName sent in the
        // request.
        txtTravelTo.setText(Session.IsTADomestic ? Session.DomesticToText : Session.InterDestinationText);
        txtTAEffectiveDate.setText(Session.TATravelFromDate);
        txtTAExpiryDate.setText(Session.TATravelToDate);
        txtTotalTravelDays.setText(Session.TATravelTotalDays + " " + getResources().getString(R.string.ta_label_form_day));

        if (Session.IsTADomestic){
            // From Domestic Text
            txtTravelFrom.setText(Session.DomesticFromText);
            // Only a null prefix falls back to the default beneficiary label here; an empty prefix
            // shows the joined, upper-cased name parts. PostConfirmBuy treats both null and empty
            // as the default case.
            txtBenifitPerson.setText(Session.BenefitPersonPrefix == null ? getResources().getString(R.string.ta_label_form_son_in_law) : (Session.BenefitPersonPrefix + " " + Session.BenefitPersonFirstname + " " +  Session.BenefitPersonLastName).toUpperCase());
        }else {
            // Overwrites the shared session value on every bind of an international trip, and
            // PostConfirmBuy sends DomesticFromText as departureName, so international requests
            // carry THAILAND.
            Session.DomesticFromText = "THAILAND";
            txtTravelFrom.setText(Session.DomesticFromText);
            txtBenifitPerson.setText(Session.BenefitPersonPrefix == null ? getResources().getString(R.string.ta_label_form_son_in_law) : (Session.BenefitPersonPrefix + " " + Session.BenefitPersonFirstname + " " +  Session.BenefitPersonLastName).toUpperCase());

        }
        // Each slot is tested on its own, so a gap such as friends 1 and 3 without 2 is shown as
        // it is.
        if (Session.FriendPrefix1 != null) {
            divFriend1.setVisibility(View.VISIBLE);
            txtFriend1.setText( (Session.FriendPrefix1 + " " + Session.FriendFirstName1 + " " + Session.FriendLastname1).toUpperCase() );
        }
        if (Session.FriendPrefix2 != null) {
            divFriend2.setVisibility(View.VISIBLE);
            txtFriend2.setText((Session.FriendPrefix2 + " " + Session.FriendFirstName2 + " " + Session.FriendLastname2).toUpperCase() );
        }
        if (Session.FriendPrefix3 != null) {
            divFriend3.setVisibility(View.VISIBLE);
            txtFriend3.setText((Session.FriendPrefix3 + " " + Session.FriendFirstName3 + " " + Session.FriendLastname3).toUpperCase() );
        }
        if (Session.FriendPrefix4 != null) {
            divFriend4.setVisibility(View.VISIBLE);
            txtFriend4.setText((Session.FriendPrefix4 + " " + Session.FriendFirstName4 + " " + Session.FriendLastname4).toUpperCase() );
        }
        if (Session.FriendPrefix5 != null) {
            divFriend5.setVisibility(View.VISIBLE);
            txtFriend5.setText((Session.FriendPrefix5 + " " + Session.FriendFirstName5 + " " + Session.FriendLastname5).toUpperCase() );
        }
        if (Session.FriendPrefix6 != null) {
            divFriend6.setVisibility(View.VISIBLE);
            txtFriend6.setText((Session.FriendPrefix6 + " " + Session.FriendFirstName6 + " " + Session.FriendLastname6).toUpperCase() );
        }
        if (Session.FriendPrefix7 != null) {
            divFriend7.setVisibility(View.VISIBLE);
            txtFriend7.setText((Session.FriendPrefix7 + " " + Session.FriendFirstName7 + " " + Session.FriendLastname7).toUpperCase() );
        }
        if (Session.FriendPrefix8 != null) {
            divFriend8.setVisibility(View.VISIBLE);
            txtFriend8.setText((Session.FriendPrefix8 + " " + Session.FriendFirstName8 + " " + Session.FriendLastname8).toUpperCase() );
        }

        // Commas are stripped before parsing, so "1,250.00" becomes 1250.0; a null amount or text
        // that is not numeric after stripping makes this line throw.
        float amount = Float.parseFloat(Session.SelectedProductAmount.replace(",",""));
        // The displayed total covers the insured person plus each travel friend. For example,
        // 1250.0 with two friends gives 1250.0 * 3 = 3750.0, the premium the request sends.
        if (Session.TATravelFriends > 0){
            float onePackageAmount = amount;
            // The multiplier comes from TATravelFriends, not from how many FriendPrefix slots are
            // filled, so the total and the co-traveller list are two separate counts.
            amount = onePackageAmount * (Session.TATravelFriends + 1);
        }
        txtTAPackageAmount.setText(CommonServices.getDecimalWithFormat(String.valueOf(amount)));

    }

    /**
     * Keeps Session.AcceptTerms in step with the checkbox, and opens the terms screen only when
     * the box becomes checked, not when it is cleared.
     */
    public void updateAcceptTerms(View sender) {
        Session.AcceptTerms = chkTerms.isChecked();
        if (chkTerms.isChecked()) readTerms(sender);
    }
    /**
     * Closes only this screen and returns to whatever screen lies beneath it.
     */
    public void backActivity(View view) { finish();  }
    /**
     * When the terms are accepted, this sends the confirm-buy request without waiting for it. When
     * the answer comes, on success it moves to screen 017; on failure it shows the contact-admin
     * message and stays on this screen.
     */
    public void nextAction(View view) {
        // When the terms box is unchecked, isValidatePassed shows its dialog and no request is
        // sent.
        if (isValidatePassed()) {
            PostConfirmBuy(new Runnable() {
                public void run() {
                    // Takes its context from the static getter, which holds this instance as long
                    // as no newer instance has been created.
                    Intent intent = new Intent(ta_buyinsure_scr010_page.getCurrentContext(), ta_buyinsure_scr017_page.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
                }
            }, new Runnable() {
                public void run() {
                    // The dialog is attached to this activity, which stays open so the user can
                    // try again.
                    DialogUtil.alertDialog(getResources().getString(R.string.ta_message_exception_please_contact_admin), ta_buyinsure_scr010_page.this);
                }
            });
        }
    }

    /**
     * Sends the confirm-buy request on a worker thread without waiting for it; when the call has
     * finished or failed, then or otherwise runs on the main thread. The one-element array holds
     * the worker thread's result, since a captured local must be effectively final. It stays true
     * unless the response is missing, its responseCode is not "200", or an IOException is thrown.
     */
    private void PostConfirmBuy(final Runnable then, final Runnable otherwise) {
        final boolean[] result = {true};
        // Each call starts a new thread and a new request; the network call runs here because
        // execute blocks until the server answers.
        Thread thread = new Thread() {
            @Override
            public void run(){

                // Everything is read from Session at send time, so values changed on other screens
                // after BindingData ran are the ones that get sent.
                PostTAConfirmBuyModel model = new PostTAConfirmBuyModel();
                model.transactionId = Session.TATransactionId;
                model.postFlag = postFlag;

                PostTAConfirmBuyModel.travel travelDetail = new PostTAConfirmBuyModel.travel();
                // The subClass text is "Domestic" or "Inter", chosen by the same flag as the
                // layout.
                travelDetail.subClass = Session.IsTADomestic ? "Domestic" : "Inter";
                travelDetail.departureName = Session.DomesticFromText;
                travelDetail.destinationName = Session.IsTADomestic ? Session.DomesticToText : Session.InterDestinationText;
                travelDetail.productCode = Session.SelectedProductCode;
                travelDetail.productName = Session.SelectedProductName;
                // The premium is sent exactly as it is displayed, formatted by
                // getDecimalWithFormat, so changing the display format also changes what the
                // server receives.
                travelDetail.insurePremium = txtTAPackageAmount.getText().toString();
                travelDetail.travelClass = "TA";
                travelDetail.dateReturn = Session.TATravelToDate;
                travelDetail.dateDeparture = Session.TATravelFromDate;
                travelDetail.yearlyFlag = Session.TABuyAnnual;
                travelDetail.totalDays = Session.TATravelTotalDays;
                Gson gson = new Gson();
                Log.i("result DomesticFromText", gson.toJson(Session.DomesticFromText));

                // One co-traveller entry is added for each of the eight slots whose prefix is
                // non-null, in slot order 1 to 8.
                List<PostTAConfirmBuyModel.travel.assuredTogether> assuredTogetherList = new ArrayList<PostTAConfirmBuyModel.travel.assuredTogether>();
                if (Session.FriendPrefix1 != null){
                    PostTAConfirmBuyModel.travel.assuredTogether assuredTogether = new PostTAConfirmBuyModel.travel.assuredTogether();
                    assuredTogether.birthDay = Session.FriendBirthDay1;
                    // Co-travellers are sent with no address list, no beneficiary and no sex;
                    // those fields are set to null.
                    assuredTogether.assuredAddressList = null;
                    assuredTogether.firstName = Session.FriendFirstName1;
                    assuredTogether.title = Session.FriendPrefix1;
                    assuredTogether.benefitAssured = null;
                    assuredTogether.email = Session.FriendEmail1;
                    assuredTogether.mobileNumber = Session.FriendTelephone1;
                    // Card type "IdCard" puts the code only in citizenId, "Passport" puts it only
                    // in passportNumber, and any other type puts it in both. The card type must be
                    // non-null for a filled slot, because equals is called on it.
                    assuredTogether.passportNumber =  Session.FriendCardType1.equals("IdCard") ? null : Session.FriendCardCode1;
                    assuredTogether.sex = null;
                    assuredTogether.citizenId = Session.FriendCardType1.equals("Passport") ? null : Session.FriendCardCode1;
                    assuredTogether.lastName = Session.FriendLastname1;
                    assuredTogetherList.add(assuredTogether);
                }
                if (Session.FriendPrefix2!= null){
                    PostTAConfirmBuyModel.travel.assuredTogether assuredTogether = new PostTAConfirmBuyModel.travel.assuredTogether();
                    assuredTogether.birthDay = Session.FriendBirthDay2;
                    assuredTogether.assuredAddressList = null;
                    assuredTogether.firstName = Session.FriendFirstName2;
                    assuredTogether.title = Session.FriendPrefix2;
                    assuredTogether.benefitAssured = null;
                    assuredTogether.email = Session.FriendEmail2;
                    assuredTogether.mobileNumber = Session.FriendTelephone2;
                    assuredTogether.passportNumber =  Session.FriendCardType2.equals("IdCard") ? null : Session.FriendCardCode2;
                    assuredTogether.sex = null;
                    assuredTogether.citizenId = Session.FriendCardType2.equals("Passport") ? null : Session.FriendCardCode2;
                    assuredTogether.lastName = Session.FriendLastname2;
                    assuredTogetherList.add(assuredTogether);
                }
                if (Session.FriendPrefix3!= null){
                    PostTAConfirmBuyModel.travel.assuredTogether assuredTogether = new PostTAConfirmBuyModel.travel.assuredTogether();
                    assuredTogether.birthDay = Session.FriendBirthDay3;
                    assuredTogether.assuredAddressList = null;
                    assuredTogether.firstName = Session.FriendFirstName3;
                    assuredTogether.title = Session.FriendPrefix3;
                    assuredTogether.benefitAssured = null;
                    assuredTogether.email = Session.FriendEmail3;
                    assuredTogether.mobileNumber = Session.FriendTelephone3;
                    assuredTogether.passportNumber =  Session.FriendCardType3.equals("IdCard") ? null : Session.FriendCardCode3;
                    assuredTogether.sex = null;
                    assuredTogether.citizenId = Session.FriendCardType3.equals("Passport") ? null : Session.FriendCardCode3;
                    assuredTogether.lastName = Session.FriendLastname3;
                    assuredTogetherList.add(assuredTogether);
                }
                if (Session.FriendPrefix4!= null){
                    PostTAConfirmBuyModel.travel.assuredTogether assuredTogether = new PostTAConfirmBuyModel.travel.assuredTogether();
                    assuredTogether.birthDay = Session.FriendBirthDay4;
                    assuredTogether.assuredAddressList = null;
                    assuredTogether.firstName = Session.FriendFirstName4;
                    assuredTogether.title = Session.FriendPrefix4;
                    assuredTogether.benefitAssured = null;
                    assuredTogether.email = Session.FriendEmail4;
                    assuredTogether.mobileNumber = Session.FriendTelephone4;
                    assuredTogether.passportNumber =  Session.FriendCardType4.equals("IdCard") ? null : Session.FriendCardCode4;
                    assuredTogether.sex = null;
                    assuredTogether.citizenId = Session.FriendCardType4.equals("Passport") ? null : Session.FriendCardCode4;
                    assuredTogether.lastName = Session.FriendLastname4;
                    assuredTogetherList.add(assuredTogether);
                }
                if (Session.FriendPrefix5!= null){
                    PostTAConfirmBuyModel.travel.assuredTogether assuredTogether = new PostTAConfirmBuyModel.travel.assuredTogether();
                    assuredTogether.birthDay = Session.FriendBirthDay5;
                    assuredTogether.assuredAddressList = null;
                    assuredTogether.firstName = Session.FriendFirstName5;
                    assuredTogether.title = Session.FriendPrefix5;
                    assuredTogether.benefitAssured = null;
                    assuredTogether.email = Session.FriendEmail5;
                    assuredTogether.mobileNumber = Session.FriendTelephone5;
                    assuredTogether.passportNumber =  Session.FriendCardType5.equals("IdCard") ? null : Session.FriendCardCode5;
                    assuredTogether.sex = null;
                    assuredTogether.citizenId = Session.FriendCardType5.equals("Passport") ? null : Session.FriendCardCode5;
                    assuredTogether.lastName = Session.FriendLastname5;
                    assuredTogetherList.add(assuredTogether);
                }
                if (Session.FriendPrefix6!= null){
                    PostTAConfirmBuyModel.travel.assuredTogether assuredTogether = new PostTAConfirmBuyModel.travel.assuredTogether();
                    assuredTogether.birthDay = Session.FriendBirthDay6;
                    assuredTogether.assuredAddressList = null;
                    assuredTogether.firstName = Session.FriendFirstName6;
                    assuredTogether.title = Session.FriendPrefix6;
                    assuredTogether.benefitAssured = null;
                    assuredTogether.email = Session.FriendEmail6;
                    assuredTogether.mobileNumber = Session.FriendTelephone6;
                    assuredTogether.passportNumber =  Session.FriendCardType6.equals("IdCard") ? null : Session.FriendCardCode6;
                    assuredTogether.sex = null;
                    assuredTogether.citizenId = Session.FriendCardType6.equals("Passport") ? null : Session.FriendCardCode6;
                    assuredTogether.lastName = Session.FriendLastname6;
                    assuredTogetherList.add(assuredTogether);
                }
                if (Session.FriendPrefix7!= null){
                    PostTAConfirmBuyModel.travel.assuredTogether assuredTogether = new PostTAConfirmBuyModel.travel.assuredTogether();
                    assuredTogether.birthDay = Session.FriendBirthDay7;
                    assuredTogether.assuredAddressList = null;
                    assuredTogether.firstName = Session.FriendFirstName7;
                    assuredTogether.title = Session.FriendPrefix7;
                    assuredTogether.benefitAssured = null;
                    assuredTogether.email = Session.FriendEmail7;
                    assuredTogether.mobileNumber = Session.FriendTelephone7;
                    assuredTogether.passportNumber =  Session.FriendCardType7.equals("IdCard") ? null : Session.FriendCardCode7;
                    assuredTogether.sex = null;
                    assuredTogether.citizenId = Session.FriendCardType7.equals("Passport") ? null : Session.FriendCardCode7;
                    assuredTogether.lastName = Session.FriendLastname7;
                    assuredTogetherList.add(assuredTogether);
                }
                if (Session.FriendPrefix8!= null){
                    PostTAConfirmBuyModel.travel.assuredTogether assuredTogether = new PostTAConfirmBuyModel.travel.assuredTogether();
                    assuredTogether.birthDay = Session.FriendBirthDay8;
                    assuredTogether.assuredAddressList = null;
                    assuredTogether.firstName = Session.FriendFirstName8;
                    assuredTogether.title = Session.FriendPrefix8;
                    assuredTogether.benefitAssured = null;
                    assuredTogether.email = Session.FriendEmail8;
                    assuredTogether.mobileNumber = Session.FriendTelephone8;
                    assuredTogether.passportNumber =  Session.FriendCardType8.equals("IdCard") ? null : Session.FriendCardCode8;
                    assuredTogether.sex = null;
                    assuredTogether.citizenId = Session.FriendCardType8.equals("Passport") ? null : Session.FriendCardCode8;
                    assuredTogether.lastName = Session.FriendLastname8;
                    assuredTogetherList.add(assuredTogether);
                }

                // An empty list is sent as null rather than as an empty array.
                travelDetail.assuredTogether = assuredTogetherList.size() <= 0 ? null : assuredTogetherList;
                model.travel = travelDetail;

                PostTAConfirmBuyModel.assuredDetail assuredDetail = new PostTAConfirmBuyModel.assuredDetail();
                assuredDetail.firstName = Session.InsuredFirstName;
                assuredDetail.title = Session.InsuredPrefix;
                assuredDetail.email = Session.InsuredEmail;
                assuredDetail.mobileNumber = Session.InsuredTelephone;
                // passportNumber is filled only for a "Passport" card, while citizenId always gets
                // the card code; for a passport holder the same code therefore goes in both
                // fields.
                assuredDetail.passportNumber = Session.InsuredCardType.equals("Passport") ? Session.InsuredCardCode : null;
                assuredDetail.sex = Session.SexCode;
                assuredDetail.citizenId = Session.InsuredCardCode;
                assuredDetail.lastName = Session.InsuredLastname;
                assuredDetail.birthDay = Session.InsuredBirthDay;
                // cardType is "Y" for an "IdCard" holder and "N" for every other card type.
                if (Session.InsuredCardType.equals("IdCard")){
                    assuredDetail.cardType = "Y";
                }else {
                    assuredDetail.cardType = "N";
                }
                PostTAConfirmBuyModel.benefitAssured benefitPerson = new PostTAConfirmBuyModel.benefitAssured();
                // A null or empty beneficiary prefix sends the default label as firstName with
                // empty title, lastName and relationship; otherwise the four Session fields are
                // sent as they are.
                if (Session.BenefitPersonPrefix == null || Session.BenefitPersonPrefix.equals("")){
                    benefitPerson.title = "";
                    benefitPerson.firstName = ta_buyinsure_scr010_page.this.getResources().getString(R.string.ta_label_form_son_in_law);
                    benefitPerson.lastName = "";
                    benefitPerson.relationship = "";
                }else {
                    benefitPerson.title = Session.BenefitPersonPrefix;
                    benefitPerson.firstName = Session.BenefitPersonFirstname;
                    benefitPerson.lastName = Session.BenefitPersonLastName;
                    benefitPerson.relationship = Session.BenefitPersonRelationship;
                }
                assuredDetail.benefitAssured = benefitPerson;

                // Two addresses are always sent: the insured's own with billAddressFlag "N", then
                // the receipt address with billAddressFlag "Y".
                List<PostTAConfirmBuyModel.assuredDetail.assuredAddressList> addressList = new ArrayList<>();

                PostTAConfirmBuyModel.assuredDetail.assuredAddressList insureAddress = new PostTAConfirmBuyModel.assuredDetail.assuredAddressList();
                insureAddress.district = Session.AddressDistrictName;
                insureAddress.amphur = Session.AddressAmphurName;
                insureAddress.addressName = Session.AddressName;
                insureAddress.road = Session.AddressSteet;
                insureAddress.province = Session.AddressProvinceName;
                insureAddress.moo = Session.AddressMoo;
                insureAddress.soi = Session.AddressSoi;
                insureAddress.billAddressFlag = "N";
                insureAddress.zipCode = Session.AddressZipcode;
                insureAddress.addressNumber = Session.AddressNo;
                addressList.add(insureAddress);

                PostTAConfirmBuyModel.assuredDetail.assuredAddressList originAddress = new PostTAConfirmBuyModel.assuredDetail.assuredAddressList();
                // Only the receipt district falls back to the insured's district when it is null
                // or empty; the other receipt fields are sent unchanged, null included.
                originAddress.district = Session.ReceiptAddressDistrictName == null || Session.ReceiptAddressDistrictName.equals("") ? Session.AddressDistrictName : Session.ReceiptAddressDistrictName;
                originAddress.amphur = Session.ReceiptAddressAmphurName;
                originAddress.addressName = Session.ReceiptAddressName;
                originAddress.road = Session.ReceiptAddressSteet;
                originAddress.province = Session.ReceiptAddressProvinceName;
                originAddress.moo = Session.ReceiptAddressMoo;
                originAddress.soi = Session.ReceiptAddressSoi;
                originAddress.billAddressFlag = "Y";
                originAddress.zipCode = Session.ReceiptAddressZipcode;
                originAddress.addressNumber = Session.ReceiptAddressNo;
                addressList.add(originAddress);

                assuredDetail.assuredAddressList = addressList;
                model.assuredDetail = assuredDetail;

                // Logs the whole request as JSON, including the personal details set above.
                Log.d("Address TA : ", gson.toJson(model));


                Call<PostTAConfirmBuyResponseModel> service = null;
                Interface restInterface = Interface.retrofit.create(Interface.class);
                // A blank or null access token selects the overload without an auth header;
                // otherwise the token and "application/json" are passed as well. Both calls send
                // the locale string.
                if (StringUtils.isBlank(Token.INSTANCE.getMAccessToken())) {
                    service = restInterface.postTAConfirmBuy(ta_buyinsure_scr010_page.this.getString(R.string.locale), model);
                } else {
                    service = restInterface.postTAConfirmBuy(ta_buyinsure_scr010_page.this.getString(R.string.locale), model, Token.INSTANCE.getMAccessToken(),"application/json");
                }
                try {
                    // Retrofit returns a response whose body is null for a non-2xx HTTP status, so
                    // such answers fall into the failure branch below.
                    Response<PostTAConfirmBuyResponseModel> response = service.execute();
                    // The response body is kept in the session, and the policy number is read from
                    // it. A body whose responseCode is null counts as a failure.
                    Session.TAConFirmBuyResponse = response.body();
                    Log.d("TAConFirmBuResponse", gson.toJson(Session.TAConFirmBuyResponse));
                    // The policy number is stored whenever a body is present, even when its
                    // responseCode marks a failure.
                    Session.PolicyNumber = Session.TAConFirmBuyResponse != null ? Session.TAConFirmBuyResponse.policyNumber : null;
                    if (Session.TAConFirmBuyResponse == null || !"200".equals(Session.TAConFirmBuyResponse.responseCode)) {
                        result[0] = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    result[0] = false;
                }
                // Exactly one of the two Runnables is posted to the main thread once the request
                // has finished or failed.
                runOnUiThread(result[0] ? then : otherwise);
            }
        };
        thread.start();
    }

    /**
     * This and the other goto methods open edit screens on top of this one; when the user returns,
     * onResume rebinds the summary from Session.
     */
    public void gotoTAScr011(View view) {
        Intent intent = new Intent(this, ta_buyinsure_scr011_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }
    public void gotoTAScr012(View view) {
        Intent intent = new Intent(this, ta_buyinsure_scr012_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }
    public void gotoTAScr013(View view) {
        Intent intent = new Intent(this, ta_buyinsure_scr013_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }
    public void gotoTAScr015(View view) {
        Intent intent = new Intent(this, ta_buyinsure_scr015_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }
    /**
     * Opens the terms screen; updateAcceptTerms also calls it when the box becomes checked.
     */
    public void readTerms(View view) {
        Intent intent = new Intent(this, ta_buyinsure_scr016_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    /**
     * Checking the terms box is the only condition; when it is unchecked the user gets the
     * please-accept-terms dialog.
     */
    private boolean isValidatePassed() {
        if (!chkTerms.isChecked()) {
            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_please_accept_term), getCurrentContext());
            return false;
        }
        return true;

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns the context stored by the latest onCreate, or null if no instance has been created
     * yet.
     */
    public static Context getCurrentContext() {
        return ctx;
    }

    /**
     * The order of steps matters here. When the IsGoHome session flag is set, this screen calls
     * finish, yet the rest of the method still runs. The payment check is made in any case, and
     * when its answer comes the button label changes to the next-step text only when the payment
     * is confirmed and IsGoHome is false. The summary is rebound at once, so changes made to the
     * session on later screens appear when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Session.IsGoHome){
            finish();
        }
        CheckPaymentSuccess(new Runnable() {
            public void run() {
                if (!Session.IsGoHome)
                    btnPayment.setText(getString(R.string.payment_bth_next));
            }
        });
        BindingData();
    }
    /**
     * Asks the server whether the order with id TATransactionId is paid, on a worker thread that
     * the caller does not wait for; paid runs on the main thread when the answer comes. It counts
     * as paid only when the body is present and paymentStatus equals "Y". A null body, a null
     * status, any other status, or an IOException all count as unpaid.
     */
    private void CheckPaymentSuccess(final Runnable paid){
        // Starts as unpaid; only a matching answer sets it.
        final boolean[] result = {false};
        Thread thread = new Thread() {
            @Override
            public void run() {

                PaymentStatusRequestModel model = new PaymentStatusRequestModel();
                // The order id is the same transaction id that the confirm-buy request sends.
                model.orderId = Session.TATransactionId;
                Interface restInterface = Interface.retrofit.create(Interface.class);
                // Unlike the confirm-buy call, no locale or access token is passed with this
                // request.
                Call<PaymentStatusResponseModel> service = restInterface.postCheckPaymentStatus(model);
                try {
                    Response<PaymentStatusResponseModel> response = service.execute();
                    PaymentStatusResponseModel resp = response.body();

                    if (resp != null && resp.paymentStatus != null && resp.paymentStatus.equals("Y")) {
                        result[0] = true;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // When the order is not paid nothing is posted, so the button keeps its current
                // label.
                if (result[0])
                    runOnUiThread(paid);
            }
        };
        thread.start();
    }
}
