/*
 * Collects the insured property's address on one screen of a multi-step purchase flow and stores
 * it in the static Session fields. The text fields are first filled either from the saved
 * Session.InsuredAddress* values or from the User profile, and setAutoFill sets a flag for
 * whichever source it used. The province, amphur and district spinners are then filled from three
 * Retrofit lookups, and a fourth lookup gets the zip code. Each lookup runs its blocking call on a
 * new thread and hands its list back to the UI thread. There a preselection may start the next
 * lookup, or a spinner listener does so for the user's own choices. nextAction validates the form,
 * copies the entries into Session and opens the next screen.
 */
package com.cylatra.tipapp.fire.module.condo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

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
 * The activity itself keeps only views, prefill flags and request guards. The address it collects
 * goes into static Session fields, which outlive the activity.
 */
public class fire_condo_buyinsure_scr010_page extends AppCompatActivity {

    private RadioButton rdoOldAddress,rdoNewAddress;
    private LinearLayout addressForm;
    private TipEditText txtAddressNo;
    private TipEditText txtAddressMoo;
    private TipEditText txtAddressSoi;
    private TipEditText txtAddressStreet;
    private TipEditText txtAddressName;
    private TipEditText txtZipcode;

    private TipSpinner ddlProvince,ddlAmphur,ddlDistrict;
    private Context ctx;
    /**
     * Set by setAutoFill only when no saved address exists and the User profile has province,
     * district and sub-district names for the current locale. While it is set, each loader
     * preselects from the profile.
     */
    private Boolean isAutoFill = false;
    /**
     * Set by setAutoFill when Session.InsuredAddressNo is not blank. That branch is checked first,
     * so setAutoFill never sets both flags. While it is set, each loader preselects from the saved
     * Session names.
     */
    private Boolean isHaveSession = false;

