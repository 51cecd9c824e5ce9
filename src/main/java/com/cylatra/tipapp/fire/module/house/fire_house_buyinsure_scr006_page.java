/*
 * Collects the insured property's address for the house fire insurance purchase, pre-fills it from
 * earlier entries or the user profile, and submits the purchase. The province, amphur and district
 * spinners form a cascade: choosing a level fetches the next list over Retrofit, and the district
 * choice fetches the zipcode. Both the spinner listeners and the pre-fill path walk this chain.
 * The isHaveSession and isAutoFill flags are set by setAutoFill before the first list loads; they
 * tell the loaders which name to preselect and stop the listeners from reloading the chain. Each
 * network call runs on a new thread that the caller joins, so it blocks until the request ends,
 * and results pass through static Session fields that PostConfirmBuy reads to build the request.
 */
package com.cylatra.tipapp.fire.module.house;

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
import com.google.gson.Gson;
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
import com.cylatra.tipapp.service.models.fire.house.PostHouseConfirmBuyModel;
import com.cylatra.tipapp.service.models.fire.house.PostHouseConfirmBuyResponseModel;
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

public class fire_house_buyinsure_scr006_page extends AppCompatActivity {

    /**
     * The three spinners get a blank first entry from their loaders. A selection of "" means no
     * choice, and isValidatePassed rejects it.
     */
    private TipSpinner ddlProvince;
    private TipSpinner ddlAmphur;
    private TipSpinner ddlDistrict;
    /**
     * Filled by getZipCode and typed with a numeric keypad. isValidatePassed requires it to be
     * non-empty, and nextAction copies it into Session.AddressZipcode.
     */
    private TipEditText txtZipcode;
    private TipEditText txtAddressNo;
    private TipEditText txtAddressMoo;
    private TipEditText txtAddressSoi;
    private TipEditText txtAddressStreet;
    private TipEditText txtAddressName;

    /**
     * Its state is copied into Session.AcceptTerms by updateAcceptTerms.
     */
    private CheckBox chkTerms;

    /**
     * Set to the activity in onCreate and returned by getCurrentContext. Adapters are built inside
     * anonymous Thread and Runnable classes, where this is not the activity.
     */
    private Context ctx;
    /**
     * Looked up at the end of setAutoFill. onResume relabels it once the order is paid.
     */
    public Button btnPayment;
    /**
     * True when Session.AddressNo is non-blank at setAutoFill time. The loaders then preselect the
     * names already stored in Session, and the listeners skip loading the next level. Only the UI
     * step of getZipCode sets it back to false.
     */
    private Boolean isHaveSession = false;
    /**
     * True when the user profile has province, amphur-level and district-level names for the
     * current locale. Like isHaveSession, it holds back the listeners until getZipCode clears both
     * flags, or until a profile name is not found in a loaded list.
     */
    private Boolean isAutoFill = false;

