/*
 * Shows the last review of a PA purchase, built from values held in the static Session, and sends
 * the confirm-buy request before it opens the payment screen. onCreate and onResume fill the views
 * through BindingData. onResume also asks the payment status service whether the order keyed by
 * Session.PATransactionId is already paid, and relabels the button if it is. nextAction chains
 * isValidatePassed and PostConfirmBuy through Runnables. Each network call runs a blocking
 * Retrofit execute on its own thread and posts the chosen Runnable back with runOnUiThread. The
 * terms checkbox and the send-policy checkbox set Session.AcceptTerms and postFlag, which those
 * calls then read.
 */
package com.cylatra.tipapp.pa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.KeyValueModel;
import com.cylatra.tipapp.service.models.pa.PaymentStatusRequestModel;
import com.cylatra.tipapp.service.models.pa.PaymentStatusResponseModel;
import com.cylatra.tipapp.service.models.pa.PostPAConfirmBuyModel;
import com.cylatra.tipapp.service.models.pa.PostPAConfirmBuyResponseModel;
import com.cylatra.tipapp.singleton_info.Token;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Nearly all state lives in Session rather than in the activity. The fields below are view handles
 * that GetReferenceControls fills once, and BindingData rewrites their text on every create and
 * resume.
 */
public class pa_buyinsure_scr011_page extends AppCompatActivity {
    public Button btnPayment;
    public TextView txtAddress
            ,txtInsureName,txtBirthDay
            ,txtTelephone
            ,txtPAPlanName
            ,txtBenifitPerson,
            txtPAEffectiveDate,txtPAEndDate;
    public  TextView txtTransactionId,txtPAPackageAmount,
            txtEmail;
    public CheckBox chkTerms,sendPolicyCheckBox;

    /**
     * Holds the most recent instance of this screen in a static field, assigned in onCreate.
     */
    public static Context ctx;
    /**
     * Sent as the confirm request's postFlag. It is "Y" only while sendPolicyCheckBox is checked,
     * and "N" by default or after unchecking.
     */
    public String postFlag = "N";

