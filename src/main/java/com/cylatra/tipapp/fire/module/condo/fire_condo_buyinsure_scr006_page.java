/*
 * Runs the condo-purchase screen that collects the insured room's address, resolves province,
 * amphur and district through cascading dropdowns fed by the web API, and submits the confirm-buy
 * request. Address values are shared with other screens through static Session fields, and the
 * form is prefilled either from an earlier visit saved in Session or from the User profile. Every
 * network call runs on a new thread that the caller joins, so getProvince, GetAmphur, GetDistrict
 * and getZipCode chain one after another. The isAutoFill and isHaveSession flags decide whether
 * that chain is driven by code during a prefill or by the spinners' selection listeners during
 * user input. nextAction validates the form, copies it into Session, posts the purchase and opens
 * the next screen on success, while onResume polls payment status to treat the terms as accepted.
 */
package com.cylatra.tipapp.fire.module.condo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.builderblock.widget.TipEditText;
import com.cylatra.tipapp.builderblock.widget.TipSpinner;
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.AmphurModel;
import com.cylatra.tipapp.service.models.Common.DistrictModel;
import com.cylatra.tipapp.service.models.Common.ProvinceModel;
import com.cylatra.tipapp.service.models.Common.ZipcodeModel;
import com.cylatra.tipapp.service.models.fire.condo.PostCondoConfirmBuyModel;
import com.cylatra.tipapp.service.models.fire.condo.PostCondoConfirmBuyResponseModel;
import com.cylatra.tipapp.service.models.pa.PaymentStatusRequestModel;
import com.cylatra.tipapp.service.models.pa.PaymentStatusResponseModel;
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

/**
 * Screen state lives in the widget fields, postFlag and the two prefill flags; every value meant
 * to outlive this activity is written to Session instead.
 */
public class fire_condo_buyinsure_scr006_page extends AppCompatActivity {