    /**
     * "Y" while sendPolicyCheckBox is checked, otherwise "N". The default matches an unchecked
     * box, and PostConfirmBuy sends it as model.postFlag.
     */
    public String postFlag = "N";
    public CheckBox sendPolicyCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_fire_house_buyinsure_scr006_page);
        ctx = this;

        // Must run before getProvince, because it ends with setAutoFill, which sets the two flags
        // that getProvince reads to choose a default province.
        getReferenceControls();

        // Only posts the listener attachment, so the listeners are in place after onCreate
        // returns, not during the getProvince call below.
        getListenner();

        // Returns only after the province request ends. On the pre-fill path, it also waits for
        // the amphur request that getProvince starts from its own thread.
        getProvince();

        TextView txtAmount = (TextView) findViewById(R.id.txtHousePackageAmount);
        // Shows the chosen product's amount as stored in Session.
        txtAmount.setText(Session.SelectedProductAmount);

        setStep();

        // Cleared on each creation so the terms must be accepted again. onResume, which runs after
        // onCreate, sets it back to true if the order is already paid.
        Session.AcceptTerms=false;
        // Sets the default font from a string resource. attachBaseContext wraps the context with
        // ViewPump so this applies to views as they are inflated.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

    }

    private void setStep(){
        // The indicator is given a total of 4 steps and shows index 2.
        FlexyStepIndicator mStepIndicator = (FlexyStepIndicator)findViewById(R.id.step_indicator);
        StepIndicatorHelperDelegate delegate = new StepIndicatorHelperDelegate(mStepIndicator);
        delegate.setTotalStepCount(4);
        delegate.setCurrentStepIndex(2);
    }

    private void getListenner(){
        // Each listener is attached inside post so the spinner's inner view is taken when the UI
        // thread next runs queued work, not while onCreate is still running.
        ddlProvince.post(new Runnable() {
            @Override
            public void run() {
                ddlProvince.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // The selected label is mapped to an id by a linear search of the province
                        // list that getProvince stored. For example, picking the blank first entry
                        // matches nothing, so id 0 is stored and, outside pre-fill, getAmphur(0)
                        // is requested.
                        String SelectedProvinceName = ddlProvince.getSpn().getSelectedItem().toString();
                        Session.AddressProvinceName = SelectedProvinceName;
                        int SelectedProvinceId = 0;
                        for(ProvinceModel.provinceItem obj:Session.MasterProvince.provinces){
                            if(obj.label.equals(SelectedProvinceName)){
                                SelectedProvinceId = Integer.parseInt(obj.id);
                                break;
                            }
                        }

                        // The name and the id are both stored in Session. PostConfirmBuy sends the
                        // name, and the loaders use the id to fetch the next level.
                        Session.AddressProvinceId = SelectedProvinceId;


                        // During pre-fill or session restore, the loaders already request the next
                        // level themselves after preselecting. This check keeps a user-less
                        // selection event from sending a second request for the same list.
                        if(!isAutoFill) {
                            if(!isHaveSession) {
                                getAmphur(SelectedProvinceId);
                            }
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
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        String SelectedAmphurName = ddlAmphur.getSpn().getSelectedItem().toString();
                        Session.AddressAmphurName = SelectedAmphurName;
                        int SelectedAmphurId = 0;
                        // Searches the amphur list that getAmphur last stored in
                        // Session.MasterAmphur. If no label matches, id 0 is stored and sent to
                        // getDistrict.
                        for(AmphurModel.amphurItem obj:Session.MasterAmphur.amphur){
                            if(obj.label.equals(SelectedAmphurName)){
                                SelectedAmphurId = Integer.parseInt(obj.id);
                                break;
                            }
                        }

                        Session.AddressAmphurId = SelectedAmphurId;
                        if(!isAutoFill) {
                            if(!isHaveSession) {
                                getDistrict(SelectedAmphurId);
                            }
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
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // The district name is stored even if no id is found, so the zipcode
                        // request below still has a name to send.
                        String SelectedDistrictName = ddlDistrict.getSpn().getSelectedItem().toString();
                        Session.AddressDistrictName = SelectedDistrictName;

                        // the previous id is kept when no district matches
                        for(DistrictModel.districtItem obj:Session.MasterDistrict.districts){
                            if(obj.label.equals(SelectedDistrictName)){
                                Session.AddressDistrictId = Integer.parseInt(obj.id);
                                break;
                            }
                        }


                        if(!isAutoFill) {
                            if(!isHaveSession) {
                                // The zipcode is looked up by names, not ids. The province and
                                // amphur names come from Session, and the district name comes from
                                // this spinner's selection.
                                getZipCode(Session.AddressProvinceName, Session.AddressAmphurName, ddlDistrict.getSpn().getSelectedItem().toString());
                            }
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
    }

    private void getProvince(){
        // The list starts with a blank entry, so every real province sits one index higher than in
        // the response. For example, the first province is at index 1.
        final List<String> addr = new ArrayList<String>();
        addr.add("");

        // get province
        Thread thread = new Thread() {
            public void run() {

                Interface apiService = Interface.retrofit.create(Interface.class);
                Call<ProvinceModel> call;

                call = apiService.getProvince(getString(R.string.locale));

                try {
                    // The name to preselect is the profile province for the current locale when
                    // isAutoFill is set, the saved Session name when isHaveSession is set, and ""
                    // otherwise.
                    String defualtProvinceName = "";
                    int autoFillID = 0;
                    if(isAutoFill){
                        if(getString(R.string.locale).equals("TH")){
                            defualtProvinceName = User.INSTANCE.getProvince();
                        }
                        else{
                            defualtProvinceName = User.INSTANCE.getProvinceEn();
                        }
                    }
                    else if(isHaveSession){
                        defualtProvinceName = Session.AddressProvinceName;
                    }

                    // A failed HTTP status gives a null body, and the loop then throws
                    // NullPointerException. The handler below then shows a spinner with only the
                    // blank entry.
                    ProvinceModel model = call.execute().body();

                    for (ProvinceModel.provinceItem m : model.provinces){
                        addr.add(m.label);

                        if(m.label.equals(defualtProvinceName)){
                            // The id of the last province whose label equals the default name. It
                            // stays 0 when none matches.
                            autoFillID = Integer.parseInt(m.id);
                        }
                    }
                    // Stored so the province listener can map a chosen label back to its id.
                    Session.MasterProvince = model;
                    TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), addr);
                    ddlProvince.setSpinnerAdapter(adapter);
                    // The profile name is searched in the same list given to the adapter, so the
                    // index already includes the blank offset. When found, Session gets the name
                    // and id before the chain moves to getAmphur. When not found, isAutoFill is
                    // cleared so the listeners take over the normal cascade.
                    if(isAutoFill){
                        if(getString(R.string.locale).equals("TH")){
                            if(StringUtils.isNotBlank(User.INSTANCE.getProvince())){
                                int i = addr.indexOf(User.INSTANCE.getProvince());
                                if(i!=-1){
                                    ddlProvince.getSpn().setSelection(i);
                                    Session.AddressProvinceName = User.INSTANCE.getProvince();
                                    Session.AddressProvinceId = autoFillID;
                                    getAmphur(autoFillID);
                                }
                                else{
                                    isAutoFill = false;
                                }
                            }
                        }
                        else{
                            if(StringUtils.isNotBlank(User.INSTANCE.getProvinceEn())){
                                int i = addr.indexOf(User.INSTANCE.getProvinceEn());
                                if(i!=-1){
                                    ddlProvince.getSpn().setSelection(i);
                                    Session.AddressProvinceName = User.INSTANCE.getProvinceEn();
                                    Session.AddressProvinceId = autoFillID;
                                    getAmphur(autoFillID);
                                }
                                else{
                                    isAutoFill = false;
                                }
                            }
                        }
                    }
                    else if(isHaveSession){
                        // Session restore reuses the stored Session.AddressProvinceId rather than
                        // the id found by the loop above. If the saved name is missing from the
                        // list, nothing is selected and isHaveSession stays set.
                        if(StringUtils.isNotBlank(Session.AddressProvinceName)){
                            int i = addr.indexOf(Session.AddressProvinceName);
                            if(i!=-1){
                                ddlProvince.getSpn().setSelection(i);
                                getAmphur(Session.AddressProvinceId);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), addr);
                    ddlProvince.setSpinnerAdapter(adapter);
                }
            }
        };

        // Joining makes the calling thread wait for the request. When called from onCreate, this
        // is the UI thread.
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the amphur list for a province id in the current locale. On the pre-fill and restore
     * paths it then preselects one entry and chains to getDistrict.
     */
    private void getAmphur(final int province_id){
        final List<String> addr = new ArrayList<String>();

        Thread thread = new Thread() {
            public void run() {

                Interface apiService = Interface.retrofit.create(Interface.class);
                Call<AmphurModel> call;

                call = apiService.getAmphur(getString(R.string.locale), province_id);


                AmphurModel model = null;
                try {
                    addr.add("");

                    // Despite its name, this holds an amphur-level name: the profile's getDistrict
                    // or getDistrictEn value under pre-fill, or Session.AddressAmphurName under
                    // restore.
                    String defualtProvinceName = "";
                    if(isAutoFill){
                        if(getString(R.string.locale).equals("TH")){
                            defualtProvinceName = User.INSTANCE.getDistrict();
                        }
                        else{
                            defualtProvinceName = User.INSTANCE.getDistrictEn();
                        }
                    }
                    else if(isHaveSession){
                        defualtProvinceName = Session.AddressAmphurName;
                    }

                    model = call.execute().body();
                    // A null body returns before the adapter or Session.MasterAmphur changes, so
                    // both keep the previous province's list.
                    if(model == null) {
                        return;
                    }

                    int autoFillID = 0;
                    for (AmphurModel.amphurItem m : model.amphur){
                        addr.add(m.label);

                        // When several labels match, the last one wins. autoFillID stays 0 when
                        // none matches.
                        if(m.label.equals(defualtProvinceName)){
                            autoFillID = Integer.parseInt(m.id);
                        }
                    }

                    Session.MasterAmphur = model;

                    final int finalAutoId = autoFillID;
                    // The adapter and preselection are posted to the UI thread. Because this code
                    // runs on the worker thread, the join in getAmphur returns before they are
                    // applied.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), addr);
                            ddlAmphur.setSpinnerAdapter(adapter);
                            // Session gets the amphur name and id before setSelection, so the
                            // later listener event finds them already set. Then getDistrict loads
                            // the next level. A name that is not found clears isAutoFill.
                            if(isAutoFill){
                                if(getString(R.string.locale).equals("TH")){
                                    if(StringUtils.isNotBlank(User.INSTANCE.getDistrict())){
                                        int i = addr.indexOf(User.INSTANCE.getDistrict());
                                        if(i!=-1){
                                            Session.AddressAmphurName = User.INSTANCE.getDistrict();
                                            Session.AddressAmphurId = finalAutoId;
                                            ddlAmphur.getSpn().setSelection(i);
                                            getDistrict(finalAutoId);
                                        }
                                        else{
                                            isAutoFill = false;
                                        }
                                    }
                                }
                                else{
                                    if(StringUtils.isNotBlank(User.INSTANCE.getDistrictEn())){
                                        int i = addr.indexOf(User.INSTANCE.getDistrictEn());
                                        if(i!=-1){
                                            Session.AddressAmphurName = User.INSTANCE.getDistrictEn();
                                            Session.AddressAmphurId = finalAutoId;
                                            ddlAmphur.getSpn().setSelection(i);
                                            getDistrict(finalAutoId);
                                        }
                                        else{
                                            isAutoFill = false;
                                        }
                                    }
                                }
                            }
                            else if(isHaveSession){
                                if(StringUtils.isNotBlank(Session.AddressAmphurName)){
                                    int i = addr.indexOf(Session.AddressAmphurName);
                                    if(i!=-1){
                                        ddlAmphur.getSpn().setSelection(i);
                                        getDistrict(finalAutoId);
                                    }
                                }
                            }

                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    model = null;
                }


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
     * Fetches the district list for an amphur id in the current locale. On the pre-fill and
     * restore paths it then preselects one entry and chains to getZipCode.
     */
    private void getDistrict(final int amphur_id){
        final List<String> addr = new ArrayList<String>();

        Thread thread = new Thread() {
            public void run() {

                Interface apiService = Interface.retrofit.create(Interface.class);
                Call<DistrictModel> call;

                call = apiService.getDistrict(getString(R.string.locale), amphur_id);


                DistrictModel model = null;
                try {
                    addr.add("");

                    model = call.execute().body();
                    // A null body returns before anything is shown, so the district spinner and
                    // Session.MasterDistrict keep their earlier list.
                    if(model == null) {
                        return;
                    }

                    // Unlike getAmphur, this loop compares no labels. autoID is overwritten on
                    // each pass, so it ends as the id of the last district in the response (ids
                    // 10, 11, 12 give 12). It stays 0 for an empty list.
                    int autoID = 0;
                    for (DistrictModel.districtItem m : model.districts){
                        addr.add(m.label);
                        autoID = Integer.parseInt(m.id);
                    }


                    // Stored so the district listener can map a chosen label back to its id.
                    Session.MasterDistrict = model;

                    final int finalAutoId = autoID;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), addr);
                            ddlDistrict.setSpinnerAdapter(adapter);


                            // The profile's sub-district name is searched for in the list. When
                            // found, the zipcode request uses the text now selected in all three
                            // spinners. When not found, isAutoFill is cleared.
                            if(isAutoFill){
                                if(getString(R.string.locale).equals("TH")){
                                    if(StringUtils.isNotBlank(User.INSTANCE.getSubDistrict())){
                                        int i = addr.indexOf(User.INSTANCE.getSubDistrict());
                                        if(i!=-1){
                                            ddlDistrict.getSpn().setSelection(i);

                                            Session.AddressDistrictName = User.INSTANCE.getSubDistrict();
                                            Session.AddressDistrictId = finalAutoId;
                                            getZipCode(ddlProvince.getSpn().getSelectedItem().toString(),ddlAmphur.getSpn().getSelectedItem().toString(),ddlDistrict.getSpn().getSelectedItem().toString());

                                        }
                                        else{
                                            isAutoFill = false;
                                        }
                                    }
                                }
                                else{
                                    if(StringUtils.isNotBlank(User.INSTANCE.getSubDistrictEn())){
                                        int i = addr.indexOf(User.INSTANCE.getSubDistrictEn());
                                        if(i!=-1){
                                            ddlDistrict.getSpn().setSelection(i);
                                            Session.AddressDistrictName = User.INSTANCE.getSubDistrictEn();
                                            Session.AddressDistrictId = finalAutoId;
                                            getZipCode(ddlProvince.getSpn().getSelectedItem().toString(),ddlAmphur.getSpn().getSelectedItem().toString(),ddlDistrict.getSpn().getSelectedItem().toString());
                                        }
                                        else{
                                            isAutoFill = false;
                                        }
                                    }
                                }
                            }
                            else if(isHaveSession){
                                // Restore preselects the saved district name and looks up its
                                // zipcode. If the name is missing, no selection is made and the
                                // zipcode request is not sent.
                                if(StringUtils.isNotBlank(Session.AddressDistrictName)){
                                    int i = addr.indexOf(Session.AddressDistrictName);
                                    if(i!=-1){
                                        ddlDistrict.getSpn().setSelection(i);
                                        getZipCode(ddlProvince.getSpn().getSelectedItem().toString(),ddlAmphur.getSpn().getSelectedItem().toString(),ddlDistrict.getSpn().getSelectedItem().toString());

                                    }
                                }
                            }

                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    model = null;
                }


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
     * Looks up the zipcode for a province, amphur and district name, with no locale argument. The
     * result goes to Session.AddressZipcode and to the zipcode field.
     */
    private void getZipCode(final String province_name, final String amphur_name, final String DistrictName){

        Thread thread = new Thread() {
            public void run() {

                Interface apiService = Interface.retrofit.create(Interface.class);
                Call<ZipcodeModel> call;

                call = apiService.getZipcode(province_name,amphur_name,DistrictName);
                ZipcodeModel model = null;
                try {

                    model = call.execute().body();

                } catch (IOException e) {
                    e.printStackTrace();
                    model = null;
                }

                // A null body or a network failure leaves Session.AddressZipcode null, which
                // clears the field below.
                Session.AddressZipcode = (model!=null) ? model.zipcode : null;


                // Logs the three ids now in Session, so a mismatch with the chosen names shows up
                // in the log.
                Log.v("DEBUG",Session.AddressProvinceId+" "+Session.AddressAmphurId+" "+Session.AddressDistrictId);

                runOnUiThread(new Runnable() {
                    public void run() {


                        // When there is no zipcode, the field is cleared.
                        if(Session.AddressZipcode!=null && !Session.AddressZipcode.equals(""))
                            txtZipcode.setText(Session.AddressZipcode);
                        else
                            txtZipcode.setText("");

                        // Clearing both flags here ends pre-fill and restore. From then on, each
                        // spinner change loads the next level. No other code clears isHaveSession.
                        isAutoFill = false;
                        isHaveSession = false;

                    }
                });


            }
        };
        // The worker is joined, but the UI update above is only queued, so the field and flags
        // change after this method returns.
        thread.start();
        try {
            thread.join();

        } catch (InterruptedException e) {
            e.printStackTrace();

        }

    }

    /**
     * Looks up the form views, switches the moo and zipcode fields to numeric input, and wires the
     * postal-delivery checkbox. It ends in setAutoFill, which also finds btnPayment.
     */
    private void getReferenceControls()
    {
        txtAddressNo = (TipEditText)findViewById(R.id.txtaddressno);
        txtAddressMoo = (TipEditText)findViewById(R.id.txtaddressmoo);
        txtAddressSoi = (TipEditText)findViewById(R.id.txtaddresssoi);
        txtAddressStreet = (TipEditText)findViewById(R.id.txtaddressstreet);
        txtAddressName = (TipEditText)findViewById(R.id.txtaddressname);
        ddlProvince = (TipSpinner)findViewById(R.id.ddlprovince);
        ddlAmphur = (TipSpinner)findViewById(R.id.ddlAmphur);
        ddlDistrict = (TipSpinner)findViewById(R.id.ddlDistrict);
        txtZipcode = (TipEditText)findViewById(R.id.txtzipcode);

        chkTerms = (CheckBox)findViewById(R.id.chkterms);

        txtAddressMoo.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtZipcode.setInputType(InputType.TYPE_CLASS_NUMBER);

        sendPolicyCheckBox = (CheckBox) findViewById(R.id.sendPolicyCheckBox);

        // Keeps postFlag in step with the checkbox. PostConfirmBuy reads postFlag when it builds
        // the request.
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

        // Runs last, once all the fields it writes to have been looked up.
        setAutoFill();
    }

    /**
     * Values saved in Session on an earlier pass take precedence over the user profile. Each field
     * is written only when its source is non-blank, so blank sources leave the layout defaults.
     */
    private void setAutoFill(){
        // A non-blank Session.AddressNo is taken to mean that the address was entered before,
        // which sets isHaveSession for the spinner loaders.
        if(StringUtils.isNotBlank(Session.AddressNo)){
            if(StringUtils.isNotBlank(Session.AddressNo))
                txtAddressNo.setText(Session.AddressNo);
            if(StringUtils.isNotBlank(Session.AddressMoo))
                txtAddressMoo.setText(Session.AddressMoo);
            if(StringUtils.isNotBlank(Session.AddressSoi))
                txtAddressSoi.setText(Session.AddressSoi);
            if(StringUtils.isNotBlank(Session.AddressName))
                txtAddressName.setText(Session.AddressName);
            if(StringUtils.isNotBlank(Session.AddressSteet))
                txtAddressStreet.setText(Session.AddressSteet);

            isHaveSession = true;
        }
        else if(StringUtils.isNotBlank(User.INSTANCE.getHouseNo())){

            if(StringUtils.isNotBlank(User.INSTANCE.getHouseNo()))
                txtAddressNo.setAutoFill(User.INSTANCE.getHouseNo());

            if(StringUtils.isNotBlank(User.INSTANCE.getVillageNo()))
                txtAddressMoo.setAutoFill(User.INSTANCE.getVillageNo());

            // The locale string chooses between the Thai profile fields and the En fields. The
            // loaders use the same test when matching names.
            if(getString(R.string.locale).equals("TH")){
                if(StringUtils.isNotBlank(User.INSTANCE.getLane()))
                    txtAddressSoi.setAutoFill(User.INSTANCE.getLane());
                if(StringUtils.isNotBlank(User.INSTANCE.getVillageName()))
                    txtAddressName.setAutoFill(User.INSTANCE.getVillageName());
                if(StringUtils.isNotBlank(User.INSTANCE.getRoad()))
                    txtAddressStreet.setAutoFill(User.INSTANCE.getRoad());

                // Pre-fill of the spinners is turned on only when all three region names exist, so
                // the chain can reach the zipcode lookup.
                if(StringUtils.isNotBlank(User.INSTANCE.getProvince()) && StringUtils.isNotBlank(User.INSTANCE.getDistrict()) && StringUtils.isNotBlank(User.INSTANCE.getSubDistrict()))
                    isAutoFill = true;
            }
            else{
                if(StringUtils.isNotBlank(User.INSTANCE.getLaneEn()))
                    txtAddressSoi.setAutoFill(User.INSTANCE.getLaneEn());
                if(StringUtils.isNotBlank(User.INSTANCE.getVillageNameEn()))
                    txtAddressName.setAutoFill(User.INSTANCE.getVillageNameEn());
                if(StringUtils.isNotBlank(User.INSTANCE.getRoadEn()))
                    txtAddressStreet.setAutoFill(User.INSTANCE.getRoadEn());

                if(StringUtils.isNotBlank(User.INSTANCE.getProvinceEn()) && StringUtils.isNotBlank(User.INSTANCE.getDistrictEn()) && StringUtils.isNotBlank(User.INSTANCE.getSubDistrictEn()))
                    isAutoFill = true;
            }
        }

        // Assigned on every path, because onResume uses it after onCreate.
        btnPayment = (Button)findViewById(R.id.btn_payment);

    }

    public void backActivity(View view){
        finish();
    }

    /**
     * On valid input, copies the text fields into Session, submits the purchase, and opens the
     * next screen. A failed submission shows a general error dialog instead.
     */
    public void nextAction(View view){

        if(isValidatePassed()){


            // The copy must come before PostConfirmBuy, which builds its request only from Session
            // fields.
            Session.AddressNo = txtAddressNo.getEditTextString();
            Session.AddressMoo = txtAddressMoo.getEditTextString();
            Session.AddressSoi = txtAddressSoi.getEditTextString();
            Session.AddressName = txtAddressName.getEditTextString();
            Session.AddressSteet = txtAddressStreet.getEditTextString();

            // The zipcode is taken from the field, so a user edit replaces the value that
            // getZipCode looked up.
            Session.AddressZipcode = txtZipcode.getEditTextString();

            if(PostConfirmBuy()) {
                Intent i = new Intent(this, fire_house_buyinsure_scr008_page.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
            }
            else{
                DialogUtil.alertDialog(getString(R.string.mo_general_error_msg),this);
            }


        }
    }

    /**
     * Checks the required fields first, then the terms. Either failure shows its own dialog and
     * returns false.
     */
    private boolean isValidatePassed(){


        // A spinner still showing its blank first entry counts as missing, just like an empty
        // house number or zipcode.
        if(txtAddressNo.getEditTextString().equals("") || ddlProvince.getSpn().getSelectedItem().toString().equals("") ||
                ddlAmphur.getSpn().getSelectedItem().toString().equals("") || ddlDistrict.getSpn().getSelectedItem().toString().equals("") ||
                txtZipcode.getEditTextString().equals("")){
            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_input_not_cover),this);
            return false;
        }

        // Short-circuit evaluation means the payment status is requested only when the terms are
        // not accepted. A paid order passes without the box ticked.
        if(!Session.AcceptTerms && !CheckPaymentSuccess()){
            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_must_accept_condition),this);
            return false;
        }

        return true;
    }

    public void readTerms(View view){
        Intent i = new Intent(this, fire_house_buyinsure_scr007_page.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
    }

    /**
     * Unticking the box revokes acceptance. Ticking it both accepts and opens the terms screen.
     */
    public void updateAcceptTerms(View view){
        Session.AcceptTerms = chkTerms.isChecked();
        if(chkTerms.isChecked()){
            readTerms(view);
        }
    }

    /**
     * Builds the purchase request from Session, posts it, and on success stores the policy number
     * and sum insured. It returns false on a null body, a non-200 code or a network failure.
     */
    private boolean PostConfirmBuy(){

        // A one-element array lets the anonymous thread report its result. It starts true and only
        // failure paths set it to false.
        final boolean[] isPass = {true};
        Thread thread = new Thread() {
            public void run() {

                PostHouseConfirmBuyModel model = new PostHouseConfirmBuyModel();

                model.transactionId = Session.HouseTransactionId;
                model.postFlag = postFlag;

                //fire
                PostHouseConfirmBuyModel.fire fire = new PostHouseConfirmBuyModel.fire();
                fire.productCode = Session.SelectedProductCode;
                fire.numberOfFloor = Session.HouseFloor;
                fire.buildMaterial = Session.HouseMadeFromId;
                fire.fireClass = "FR";
                fire.numberOfCondominium = null;
                fire.subClass = "H";
                fire.roofBeam = null;
                fire.typeOfProperty = Session.HousePropertyId;
                fire.roomNumber = null;
                fire.effecttiveDate = Session.HouseEffectiveDate;
                fire.longInMeters = Session.HouseLong;
                fire.widthInMeters = Session.HouseWidth;
                fire.numberOfCoverageInYear = Session.TimeCoverId;
                fire.buildingInsurePremium = Session.ViewfundBuilding;
                fire.furnisherInsurePremium = Session.ViewfundFurniture;
                fire.sizeInSqm = Session.HouseSqm;
                fire.externalWall = null;
                fire.upperFloor = Session.HouseUpperFloor;
                fire.productName = Session.SelectedProductName;
                fire.roof = null;
                fire.nameOfCondominium = null;

                model.fire = fire;

                //assuredDetail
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

                List<PostHouseConfirmBuyModel.assuredDetail.assuredAddressList> arrAddress = new ArrayList<PostHouseConfirmBuyModel.assuredDetail.assuredAddressList>();

                //benefitAssured
                PostHouseConfirmBuyModel.benefitAssured person = new PostHouseConfirmBuyModel.benefitAssured();

                // With no beneficiary prefix stored, the beneficiary's first name is a text from
                // the string resources and the other beneficiary fields are empty.
                if(Session.BenefitPersonPrefix!=null && !Session.BenefitPersonPrefix.equals("")) {
                    person.title = Session.BenefitPersonPrefix;
                    person.firstName = Session.BenefitPersonFirstname;
                    person.lastName = Session.BenefitPersonLastName;
                    person.relationship = Session.BenefitPersonRelationship;
                }
                else{
                    person.title = "";
                    person.firstName = getString(R.string.fire_check_son_in_law);
                    person.lastName = "";
                    person.relationship = "";
                }
                assuredDetail.benefitAssured = person;

                // Two addresses are sent: the insured property with billAddressFlag "N", then the
                // receipt address with "Y".
                PostHouseConfirmBuyModel.assuredDetail.assuredAddressList address = new PostHouseConfirmBuyModel.assuredDetail.assuredAddressList();
                address.district = Session.AddressDistrictName;
                address.amphur = Session.AddressAmphurName;
                address.addressName = Session.AddressName;
                address.road = Session.AddressSteet;
                address.province = Session.AddressProvinceName;
                address.moo = Session.AddressMoo;
                address.soi = Session.AddressSoi;
                address.billAddressFlag = "N";
                address.zipCode = Session.AddressZipcode;
                address.addressNumber = Session.AddressNo;
                arrAddress.add(address);

                PostHouseConfirmBuyModel.assuredDetail.assuredAddressList receiptAddress = new PostHouseConfirmBuyModel.assuredDetail.assuredAddressList();
                receiptAddress.district = Session.ReceiptAddressDistrictName;
                receiptAddress.amphur = Session.ReceiptAddressAmphurName;
                receiptAddress.addressName = Session.ReceiptAddressName;
                receiptAddress.road = Session.ReceiptAddressSteet;
                receiptAddress.province = Session.ReceiptAddressProvinceName;
                receiptAddress.moo = Session.ReceiptAddressMoo;
                receiptAddress.soi = Session.ReceiptAddressSoi;
                receiptAddress.billAddressFlag = "Y";
                receiptAddress.zipCode = Session.ReceiptAddressZipcode;
                receiptAddress.addressNumber = Session.ReceiptAddressNo;
                arrAddress.add(receiptAddress);



                assuredDetail.assuredAddressList = arrAddress;

                model.assuredDetail = assuredDetail;

                Interface auth = Interface.retrofit.create(Interface.class);

                Gson gson = new Gson();
                Log.i("Request Fire ", gson.toJson(model));
                Call<PostHouseConfirmBuyResponseModel> call;


                // With no access token, the overload without token and content-type arguments is
                // used. Otherwise the token and "application/json" are passed along with the body.
                if(StringUtils.isBlank(Token.INSTANCE.getMAccessToken())) {
                    call = auth.postFireConfirmBuy(getString(R.string.locale),model);
                }
                else{
                    call = auth.postFireConfirmBuy(getString(R.string.locale),model,Token.INSTANCE.getMAccessToken(),"application/json");
                }



                try {
                    Session.HouseConFirmBuyResponse = call.execute().body();
                    Log.i("Request Fire ", gson.toJson(Session.HouseConFirmBuyResponse));
                    // Success requires a non-null body whose responseCode is the string "200". The
                    // response is kept in Session either way.
                    if(Session.HouseConFirmBuyResponse!=null && Session.HouseConFirmBuyResponse.responseCode.equals("200")){
                        Session.PolicyNumber = Session.HouseConFirmBuyResponse.policyNumber;
                        Session.sumInsure = Session.HouseConFirmBuyResponse.sumInsured;

                    }
                    else{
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
            // The join makes the method wait for the request, so isPass holds the final result
            // when it is returned.
            thread.join();


        } catch (InterruptedException e) {
            e.printStackTrace();

        }

        return isPass[0];
    }

    /**
     * Gives the anonymous Thread and Runnable code the activity context for building spinner
     * adapters.
     */
    public Context getCurrentContext(){
        return ctx;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The ViewPump wrapper is what lets the font interceptor set in onCreate apply to inflated
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes this screen when Session.IsGoHome is set.
        if(Session.IsGoHome){
            finish();
        }

        // The button text changes only to show a paid transaction. Its action stays the same; the
        // terms count as accepted (they were, to pay).
        if(CheckPaymentSuccess()){
            btnPayment.setText(getString(R.string.payment_bth_next));
            Session.AcceptTerms = true;
        }
    }

    /**
     * Asks the payment-status service whether the order with Session.HouseTransactionId, the same
     * id sent as transactionId in the purchase, is paid. Only a status of exactly "Y" counts. A
     * null body, a null status or a network failure gives false, and the calling thread waits for
     * the answer.
     */
    private boolean CheckPaymentSuccess(){
        final boolean[] isPaid = {false};
        Thread thread = new Thread() {
            public void run() {
                PaymentStatusRequestModel model = new PaymentStatusRequestModel();
                model.orderId = Session.HouseTransactionId;

                Interface apiService = Interface.retrofit.create(Interface.class);
                Call<PaymentStatusResponseModel> call;
                call = apiService.postCheckPaymentStatus(model);

                try {
                    PaymentStatusResponseModel response =  call.execute().body();
                    if(response!=null && response.paymentStatus!=null){
                        if(response.paymentStatus.equals("Y")){
                            isPaid[0] = true;
                        }

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        };

        thread.start();
        try {
            thread.join();


        } catch (InterruptedException e) {
            e.printStackTrace();

        }

        return isPaid[0];
    }
}