    /**
     * GetReferenceControls must run before BindingData, because BindingData writes into the views
     * it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pa_buyinsure_scr011_page);
        ctx = this;
        GetReferenceControls();
        BindingData();
        setStep();
        // Installs a process-wide ViewPump whose Calligraphy interceptor uses the font path from
        // resources. attachBaseContext wraps each context so that later inflation goes through it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()
                ))
                .build());
    }

    private void GetReferenceControls()
    {
        txtTransactionId = (TextView)findViewById(R.id.txtTransactionId);
        txtInsureName = (TextView)findViewById(R.id.txtInsureName);
        txtAddress = (TextView)findViewById(R.id.txtAddress);
        txtBirthDay = (TextView)findViewById(R.id.txtBirthDay);
        txtTelephone = (TextView)findViewById(R.id.txtTelephone);
        txtEmail = (TextView)findViewById(R.id.txtEmail);
        txtPAPlanName = (TextView)findViewById(R.id.txtPAPlanName);
        txtPAEffectiveDate = (TextView)findViewById(R.id.txtPAEffective);
        txtPAEndDate = (TextView)findViewById(R.id.txtPAEndDay);
        txtBenifitPerson = (TextView)findViewById(R.id.txtBenifitPerson);
        chkTerms = (CheckBox)findViewById(R.id.chk_temrs);
        txtPAPackageAmount = (TextView)findViewById(R.id.txtPAPackageAmount);
        btnPayment = (Button)findViewById(R.id.btnNext);


        // The listener only mirrors the checked state into postFlag, so the flag is read when
        // PostConfirmBuy builds its request, not at click time.
        sendPolicyCheckBox = findViewById(R.id.sendPolicyCheckBox);
        sendPolicyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    postFlag = "Y";
                }else {
                    postFlag = "N";

                }
            }
        });

    }

    private  void setStep()
    {
        FlexyStepIndicator stepIndicator  = (FlexyStepIndicator)findViewById(R.id.stepIndicatorView);
        StepIndicatorHelperDelegate  stepIndicatorHelperDelegate = new StepIndicatorHelperDelegate(stepIndicator);
        // Fixes the indicator at four steps with the current index at 2. The delegate decides how
        // that index maps to a highlighted step.
        stepIndicatorHelperDelegate.setTotalStepCount(4);
        stepIndicatorHelperDelegate.setCurrentStepIndex(2);
    }

    /**
     * Reads only Session, so calling it again after Session changes refreshes the screen. onResume
     * relies on this.
     */
    private void BindingData()
    {

        txtTransactionId.setText(Session.PATransactionId);

        txtInsureName.setText(Session.InsuredPrefix + " " + Session.InsuredFirstName
                + " " + Session.InsuredLastname);
        // Rereads the joined prefix, first and last name from the view and stores it again in
        // upper case.
        txtInsureName.setText(txtInsureName.getText().toString().toUpperCase());

        // The address text is assembled from AddressNo outward, in an order and with labels that
        // depend on the locale resource.
        String address = Session.AddressNo;

        // The non-TH branch uses isNotBlank, so null or whitespace-only parts are skipped.
        // Example: No "12", Name "Tower", blank Moo, Soi "5", Street "Main" gives "12 Tower\n
        // <soi> 5\n Main <road>,\n" and then district, amphur, province and zip.
        if(!getString(R.string.locale).equals("TH"))
        {
            if(StringUtils.isNotBlank(Session.AddressName))
            {
                address = address + " " + Session.AddressName + "\n";
            }

            if(StringUtils.isNotBlank(Session.AddressMoo))
            {
                address = address + " " + getResources().getString(R.string.pa_label_form_address_moo) + " " + Session.AddressMoo;
            }

            if(StringUtils.isNotBlank(Session.AddressSoi))
            {
                address = address + " " + getResources().getString(R.string.pa_label_form_address_soi) + " " + Session.AddressSoi + "\n";
            }

            if(StringUtils.isNotBlank(Session.AddressSteet))
            {
                address = address + " " + Session.AddressSteet + " " +  getResources().getString(R.string.pa_label_form_address_road) + ",\n";
            }

            // District, amphur, province and zip are appended unconditionally, so a null value
            // here appears as the text "null".
            address = address + Session.AddressDistrictName + ", " + Session.AddressAmphurName
                    + ",\n" + Session.AddressProvinceName + " " + Session.AddressZipcode;
        }
        else {
            // This branch compares with equals(""), so each address field must be non-null. A
            // whitespace-only value is not empty and is still appended.
            if(!Session.AddressMoo.equals(""))
            {
                address = address + " " + getResources().getString(R.string.pa_label_form_address_moo) + " " + Session.AddressMoo;
            }

            if(!Session.AddressSoi.equals(""))
            {
                address = address + " " + getResources().getString(R.string.pa_label_form_address_soi) + Session.AddressSoi;
            }

            if(!Session.AddressName.equals(""))
            {
                address = address + " " + Session.AddressName;
            }

            if(!Session.AddressSteet.equals(""))
            {
                address = address + " " + getResources().getString(R.string.pa_label_form_address_road) + Session.AddressSteet;
            }

            // When the province equals this fixed name, the subarea and area labels replace the
            // subdistrict and district labels. Every other province gets the subdistrict and
            // district labels.
            if(Session.AddressProvinceName.equals("กรุงเทพมหานคร"))
            {
                address = address + " " + getResources().getString(R.string.pa_label_from_address_subarea) + Session.AddressDistrictName + "\n";

                address = address +  " " + getResources().getString(R.string.pa_label_from_address_area) + Session.AddressAmphurName;
            }
            else
            {
                address = address + " " + getResources().getString(R.string.pa_label_form_address_subdistrict) + Session.AddressDistrictName + "\n";

                address = address +  " " + getResources().getString(R.string.pa_label_form_address_district) + Session.AddressAmphurName;
            }

            address = address + "\n " + getResources().getString(R.string.pa_label_form_address_province) + " " + Session.AddressProvinceName;

            address = address + "\n " + getResources().getString(R.string.pa_label_form_address_postalcode) + " " + Session.AddressZipcode;
        }
        txtAddress.setText(address);

        txtBirthDay.setText(Session.InsuredBirthDay);
        txtTelephone.setText(Session.InsuredTelephone);
        txtEmail.setText(Session.InsuredEmail);
        txtPAPlanName.setText(Session.SelectedProductName);
        txtPAEffectiveDate.setText(Session.PAEffectiveDate);
        txtPAEndDate.setText(Session.PAEndDate);
        // Only a null prefix falls back to the fixed label. An empty prefix is shown as the
        // upper-cased joined name, while PostConfirmBuy treats empty and null the same.
        String benFitPersonFirstName = Session.BenefitPersonPrefix == null ?
                getResources().getString(R.string.pa_label_form_son_in_law2)
                :
                (Session.BenefitPersonPrefix + " " + Session.BenefitPersonFirstname + " " + Session.BenefitPersonLastName).toUpperCase();
        txtBenifitPerson.setText(benFitPersonFirstName);
        txtPAPackageAmount.setText(Session.SelectedProductAmount);
    }

