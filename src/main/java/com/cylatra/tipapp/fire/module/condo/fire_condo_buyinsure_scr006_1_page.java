/*
 * Collects the insured person's prefix, names, ID number, birth date, phone and email, and passes
 * them on through static Session fields. onCreate binds the views, sets the step indicator and
 * starts a background fetch of prefix labels. When the labels arrive, the spinner is filled and
 * setAutoFill copies either earlier Session answers or the logged-in User profile into the fields.
 * nextAction runs isValidatePassed and, only if every check passes, writes the form into Session
 * before opening the next screen. PostConfirmBuy builds a confirm-buy request from Session values
 * and waits on a worker thread until the server replies.
 */
package com.cylatra.tipapp.fire.module.condo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.CalendarUtil;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.builderblock.widget.TipDatePicker;
import com.cylatra.tipapp.builderblock.widget.TipEditText;
import com.cylatra.tipapp.builderblock.widget.TipSpinner;
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.PrefixModel;
import com.cylatra.tipapp.service.models.fire.condo.PostCondoConfirmBuyModel;
import com.cylatra.tipapp.service.models.fire.condo.PostCondoConfirmBuyResponseModel;
import com.cylatra.tipapp.singleton_info.Token;
import com.cylatra.tipapp.singleton_info.User;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class fire_condo_buyinsure_scr006_1_page extends AppCompatActivity {

    /**
     * Static handle to the most recently created instance, returned by getCurrentContext and used
     * when building the spinner adapter; each onCreate reassigns it.
     */
    public static Context ctx;
    public TipSpinner ddlPrefix;
    public TipEditText txtFirstName,
            txtLastName,
            txtIdCard,
            txtTelephone,
            txtEmail;

    /**
     * The birth date is read and written as the text of the picker's date TextView, in whatever
     * format that text or CalendarUtil.convert gives.
     */
    public TipDatePicker txtBirthDay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_condo_buyinsure_scr006_1_page);

        // Set before GetTitle starts its thread, because the UI callback there builds the adapter
        // with getCurrentContext().
        ctx = this;
        // Views are bound first, because the fetch callback and setAutoFill read these fields.
        GetReferenceControls();
        GetTitle();
        setStep();

        // ViewPump.init installs a process-wide font interceptor built from the font path
        // resource; the wrapper added in attachBaseContext applies it to inflation.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    /**
     * Shows progress as step index 2 of a four-step indicator, with the delegate wrapping the view
     * whose id is flexyStep.
     */
    private void setStep() {
        FlexyStepIndicator _flexyStepIdicator = findViewById(R.id.flexyStep);
        StepIndicatorHelperDelegate _stepIndicatorHelperDelegate = new StepIndicatorHelperDelegate(_flexyStepIdicator);
        _stepIndicatorHelperDelegate.setTotalStepCount(4);
        _stepIndicatorHelperDelegate.setCurrentStepIndex(2);
    }

    private void GetTitle() {

        // The request runs off the main thread and onCreate does not wait for it; the spinner is
        // filled on the main thread when the answer comes.
        Thread trd = new Thread() {
            public void run() {
                // The locale resource and the fixed codes "FR" and "C" select the prefix list;
                // PostConfirmBuy sends the same two codes as fireClass and subClass.
                Call<PrefixModel> lResultObject = Interface.retrofit.create(Interface.class).getTitle(getString(R.string.locale), "FR", "C");
                try {

                    final List<String> SpnLists = new ArrayList<>();
                    // The blank first entry leaves the spinner on an empty choice, which
                    // isValidatePassed rejects, so the fetched labels start at position 1.
                    SpnLists.add("");
                    // body() is null when the response is not successful. The list then keeps
                    // only the blank entry.
                    PrefixModel _PrefixModel = lResultObject.execute().body();
                    if (_PrefixModel != null) {
                        //set prefix name to spinner
                        for (PrefixModel.prefixItem _prefixItem : _PrefixModel.prefixs)
                            SpnLists.add(_prefixItem.label.trim());

                        //after get data
                        Session.MasterPrefix = _PrefixModel;
                    }


                    // setAutoFill runs only after the adapter is set, because it selects spinner
                    // positions by index into this same SpnLists.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            //set adapter to spinner
                            TipSpinnerAdapter _dataAdapter = new TipSpinnerAdapter(
                                    getCurrentContext(), SpnLists);
                            ddlPrefix.setSpinnerAdapter(_dataAdapter);

                            setAutoFill(SpnLists);
                        }
                    });


                } catch (IOException e) {
                    // On a network failure only the stack trace is logged, so the spinner gets no
                    // adapter and setAutoFill never runs.
                    e.printStackTrace();
                }
            }
        };

        trd.start();

    }

    //fill the form from the session, or else from the logged-in user
    private void setAutoFill(List<String> SpnLists) {
        // A non-blank Session.InsuredFirstName, as written by nextAction, selects the Session
        // branch below; otherwise the User profile fills the form.
        if (!StringUtils.isNotBlank(Session.InsuredFirstName)) {

            // The "TH" locale uses the User's local-language names and prefix, and any other
            // locale uses the English ones, in step with the labels fetched for that locale.
            if (getString(R.string.locale).equals("TH")) {
                if (StringUtils.isNotBlank(User.INSTANCE.getFirstName()))
                    txtFirstName.setAutoFill(User.INSTANCE.getFirstName());
                if (StringUtils.isNotBlank(User.INSTANCE.getLastName()))
                    txtLastName.setAutoFill(User.INSTANCE.getLastName());
                if (StringUtils.isNotBlank(User.INSTANCE.getPrefix())) {
                    // indexOf returns -1 when the profile prefix is not among the labels, for
                    // example when the body was null and the list holds only the blank entry; the
                    // selection then stays on position 0.
                    int index = SpnLists.indexOf(User.INSTANCE.getPrefix().trim());
                    if (index != -1)
                        ddlPrefix.getSpn().setSelection(index);
                }
            } else {
                if (StringUtils.isNotBlank(User.INSTANCE.getFirstNameEn()))
                    txtFirstName.setAutoFill(User.INSTANCE.getFirstNameEn());
                if (StringUtils.isNotBlank(User.INSTANCE.getLastNameEn()))
                    txtLastName.setAutoFill(User.INSTANCE.getLastNameEn());
                if (StringUtils.isNotBlank(User.INSTANCE.getPrefixEn())) {
                    int index = SpnLists.indexOf(User.INSTANCE.getPrefixEn().trim());
                    if (index != -1)
                        ddlPrefix.getSpn().setSelection(index);
                }
            }

            // The citizen ID is copied only when a card type is set and is not "passport"; a blank
            // card type skips it too.
            if (StringUtils.isNotBlank(User.INSTANCE.getCardType()) && !User.INSTANCE.getCardType().equals("passport"))
                if (StringUtils.isNotBlank(User.INSTANCE.getCitizenId()))
                    txtIdCard.setText(User.INSTANCE.getCitizenId());

            if (StringUtils.isNotBlank(User.INSTANCE.getBirthDate())) {
                // A date longer than 10 characters is converted and written back into User, so a
                // result of 10 characters or fewer is not converted again on a later visit.
                if (User.INSTANCE.getBirthDate().length() > 10)
                    User.INSTANCE.setBirthDate(CalendarUtil.convert(User.INSTANCE.getBirthDate()));
                txtBirthDay.getTvDate().setText(User.INSTANCE.getBirthDate());
            }
            if (StringUtils.isNotBlank(User.INSTANCE.getTelNo()))
                txtTelephone.setText(User.INSTANCE.getTelNo());

            if (StringUtils.isNotBlank(User.INSTANCE.getEmail()))
                txtEmail.setText(User.INSTANCE.getEmail());

        } else if (StringUtils.isNotBlank(Session.InsuredFirstName)) {
            txtFirstName.setText(Session.InsuredFirstName);
            if (StringUtils.isNotBlank(Session.InsuredLastname))
                txtLastName.setText(Session.InsuredLastname);
            if (StringUtils.isNotBlank(Session.InsuredCardCode))
                txtIdCard.setText(Session.InsuredCardCode);
            if (StringUtils.isNotBlank(Session.InsuredBirthDay))
                txtBirthDay.getTvDate().setText(Session.InsuredBirthDay);
            if (StringUtils.isNotBlank(Session.InsuredTelephone))
                txtTelephone.setText(Session.InsuredTelephone);
            if (StringUtils.isNotBlank(Session.InsuredEmail))
                txtEmail.setText(Session.InsuredEmail);
            if (StringUtils.isNotBlank(Session.InsuredPrefix)) {
                // Unlike the User branch, the stored prefix is not trimmed; nextAction took it
                // from the spinner, so it already equals one of the trimmed labels.
                int index = SpnLists.indexOf(Session.InsuredPrefix);
                if (index != -1)
                    ddlPrefix.getSpn().setSelection(index);
            }
        }
    }


    /**
     * Must run before anything reads the form fields; findViewById returns null for an id that is
     * not in this layout.
     */
    private void GetReferenceControls() {
        ddlPrefix = findViewById(R.id.ddlPrefix);
        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        txtIdCard = findViewById(R.id.txtIdCard);
        txtBirthDay = findViewById(R.id.txtBirthDay);
        txtTelephone = findViewById(R.id.txtTelephone);
        txtEmail = findViewById(R.id.txtEmail);
    }


    /**
     * Takes a View so it can serve as a layout onClick handler; finishing returns to the previous
     * screen and saves nothing.
     */
    public void backActivity(View v) {
        finish();
    }

    public void nextAction(View v) {

        // Nothing is written to Session unless every check passes, so a rejected tap keeps the
        // previous answers.
        if (isValidatePassed()) {

            // The selected label is stored as text; validation has already rejected the blank
            // first entry.
            Session.InsuredPrefix = ddlPrefix.getSpn().getSelectedItem().toString();
            Session.InsuredFirstName = txtFirstName.getEditTextString();
            Session.InsuredLastname = txtLastName.getEditTextString();
            Session.InsuredCardCode = txtIdCard.getEditTextString();
            Session.InsuredBirthDay = txtBirthDay.getTvDate().getText().toString();
            Session.InsuredTelephone = txtTelephone.getEditTextString();
            Session.InsuredEmail = txtEmail.getEditTextString();
            // The card type is always set to "Y" here, whatever ID was typed.
            Session.InsuredCardType = "Y";

            Intent NextScreen = new Intent(this, fire_condo_buyinsure_scr006_page.class);
            startActivity(NextScreen);
            // The slide animation replaces the default transition; this activity is not finished,
            // so it stays on the back stack under the next screen.
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        }
    }

    /**
     * Checks run in order and stop at the first failure, showing one dialog per tap: all fields
     * filled, then ID digits and format, birth date not after today, phone digits and format, and
     * last the email.
     */
    private boolean isValidatePassed() {

        // StringUtils.isEmpty treats both null and "" as empty, so having no selection and
        // selecting the blank first entry both fail; the cast relies on the adapter holding
        // strings.
        if (StringUtils.isEmpty((String) ddlPrefix.getSpn().getSelectedItem()) ||
                txtFirstName.getEditTextString().equals("") ||
                txtLastName.getEditTextString().equals("") ||
                txtIdCard.getEditTextString().equals("") ||
                txtBirthDay.getTvDate().getText().equals("") ||
                txtTelephone.getEditTextString().equals("") ||
                txtEmail.getEditTextString().equals(""))
        {

            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_input_not_cover), this);
            return false;

        } else if (!CommonServices.isNumeric(txtIdCard.getEditTextString()) ||
                !CommonServices.isValidIdCard(txtIdCard.getEditTextString())) {

            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_invalid_idcard), this);
            return false;
        } else if (CommonServices.isMorethanToday(txtBirthDay.getTvDate().getText().toString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_dob_cannot_more_than_today), this);
            return false;

        } else if (!CommonServices.isNumeric(txtTelephone.getEditTextString()) ||
                !CommonServices.isValidPhone(txtTelephone.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_invalid_phone), this);
            return false;

        } else if (!CommonServices.isValidEmailAddress(txtEmail.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_invalid_email), this);
            return false;

        } else
            return true;

    }


    /**
     * The request runs on a worker thread, but join() blocks the caller until that thread ends, so
     * the flag is read only after a reply or a failure.
     */
    private boolean PostConfirmBuy() {
        // A one-element array lets the anonymous thread report a result, since it may capture only
        // effectively final locals.
        final boolean[] isPass = {true};

        Thread trd = new Thread() {
            public void run() {

                PostCondoConfirmBuyModel _PostConfirmBuyModel = new PostCondoConfirmBuyModel();
                // Every request value is read from Session, so earlier screens and nextAction must
                // have filled those fields before this runs.
                _PostConfirmBuyModel.transactionId = Session.CondoTransactionId;

                // fire
                PostCondoConfirmBuyModel.fire _fire = new PostCondoConfirmBuyModel.fire();
                _fire.productCode = Session.SelectedProductCode;
                _fire.numberOfFloor = null;
                _fire.buildMaterial = null;
                _fire.fireClass = "FR";
                _fire.numberOfCondominium = Session.InsuredBuildingNumber;
                _fire.subClass = "C";
                _fire.buildingInsurePremium = null;
                _fire.roofBeam = null;
                _fire.furnisherInsurePremium = Session.FurnitureId;
                _fire.typeOfProperty = null;
                _fire.roomNumber = Session.InsuredRoomNumber;
                _fire.effecttiveDate = Session.CondoEffectiveDate;

                _fire.longInMeters = null;
                _fire.widthInMeters = null;
                _fire.numberOfCoverageInYear = Session.TimeCoverId;
                _fire.sizeInSqm = null;
                _fire.externalWall = null;
                _fire.upperFloor = "";
                _fire.productName = Session.SelectedProductName;
                _fire.roof = null;
                _fire.nameOfCondominium = Session.InsuredCondoName;
                _PostConfirmBuyModel.fire = _fire;

                //assuredDetail
                PostCondoConfirmBuyModel.assuredDetail _assuredDetail = new PostCondoConfirmBuyModel.assuredDetail();
                _assuredDetail.firstName = Session.InsuredFirstName;
                _assuredDetail.title = Session.InsuredPrefix;
                _assuredDetail.email = Session.InsuredEmail;
                _assuredDetail.mobileNumber = Session.InsuredTelephone;
                _assuredDetail.sex = Session.InsuredPrefix;
                _assuredDetail.citizenId = Session.InsuredCardCode;
                _assuredDetail.lastName = Session.InsuredLastname;
                _assuredDetail.birthDay = Session.InsuredBirthDay;

                //benefit_Assured
                PostCondoConfirmBuyModel.benefitAssured _benefitAssured = new PostCondoConfirmBuyModel.benefitAssured();
                if (Session.BenefitPersonPrefix != null && !Session.BenefitPersonPrefix.equals("")) {
                    _benefitAssured.title = Session.BenefitPersonPrefix;
                    _benefitAssured.firstName = Session.BenefitPersonFirstname;
                    _benefitAssured.lastName = Session.BenefitPersonLastName;
                    _benefitAssured.relationship = Session.BenefitPersonRelationship;
                } else {
                    _benefitAssured.title = "";
                    // With no beneficiary prefix recorded, a fixed Thai-language first name is
                    // sent and the other beneficiary fields are empty strings.
                    _benefitAssured.firstName = "ทายาทตามกฎหมาย";
                    _benefitAssured.lastName = "";
                    _benefitAssured.relationship = "";
                }
                _assuredDetail.benefitAssured = _benefitAssured;

                //assuredAddressList
                List<PostCondoConfirmBuyModel.assuredDetail.assuredAddressList> _assuredAddressList = new ArrayList<>();
                // Two address entries with every field null are added, always in the same order.
                PostCondoConfirmBuyModel.assuredDetail.assuredAddressList _HoseAddress = new PostCondoConfirmBuyModel.assuredDetail.assuredAddressList();
                _HoseAddress.district = null;
                _HoseAddress.amphur = null;
                _HoseAddress.addressName = null;
                _HoseAddress.road = null;
                _HoseAddress.province = null;
                _HoseAddress.moo = null;
                _HoseAddress.soi = null;
                _HoseAddress.billAddressFlag = null;
                _HoseAddress.zipCode = null;
                _HoseAddress.addressNumber = null;
                _assuredAddressList.add(_HoseAddress);


                PostCondoConfirmBuyModel.assuredDetail.assuredAddressList _DocumentAddress = new PostCondoConfirmBuyModel.assuredDetail.assuredAddressList();
                _DocumentAddress.district = null;
                _DocumentAddress.amphur = null;
                _DocumentAddress.addressName = null;
                _DocumentAddress.road = null;
                _DocumentAddress.province = null;
                _DocumentAddress.moo = null;
                _DocumentAddress.soi = null;
                _DocumentAddress.billAddressFlag = null;
                _DocumentAddress.zipCode = null;
                _DocumentAddress.addressNumber = null;
                _assuredAddressList.add(_DocumentAddress);

                _assuredDetail.assuredAddressList = _assuredAddressList;
                _PostConfirmBuyModel.assuredDetail = _assuredDetail;


                Call<PostCondoConfirmBuyResponseModel> lResultObject;
                // With a blank access token the two-argument call is used; otherwise the token and
                // a JSON content type are passed as well.
                if (StringUtils.isBlank(Token.INSTANCE.getMAccessToken())) {
                    lResultObject = Interface.retrofit.create(Interface.class).postCondoConfirmBuy(
                            getString(R.string.locale),
                            _PostConfirmBuyModel
                    );
                } else {
                    lResultObject = Interface.retrofit.create(Interface.class).postCondoConfirmBuy(
                            getString(R.string.locale),
                            _PostConfirmBuyModel, Token.INSTANCE.getMAccessToken(), "application/json"
                    );
                }
                try {
                    PostCondoConfirmBuyResponseModel _postCondoConfirmBuyResponseModel = lResultObject.execute().body();

                    // Whenever execute returns, Session keeps this response, or null, before the
                    // success check.
                    Session.CondoConFirmBuyResponse = _postCondoConfirmBuyResponseModel;

                    // Success needs a non-null body whose responseCode is the string "200"; only
                    // then is the policy number saved to Session.
                    if (_postCondoConfirmBuyResponseModel != null && _postCondoConfirmBuyResponseModel.responseCode.equals("200")) {
                        Session.PolicyNumber = _postCondoConfirmBuyResponseModel.policyNumber;
                    } else
                        isPass[0] = false;


                } catch (IOException e) {
                    // On an IOException only the stack trace is logged and isPass[0] keeps its
                    // initial value of true.
                    e.printStackTrace();
                }
            }
        };

        trd.start();

        try {
            trd.join();
        } catch (InterruptedException e) {
            // If the wait is interrupted, the flag is returned as it stands, possibly before the
            // worker has finished.
            e.printStackTrace();
        }

        return isPass[0];
    }

    /**
     * Returns the instance whose onCreate ran last, or null if none has run.
     */
    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump font interceptor act on views inflated for
        // this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While Session.IsGoHome is set, this screen finishes as soon as it returns to the
        // foreground.
        if (Session.IsGoHome) {
            finish();
        }
    }
}