    /**
     * True while the address cascade is being filled from the User profile. setAutoFill sets it
     * only when province, district and sub-district are all present. It is cleared once a lookup
     * misses the profile value or getZipCode finishes. While it is true the spinner listeners
     * record selections but do not start the next lookup.
     */
    private Boolean isAutoFill = false;
    /**
     * True while the cascade is being restored from values this screen saved to Session earlier,
     * detected by a non-blank Session.AddressNo. setAutoFill sets at most one of the two flags, so
     * they are never both true at start; this one is cleared under the same conditions as
     * isAutoFill.
     */
    private Boolean isHaveSession = false;
    private Context ctx;
    private TipEditText txtRoomNumber, txtAddressMoo, txtAddressSoi, txtCondoName, txtBuildingNumber, txtAddressStreet,txtZipcode;
    /**
     * Each dropdown wraps an inner spinner reached through getSpn(); the listeners, lookups and
     * validation all read and select through that inner spinner.
     */
    private TipSpinner ddlProvince, ddlAmphur, ddlDistrict;
    private CheckBox chkTerms;
    /**
     * Sent as postFlag in the confirm-buy request: "Y" while the send-policy checkbox is checked,
     * and "N" otherwise, including when the box is never touched.
     */
    public String postFlag = "N";
    public CheckBox sendPolicyCheckBox;
    /**
     * Assigned in setAutoFill rather than in getReferenceControls; onResume relabels it once
     * payment is confirmed, so it must be bound before the first resume.
     */
    public Button btnPayment ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_condo_buyinsure_scr006_page);
        ctx = this;

        // Order matters here: widgets must be bound before listeners attach, and setAutoFill must
        // set the two flags before getProvince reads them to decide which province to preselect.
        getReferenceControls();
        SetListenner();
        setAutoFill();
        getProvince();
        setStep();

        // Every new instance starts with the terms not accepted; updateAcceptTerms or a confirmed
        // payment seen in onResume sets the flag back to true.
        Session.AcceptTerms = false;

        TextView txtCondoPackageAmount = findViewById(R.id.txtCondoPackageAmount);
        txtCondoPackageAmount.setText(Session.SelectedProductAmount);

        // Installs a global ViewPump with a Calligraphy interceptor whose default font path comes
        // from the font string resource; attachBaseContext wraps the context so that inflation
        // goes through this interceptor.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    /**
     * Configures the progress indicator for this screen: four steps in total, with index 2 marked
     * as the current one.
     */
    private void setStep() {
        FlexyStepIndicator stepIndicator = this.findViewById(R.id.stepIndicator);
        StepIndicatorHelperDelegate stepIndicatorHelperDelegate = new StepIndicatorHelperDelegate(stepIndicator);
        stepIndicatorHelperDelegate.setTotalStepCount(4);
        stepIndicatorHelperDelegate.setCurrentStepIndex(2);
    }

    /**
     * Binds the address widgets, limits moo and zipcode to numeric input, and wires the
     * send-policy checkbox so that its state is mirrored in postFlag.
     */
    private void getReferenceControls() {
        txtRoomNumber = findViewById(R.id.txtRoomNumber);
        txtAddressMoo = findViewById(R.id.txtAddressMoo);
        txtAddressSoi = findViewById(R.id.txtAddressSoi);
        txtCondoName = findViewById(R.id.txtCondoName);
        txtBuildingNumber = findViewById(R.id.txtBuildingNumber);
        txtAddressStreet = findViewById(R.id.txtAddressStreet);
        ddlProvince = findViewById(R.id.ddlProvince);
        ddlAmphur = findViewById(R.id.ddlAmphur);
        ddlDistrict = findViewById(R.id.ddlDistrict);
        txtZipcode = findViewById(R.id.txtZipcode);
        chkTerms = findViewById(R.id.chkTerms);

        txtAddressMoo.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtZipcode.setInputType(InputType.TYPE_CLASS_NUMBER);


        sendPolicyCheckBox = findViewById(R.id.ckcbSendPolicy);
        sendPolicyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    postFlag = "Y";
                } else {
                    postFlag = "N";
                }

            }
        });
    }

    /**
     * Prefills the text fields from one of two sources and sets the flag that makes the lookup
     * methods preselect matching spinner items. Session takes priority: a non-blank
     * Session.AddressNo means nextAction ran earlier, since it copies the room number there.
     * Otherwise the logged-in User's address is used when a house number exists. The zipcode field
     * is never filled here; it comes from getZipCode at the end of the cascade.
     */
    private void setAutoFill() {
        if (StringUtils.isNotBlank(Session.AddressNo)) {
            if (StringUtils.isNotBlank(Session.InsuredRoomNumber)) {
                txtRoomNumber.setText(Session.InsuredRoomNumber);
            }
            if (StringUtils.isNotBlank(Session.AddressMoo)) {
                txtAddressMoo.setText(Session.AddressMoo);
            }
            if (StringUtils.isNotBlank(Session.AddressSoi)) {
                txtAddressSoi.setText(Session.AddressSoi);
            }
            if (StringUtils.isNotBlank(Session.InsuredCondoName)) {
                txtCondoName.setText(Session.InsuredCondoName);
            }
            if (StringUtils.isNotBlank(Session.InsuredBuildingNumber)) {
                txtBuildingNumber.setText(Session.InsuredBuildingNumber);
            }
            if (StringUtils.isNotBlank(Session.AddressSteet)) {
                txtAddressStreet.setText(Session.AddressSteet);
            }

            // Province, amphur and district names stay in Session and are matched against the
            // fetched lists by getProvince and the lookups it chains to.
            isHaveSession = true;
        } else {
            if (StringUtils.isNotBlank(User.INSTANCE.getHouseNo())) {
                if(StringUtils.isNotBlank(User.INSTANCE.getHouseNo())) {
                    txtRoomNumber.setAutoFill(User.INSTANCE.getHouseNo());
                }
                if(StringUtils.isNotBlank(User.INSTANCE.getVillageNo())) {
                    txtAddressMoo.setAutoFill(User.INSTANCE.getVillageNo());
                }
                // Locale "TH" selects the Thai profile fields and any other locale uses the En
                // variants. The same locale string is passed to the province, amphur and district
                // API calls, so the names compared later are in the same language.
                if(getString(R.string.locale).equals("TH")){
                    if(StringUtils.isNotBlank(User.INSTANCE.getLane())) {
                        txtAddressSoi.setAutoFill(User.INSTANCE.getLane());
                    }
                    if(StringUtils.isNotBlank(User.INSTANCE.getVillageName())) {
                        txtCondoName.setAutoFill(User.INSTANCE.getVillageName());
                    }
                    if(StringUtils.isNotBlank(User.INSTANCE.getRoad())) {
                        txtAddressStreet.setAutoFill(User.INSTANCE.getRoad());
                    }
                    // Auto-fill is enabled only when all three levels are known. The profile's
                    // province, district and sub-district feed the province, amphur and district
                    // spinners respectively; with any one of them missing, the user picks every
                    // level by hand.
                    if (StringUtils.isNotBlank(User.INSTANCE.getProvince()) && StringUtils.isNotBlank(User.INSTANCE.getDistrict()) && StringUtils.isNotBlank(User.INSTANCE.getSubDistrict()) ) {
                        isAutoFill = true;
                    }
                }else {
                    if(StringUtils.isNotBlank(User.INSTANCE.getLaneEn())) {
                        txtAddressSoi.setAutoFill(User.INSTANCE.getLaneEn());
                    }
                    if(StringUtils.isNotBlank(User.INSTANCE.getVillageNameEn())) {
                        txtCondoName.setAutoFill(User.INSTANCE.getVillageNameEn());
                    }
                    if(StringUtils.isNotBlank(User.INSTANCE.getRoadEn())) {
                        txtAddressStreet.setAutoFill(User.INSTANCE.getRoadEn());
                    }
                    // Same three-level rule as the Thai branch, using the English profile names.
                    if (StringUtils.isNotBlank(User.INSTANCE.getProvinceEn()) && StringUtils.isNotBlank(User.INSTANCE.getDistrictEn()) && StringUtils.isNotBlank(User.INSTANCE.getSubDistrictEn()) ) {
                        isAutoFill = true;
                    }
                }
            }
        }
        btnPayment = findViewById(R.id.btnPayment);


    }


    /**
     * Registers item-selected listeners on the inner spinners of the three dropdowns. Each is
     * attached inside post(), so it runs only after onCreate returns and the main thread is free.
     * On a pick, each listener stores the name and its id in Session and, unless a prefill is
     * running, starts the next lookup: province loads amphurs, amphur loads districts, and
     * district loads the zipcode.
     */
    private void SetListenner() {


        ddlProvince.post(new Runnable() {
            @Override
            public void run() {
                ddlProvince.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    int count = 0;

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The label, not the position, identifies the choice; its id is found by
                        // matching the label against the master list that getProvince saved in
                        // Session.
                        String tempName = ddlProvince.getSpn().getSelectedItem().toString();
                        Session.AddressProvinceName = tempName;

                        // If no label matches, ProvinceId stays 0, and that 0 is both stored in
                        // Session and passed on to GetAmphur.
                        int ProvinceId = 0;
                        for (ProvinceModel.provinceItem item : Session.MasterProvince.provinces) {
                            if (item.label.equals(tempName)) {
                                ProvinceId = Integer.parseInt(item.id);
                                break;
                            }
                        }

                        Session.AddressProvinceId = ProvinceId;
                        // During a prefill the lookup methods load the next level themselves, so
                        // this check stops a programmatic setSelection from starting a second,
                        // duplicate lookup.
                        if (isAutoFill == false && isHaveSession == false) {
                            GetAmphur(ProvinceId);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });


        ddlAmphur.post(new Runnable() {
            @Override
            public void run() {
                ddlAmphur.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    int count = 0;

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Same label-to-id lookup as for province, against Session.MasterAmphur
                        // filled by GetAmphur; an unmatched label leaves AmphurId at 0.
                        String tempName = ddlAmphur.getSpn().getSelectedItem().toString();
                        Session.AddressAmphurName = tempName;

                        int AmphurId = 0;
                        for (AmphurModel.amphurItem item : Session.MasterAmphur.amphur) {
                            if (item.label.equals(tempName)) {
                                AmphurId = Integer.parseInt(item.id);
                                break;
                            }
                        }

                        Session.AddressAmphurId = AmphurId;
                        Log.v("DEBUG","PASSSSSSSS choose");

                        Log.v("DEBUG","PASSSSSSSS if");
                        // Loads the districts for the chosen amphur only on user-driven
                        // selections, for the same reason as in the province listener.
                        if (isAutoFill == false && isHaveSession == false) {
                            GetDistrict(AmphurId);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });

        ddlDistrict.post(new Runnable() {
            @Override
            public void run() {
                ddlDistrict.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    int count = 0;

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Unlike the other two listeners, this one writes the id straight to
                        // Session, so an unmatched label leaves the previous AddressDistrictId in
                        // place.
                        String tempName = ddlDistrict.getSpn().getSelectedItem().toString();
                        Session.AddressDistrictName = tempName;

                        for (DistrictModel.districtItem item : Session.MasterDistrict.districts) {
                            if (item.label.equals(tempName)) {
                                Session.AddressDistrictId = Integer.parseInt(item.id);
                                break;
                            }
                        }

                        // The zipcode service takes three names rather than ids; the province and
                        // amphur names come from Session as set by the earlier listeners or
                        // lookups.
                        if (isAutoFill == false && isHaveSession == false) {
                            getZipCode(Session.AddressProvinceName, Session.AddressAmphurName, ddlDistrict.getSpn().getSelectedItem().toString());
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
    }

    /**
     * Loads the province list, fills ddlProvince and, when a prefill flag is set, preselects the
     * saved province and continues the cascade through GetAmphur. The worker thread is joined, so
     * onCreate waits until the list has been loaded.
     */
    private void getProvince() {
        List<String> labels = new ArrayList<String>();
        // Index 0 is a blank placeholder, so a real province never sits at position 0; both
        // validation and the indexOf(...) <= 0 checks depend on this.
        labels.add("");

        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface apiInterface = Interface.retrofit.create(Interface.class);
                Call<ProvinceModel> call = apiInterface.getProvince(getString(R.string.locale));
                String autoName = "";

                // Picks the name to match against the fetched list: the profile province in the
                // locale's language for auto-fill, the saved Session name for a restore, and
                // otherwise the empty string.
                if (isAutoFill == true) {
                    if (getString(R.string.locale).equals("TH"))
                        autoName = User.INSTANCE.getProvince();
                    else
                        autoName = User.INSTANCE.getProvinceEn();
                } else {
                    if (isHaveSession == true) {
                        autoName = Session.AddressProvinceName;
                    }
                }

                final String finalAutoName = autoName;
                try {
                    // Retrofit's body() is null when the HTTP status is not successful; the loop
                    // then throws NullPointerException, which is handled below.
                    ProvinceModel mProvinceModel = call.execute().body();
                    int autoId = 0;
                    for (ProvinceModel.provinceItem item : mProvinceModel.provinces) {
                        labels.add(item.label);

                        // Keeps the id of the province whose label equals the prefill name;
                        // because the loop has no break, the last match wins if labels repeat.
                        if (item.label.equals(finalAutoName)) {
                            autoId = Integer.parseInt(item.id);
                        }
                    }

                    // Stored before the adapter is set, so the province listener can resolve ids
                    // as soon as an item is selected.
                    Session.MasterProvince = mProvinceModel;
                    TipSpinnerAdapter province_adapter = new TipSpinnerAdapter(getCurrentContext(), labels);
                    ddlProvince.setSpinnerAdapter(province_adapter);

                    // For auto-fill, the profile province is selected and recorded in Session, and
                    // amphurs are then loaded directly with the matched id. If the name is not in
                    // the list, nothing is selected and the check below clears both flags.
                    if (isAutoFill == true) {
                        if (getString(R.string.locale).equals("TH")) {
                            if (StringUtils.isNotBlank(User.INSTANCE.getProvince())) {
                                int spinnerPosition = labels.indexOf(User.INSTANCE.getProvince());
                                if (spinnerPosition != -1) {
                                    ddlProvince.getSpn().setSelection(spinnerPosition);

                                    Session.AddressProvinceName = User.INSTANCE.getProvince();
                                    Session.AddressProvinceId = autoId;
                                    GetAmphur(autoId);
                                }
                            }
                        } else {
                            if (StringUtils.isNotBlank(User.INSTANCE.getProvinceEn())) {
                                int spinnerPosition = labels.indexOf(User.INSTANCE.getProvinceEn());
                                if (spinnerPosition != -1) {
                                    ddlProvince.getSpn().setSelection(spinnerPosition);

                                    Session.AddressProvinceName = User.INSTANCE.getProvinceEn();
                                    Session.AddressProvinceId = autoId;
                                    GetAmphur(autoId);
                                }
                            }
                        }
                    } else {
                        // A restore selects the saved name but loads amphurs with the id already
                        // held in Session.AddressProvinceId, not with autoId.
                        if (isHaveSession == true) {
                            if (StringUtils.isNotBlank(Session.AddressProvinceName)) {
                                int spinnerPosition = labels.indexOf(Session.AddressProvinceName);
                                if (spinnerPosition != -1) {
                                    ddlProvince.getSpn().setSelection(spinnerPosition);
                                    GetAmphur(Session.AddressProvinceId);
                                }
                            }
                        }
                    }
                    // indexOf returns -1 when the prefill name is missing and 0 when it is the
                    // empty string, so both cases end the prefill and hand control to the spinner
                    // listeners. Example: a profile province spelled unlike every API label gives
                    // -1, both flags become false, and the user must choose manually.
                    if (labels.indexOf(finalAutoName) <= 0) {
                        isAutoFill = false;
                        isHaveSession = false;
                    }
                } catch (IOException e) {
                    // On a network failure no adapter is set at all, so the province spinner stays
                    // empty.
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    TipSpinnerAdapter province_adapter = new TipSpinnerAdapter(getCurrentContext(), labels);
                    ddlProvince.setSpinnerAdapter(province_adapter);
                }
            }
        };
        // join makes the lookup synchronous for the caller; an interrupt is only logged, and the
        // method returns without waiting any further.
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the amphurs of one province into ddlAmphur and, during a prefill, selects the matching
     * one and calls GetDistrict with its id. It is called from the province listener and from
     * getProvince, with an id of 0 when the province label was not found.
     */
    private void GetAmphur(final int province_id) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Log.v("DEBUG","PASSSSSSSS AM");
                Interface apiInterface = Interface.retrofit.create(Interface.class);
                Call<AmphurModel> call = apiInterface.getAmphur(getString(R.string.locale), province_id);
                List<String> labels = new ArrayList<String>();
                String autoName = "";
                labels.add("");
                // Auto-fill matches against the profile's district field here, because the
                // profile's district corresponds to this amphur level.
                if (isAutoFill == true) {
                    if (getString(R.string.locale).equals("TH"))
                        autoName = User.INSTANCE.getDistrict();
                    else
                        autoName = User.INSTANCE.getDistrictEn();
                } else {
                    if (isHaveSession == true) {
                        autoName = Session.AddressAmphurName;
                    }
                }
                AmphurModel mAmphurModel = null;
                try {
                    mAmphurModel = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A network error or an empty body ends the prefill and returns without touching
                // the spinner, so the amphur list shown before stays on screen.
                if (mAmphurModel == null) {
                    isAutoFill = false;
                    isHaveSession = false;
                    return;
                }
                int autoId = 0;
                for (AmphurModel.amphurItem item : mAmphurModel.amphur) {
                    labels.add(item.label);

                    // As in getProvince, the id of the last amphur whose label equals the prefill
                    // name is kept.
                    if (item.label.equals(autoName)) {
                        autoId = Integer.parseInt(item.id);
                    }
                }

                // Cleared before the UI update, so the branches below skip preselection when the
                // name is missing (-1) or empty (0).
                if (labels.indexOf(autoName) <= 0) {
                    isAutoFill = false;
                    isHaveSession = false;
                }
                Session.MasterAmphur = mAmphurModel;
                final int finalAutoId = autoId;
                // This code runs on a worker thread, so runOnUiThread posts the runnable. A caller
                // on the main thread is still blocked in join at that point, so in that case the
                // adapter is set only after GetAmphur has returned.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipSpinnerAdapter amphur_adapter = new TipSpinnerAdapter(getCurrentContext(), labels);
                        ddlAmphur.setSpinnerAdapter(amphur_adapter);

                        // Auto-fill selects the profile district, records its name and the matched
                        // id in Session, and loads that amphur's districts.
                        if (isAutoFill == true) {
                            if (getString(R.string.locale).equals("TH")) {
                                if (StringUtils.isNotBlank(User.INSTANCE.getDistrict())) {
                                    int spinnerPosition = labels.indexOf(User.INSTANCE.getDistrict());
                                    if (spinnerPosition != -1) {
                                        ddlAmphur.getSpn().setSelection(spinnerPosition);

                                        Session.AddressAmphurName = User.INSTANCE.getDistrict();
                                        Session.AddressAmphurId = finalAutoId;
                                        GetDistrict(finalAutoId);
                                    }
                                }
                            } else {
                                if (StringUtils.isNotBlank(User.INSTANCE.getDistrictEn())) {
                                    int spinnerPosition = labels.indexOf(User.INSTANCE.getDistrictEn());
                                    if (spinnerPosition != -1) {
                                        ddlAmphur.getSpn().setSelection(spinnerPosition);

                                        Session.AddressAmphurName = User.INSTANCE.getDistrictEn();
                                        Session.AddressAmphurId = finalAutoId;
                                        GetDistrict(finalAutoId);
                                    }
                                }
                            }
                        } else {
                            // A restore selects the saved amphur name and loads districts with the
                            // id matched against that name in the fetched list.
                            if (isHaveSession == true) {
                                if (StringUtils.isNotBlank(Session.AddressAmphurName)) {
                                    int spinnerPosition = labels.indexOf(Session.AddressAmphurName);
                                    if (spinnerPosition != -1) {
                                        ddlAmphur.getSpn().setSelection(spinnerPosition);
                                        GetDistrict(finalAutoId);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        };
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the districts of one amphur into ddlDistrict and, during a prefill, selects the saved
     * or profile sub-district and then requests its zipcode.
     */
    private void GetDistrict(final int amphur_id) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Log.v("DEBUG","PASSSSSSSS");
                Interface apiInterface = Interface.retrofit.create(Interface.class);
                Call<DistrictModel> call = apiInterface.getDistrict(getString(R.string.locale), amphur_id);
                List<String> labels = new ArrayList<String>();
                labels.add("");
                DistrictModel mDistrictModel = null;
                try {
                    mDistrictModel = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Same failure handling as in GetAmphur: the prefill ends and the spinner keeps
                // whatever list it already had.
                if (mDistrictModel == null) {
                    isAutoFill = false;
                    isHaveSession = false;
                    return;
                }
                int autoId = 0;
                for (DistrictModel.districtItem item : mDistrictModel.districts) {
                    labels.add(item.label);
                    autoId = Integer.parseInt(item.id);
                }

                // Auto-fill matches the profile's sub-district, which maps to this district level,
                // while a restore matches the district name saved in Session.
                String autoName = "";
                if (isAutoFill == true) {
                    autoName = getString(R.string.locale).equals("TH") ? User.INSTANCE.getSubDistrict() : User.INSTANCE.getSubDistrictEn();
                } else if (isHaveSession == true) {
                    autoName = Session.AddressDistrictName;
                }
                // Same rule as in GetAmphur: a missing or empty name ends the prefill before the
                // list is shown.
                if (labels.indexOf(autoName) <= 0) {
                    isAutoFill = false;
                    isHaveSession = false;
                }
                Session.MasterDistrict = mDistrictModel;
                final int finalAutoId = autoId;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipSpinnerAdapter district_adapter = new TipSpinnerAdapter(getCurrentContext(), labels);
                        ddlDistrict.setSpinnerAdapter(district_adapter);

                        if (isAutoFill == true) {
                            if (getString(R.string.locale).equals("TH")) {
                                if (StringUtils.isNotBlank(User.INSTANCE.getSubDistrict())) {
                                    int spinnerPosition = labels.indexOf(User.INSTANCE.getSubDistrict());
                                    if (spinnerPosition != -1) {
                                        ddlDistrict.getSpn().setSelection(spinnerPosition);

                                        Session.AddressDistrictName = User.INSTANCE.getSubDistrict();
                                        Session.AddressDistrictId = finalAutoId;
                                        // The zipcode is requested with the labels now selected in
                                        // all three spinners, which during a prefill are the names
                                        // that were just matched.
                                        getZipCode(ddlProvince.getSpn().getSelectedItem().toString(), ddlAmphur.getSpn().getSelectedItem().toString(), ddlDistrict.getSpn().getSelectedItem().toString());
                                    }
                                }
                            } else {
                                if (StringUtils.isNotBlank(User.INSTANCE.getSubDistrictEn())) {
                                    int spinnerPosition = labels.indexOf(User.INSTANCE.getSubDistrictEn());
                                    if (spinnerPosition != -1) {
                                        ddlDistrict.getSpn().setSelection(spinnerPosition);

                                        Session.AddressDistrictName = User.INSTANCE.getSubDistrictEn();
                                        Session.AddressDistrictId = finalAutoId;
                                        getZipCode(ddlProvince.getSpn().getSelectedItem().toString(), ddlAmphur.getSpn().getSelectedItem().toString(), ddlDistrict.getSpn().getSelectedItem().toString());
                                    }
                                }
                            }
                        } else {
                            // A restore selects the saved district name and fetches its zipcode,
                            // and it leaves Session.AddressDistrictId unchanged.
                            if (isHaveSession == true) {
                                if (StringUtils.isNotBlank(Session.AddressDistrictName)) {
                                    int spinnerPosition = labels.indexOf(Session.AddressDistrictName);
                                    if (spinnerPosition != -1) {
                                        ddlDistrict.getSpn().setSelection(spinnerPosition);
                                        getZipCode(ddlProvince.getSpn().getSelectedItem().toString(), ddlAmphur.getSpn().getSelectedItem().toString(), ddlDistrict.getSpn().getSelectedItem().toString());
                                    }
                                }
                            }
                        }
                    }
                });

            }
        };
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the zipcode for a province, amphur and district name triple, stores it in
     * Session.AddressZipcode and shows it in txtZipcode. As the last step of the cascade, it also
     * ends any prefill.
     */
    private void getZipCode(String province_name, String amphur_name, String DistrictName) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface apiInterface = Interface.retrofit.create(Interface.class);
                Call<ZipcodeModel> call = apiInterface.getZipcode(province_name, amphur_name, DistrictName);
                ZipcodeModel zipcode = null;
                try {
                    zipcode = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A failed request or an empty body leaves Session.AddressZipcode null, and the
                // runnable below then clears the field.
                Session.AddressZipcode = zipcode != null ? zipcode.zipcode : null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Session.AddressZipcode == null || Session.AddressZipcode.equals(""))
                            txtZipcode.setText("");
                        else
                            txtZipcode.setText(Session.AddressZipcode);
                        // Clearing both flags here means that once a prefill reaches the zipcode,
                        // every later spinner change by the user drives the cascade through the
                        // listeners.
                        isAutoFill = false;
                        isHaveSession = false;
                    }
                });
            }
        };
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns to the previous screen without copying this screen's inputs into Session.
     */
    public void backActivity(View v) {
        finish();
    }

    /**
     * Validates the form, copies every field into Session, then posts the purchase. Only a
     * successful post opens the next screen (scr008); any failure shows the general error dialog
     * instead.
     */
    public void nextAction(View v) {
        if (isValidatePassed() == true) {
            // The room number is saved twice, as InsuredRoomNumber and as AddressNo, and the condo
            // name twice as well; a non-blank AddressNo is what makes setAutoFill restore this
            // form on a later visit.
            Session.InsuredRoomNumber = txtRoomNumber.getEditTextString();
            Session.InsuredBuildingNumber = txtBuildingNumber.getEditTextString();
            Session.InsuredCondoName = txtCondoName.getEditTextString();
            Session.AddressNo = txtRoomNumber.getEditTextString();
            Session.AddressMoo = txtAddressMoo.getEditTextString();
            Session.AddressSoi = txtAddressSoi.getEditTextString();
            Session.AddressName = txtCondoName.getEditTextString();
            Session.AddressSteet = txtAddressStreet.getEditTextString();

            // Names are taken from the spinners' current selections, while the matching ids
            // already in Session come from the listeners and lookups.
            Session.AddressDistrictName = ddlDistrict.getSpn().getSelectedItem().toString();
            Session.AddressAmphurName = ddlAmphur.getSpn().getSelectedItem().toString();
            Session.AddressProvinceName = ddlProvince.getSpn().getSelectedItem().toString();
            Session.AddressZipcode = txtZipcode.getEditTextString();

            // PostConfirmBuy reads the Session values written just above, so those assignments
            // must come first.
            if (PostConfirmBuy() == true) {
                Intent intent = new Intent(this, fire_condo_buyinsure_scr008_page.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
            } else {
                DialogUtil.alertDialog(getString(R.string.mo_general_error_msg), this);
            }
        }
    }

    /**
     * Returns true only when room number, condo name, all three spinners and the zipcode are
     * non-empty and the terms count as accepted; moo, soi, street and building number are
     * optional. The blank first spinner entry counts as empty. Because && short-circuits, the
     * blocking payment-status check runs only when Session.AcceptTerms is false. Example: all
     * fields filled, terms unchecked and payment status "Y" gives true.
     */
    private boolean isValidatePassed() {
        if (!txtRoomNumber.getEditTextString().equals("") && !txtCondoName.getEditTextString().equals("") && !ddlProvince.getSpn().getSelectedItem().toString().equals("") && !ddlAmphur.getSpn().getSelectedItem().toString().equals("") && !ddlDistrict.getSpn().getSelectedItem().toString().equals("") && !txtZipcode.getEditTextString().equals("")) {
            if (Session.AcceptTerms == false && CheckPaymentSuccess() != true) {
                DialogUtil.alertDialog(getResources().getString(R.string.fire_message_must_accept_condition), this);
                return false;
            }
            return true;
        } else {
            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_input_not_cover), this);
            return false;
        }
    }

    /**
     * Opens the terms screen (scr007) with the same slide animation used for forward navigation.
     */
    public void readTerms(View v) {
        Intent intent = new Intent(this, fire_condo_buyinsure_scr007_page.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    /**
     * Checking the box records acceptance and opens the terms; unchecking it only withdraws
     * acceptance.
     */
    public void updateAcceptTerms(View v) {
        Session.AcceptTerms = chkTerms.isChecked();
        if (chkTerms.isChecked()) {
            readTerms(v);
        }
    }

    /**
     * Builds the confirm-buy request entirely from Session values and posts it on a worker thread,
     * blocking until the reply arrives. Returns true when the response code is "200", after
     * storing the policy number and sum insured in Session. Any other code, a null body or an
     * IOException returns false.
     */
    private boolean PostConfirmBuy() {
        // A one-element array lets the anonymous thread write the result that the outer method
        // returns after join.
        final boolean[] isPass = {true};

        Thread thread = new Thread() {
            @Override
            public void run() {

                //1. Mobile Request Model
                PostCondoConfirmBuyModel buyinfoModel = new PostCondoConfirmBuyModel();
                // The same transaction id is sent as the order id in CheckPaymentSuccess.
                buyinfoModel.transactionId = Session.CondoTransactionId;
                buyinfoModel.postFlag = postFlag;

                //2. Fire Sub Model
                PostCondoConfirmBuyModel.fire fire = new PostCondoConfirmBuyModel.fire();
                fire.productCode = Session.SelectedProductCode;
                fire.numberOfFloor = null;
                fire.buildMaterial = null;
                // Every condo request sends the fixed class "FR" and sub-class "C";
                // building-construction fields go out as null and upperFloor as an empty string.
                fire.fireClass = "FR";
                fire.numberOfCondominium = Session.InsuredBuildingNumber;
                fire.subClass = "C";
                fire.buildingInsurePremium = null;
                fire.roofBeam = null;
                fire.furnisherInsurePremium = Session.FurnitureId;
                fire.typeOfProperty = null;
                fire.roomNumber = Session.InsuredRoomNumber;
                fire.effecttiveDate = Session.CondoEffectiveDate;
                fire.longInMeters = null;
                fire.widthInMeters = null;
                fire.numberOfCoverageInYear = Session.TimeCoverId;
                fire.sizeInSqm = null;
                fire.externalWall = null;
                fire.upperFloor = "";
                fire.productName = Session.SelectedProductName;
                fire.roof = null;
                fire.nameOfCondominium = Session.InsuredCondoName;
                buyinfoModel.fire = fire;


                //3. Assure Model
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
                // Without a named beneficiary (blank prefix), a fixed Thai placeholder name is
                // sent with an empty title, last name and relationship; otherwise all four
                // beneficiary fields come from Session.
                if(Session.BenefitPersonPrefix == null || Session.BenefitPersonPrefix.equals("")){
                    benefitAssured.title = "";
                    benefitAssured.firstName = "ทายาทตามกฎหมาย";
                    benefitAssured.lastName = "";
                    benefitAssured.relationship = "";
                }else{
                    benefitAssured.title = Session.BenefitPersonPrefix;
                    benefitAssured.firstName = Session.BenefitPersonFirstname;
                    benefitAssured.lastName = Session.BenefitPersonLastName;
                    benefitAssured.relationship = Session.BenefitPersonRelationship;
                }
                assuredDetail.benefitAssured = benefitAssured;


                // The list always holds three entries: the first is the insured address from this
                // screen, and the other two are sent with every field null.
                List<PostCondoConfirmBuyModel.assuredDetail.assuredAddressList> assuredAddressList = new ArrayList<PostCondoConfirmBuyModel.assuredDetail.assuredAddressList>();
                if (true) {
                    PostCondoConfirmBuyModel.assuredDetail.assuredAddressList item = new PostCondoConfirmBuyModel.assuredDetail.assuredAddressList();

                    item.district = Session.AddressDistrictName;
                    item.amphur = Session.AddressAmphurName;
                    item.addressName = Session.AddressName;
                    item.road = Session.AddressSteet;
                    item.province = Session.AddressProvinceName;
                    item.moo = Session.AddressMoo;
                    item.soi = Session.AddressSoi;
                    item.billAddressFlag = null;
                    item.zipCode = Session.AddressZipcode;
                    item.addressNumber = Session.AddressNo;

                    assuredAddressList.add(item);
                }
                if (true) {
                    PostCondoConfirmBuyModel.assuredDetail.assuredAddressList item = new PostCondoConfirmBuyModel.assuredDetail.assuredAddressList();

                    item.district = null;
                    item.amphur = null;
                    item.addressName = null;
                    item.road = null;
                    item.province = null;
                    item.moo = null;
                    item.soi = null;
                    item.billAddressFlag = null;
                    item.zipCode = null;
                    item.addressNumber = null;

                    assuredAddressList.add(item);
                }
                if (true) {
                    PostCondoConfirmBuyModel.assuredDetail.assuredAddressList item = new PostCondoConfirmBuyModel.assuredDetail.assuredAddressList();

                    item.district = null;
                    item.amphur = null;
                    item.addressName = null;
                    item.road = null;
                    item.province = null;
                    item.moo = null;
                    item.soi = null;
                    item.billAddressFlag = null;
                    item.zipCode = null;
                    item.addressNumber = null;

                    assuredAddressList.add(item);
                }

                assuredDetail.assuredAddressList = assuredAddressList;
                buyinfoModel.assuredDetail = assuredDetail;

                Interface apiInterface = Interface.retrofit.create(Interface.class);
                Call<PostCondoConfirmBuyResponseModel> call = null;
                // With no access token the request is sent without extra headers; otherwise the
                // bearer token and a JSON content type are added.
                if(StringUtils.isBlank(Token.INSTANCE.getMAccessToken())){
                    call = apiInterface.postCondoConfirmBuy(getString(R.string.locale), buyinfoModel);
                }else {
                    call = apiInterface.postCondoConfirmBuy(getString(R.string.locale), buyinfoModel,Token.INSTANCE.getBearerToken(),"application/json");
                }
                try {
                    Session.CondoConFirmBuyResponse = call.execute().body();

                    // A response counts as success only with code "200"; the policy number and sum
                    // insured it carries are then kept in Session.
                    if (Session.CondoConFirmBuyResponse != null && Session.CondoConFirmBuyResponse.responseCode.equals("200")) {
                        Session.PolicyNumber = Session.CondoConFirmBuyResponse.policyNumber;
                        Session.sumInsure = Session.CondoConFirmBuyResponse.sumInsured;
                    } else {
                        isPass[0] = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    isPass[0] = false;
                }
            }
        };
        thread.start();

        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return isPass[0];
    }


    /**
     * Wraps the base context with ViewPump so the font interceptor configured in onCreate applies
     * to views inflated through this context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A home request from another screen closes this one; the payment check below still runs
        // during the same call.
        if (Session.IsGoHome) {
            finish();
        }
        // Once payment has succeeded, the button text changes to the next-step label, and the terms
        // count as accepted (they were, to pay). This is a blocking status request on every resume.
        if ( CheckPaymentSuccess() == true) {
            btnPayment.setText(getString(R.string.payment_bth_next));
            Session.AcceptTerms = true;
        }
    }
    /**
     * Asks the payment-status service whether the order for Session.CondoTransactionId is paid,
     * blocking until it answers. Returns true only for status "Y"; a null body, a missing status
     * or a network error gives false.
     */
    private boolean CheckPaymentSuccess() {
        final boolean[] isPass = {false};
        Thread th = new Thread() {
            public void run() {
                PaymentStatusRequestModel mRequest = new PaymentStatusRequestModel();
                mRequest.orderId =  Session.CondoTransactionId;

                Interface apiInterface = Interface.retrofit.create(Interface.class);
                Call<PaymentStatusResponseModel> call = apiInterface.postCheckPaymentStatus(mRequest);

                try {
                    PaymentStatusResponseModel result = call.execute().body();

                    if (result != null && result.paymentStatus != null && result.paymentStatus.equals("Y")) {
                        isPass[0] = true;
                    } else {
                        isPass[0] = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        th.start();
        try {
            th.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return isPass[0];
    }
}