    public void viewDashboardHamburger(View view)
    {
        CommonServices.DisplayDashboardHamburger(pa_buyinsure_scr011_page.this);
    }

    /**
     * The navigation handlers below take a View so they can serve as click handlers. The argument
     * itself is unused.
     */
    public void gotoPAScr012(View view)
    {
        Intent intent = new Intent(this, pa_buyinsure_scr012_page.class);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    public void gotoPAScr013(View view)
    {
        Intent intent = new Intent(this, pa_buyinsure_scr013_page.class);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    public void gotoPAScr014(View view)
    {
        Intent intent = new Intent(this, pa_buyinsure_scr014_page.class);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    /**
     * Opens the terms screen. updateAcceptTerms also calls this when the box becomes checked.
     */
    public void readTerms(View view)
    {
        Intent intent = new Intent(this, pa_buyinsure_scr016_page.class);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    /**
     * Session.AcceptTerms follows the box on every click, and only a check, not an uncheck, opens
     * the terms screen.
     */
    public void updateAcceptTerms(View view)
    {
        Session.AcceptTerms = chkTerms.isChecked();
        if(chkTerms.isChecked())
            readTerms(view);
    }
    /**
     * Each tap can start a new validation and confirm request. Nothing here blocks repeated taps
     * while one is running.
     */
    public void nextAction(View view) {

        isValidatePassed(new Runnable() {
            public void run() {
                // The confirm buy request is sent only after validation passes. When its answer
                // comes, on the main thread, the payment screen opens; on failure, the
                // contact-admin message is shown and the user stays on this screen.
                PostConfirmBuy(new Runnable() {
                    public void run() {

                        Intent intent = new Intent(pa_buyinsure_scr011_page.this, pa_buyinsure_scr017_page.class);
                        startActivity(intent);

                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
                    }
                }, new Runnable() {
                    public void run() {
                        DialogUtil.alertDialog(getResources().getString(R.string.pa_message_exception_please_contact_admin), pa_buyinsure_scr011_page.this);
                    }
                });
            }
        });
    }


    private void isValidatePassed(final Runnable passed) {

        // Validation fails only when the terms are not accepted and the payment check also reports
        // unpaid, when its answer comes on the main thread. Once the terms flag is set, the payment
        // status request is skipped entirely and passed runs at once.
        if(!Session.AcceptTerms) {

            // On a paid order, passed runs even though the terms are not accepted. If the check
            // fails with an IOException, the order counts as unpaid.
            CheckPaymentSuccess(passed, new Runnable() {
                public void run() {
                    DialogUtil.alertDialog(getResources().getString(R.string.pa_message_must_accept_condition), pa_buyinsure_scr011_page.this);
                }
            });
        }
        else
            passed.run();
    }

    // Call confirm buy service, without holding the main thread; when the answer comes, then or
    // otherwise runs on the main thread.
    private void  PostConfirmBuy(final Runnable then, final Runnable otherwise)  {
        // A one-element array lets the anonymous thread record success, since a captured local
        // cannot be reassigned. It starts true and is set to false on any failure.
        boolean[] messageLabel = {true};

        Thread thread = new Thread() {
            @Override
            public void run() {


                PostPAConfirmBuyModel output = new PostPAConfirmBuyModel();
                output.transactionId = Session.PATransactionId;
                // postFlag is read on the worker thread when the request is built, so a checkbox
                // change after that point does not reach this request.
                output.postFlag = postFlag;

                PostPAConfirmBuyModel.pa pa = new PostPAConfirmBuyModel.pa();
                pa.selectedLifeStyle = Session.LiftStyleCode;
                pa.sex = Session.SexCode;
                pa.productName = Session.SelectedProductName;
                // lifeStyleFlag is "Y" whenever a lifestyle code exists, even if customLifeStyle
                // is also set.
                pa.lifeStyleFlag = Session.LiftStyleCode == null ? "N" : "Y";
                pa.productCode = Session.SelectedProductCode;
                pa.customLifeStyle = Session.LiftStyleOtherText;
                pa.birthDay  = Session.BirthDay;
                // The purchase date is today's date on the device, in the default time zone,
                // formatted like 05/03/2024.
                pa.purchasedDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
                pa.subClass = null;
                pa.expiryDate = Session.PAEndDate;
                pa.effectiveDate = Session.PAEffectiveDate;
                pa.paClass = "PA";

                List<PostPAConfirmBuyModel.pa.questionsAnswer> questionsAnswerList = new ArrayList<>();

                // Session.PAQuestionWithAnswer must be non-null. Each entry maps Remark to
                // question and Key to answer, and the list order is kept.
                for (KeyValueModel question : Session.PAQuestionWithAnswer) {

                    PostPAConfirmBuyModel.pa.questionsAnswer questionAnswer = new PostPAConfirmBuyModel.pa.questionsAnswer();

                    questionAnswer.question = question.Remark;
                    questionAnswer.answer = question.Key;
                    questionAnswer.seq = question.Seq;
                    questionAnswer.inputData = question.InputData;

                    questionsAnswerList.add(questionAnswer);
                }

                pa.questionsAnswer = questionsAnswerList;

                output.pa = pa;


                PostPAConfirmBuyModel.assuredDetail  assuredDetail = new PostPAConfirmBuyModel.assuredDetail();
                assuredDetail.firstName = Session.InsuredFirstName;
                assuredDetail.title = Session.InsuredPrefix;
                assuredDetail.email = Session.InsuredEmail;
                assuredDetail.sex = Session.SexCode;
                assuredDetail.citizenId = Session.InsuredCardCode;
                assuredDetail.lastName = Session.InsuredLastname;
                assuredDetail.birthDay = Session.InsuredBirthDay;
                assuredDetail.mobileNumber = Session.InsuredTelephone;
                // InsuredCardType must be non-null. Only the exact value "IdCard" gives "Y", and
                // any other type gives "N".
                if(Session.InsuredCardType.equals("IdCard"))
                    assuredDetail.cardType = "Y";
                else
                    assuredDetail.cardType = "N";

                PostPAConfirmBuyModel.benefitAssured benefitAssured = new PostPAConfirmBuyModel.benefitAssured();
                // With no beneficiary prefix, the request names the fixed label as firstName and
                // leaves title, lastName and relationship empty.
                if(Session.BenefitPersonPrefix == null || Session.BenefitPersonPrefix.equals(""))
                {
                    benefitAssured.title = "";
                    benefitAssured.firstName = getString(R.string.pa_label_form_son_in_law2);
                    benefitAssured.lastName = "";
                    benefitAssured.relationship = "";
                }
                else {
                    benefitAssured.title = Session.BenefitPersonPrefix;
                    benefitAssured.firstName = Session.BenefitPersonFirstname;
                    benefitAssured.lastName = Session.BenefitPersonLastName;
                    benefitAssured.relationship = Session.BenefitPersonRelationship;
                }
                assuredDetail.benefitAssured = benefitAssured;


                List<PostPAConfirmBuyModel.assuredDetail.assuredAddressList> assuredAddressList = new ArrayList<>();


                // Assured Address
                PostPAConfirmBuyModel.assuredDetail.assuredAddressList assuredAddress = new PostPAConfirmBuyModel.assuredDetail.assuredAddressList();
                assuredAddress.district = Session.AddressDistrictName;
                assuredAddress.amphur = Session.AddressAmphurName;
                assuredAddress.addressName = Session.AddressName;
                assuredAddress.road = Session.AddressSteet;
                assuredAddress.province = Session.AddressProvinceName;
                assuredAddress.moo  = Session.AddressMoo;
                assuredAddress.soi = Session.AddressSoi;
                // The list always holds two entries: the insured address first with
                // billAddressFlag "N", then the receipt address with "Y".
                assuredAddress.billAddressFlag = "N";
                assuredAddress.zipCode = Session.AddressZipcode;
                assuredAddress.addressNumber = Session.AddressNo;

                assuredAddressList.add(assuredAddress);

                // Payment Assured Address
                PostPAConfirmBuyModel.assuredDetail.assuredAddressList paymentAssuredAddress = new PostPAConfirmBuyModel.assuredDetail.assuredAddressList();
                paymentAssuredAddress.district = Session.ReceiptAddressDistrictName;
                paymentAssuredAddress.amphur = Session.ReceiptAddressAmphurName;
                paymentAssuredAddress.addressName = Session.ReceiptAddressName;
                paymentAssuredAddress.road = Session.ReceiptAddressSteet;
                paymentAssuredAddress.province = Session.ReceiptAddressProvinceName;
                paymentAssuredAddress.moo  = Session.ReceiptAddressMoo;
                paymentAssuredAddress.soi = Session.ReceiptAddressSoi;
                paymentAssuredAddress.billAddressFlag = "Y";
                paymentAssuredAddress.zipCode = Session.ReceiptAddressZipcode;
                paymentAssuredAddress.addressNumber = Session.ReceiptAddressNo;

                assuredAddressList.add(paymentAssuredAddress);

                assuredDetail.assuredAddressList = assuredAddressList;


                output.assuredDetail = assuredDetail;

                // Only the transaction id of the request is written to the debug log.
                Log.d("combirmBuy PA ", String.valueOf(output.transactionId));
                Interface api = Interface.retrofit.create(Interface.class);

                Call<PostPAConfirmBuyResponseModel> call;

                // With a blank access token, the call overload without a token header is used.
                // Otherwise the token and a JSON content type are passed.
                if(StringUtils.isBlank(Token.INSTANCE.getMAccessToken()))
                    call = api.postConfirmBuy(getString(R.string.locale), output);
                else
                    call = api.postConfirmBuy(getString(R.string.locale), output, Token.INSTANCE.getMAccessToken(),"application/json");

                try {

                    Response<PostPAConfirmBuyResponseModel> PostConfirmBuyResponse = call.execute();

                    // The body is stored even when its code is not "200", and PolicyNumber becomes
                    // null when there is no body.
                    Session.PAConFirmBuyResponse = PostConfirmBuyResponse.body();
                    Session.PolicyNumber = Session.PAConFirmBuyResponse != null ? Session.PAConFirmBuyResponse.policyNumber : null;
                    // Success needs a body whose responseCode is exactly "200". Any other code, a
                    // missing body or an IOException selects otherwise.
                    if(Session.PAConFirmBuyResponse == null || !Session.PAConFirmBuyResponse.responseCode.equals("200"))
                    {
                        messageLabel[0] = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    messageLabel[0] = false;
                }
                // Exactly one of the two Runnables is posted, after the blocking call has
                // finished.
                runOnUiThread(messageLabel[0] ? then : otherwise);
            }
        };

        thread.start();
    }

    /**
     * finish() removes this screen and returns to the one below it in the stack.
     */
    public void backActivity(View view) {finish();}
    /**
     * Wrapping the base context is what routes this activity's inflation through the ViewPump set
     * up in onCreate.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    protected void onResume() {
        super.onResume();

        // finish() does not return early, so binding and the payment check below still run. The
        // paid callback checks IsGoHome again before it touches the button.
        if(Session.IsGoHome)
            finish();

        // Rebinds so that any Session values changed while this screen was hidden appear again.
        BindingData();

        // Every resume makes a payment status request without waiting for it. A paid order
        // switches the button label when the answer comes.
        CheckPaymentSuccess(new Runnable() {
            public void run() {
                if(!Session.IsGoHome)
                {
                    btnPayment.setText(getString(R.string.payment_bth_next));
                }
            }
        }, null);

    }

    /**
     * The request is keyed by the PA transaction id as the order id, and the method does not wait
     * for the worker thread: when the answer comes, paid, or unpaid (if any), runs on the main
     * thread.
     */
    private void CheckPaymentSuccess(final Runnable paid, final Runnable unpaid)  {
        // Starts false, so only a confirmed "Y" status marks the order as paid.
        boolean[] messageLabel = {false};

        Thread thread = new Thread() {
            @Override
            public void run() {

                PaymentStatusRequestModel input = new PaymentStatusRequestModel();
                input.orderId = Session.PATransactionId;

                Interface api = Interface.retrofit.create(Interface.class);
                Call<PaymentStatusResponseModel> call = api.postCheckPaymentStatus(input);

                try {

                    Response<PaymentStatusResponseModel> response = call.execute();

                    PaymentStatusResponseModel paymentResponse = response.body();
                    // A null body, a null status or any value other than "Y" leaves the order
                    // unpaid.
                    if(paymentResponse != null && paymentResponse.paymentStatus != null)
                    {
                       if(paymentResponse.paymentStatus.equals("Y"))
                       {
                           messageLabel[0] = true;
                       }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // When unpaid is null, as it is from onResume, an unpaid result posts nothing.
                if (messageLabel[0]) {
                    runOnUiThread(paid);
                } else if (unpaid != null) {
                    runOnUiThread(unpaid);
                }
            }
        };

        thread.start();
    }

}