    /**
     * tmpProvinceId, tmpAmphurId and tmpDistrictId are the ids the SetCurrent* methods search the
     * master lists for. onCreate and nextAction copy them from Session.
     */
    private int tmpProvinceId,tmpAmphurId,tmpDistrictId;
    private String tmpAddressNo,tmpAddressMoo,tmpAddressSoi,tmpAddressName,tmpAddressSteet;
    private String tmpProvinceName,tmpAmphurName,tmpDistrictName,tmpZipcode;
    // The answers to the amphur and district requests come in any order. Only the answer to the
    // last request of each kind is used, and asking for amphurs drops the districts still coming,
    // so a late answer cannot replace the list of the latest choice. amphursOf and districtsOf are
    // the province and amphur ids last asked for (-1: none); a list already shown or coming is not
    // asked for again, so a second answer to it cannot reset the choice made from it.
    private int amphursOf = -1;
    private int districtsOf = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_condo_buyinsure_scr010_page);
        // The list loaders build adapters inside anonymous Runnables, where this is the Runnable.
        // getCurrentContext hands them this stored activity reference instead.
        ctx = this;

        // Captures the ids and zip code saved by an earlier visit before any spinner listener can
        // overwrite the Session fields.
        tmpProvinceId = Session.InsuredAddressProvinceId ;
        tmpAmphurId = Session.InsuredAddressAmphurId;
        tmpDistrictId = Session.InsuredAddressDistrictId;
        tmpDistrictName = Session.InsuredAddressDistrictName;
        tmpZipcode = Session.InsuredAddressZipcode;

        // Besides binding the views, this runs setAutoFill, which sets isAutoFill or
        // isHaveSession. It must come before GetProvince, whose thread reads those flags to choose
        // the province name to preselect. Thread.start makes the flag values written here visible
        // to that thread.
        GetReferenceControls();
        // This does not wait for the province list. When it comes, it is set on the UI thread, and
        // with auto fill it goes on into GetAmphur, GetDistrict and GetZipCode, each when the
        // answer before it has come.
        GetProvince();

        // The listeners are attached only through post(), so they go in after the current queue of
        // UI work. The selections the prefill makes when the lists come reach them, and they load
        // nothing while the prefill is under way.
        SetListenner();
        setStep();

        // Installs the process-wide ViewPump configuration with a Calligraphy interceptor whose
        // default font path is read from R.string.font. attachBaseContext wraps the context so
        // that inflation goes through ViewPump.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getResources().getString(R.string.font))
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
    }

    /**
     * Sets the shared step indicator to four steps, with index 2 as the current one.
     */
    private void setStep() {
        FlexyStepIndicator flexyStepIndicator = (FlexyStepIndicator) findViewById(R.id.stepIndicator);
        StepIndicatorHelperDelegate helper = new StepIndicatorHelperDelegate(flexyStepIndicator);
        helper.setTotalStepCount(4);
        helper.setCurrentStepIndex(2);
    }

    /**
     * Copies the saved number, Moo, Soi and street into their fields even when they are blank.
     * setAutoFill, by contrast, skips blank values and also fills the village name.
     */
    private void setUpView(){
        txtAddressNo.setText(Session.InsuredAddressNo);
        txtAddressMoo.setText(Session.InsuredAddressMoo);
        txtAddressSoi.setText(Session.InsuredAddressSoi);
        txtAddressStreet.setText(Session.InsuredAddressSteet);
    }

    /**
     * Picks one source for the free-text fields. Example: with Session.InsuredAddressNo "12", the
     * saved values are written with setText and isHaveSession is set. With a blank saved number,
     * the User profile values go through TipEditText.setAutoFill.
     */
    private void setAutoFill(){
        if(StringUtils.isNotBlank(Session.InsuredAddressNo)){
            if (StringUtils.isNotBlank(Session.InsuredAddressNo)) {
                txtAddressNo.setText(Session.InsuredAddressNo);
            }
            if (StringUtils.isNotBlank(Session.InsuredAddressMoo)) {
                txtAddressMoo.setText(Session.InsuredAddressMoo);
            }
            if (StringUtils.isNotBlank(Session.InsuredAddressSoi)) {
                txtAddressSoi.setText(Session.InsuredAddressSoi);
            }
            if (StringUtils.isNotBlank(Session.InsuredAddressName)) {
                txtAddressName.setText(Session.InsuredAddressName);
            }
            if (StringUtils.isNotBlank(Session.InsuredAddressSteet)) {
                txtAddressStreet.setText(Session.InsuredAddressSteet);
            }
            // Saved-address mode: the cascade will preselect province, amphur and district from
            // the Session.InsuredAddress* names.
            this.isHaveSession = true;
        }else {
            // The house number and village number have no locale variant. The other profile values
            // come from the Thai getters when R.string.locale is "TH" and from the En getters
            // otherwise.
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
                if (StringUtils.isNotBlank(User.INSTANCE.getRoad())) {
                    txtAddressStreet.setAutoFill(User.INSTANCE.getRoad());
                }
                // The profile's district is matched against the amphur spinner and its
                // sub-district against the district spinner, as GetAmphur and GetDistrict show.
                // The spinners are prefilled only when all three names are present. If one is
                // blank, the text fields may still be filled but every spinner is left for the
                // user.
                if(StringUtils.isNotBlank(User.INSTANCE.getProvince()) && StringUtils.isNotBlank(User.INSTANCE.getDistrict())
                        && StringUtils.isNotBlank(User.INSTANCE.getSubDistrict())){
                    this.isAutoFill = true;
                }
            }else {
                if (StringUtils.isNotBlank(User.INSTANCE.getLaneEn())) {
                    txtAddressSoi.setAutoFill(User.INSTANCE.getLaneEn());
                }
                if (StringUtils.isNotBlank(User.INSTANCE.getVillageNameEn())) {
                    txtAddressName.setAutoFill(User.INSTANCE.getVillageNameEn());
                }
                if (StringUtils.isNotBlank(User.INSTANCE.getRoadEn())) {
                    txtAddressStreet.setAutoFill(User.INSTANCE.getRoadEn());
                }
                if(StringUtils.isNotBlank(User.INSTANCE.getProvinceEn()) && StringUtils.isNotBlank(User.INSTANCE.getDistrictEn())
                        && StringUtils.isNotBlank(User.INSTANCE.getSubDistrictEn())){
                    this.isAutoFill = true;
                }
            }

        }
    }

    /**
     * The three listeners share one pattern. Each writes the selected label and its id to Session
     * on every selection, even during a prefill. The flags gate only the loading of the next
     * level.
     */
    private void SetListenner() {
        ddlProvince.post(new Runnable() {
            @Override
            public void run() {
                ddlProvince.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    int count = 0;

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        String selectValue = "";
                        int selectKey = 0;
                        // Session.MasterProvince is stored before the province adapter is set, so
                        // it is present whenever this spinner has items to select.
                        selectValue = ddlProvince.getSpn().getSelectedItem().toString();
                        Session.InsuredAddressProvinceName = selectValue;
                        for (ProvinceModel.provinceItem item: Session.MasterProvince.provinces){
                            if(item.label.equals(selectValue)){
                                // The blank first entry matches no label unless the server sends
                                // an empty one. Its key then stays 0, so Session gets id 0 and
                                // GetAmphur(0) is requested.
                                selectKey = Integer.parseInt(item.id);
                                break;
                            }
                        }
                        Session.InsuredAddressProvinceId = selectKey;
                        // While a prefill runs, each Get* method starts the next level itself.
                        // Loading it here as well would fetch the list twice and reset its
                        // selection. GetZipCode clears both flags when it finishes, or the level
                        // where the prefill stops does, so later selections made by the user
                        // cascade through here.
                        if (!isAutoFill && !isHaveSession) {
                            fire_condo_buyinsure_scr010_page.this.GetAmphur(selectKey);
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

                        String selectValue = "";
                        int selectKey = 0;
                        selectValue = ddlAmphur.getSpn().getSelectedItem().toString();
                        Session.InsuredAddressAmphurName = selectValue;

                        // Reads the amphur list that GetAmphur last stored in
                        // Session.MasterAmphur (none when no amphur list could be fetched yet).
                        if (Session.MasterAmphur != null) {
                            for (AmphurModel.amphurItem item: Session.MasterAmphur.amphur){
                                if(item.label.equals(selectValue)){
                                    selectKey = Integer.parseInt(item.id);
                                    break;
                                }
                            }
                        }

                        // As with the province, an unmatched label such as the blank entry gives
                        // id 0, and GetDistrict(0) is requested.
                        Session.InsuredAddressAmphurId = selectKey;
                        if (!isAutoFill && !isHaveSession) {
                            fire_condo_buyinsure_scr010_page.this.GetDistrict(selectKey);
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
                        String selectValue = "";
                        selectValue = ddlDistrict.getSpn().getSelectedItem().toString();
                        Session.InsuredAddressDistrictName = selectValue;
                        // The district id is only updated when a matching entry exists (none
                        // when no district list could be fetched yet)
                        if (Session.MasterDistrict != null) {
                            for (DistrictModel.districtItem item: Session.MasterDistrict.districts){
                                if(item.label.equals(selectValue)){
                                    Session.InsuredAddressDistrictId = Integer.parseInt(item.id);
                                    break;
                                }
                            }
                        }

                        if (!isAutoFill && !isHaveSession) {
                            // The zip code is asked for by the three visible labels, not by ids. A
                            // blank district therefore sends an empty name.
                            fire_condo_buyinsure_scr010_page.this.GetZipCode(
                                    ddlProvince.getSpn().getSelectedItem().toString(),
                                    ddlAmphur.getSpn().getSelectedItem().toString(),
                                    ddlDistrict.getSpn().getSelectedItem().toString());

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
     * The blocking call.execute runs on a new thread, and all view work is posted back with
     * runOnUiThread. List position 0 is always the blank entry, so the province at index i of
     * provinceModel.provinces sits at spinner position i + 1. The SetCurrent* methods rely on that
     * offset.
     */
    private void GetProvince(){
        Thread thread = new Thread(){
            @Override
            public void run(){
                Interface myInterface = Interface.retrofit.create(Interface.class);
                Call<ProvinceModel> call = myInterface.getProvince(getString(R.string.locale));
                ProvinceModel provinceModel;
                try
                {
                    // provinceId stays 0 when no label equals the default name. It is used only
                    // when indexOf finds that name. If labels repeat, the loop keeps the last
                    // matching id while indexOf selects the first matching position.
                    int provinceId = 0 ;
                    String defaultProvinceName = "";
                    // The default name comes from the profile in the current locale during auto
                    // fill, or from the saved Session name during saved-address mode. Otherwise it
                    // is empty, and with no empty label nothing matches.
                    if(isAutoFill){
                        defaultProvinceName = getString(R.string.locale).equals("TH")?User.INSTANCE.getProvince():User.INSTANCE.getProvinceEn();
                    }else if(isHaveSession){
                        defaultProvinceName = Session.InsuredAddressProvinceName;
                    }
                    final List<String> spinnerArray =  new ArrayList<String>();
                    spinnerArray.add("");
                    Response<ProvinceModel> response = call.execute();
                    provinceModel = response.body();
                    // An error status leaves the body null; the spinner then gets no list, as
                    // after a network failure.
                    if (provinceModel == null)
                        return;
                    for (ProvinceModel.provinceItem item: provinceModel.provinces) {
                        spinnerArray.add(item.label);
                        if(item.label.equals(defaultProvinceName)){
                            provinceId = Integer.parseInt(item.id);
                        }
                    }
                    // Written on the background thread before the UI Runnable is posted, so the
                    // province listener on the UI thread finds it when the adapter appears.
                    Session.MasterProvince = provinceModel;
                    final int provinceIdEnd = provinceId;
                    // The adapter and the preselection are set on the UI thread when the list
                    // comes.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipSpinnerAdapter adapter =new TipSpinnerAdapter(getCurrentContext(),  spinnerArray);
                            ddlProvince.setSpinnerAdapter(adapter);
                            // The listener does not load the next level while the flag is set, so
                            // this branch writes the Session name and id itself and calls
                            // GetAmphur directly. GetAmphur clears txtZipcode before its thread
                            // starts, so it is called here on the UI thread, as are all shown
                            // calls of GetAmphur, GetDistrict and GetZipCode.
                            if(isAutoFill) {
                                if(getString(R.string.locale).equals("TH")){
                                    if(StringUtils.isNotBlank(User.INSTANCE.getProvince())){
                                        int defaultProvince = spinnerArray.indexOf(User.INSTANCE.getProvince());
                                        if(defaultProvince != -1){
                                            ddlProvince.getSpn().setSelection(defaultProvince);
                                            Session.InsuredAddressProvinceName = User.INSTANCE.getProvince();
                                            Session.InsuredAddressProvinceId = provinceIdEnd;
                                            fire_condo_buyinsure_scr010_page.this.GetAmphur(provinceIdEnd);
                                        }
                                    }
                                }else {
                                    if(StringUtils.isNotBlank(User.INSTANCE.getProvinceEn())){
                                        int defaultProvince = spinnerArray.indexOf(User.INSTANCE.getProvinceEn());
                                        if(defaultProvince != -1){
                                            ddlProvince.getSpn().setSelection(defaultProvince);
                                            Session.InsuredAddressProvinceName = User.INSTANCE.getProvinceEn();
                                            Session.InsuredAddressProvinceId = provinceIdEnd;
                                            fire_condo_buyinsure_scr010_page.this.GetAmphur(provinceIdEnd);
                                        }
                                    }
                                }
                            }else if(isHaveSession) {
                                if (StringUtils.isNotBlank(Session.InsuredAddressProvinceName)) {
                                    int tmpAutoProvinceId = spinnerArray.indexOf(Session.InsuredAddressProvinceName);
                                    if(tmpAutoProvinceId != -1) {
                                        ddlProvince.getSpn().setSelection(tmpAutoProvinceId);
                                        // Saved-address mode loads amphurs by the saved
                                        // Session.InsuredAddressProvinceId, not by the id
                                        // matched from the list above.
                                        fire_condo_buyinsure_scr010_page.this.GetAmphur(Session.InsuredAddressProvinceId);
                                    }
                                }
                            }
                        }
                    });
                }
                catch (IOException e)
                {
                    // On a network failure the adapter is never set and the spinner stays empty.
                    // Validation then treats the province as missing.
                    e.printStackTrace();
                }
                // No province preselected (none wanted, not listed, or no list) ends any prefill
                // here, so the listeners load the next level for the user's choices. This runs on
                // the UI thread after the list, if any, has been set.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // getSelectedItemPosition is -1 for a spinner without an adapter and 0 for
                        // the blank entry. Both count as no preselection.
                        if (ddlProvince.getSpn().getSelectedItemPosition() < 1) {
                            isAutoFill = false;
                            isHaveSession = false;
                        }
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Selects the province whose id equals tmpProvinceId, adding 1 for the blank entry. Example:
     * tmpProvinceId 10 found at list index 3 selects position 4. Session.MasterProvince must
     * already hold a list.
     */
    private void SetCurrentProvince(){
        for(int i= 0;i<Session.MasterProvince.provinces.size();i++){
            if(Session.MasterProvince.provinces.get(i).id.equals(Integer.toString(tmpProvinceId))){
                ddlProvince.spn.setSelection(i+1);
                break;
            }
        }
    }

    /**
     * Example: a request for province 10 sets amphursOf to 10, and another selection of 10 returns
     * here. Choosing 20 sets amphursOf to 20 and districtsOf to -1, so the next GetDistrict loads
     * even for an amphur id asked before.
     */
    private void GetAmphur(final int province_id){
        if (province_id == amphursOf) {
            return;
        }
        amphursOf = province_id;
        // Example: districts for amphur 5 are still coming when the province changes. districtsOf
        // becomes -1, so that answer sees 5 != -1 and is dropped.
        districtsOf = -1;
        // The zip code of the earlier choice no longer holds; the chain of answers asks for it
        // again, and until then Next asks for it.
        txtZipcode.setText("");
        Thread thread = new Thread(){
            @Override
            public void run(){
                Interface myInterface = Interface.retrofit.create(Interface.class);
                Call<AmphurModel> call = myInterface.getAmphur(getString(R.string.locale),province_id);
                AmphurModel amphurModel = null;
                final List<String> spinnerArray =  new ArrayList<String>();
                spinnerArray.add("");
                String defaultName = "";
                    if(isAutoFill){
                        // The profile's district names the amphur level here.
                        defaultName = getString(R.string.locale).equals("TH")? User.INSTANCE.getDistrict():User.INSTANCE.getDistrictEn();
                    }else if(isHaveSession){
                        defaultName = Session.InsuredAddressAmphurName;
                    }
                    // 0 when no amphur label equals the default name.
                    int amphurId = 0;
                    try
                    {
                        Response<AmphurModel> response = call.execute();
                        amphurModel = response.body();
                        // An error status leaves the body null; the list then keeps only the
                        // blank entry, as after a network failure.
                        if (amphurModel != null) {
                            for (AmphurModel.amphurItem item: amphurModel.amphur) {
                                spinnerArray.add(item.label);
                                if(item.label.equals(defaultName)){
                                    amphurId = Integer.parseInt(item.id);
                                }
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    final int amphurIdEnd = amphurId;
                    final AmphurModel answer = amphurModel;
                    // The adapter and selection are applied on the UI thread when the answer
                    // comes; the caller does not wait for it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (province_id != amphursOf) {
                                return;
                            }
                            // A failed answer leaves the previous Session.MasterAmphur in place
                            // while the spinner is reset to the blank entry alone. The listener
                            // then finds no match for "" and gives id 0.
                            if (answer != null) {
                                Session.MasterAmphur = answer;
                            }
                            TipSpinnerAdapter adapter =new TipSpinnerAdapter(getCurrentContext(), spinnerArray);
                            ddlAmphur.setSpinnerAdapter(adapter);
                            // Mirrors the province prefill: select, write Session, then start the
                            // district load directly because the listener is gated.
                            if(isAutoFill) {
                                if(getString(R.string.locale).equals("TH")) {
                                    if(StringUtils.isNotBlank(User.INSTANCE.getDistrict())){
                                        int autoDistrict = spinnerArray.indexOf(User.INSTANCE.getDistrict());
                                        if(autoDistrict != -1){
                                            Session.InsuredAddressAmphurName = User.INSTANCE.getDistrict();
                                            Session.InsuredAddressAmphurId = amphurIdEnd;
                                            ddlAmphur.getSpn().setSelection(autoDistrict);
                                            fire_condo_buyinsure_scr010_page.this.GetDistrict(amphurIdEnd);
                                        }
                                    }
                                }else {
                                    if(StringUtils.isNotBlank(User.INSTANCE.getDistrictEn())){
                                        int autoDistrict = spinnerArray.indexOf(User.INSTANCE.getDistrictEn());
                                        if(autoDistrict != -1){
                                            Session.InsuredAddressAmphurName = User.INSTANCE.getDistrictEn();
                                            Session.InsuredAddressAmphurId = amphurIdEnd;
                                            ddlAmphur.getSpn().setSelection(autoDistrict);
                                            fire_condo_buyinsure_scr010_page.this.GetDistrict(amphurIdEnd);
                                        }
                                    }
                                }
                            }else if(isHaveSession){
                                if (StringUtils.isNotBlank(Session.InsuredAddressAmphurName)) {
                                    int tmpAutoAmphurId = spinnerArray.indexOf(Session.InsuredAddressAmphurName);
                                    if(tmpAutoAmphurId != -1) {
                                        ddlAmphur.getSpn().setSelection(tmpAutoAmphurId);
                                        // Saved-address mode passes the id matched from the
                                        // fetched list by the saved name, not the saved
                                        // Session.InsuredAddressAmphurId. The Session amphur id is
                                        // written by the amphur listener when the spinner reports
                                        // this selection.
                                        fire_condo_buyinsure_scr010_page.this.GetDistrict(amphurIdEnd);
                                    }
                                }
                            }
                            // As for the province: no amphur preselected ends any prefill here.
                            if (ddlAmphur.getSpn().getSelectedItemPosition() < 1) {
                                isAutoFill = false;
                                isHaveSession = false;
                            }
                        }
                    });

            };
        };
        thread.start();
    }

    /**
     * Selects the amphur whose id equals tmpAmphurId at position i + 1. It needs
     * Session.MasterAmphur to be set.
     */
    private void SetCurrentAmphur(){
        for(int i= 0;i<Session.MasterAmphur.amphur.size();i++){
            if(Session.MasterAmphur.amphur.get(i).id.equals(Integer.toString(tmpAmphurId))){
                ddlAmphur.spn.setSelection(i+1);
                break;
            }
        }
    }

    /**
     * Same guard as GetAmphur, one level down. districtsOf is reset to -1 only by GetAmphur.
     */
    private void GetDistrict(final int amphur_id){
        if (amphur_id == districtsOf) {
            return;
        }
        districtsOf = amphur_id;
        // Cleared before the request starts, so the previous zip code never shows beside a new
        // amphur.
        txtZipcode.setText("");
        Thread thread = new Thread(){
            @Override
            public void run(){
                Interface myInterface = Interface.retrofit.create(Interface.class);
                Call<DistrictModel> call = myInterface.getDistrict(getString(R.string.locale),amphur_id);
                DistrictModel districtModel = null;
                final List<String> spinnerArray =  new ArrayList<String>();
                spinnerArray.add("");
                    String defaultName = "";
                    if(isAutoFill){
                        // The profile's sub-district names the district level.
                        defaultName = getString(R.string.locale).equals("TH")?User.INSTANCE.getSubDistrict():User.INSTANCE.getSubDistrictEn();
                    }else if(isHaveSession){
                        defaultName = Session.InsuredAddressDistrictName;
                    }

                    // 0 when no district label equals the default name.
                    int autoId = 0;
                    try
                    {
                        Response<DistrictModel> response = call.execute();
                        districtModel = response.body();
                        // An error status leaves the body null; the list then keeps only the
                        // blank entry, as after a network failure.
                        if (districtModel != null) {
                            for (DistrictModel.districtItem item: districtModel.districts) {
                                spinnerArray.add(item.label);
                                if(item.label.equals(defaultName)){
                                    autoId = Integer.parseInt(item.id);
                                }
                            }
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    final int autoIdEnd = autoId;
                    final DistrictModel answer = districtModel;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (amphur_id != districtsOf) {
                                return;
                            }
                            if (answer != null) {
                                // As for amphurs, a failed answer keeps the previous
                                // Session.MasterDistrict but resets the spinner to the blank
                                // entry.
                                Session.MasterDistrict = answer;
                            }
                            TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), spinnerArray);
                            ddlDistrict.setSpinnerAdapter(adapter);
                            if (isAutoFill) {
                                if(getString(R.string.locale).equals("TH")){
                                    if(StringUtils.isNotBlank(User.INSTANCE.getSubDistrict())){
                                        int autoSubDistrict = spinnerArray.indexOf(User.INSTANCE.getSubDistrict());
                                        if(autoSubDistrict != -1){
                                            ddlDistrict.getSpn().setSelection(autoSubDistrict);
                                            Session.InsuredAddressDistrictName = User.INSTANCE.getSubDistrict();
                                            Session.InsuredAddressDistrictId = autoIdEnd;
                                            fire_condo_buyinsure_scr010_page.this.GetZipCode(
                                                    ddlProvince.getSpn().getSelectedItem().toString(),
                                                    ddlAmphur.getSpn().getSelectedItem().toString(),
                                                    ddlDistrict.getSpn().getSelectedItem().toString());
                                        }
                                    }
                                }else {
                                    if(StringUtils.isNotBlank(User.INSTANCE.getSubDistrictEn())){
                                        int autoSubDistrict = spinnerArray.indexOf(User.INSTANCE.getSubDistrictEn());
                                        if(autoSubDistrict != -1){
                                            ddlDistrict.getSpn().setSelection(autoSubDistrict);
                                            Session.InsuredAddressDistrictName = User.INSTANCE.getSubDistrictEn();
                                            Session.InsuredAddressDistrictId = autoIdEnd;
                                            fire_condo_buyinsure_scr010_page.this.GetZipCode(
                                                    ddlProvince.getSpn().getSelectedItem().toString(),
                                                    ddlAmphur.getSpn().getSelectedItem().toString(),
                                                    ddlDistrict.getSpn().getSelectedItem().toString());
                                        }
                                    }
                                }
                            }else if(isHaveSession){
                                if (StringUtils.isNotBlank(Session.InsuredAddressDistrictName)) {
                                    int tmpAutoDistrictId = spinnerArray.indexOf(Session.InsuredAddressDistrictName);
                                    if(tmpAutoDistrictId != -1) {
                                        ddlDistrict.getSpn().setSelection(tmpAutoDistrictId);
                                        // The saved-address branch writes the matched district id
                                        // here. The district listener changes it only on a label
                                        // match.
                                        Session.InsuredAddressDistrictId = autoIdEnd;
                                        fire_condo_buyinsure_scr010_page.this.GetZipCode(
                                                ddlProvince.getSpn().getSelectedItem().toString(),
                                                ddlAmphur.getSpn().getSelectedItem().toString(),
                                                ddlDistrict.getSpn().getSelectedItem().toString());
                                    }
                                }
                            }
                            // As for the province: no district preselected ends any prefill here.
                            if (ddlDistrict.getSpn().getSelectedItemPosition() < 1) {
                                isAutoFill = false;
                                isHaveSession = false;
                            }
                        }
                    });

            };
        };
        thread.start();
    }

    /**
     * Selects the district whose id equals tmpDistrictId at position i + 1. It needs
     * Session.MasterDistrict to be set.
     */
    private void SetCurrentDistrict(){
        for(int i= 0;i<Session.MasterDistrict.districts.size();i++){
            if(Session.MasterDistrict.districts.get(i).id.equals(Integer.toString(tmpDistrictId))){
                ddlDistrict.spn.setSelection(i+1);
                break;
            }
        }
    }

    /**
     * Looks up the zip code by province, amphur and district labels without holding the caller.
     * This is the last step of every cascade, so it also ends prefill mode. The answer is used
     * only while the spinners still show the labels it was asked for.
     */
    private void GetZipCode(final String province_name,final String amphur_name,final String DistrictName ){
        // Unlike GetAmphur and GetDistrict, this has no request guard, so each call sends a
        // request. The field is emptied at once so a code from the earlier choice is not left
        // showing.
        txtZipcode.setText("");
        Thread thread = new Thread(){
            @Override
            public void run(){
                Interface myInterface = Interface.retrofit.create(Interface.class);
                // The request sends the three labels and no locale, unlike the list requests.
                Call<ZipcodeModel> call = myInterface.getZipcode(province_name, amphur_name,DistrictName);
                ZipcodeModel zipcodeModel = null;
                    try
                    {
                        Response<ZipcodeModel> response = call.execute();
                        zipcodeModel = response.body();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    final ZipcodeModel answer = zipcodeModel;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dropped when the user has chosen again while it came (a choice made
                            // during the prefill loads nothing, so no later request drops it).
                            if (province_name.equals(String.valueOf(ddlProvince.getSpn().getSelectedItem()))
                                    && amphur_name.equals(String.valueOf(ddlAmphur.getSpn().getSelectedItem()))
                                    && DistrictName.equals(String.valueOf(ddlDistrict.getSpn().getSelectedItem()))) {
                                // An error status or a network failure leaves no answer. The
                                // Session zip code then becomes null and the field is emptied, so
                                // Next is refused until a zip code is typed or fetched.
                                Session.InsuredAddressZipcode = answer != null ? answer.zipcode : null;
                                if(Session.InsuredAddressZipcode != null && !Session.InsuredAddressZipcode.equals("")){
                                    txtZipcode.setText(Session.InsuredAddressZipcode);
                                }else {
                                    txtZipcode.setText("");
                                }
                            }
                            // Cleared even when the answer is dropped, so once the cascade reaches
                            // this point later selections load through the listeners.
                            isAutoFill = false;
                            isHaveSession = false;
                        }
                    });
            };
        };
        thread.start();
    }

    /**
     * Binds every view the other methods use and sets numeric input on the Moo and zip fields.
     * setAutoFill runs last because it writes into the bound text fields.
     */
    private void GetReferenceControls() {
        addressForm = (LinearLayout) this.findViewById(R.id.addressForm);
        rdoOldAddress = (RadioButton) this.findViewById(R.id.rdoOldAddress);
        rdoNewAddress = (RadioButton) this.findViewById(R.id.rdoNewAddress);
        txtAddressNo = (TipEditText) this.findViewById(R.id.txtAddressNo);
        txtAddressMoo = (TipEditText) this.findViewById(R.id.txtAddressMoo);
        txtAddressSoi = (TipEditText) this.findViewById(R.id.txtAddressSoi);
        txtAddressStreet = (TipEditText) this.findViewById(R.id.txtAddressStreet);
        txtAddressName = (TipEditText) this.findViewById(R.id.txtAddressName);
        ddlProvince = (TipSpinner) this.findViewById(R.id.ddlProvince);
        ddlAmphur = (TipSpinner) this.findViewById(R.id.ddlAmphur);
        ddlDistrict = (TipSpinner) this.findViewById(R.id.ddlDistrict);
        txtZipcode = (TipEditText) this.findViewById(R.id.txtZipcode);

        txtAddressMoo.setInputType(InputType.TYPE_CLASS_NUMBER);

        txtZipcode.setInputType(InputType.TYPE_CLASS_NUMBER);

        setAutoFill();
    }

    /**
     * Closes this screen with finish().
     */
    public void backActivity(View v) {
        finish();
    }

    /**
     * Ids are not written here. Session.InsuredAddress*Id already holds what the listeners and the
     * prefill stored for the current selections.
     */
    public void nextAction(View v) {
        if (isValidatePassed() == true) {
            Session.InsuredAddressNo = txtAddressNo.getEditTextString();
            Session.InsuredAddressMoo = txtAddressMoo.getEditTextString();
            Session.InsuredAddressSoi = txtAddressSoi.getEditTextString();
            Session.InsuredAddressName = txtAddressName.getEditTextString();
            Session.InsuredAddressSteet = txtAddressStreet.getEditTextString();
            // isValidatePassed has just rejected null or empty selections, so each of these labels
            // is a real list entry.
            Session.InsuredAddressProvinceName = String.valueOf(ddlProvince.getSpn().getSelectedItem());
            Session.InsuredAddressAmphurName = String.valueOf(ddlAmphur.getSpn().getSelectedItem());
            Session.InsuredAddressDistrictName = String.valueOf(ddlDistrict.getSpn().getSelectedItem());
            // The zip code is read from the field, not from the lookup answer, so a number the
            // user typed is kept.
            Session.InsuredAddressZipcode = txtZipcode.getEditTextString();

            tmpAddressNo = Session.InsuredAddressNo;
            tmpAddressMoo = Session.InsuredAddressMoo;
            tmpAddressSoi = Session.InsuredAddressSoi ;
            tmpAddressName = Session.InsuredAddressName;
            tmpAddressSteet = Session.InsuredAddressSteet;
            tmpProvinceId = Session.InsuredAddressProvinceId;
            tmpProvinceName = Session.InsuredAddressProvinceName;
            tmpAmphurId = Session.InsuredAddressAmphurId;
            tmpDistrictId = Session.InsuredAddressDistrictId;
            tmpDistrictName = Session.InsuredAddressDistrictName;
            tmpZipcode = Session.InsuredAddressZipcode;

            // Opens the next screen with a slide transition. The entries stay in Session, so
            // returning to this screen and creating it again prefills them in saved-address mode.
            Intent item1 = new Intent(this, fire_condo_buyinsure_scr011_page.class);
            startActivity(item1);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes inflation through ViewPump so the Calligraphy font set in onCreate applies.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Only the address number, the three spinners and the zip code are required. Moo, Soi, village
     * name and street may be left empty.
     */
    private boolean isValidatePassed() {
        String message;
        // The same message is shown whichever field is missing.
        message = getResources().getString(R.string.fire_message_input_not_cover);
        // A spinner whose list has not come (or could not be fetched) has no selection and counts
        // as empty.
        if (txtAddressNo.getEditTextString().equals("") ||
                StringUtils.isEmpty((String) ddlProvince.getSpn().getSelectedItem()) ||
                StringUtils.isEmpty((String) ddlAmphur.getSpn().getSelectedItem()) ||
                StringUtils.isEmpty((String) ddlDistrict.getSpn().getSelectedItem()) ||
                txtZipcode.getEditTextString().equals("")) {
            // The blank first entry of a spinner is "" and counts as empty, so the user must pick
            // a real entry.
            DialogUtil.alertDialog(message, this);
            return false;

        }


        return true;
    }

    /**
     * Returns the activity stored in onCreate, for use where this is an inner Runnable.
     */
    private Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Whenever this screen returns to the front with Session.IsGoHome set, it closes itself.
        if(Session.IsGoHome){
            finish();
        }
    }
}
