/*
 * Collects the insured person's address on step 1 of a 4-step purchase flow and stores it in the
 * shared Session before opening the next screen. setAutoFill first picks a mode: prefill from the
 * User profile when Session has no house number, otherwise restore the earlier Session values. The
 * province, amphur and district spinners then cascade. Each selection looks up the item's id in
 * the cached master list and loads the next list from the API on a worker thread that the UI
 * thread joins, and the district finally loads the zip code. The isAutoFill and isHaveSession
 * flags guide these loads to the saved value, and GetDistrict clears them once the district is
 * restored.
 */
package com.cylatra.tipapp.pa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.builderblock.widget.TipEditText;
import com.cylatra.tipapp.builderblock.widget.TipSpinner;
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.AmphurModel;
import com.cylatra.tipapp.service.models.Common.DistrictModel;
import com.cylatra.tipapp.service.models.Common.ProvinceModel;
import com.cylatra.tipapp.service.models.Common.ZipcodeModel;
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
import retrofit2.Response;

/**
 * Step-1 address screen; all entered and looked-up values go into static Session fields so later
 * screens can read them.
 */
public class pa_buyinsure_scr005_page extends AppCompatActivity {

    /**
     * True when the form was prefilled from the User profile; each loader then preselects the
     * profile's value, and GetDistrict resets it once the district is matched.
     */
    private Boolean isAutoFill = false;
    /**
     * True when the form was restored from Session values of an earlier visit; it is exclusive
     * with isAutoFill and is reset the same way.
     */
    private Boolean isHaveSession = false;

    public TipEditText txtAddressNo;
    public TipEditText txtAddressMoo;
    public TipEditText txtAddressSoi;
    public TipEditText txtAddressStreet;
    public TipEditText txtAddressName;
    public TipSpinner ddlProvince;
    public TipSpinner ddlAmphur;
    public TipSpinner ddlDistrict;
    public TipEditText txtZipcode;


    /**
     * Holds the most recently created instance; it is set in onCreate before GetProvince builds
     * its adapter through getCurrentContext.
     */
    public static Context ctx;

    /**
     * The order matters: controls must be bound before listeners attach, and setAutoFill (run
     * inside GetReferenceControls) must pick the mode before GetProvince chooses which province to
     * preselect.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pa_buyinsure_scr005_page);
        ctx = this;
        GetReferenceControls();
        SetListenner();
        // Blocks onCreate until the province list has loaded, because the UI thread joins the
        // worker thread.
        GetProvince();

        setStep();
        // Registers the Calligraphy interceptor globally, so views inflated through the
        // ViewPump-wrapped context from attachBaseContext get the default font from R.string.font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    /**
     * Marks index 1 of a 4-step indicator for this screen.
     */
    private void setStep() {
        FlexyStepIndicator flexyStepIndicator = findViewById(R.id.flexy_step_indicator);

        StepIndicatorHelperDelegate helperDelegate = new StepIndicatorHelperDelegate(flexyStepIndicator);
        helperDelegate.setTotalStepCount(4);
        helperDelegate.setCurrentStepIndex(1);
    }

    /**
     * Wires the cascade province → amphur → district → zip code; each listener writes the chosen
     * name and id into Session before loading the next level.
     */
    private void SetListenner(){

        // With no prefill or saved data, the blank entry is selected without animation, so the
        // form starts with nothing chosen.
        if(!isAutoFill && !isHaveSession){
            ddlProvince.getSpn().setSelection(0, false);
        }

        //set onchang province ddl
        ddlProvince.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Fires on every selection, including ones made in code by the loaders, so restoring a
            // saved province also reloads its amphurs.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stays 0 when the label is the blank placeholder or is not in MasterProvince;
                // GetAmphur is still called with 0.
                int provinceID = 0;
                String provinceName = ddlProvince.getSpn().getSelectedItem().toString();
                Session.AddressProvinceName = provinceName;
                // Ids are found by label text, not by position, so a label that appears twice
                // resolves to its first match.
                if(Session.MasterProvince != null) {
                    for (ProvinceModel.provinceItem row : Session.MasterProvince.provinces) {
                        if (row.label.equals(provinceName)) {
                            provinceID = Integer.parseInt(row.id);
                            break;
                        }
                    }
                }
                // Province id 0 here means nothing matched, for example when the blank entry at
                // index 0 is selected.
                Session.AddressProvinceId = provinceID;
                //amphur
                GetAmphur(provinceID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if(!isAutoFill && !isHaveSession){
            ddlAmphur.getSpn().setSelection(0, false);
        }
        //set onchang amphur ddl
        ddlAmphur.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Unlike the province listener, this one stores the id and loads districts only when
            // MasterAmphur has been cached.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int amphurId = 0;
                String amphurName = ddlAmphur.getSpn().getSelectedItem().toString();
                Session.AddressAmphurName = amphurName;
                if(Session.MasterAmphur != null) {
                    for (AmphurModel.amphurItem row : Session.MasterAmphur.amphur) {
                        if (row.label.equals(amphurName)) {
                            amphurId = Integer.parseInt(row.id);
                            break;
                        }
                    }

                    // If no label matches, for example on the blank entry, the id 0 is stored and
                    // GetDistrict is called with 0.
                    Session.AddressAmphurId = amphurId;
                    GetDistrict(amphurId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if(!isAutoFill && !isHaveSession){
            ddlDistrict.getSpn().setSelection(0, false);
        }
        //set onchang district ddl
        ddlDistrict.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The district id is updated only on a match, so after the blank entry is picked
                // Session keeps the previous district id.
                String districtName = ddlDistrict.getSpn().getSelectedItem().toString();
                Session.AddressDistrictName = districtName;
                if(Session.MasterDistrict != null) {
                    for (DistrictModel.districtItem row : Session.MasterDistrict.districts) {
                        if (row.label.equals(districtName)) {
                            Session.AddressDistrictId = Integer.parseInt(row.id);
                            break;
                        }
                    }
                }
                // Looks up the zip code by the names of the three levels, not their ids. Even the
                // blank district entry triggers a lookup.
                GetZipCode(Session.AddressProvinceName, Session.AddressAmphurName, ddlDistrict.getSpn().getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Loads provinces for the app locale and fills ddlProvince. In prefill or restore mode it also
     * selects the matching label, and that selection triggers the cascade.
     */
    private void GetProvince(){

        final List<String> labels = new ArrayList<String>();
        // Index 0 is always a blank placeholder, so positions shift by one: for API provinces [A,
        // B], the list is ["", A, B] and B sits at index 2.
        labels.add("");
        Thread threadGetProvince = new Thread() {
            @Override
            public void run() {
                //call api
                Call<ProvinceModel> provinceModelCall = Interface.retrofit.create(Interface.class).getProvince(pa_buyinsure_scr005_page.this.getString(R.string.locale));
                try {
                    final String tempProvinceName;
                    // The TH locale matches against Thai profile names and any other locale
                    // against the English ones, because labels come back in R.string.locale.
                    if(isAutoFill){
                        if(getString(R.string.locale).equals("TH")){
                            tempProvinceName = User.INSTANCE.getProvince();
                        } else {
                            tempProvinceName = User.INSTANCE.getProvinceEn();
                        }
                    }else if(isHaveSession){
                        tempProvinceName = Session.AddressProvinceName;
                    }
                    else{
                        tempProvinceName = "";
                    }
                    int tempProvinceId = 0;
                    // A synchronous Retrofit call, allowed here because it runs on this worker
                    // thread.
                    Response<ProvinceModel> response = provinceModelCall.execute();
                    ProvinceModel res = response.body();
                    for(ProvinceModel.provinceItem pr : res.provinces){
                        labels.add(pr.label);

                        // Keeps the id of the last matching label; it is written to Session only
                        // in prefill mode below.
                        if(pr.label.equals(tempProvinceName)){
                            tempProvinceId = Integer.parseInt(pr.id);
                        }
                    }
                    // Cached so the province listener can map a selected label back to its id.
                    Session.MasterProvince = res;
                    TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), labels);
                    ddlProvince.setSpinnerAdapter(adapter);
                    // Preselects only when the profile value is not blank and is present in the
                    // list (indexOf != -1); otherwise the blank entry stays selected.
                    if(isAutoFill){
                        if(getString(R.string.locale).equals("TH")){
                            if(StringUtils.isNotBlank(User.INSTANCE.getProvince())) {
                                int index = labels.indexOf(User.INSTANCE.getProvince());
                                if (index != -1) {
                                    ddlProvince.getSpn().setSelection(index);
                                    Session.AddressProvinceName = User.INSTANCE.getProvince();
                                    Session.AddressProvinceId = tempProvinceId;
                                }
                            }
                        }else{
                            if(StringUtils.isNotBlank(User.INSTANCE.getProvinceEn())) {
                                int index = labels.indexOf(User.INSTANCE.getProvinceEn());
                                if (index != -1) {
                                    ddlProvince.getSpn().setSelection(index);
                                    Session.AddressProvinceName = User.INSTANCE.getProvinceEn();
                                    Session.AddressProvinceId = tempProvinceId;
                                }
                            }
                        }
                    }else{
                        // In restore mode only the selection is set; the listener it triggers then
                        // refreshes Session.AddressProvinceName and the id.
                        if(isHaveSession){
                            if(StringUtils.isNotBlank(Session.AddressProvinceName)) {
                                int index = labels.indexOf(Session.AddressProvinceName);
                                if (index != -1) {
                                    ddlProvince.getSpn().setSelection(index);
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), labels);
                    ddlProvince.setSpinnerAdapter(adapter);
                }catch (NullPointerException e){
                    e.printStackTrace();
                    TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), labels);
                    ddlProvince.setSpinnerAdapter(adapter);
                }
            }
        };
        // The caller waits for the thread with join, so GetProvince returns only after the adapter
        // is set or the fallback has run.
        threadGetProvince.start();
        try {
            threadGetProvince.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the amphurs of the given province, caches them in Session.MasterAmphur, and rebuilds
     * ddlAmphur on the UI thread. In prefill or restore mode it selects the saved amphur.
     */
    private void GetAmphur(final int province_id){

        Thread threadGetAmphur = new Thread() {
            @Override
            public void run() {
                Call<AmphurModel> amphurModelCall = Interface.retrofit.create(Interface.class).getAmphur(pa_buyinsure_scr005_page.this.getString(R.string.locale), province_id);
                final List<String> labels = new ArrayList<String>();
                // The blank entry at index 0 remains the only item when the call fails or returns
                // no amphurs.
                labels.add("");
                AmphurModel res = null;
                final String tempAmphurName;
                // In prefill mode the amphur comes from the profile's getDistrict/getDistrictEn
                // values, chosen by locale.
                if(isAutoFill){
                    if(getString(R.string.locale).equals("TH")){
                        tempAmphurName = User.INSTANCE.getDistrict();
                    } else {
                        tempAmphurName = User.INSTANCE.getDistrictEn();
                    }
                }else if(isHaveSession){
                    tempAmphurName = Session.AddressAmphurName;
                }
                else{
                    tempAmphurName = "";
                }
                try {
                    Response<AmphurModel> response = amphurModelCall.execute();
                    res =  response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // MasterAmphur is replaced only when a usable list arrives, so after a failure the
                // previous province's list stays cached.
                if(res != null && res.amphur != null){
                    int tampAmphurId = 0;
                    for(AmphurModel.amphurItem ap : res.amphur){
                        labels.add(ap.label);
                        if(ap.label.equals(tempAmphurName)){
                            tampAmphurId = Integer.parseInt(ap.id);
                        }
                    }
                    Session.MasterAmphur = res;
                }

                // Spinner changes are posted to the UI thread; the UI thread is blocked in join,
                // so this runs only after GetAmphur returns.
                runOnUiThread(new Runnable() {
                    public void run() {
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), labels);
                        ddlAmphur.setSpinnerAdapter(adapter);
                        if(isAutoFill){
                            if(getString(R.string.locale).equals("TH")){
                                if(StringUtils.isNotBlank(User.INSTANCE.getDistrict())) {
                                    int index = labels.indexOf(User.INSTANCE.getDistrict());
                                    if (index != -1) {
                                        ddlAmphur.getSpn().setSelection(index);
                                    }
                                }
                            }else{
                                if(StringUtils.isNotBlank(User.INSTANCE.getDistrictEn())) {
                                    int index = labels.indexOf(User.INSTANCE.getDistrictEn());
                                    if (index != -1) {
                                        ddlAmphur.getSpn().setSelection(index);
                                    }
                                }
                            }
                        }else{
                            if(isHaveSession){
                                if(StringUtils.isNotBlank(Session.AddressAmphurName)) {
                                    int index = labels.indexOf(Session.AddressAmphurName);
                                    if (index != -1) {
                                        ddlAmphur.getSpn().setSelection(index);
                                    }
                                }
                            }
                        }

                    }
                });

            }
        };
        threadGetAmphur.start();
        try {
            threadGetAmphur.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the districts of the given amphur into ddlDistrict. In prefill or restore mode it
     * selects the saved district, loads its zip code and then turns that mode off.
     */
    private void GetDistrict(final int amphur_id){

        Thread threadGetDistrict = new Thread() {
            @Override
            public void run() {
                Call<DistrictModel> amphurModelCall = Interface.retrofit.create(Interface.class).getDistrict(pa_buyinsure_scr005_page.this.getString(R.string.locale), amphur_id);
                final List<String> labels = new ArrayList<String>();
                labels.add("");
                DistrictModel res = null;
                try {
                    Response<DistrictModel> response = amphurModelCall.execute();
                    res =  response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A null body leaves only the blank entry; a body with a null districts list would
                // throw inside the loop.
                if(res != null) {
                    for(DistrictModel.districtItem ap : res.districts){
                        labels.add(ap.label);
                    }
                }

                // Stored even when null, which makes the district listener skip its id lookup.
                Session.MasterDistrict = res;
                runOnUiThread(new Runnable() {
                    public void run() {
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(pa_buyinsure_scr005_page.getCurrentContext(), labels);
                        ddlDistrict.setSpinnerAdapter(adapter);
                        // In prefill mode the district comes from the profile's
                        // getSubDistrict/getSubDistrictEn values.
                        if(isAutoFill){
                            if(getString(R.string.locale).equals("TH")){
                                if(StringUtils.isNotBlank(User.INSTANCE.getSubDistrict())) {
                                    int index = labels.indexOf(User.INSTANCE.getSubDistrict());
                                    if (index != -1) {
                                        ddlDistrict.getSpn().setSelection(index);
                                        // Clearing the flag ends prefill, so later manual
                                        // selections are no longer steered back to profile values.
                                        isAutoFill = false;
                                        GetZipCode(ddlProvince.getSpn().getSelectedItem().toString(), ddlAmphur.getSpn().getSelectedItem().toString(), ddlDistrict.getSpn().getSelectedItem().toString());
                                    }
                                }
                            }else{
                                if(StringUtils.isNotBlank(User.INSTANCE.getSubDistrictEn())) {
                                    int index = labels.indexOf(User.INSTANCE.getSubDistrictEn());
                                    if (index != -1) {
                                        ddlDistrict.getSpn().setSelection(index);
                                        isAutoFill = false;
                                        GetZipCode(ddlProvince.getSpn().getSelectedItem().toString(), ddlAmphur.getSpn().getSelectedItem().toString(), ddlDistrict.getSpn().getSelectedItem().toString());
                                    }
                                }
                            }
                        }else{
                            if(isHaveSession){
                                if(StringUtils.isNotBlank(Session.AddressDistrictName)) {
                                    int index = labels.indexOf(Session.AddressDistrictName);
                                    if (index != -1) {
                                        ddlDistrict.getSpn().setSelection(index);
                                        // Restore mode ends here in the same way once the saved
                                        // district has been matched.
                                        isHaveSession = false;
                                        GetZipCode(ddlProvince.getSpn().getSelectedItem().toString(), ddlAmphur.getSpn().getSelectedItem().toString(), ddlDistrict.getSpn().getSelectedItem().toString());
                                    }
                                }
                            }
                        }
                    }
                });
            }
        };
        threadGetDistrict.start();
        try {
            threadGetDistrict.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the zip code for a province, amphur and district name, stores it in
     * Session.AddressZipcode and shows it in txtZipcode.
     */
    private void GetZipCode(final String province_name, final String amphur_name, final String DistrictName){

        Thread threadGetZipCode = new Thread() {
            @Override
            public void run() {
                Call<ZipcodeModel> TexiyoModelCall = Interface.retrofit.create(Interface.class).getZipcode(province_name, amphur_name, DistrictName);

                ZipcodeModel res = null;
                try {
                    Response<ZipcodeModel> response = TexiyoModelCall.execute();
                    res =  response.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failed call or null body stores null, which also empties the text field below.
                Session.AddressZipcode = res != null ? res.zipcode : null;

                runOnUiThread(new Runnable() {
                    public void run() {
                        txtZipcode.setText(Session.AddressZipcode);
                    }
                });
            }
        };
        threadGetZipCode.start();
        try {
            threadGetZipCode.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the layout controls and then calls setAutoFill, which needs these fields and sets the
     * mode flags read later by SetListenner and GetProvince.
     */
    private void GetReferenceControls(){

        txtAddressNo = findViewById(R.id.txtAddressNo);
        txtAddressMoo = findViewById(R.id.txtAddressMoo);

        txtAddressSoi = findViewById(R.id.txtAddressSoi);
        txtAddressStreet = findViewById(R.id.txtAddressStreet);
        txtAddressName = findViewById(R.id.txtAddressName);

        ddlProvince = findViewById(R.id.ddlProvince);
        ddlAmphur = findViewById(R.id.ddlAmphur);
        ddlDistrict = findViewById(R.id.ddlDistrict);

        txtZipcode = findViewById(R.id.txtZipcode);
        // Moo and zip code accept digits only.
        txtAddressMoo.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtZipcode.setInputType(InputType.TYPE_CLASS_NUMBER);
        setAutoFill();
    }

    /**
     * Picks the mode from Session.AddressNo: blank means a first visit, so profile values are
     * used; non-blank means the user came back, so saved Session values are restored.
     */
    private void setAutoFill(){
        // Reads as "Session.AddressNo is blank" (null, empty or whitespace).
        if(!StringUtils.isNotBlank(Session.AddressNo)) {
            if (StringUtils.isNotBlank(User.INSTANCE.getHouseNo())) {
                txtAddressNo.setAutoFill(User.INSTANCE.getHouseNo());
            }
            if (StringUtils.isNotBlank(User.INSTANCE.getVillageNo())) {
                txtAddressMoo.setAutoFill(User.INSTANCE.getVillageNo());
            }
            if(getString(R.string.locale).equals("TH")){
                if (StringUtils.isNotBlank(User.INSTANCE.getLane())) {
                    txtAddressSoi.setAutoFill(User.INSTANCE.getLane());
                }
                if (StringUtils.isNotBlank(User.INSTANCE.getVillageName())) {
                    txtAddressName.setAutoFill(User.INSTANCE.getVillageName());
                }
                if(StringUtils.isNotBlank(User.INSTANCE.getRoad())){
                    txtAddressStreet.setAutoFill(User.INSTANCE.getRoad());
                }
            }else{
                if (StringUtils.isNotBlank(User.INSTANCE.getLaneEn())) {
                    txtAddressSoi.setAutoFill(User.INSTANCE.getLaneEn());
                }
                if (StringUtils.isNotBlank(User.INSTANCE.getVillageNameEn())) {
                    txtAddressName.setAutoFill(User.INSTANCE.getVillageNameEn());
                }
                if(StringUtils.isNotBlank(User.INSTANCE.getRoadEn())){
                    txtAddressStreet.setAutoFill(User.INSTANCE.getRoadEn());
                }
            }

            // Set even when no profile field was filled, so the loaders still try to preselect
            // profile locations.
            isAutoFill = true;
        }else{
            // Only non-blank saved values are written, so empty fields keep their current content.
            if (StringUtils.isNotBlank(Session.AddressNo)) {
                txtAddressNo.setText(Session.AddressNo);
            }
            if (StringUtils.isNotBlank(Session.AddressMoo)) {
                txtAddressMoo.setText(Session.AddressMoo);
            }
            if (StringUtils.isNotBlank(Session.AddressSoi)) {
                txtAddressSoi.setText(Session.AddressSoi);
            }
            if(StringUtils.isNotBlank(Session.AddressName)){
                txtAddressName.setText(Session.AddressName);
            }
            if(StringUtils.isNotBlank(Session.AddressSteet)){
                txtAddressStreet.setText(Session.AddressSteet);
            }

            // The spinners are not set here; the loaders select the saved names once their lists
            // arrive.
            isHaveSession = true;
        }

    }

    public void viewDashboardHamburger(View view) {
        CommonServices.DisplayDashboardHamburger(this);
    }

    /**
     * Saves the typed fields to Session only when validation passes. The location names and ids
     * are already in Session from the spinner listeners.
     */
    public void nextAction(View view) {
        if(isValidatePassed()) {
            Session.AddressNo = txtAddressNo.getEditTextString();
            Session.AddressMoo = txtAddressMoo.getEditTextString();
            Session.AddressSoi = txtAddressSoi.getEditTextString();
            Session.AddressName = txtAddressName.getEditTextString();
            Session.AddressSteet = txtAddressStreet.getEditTextString();
            // Reads the zip code from the field, so a value the user edited replaces the one from
            // the lookup.
            Session.AddressZipcode = txtZipcode.getEditTextString();

            // Opens the next step; this activity stays on the back stack.
            startActivity(new Intent(this, pa_buyinsure_scr006_page.class));
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        }
    }

    public void backActivity(View view) {
        finish();
    }

    /**
     * Wraps the base context with ViewPump so the interceptor set in onCreate can act on inflated
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Checks run in a fixed order; the first failure shows its dialog and returns false, so only
     * one message appears at a time.
     */
    private boolean isValidatePassed() {
        if (StringUtils.isBlank(txtAddressNo.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_house_number), this);
            return false;
        }

        // The blank placeholder at index 0 gives every loaded spinner a selected item, so an empty
        // choice fails here as blank.
        if (StringUtils.isBlank(ddlProvince.getSpn().getSelectedItem().toString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_choose_province), this);
            return false;
        }

        if (StringUtils.isBlank(ddlAmphur.getSpn().getSelectedItem().toString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_choose_district), this);
            return false;
        }

        if (StringUtils.isBlank(ddlDistrict.getSpn().getSelectedItem().toString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_choose_sub_district), this);
            return false;
        }

        if (StringUtils.isBlank(txtZipcode.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_postcode), this);
            return false;
        }


        return true;
    }

    /**
     * Returns the instance stored in onCreate, used when spinner adapters are built on worker
     * threads.
     */
    public static Context getCurrentContext() {
        return ctx;
    }

    /**
     * When Session.IsGoHome is set, this screen closes as soon as it comes back to the foreground.
     */
    @Override
    protected void onResume(){
        super.onResume();
        if(Session.IsGoHome) finish();

    }
}
