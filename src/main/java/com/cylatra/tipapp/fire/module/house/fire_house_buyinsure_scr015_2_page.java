/*
 * Lets the user edit the insured house's address, starting from values held in static Session
 * fields, through text fields and three linked dropdowns (province, amphur, district). Each
 * dropdown's labels come from a Retrofit call run on a worker thread that the calling thread
 * joins. Choosing a province reloads amphurs, choosing an amphur reloads districts, and choosing a
 * district fetches the zipcode by the three selected names. The fetched lists are kept in
 * Session.MasterProvince, MasterAmphur and MasterDistrict so the listeners can map a selected
 * label back to its id. On next, after validation, the values are written back to Session (and
 * mirrored to the receipt address when one exists) and the screen finishes.
 */
package com.cylatra.tipapp.fire.module.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.widget.TipEditText;
import com.cylatra.tipapp.builderblock.widget.TipSpinner;
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.AmphurModel;
import com.cylatra.tipapp.service.models.Common.DistrictModel;
import com.cylatra.tipapp.service.models.Common.ProvinceModel;
import com.cylatra.tipapp.service.models.Common.ZipcodeModel;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class fire_house_buyinsure_scr015_2_page extends AppCompatActivity {
    /**
     * Set in onCreate and returned by getCurrentContext; every adapter built by the loaders uses
     * it as its context.
     */
    public static Context ctx;
    public TipEditText txtAddressNo,txtAddressMoo,txtAddressSoi,txtAddressName,txtAddressStreet;
    public TipSpinner ddlProvince,ddlAmphur,ddlDistrict;
    public TipEditText txtZipcode;
    public CheckBox chkTerms;
    private String tmpAddressNo,tmpAddressMoo,tmpAddressSoi,tmpAddressName,tmpAddressSteet;
    /**
     * Ids captured from Session in onCreate; SetCurrentProvince, SetCurrentAmphur and
     * SetCurrentDistrict look these up to preselect the saved entry each time a list loads.
     */
    private int tmpProvinceId,tmpAmphurId,tmpDistrictId;
    private String tmpProvinceName,tmpAmphurName,tmpDistrictName;
    private String tmpZipcode;
    /**
     * Ids of the current selections, updated by the spinner listeners and written to Session in
     * nextAction; they start from the Session values, so an untouched spinner keeps its saved id.
     */
    private int provinceId,amphurId,districtId;
    private String tmpBuildingNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_house_buyinsure_scr015_2_page);
        // Must be assigned before Binding runs, because the loaders build their adapters from
        // getCurrentContext.
        ctx = fire_house_buyinsure_scr015_2_page.this;
        tmpAddressNo = Session.AddressNo;
        tmpAddressMoo = Session.AddressMoo;
        tmpAddressSoi = Session.AddressSoi;
        tmpAddressName = Session.AddressName;
        tmpAddressSteet = Session.AddressSteet;

        tmpProvinceId = Session.AddressProvinceId;
        tmpProvinceName = Session.AddressProvinceName;
        tmpAmphurId = Session.AddressAmphurId;
        tmpAmphurName = Session.AddressAmphurName;
        tmpDistrictId = Session.AddressDistrictId;
        tmpDistrictName = Session.AddressDistrictName;
        tmpZipcode = Session.AddressZipcode;

        // Controls are looked up first, since both SetListenner and Binding dereference them;
        // SetListenner only posts the listener registrations, so the loads in Binding run before
        // any listener is attached.
        GetReferenceControls();
        SetListenner();
        Binding();

        // Installs Calligraphy as a ViewPump interceptor with the default font path taken from
        // R.string.font; attachBaseContext wraps the context so the views use it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

    }

    private void GetReferenceControls(){
        txtAddressNo = findViewById(R.id.txtAddressNo);
        txtAddressMoo = findViewById(R.id.txtAddressMoo);
        txtAddressSoi = findViewById(R.id.txtAddressSoi);
        txtAddressName = findViewById(R.id.txtAddressName);
        txtAddressStreet = findViewById(R.id.txtAddressStreet);

        ddlProvince = findViewById(R.id.ddlProvince);
        ddlAmphur = findViewById(R.id.ddlAmphur);
        ddlDistrict = findViewById(R.id.ddlDistrict);

        txtZipcode = findViewById(R.id.txtZipcode);

        chkTerms = findViewById(R.id.chkTerms);

        // Moo and zipcode take digits only, so a numeric keyboard is shown for them.
        txtAddressMoo.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtZipcode.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private void Binding(){
        txtAddressNo.setText(Session.AddressNo);
        txtAddressMoo.setText(Session.AddressMoo);
        txtAddressSoi.setText(Session.AddressSoi);
        txtAddressStreet.setText(Session.AddressSteet);
        txtAddressName.setText(Session.AddressName);

        // GetProvince joins its worker thread, so MasterProvince is already filled (or still null
        // after an IOException) when SetCurrentProvince reads it.
        GetProvince();
        SetCurrentProvince();

        // Uses the saved ids rather than waiting for listeners. Each loader sets its adapter
        // through runOnUiThread while this thread is blocked in join, so those adapters are
        // applied only after onCreate returns.
        GetAmphur(tmpProvinceId);
        GetDistrict(tmpAmphurId);

        txtZipcode.setText(Session.AddressZipcode);
    }

    private void SetListenner(){
        // Seeded so that nextAction saves the original ids when no selection event changes them.
        provinceId = Session.AddressProvinceId;
        amphurId = Session.AddressAmphurId;
        districtId = Session.AddressDistrictId;

        // Registration is deferred through post instead of being done inline in onCreate.
        ddlProvince.post(new Runnable() {
            @Override
            public void run() {

                ddlProvince.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    int count = 0;
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Maps the shown label back to an id by scanning MasterProvince; the first
                        // label that matches wins. The blank entry at position 0 matches nothing,
                        // so provinceId keeps its previous value, whereas the amphur and district
                        // listeners reset to 0.
                        String province = ddlProvince.getSpn().getSelectedItem().toString();
                        for (ProvinceModel.provinceItem item :Session.MasterProvince.provinces) {
                            if(item.label.equals(province)){
                                provinceId = Integer.parseInt(item.id);
                                break;
                            }
                        }

                        // Reloads the amphur list for the new province; SetCurrentAmphur then
                        // reselects tmpAmphurId only if it occurs in that list.
                        GetAmphur(provinceId);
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
                        // Reset first so that a blank or unknown label gives 0, which is then
                        // passed to GetDistrict.
                        amphurId = 0;
                        String amphur = ddlAmphur.getSpn().getSelectedItem().toString();
                        for (AmphurModel.amphurItem item :Session.MasterAmphur.amphur) {
                            if(item.label.equals(amphur)){
                                amphurId = Integer.parseInt(item.id);
                                break;
                            }
                        }
                        GetDistrict(amphurId);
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
                        districtId = 0;
                        String district = ddlDistrict.getSpn().getSelectedItem().toString();
                        for (DistrictModel.districtItem item :Session.MasterDistrict.districts) {
                            if(item.label.equals(district)){
                                districtId = Integer.parseInt(item.id);
                                break;
                            }
                        }
                        // The zipcode lookup is keyed by the three selected names, not by ids.
                        String province_name = ddlProvince.getSpn().getSelectedItem().toString();
                        String amphur_name = ddlAmphur.getSpn().getSelectedItem().toString();
                        String district_name = ddlDistrict.getSpn().getSelectedItem().toString();
                        GetZipCode(province_name,amphur_name,district_name);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
    }

    //region Search Province Data
    private void GetProvince() {
        // Moves the network call off the calling thread, while join still makes GetProvince return
        // only after the call ends.
        Thread t = new Thread() {

            public void run() {
                Interface tipInterface = Interface.retrofit.create(Interface.class);
                Call<ProvinceModel> call = tipInterface.getProvince(getString(R.string.locale));
                try {
                    List<String> labelList = new ArrayList<>();
                    // A blank first entry means nothing is chosen, and it shifts every label by
                    // one: model index i appears at spinner position i+1.
                    labelList.add("");
                    ProvinceModel model = call.execute().body();
                    for (ProvinceModel.provinceItem item : model.provinces) {
                        labelList.add(item.label);
                    }
                    // Stored before the adapter is set, so the listener lookups and
                    // SetCurrentProvince read this list.
                    Session.MasterProvince = model;
                    TipSpinnerAdapter adapter = new TipSpinnerAdapter(fire_house_buyinsure_scr015_2_page.getCurrentContext(), labelList);
                    ddlProvince.setSpinnerAdapter(adapter);

                } catch (IOException e) {
                    e.printStackTrace();

                }
            }

        };
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private void SetCurrentProvince(){
        // Null if the province fetch never completed, for example after an IOException.
        if(Session.MasterProvince == null) return;
        for(int i = 0; i < Session.MasterProvince.provinces.size(); i++){
            // Ids are compared as strings. Example: tmpProvinceId 10 matches an item whose id is
            // "10" at list index 3, so spinner position 4 is selected because of the blank first
            // entry.
            if(Session.MasterProvince.provinces.get(i).id.equals(Integer.toString(tmpProvinceId))){
                ddlProvince.spn.setSelection(i+1);
                break;
            }
        }
    }
    //endregion

    //region Search Amphur Data
    private void GetAmphur(final int province_id) {
        // Same worker-and-join pattern as GetProvince. Because the adapter update is posted to the
        // UI thread, the spinner changes after this method returns when it is called from the UI
        // thread.
        Thread t = new Thread() {

            public void run() {
                Interface tipInterface = Interface.retrofit.create(Interface.class);
                Call<AmphurModel> call = tipInterface.getAmphur(getString(R.string.locale), province_id);
                final List<String> labelList = new ArrayList<>();
                labelList.add("");
                AmphurModel model = null;
                try {
                    model = call.execute().body();
                }catch (IOException e){
                    e.printStackTrace();
                }

                // If the request failed or returned no body, the amphur spinner and MasterAmphur
                // are left as they were.
                if (model == null) return;
                for (AmphurModel.amphurItem item : model.amphur) {
                    labelList.add(item.label);
                }
                Session.MasterAmphur = model;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(fire_house_buyinsure_scr015_2_page.getCurrentContext(), labelList);
                        ddlAmphur.setSpinnerAdapter(adapter);

                        // Reselecting the saved amphur may fire the amphur listener, which in turn
                        // chains to GetDistrict.
                        SetCurrentAmphur();
                    }
                });
            }

        };
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
    }

    private void SetCurrentAmphur(){
        // Only called from GetAmphur's UI runnable, after MasterAmphur has been assigned, so it is
        // not null here.
        for(int i = 0; i < Session.MasterAmphur.amphur.size(); i++){
            if(Session.MasterAmphur.amphur.get(i).id.equals(Integer.toString(tmpAmphurId))){
                // Position is index + 1 because of the blank first label; if tmpAmphurId is absent
                // from the new list, the selection is left unchanged.
                ddlAmphur.spn.setSelection(i+1);
                break;
            }
        }
    }
    //endregion

    //region Search District Data
    private void GetDistrict(final int amphur_id){
        // Mirrors GetAmphur: fetch on a worker thread, join, then post the adapter update and
        // reselect tmpDistrictId.
        Thread t = new Thread() {

            public void run() {
                Interface tipInterface = Interface.retrofit.create(Interface.class);
                Call<DistrictModel> call = tipInterface.getDistrict(getString(R.string.locale), amphur_id);
                final List<String> labelList = new ArrayList<>();
                labelList.add("");
                DistrictModel model = null;
                try {
                    model = call.execute().body();
                }catch (IOException e){
                    e.printStackTrace();
                }

                // On a failed or empty response, MasterDistrict and the district spinner keep
                // their previous contents.
                if (model == null) return;
                for (DistrictModel.districtItem item : model.districts) {
                    labelList.add(item.label);
                }
                // The district listener resolves labels against this list, so it must be replaced
                // together with the adapter.
                Session.MasterDistrict = model;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(fire_house_buyinsure_scr015_2_page.getCurrentContext(), labelList);
                        ddlDistrict.setSpinnerAdapter(adapter);

                        SetCurrentDistrict();
                    }
                });
            }
        };
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void SetCurrentDistrict(){
        // Uses the same index + 1 offset as the other SetCurrent methods.
        for(int i = 0; i < Session.MasterDistrict.districts.size(); i++){
            if(Session.MasterDistrict.districts.get(i).id.equals(Integer.toString(tmpDistrictId))){
                ddlDistrict.spn.setSelection(i+1);
                break;
            }
        }
    }
    //endregion

    private void GetZipCode(final String province_name,final String amphur_name,final String DistrictName){
        Thread t = new Thread() {

            public void run() {
                Interface tipInterface = Interface.retrofit.create(Interface.class);
                // No locale argument is sent here, unlike the province, amphur and district
                // lookups.
                Call<ZipcodeModel> call = tipInterface.getZipcode(province_name,amphur_name,DistrictName);

                ZipcodeModel model = null;
                try {
                    model = call.execute().body();
                }catch (IOException e){
                    e.printStackTrace();
                }

                // A failed call yields null, and null is then passed to txtZipcode.setText.
                final String zipcode = model != null ? model.zipcode : null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtZipcode.setText(zipcode);
                    }
                });
            }
        };
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the screen without writing anything back to Session, so any edits are discarded.
     */
    public void backActivity(View view){
        this.finish();
    }

    /**
     * Saves only after isValidatePassed succeeds; otherwise a dialog is shown and the screen stays
     * open.
     */
    public void nextAction(View view){
        if(isValidatePassed()) {
            Session.AddressNo = txtAddressNo.getEditTextString();
            Session.AddressMoo = txtAddressMoo.getEditTextString();
            Session.AddressSoi = txtAddressSoi.getEditTextString();
            Session.AddressName = txtAddressName.getEditTextString();
            Session.AddressSteet = txtAddressStreet.getEditTextString();

            Session.AddressProvinceName = ddlProvince.getSpn().getSelectedItem().toString();
            // Names are read from the spinners but ids come from the listener fields, so each pair
            // matches only when those listeners have run for the current selection.
            Session.AddressProvinceId = provinceId;
            Session.AddressAmphurName = ddlAmphur.getSpn().getSelectedItem().toString();
            Session.AddressAmphurId = amphurId;
            Session.AddressDistrictName = ddlDistrict.getSpn().getSelectedItem().toString();
            Session.AddressDistrictId = districtId;
            Session.AddressZipcode = txtZipcode.getEditTextString();

            // When a receipt address exists, it is set to a copy of the house address just saved.
            if(Session.IsReceiptExisting) {
                Session.ReceiptAddressNo = Session.AddressNo;
                Session.ReceiptAddressMoo = Session.AddressMoo;
                Session.ReceiptAddressSoi = Session.AddressSoi;
                Session.ReceiptAddressName = Session.AddressName;
                Session.ReceiptAddressSteet = Session.AddressSteet;
                Session.ReceiptAddressProvinceId = Session.AddressProvinceId;
                Session.ReceiptAddressProvinceName = Session.AddressProvinceName;
                Session.ReceiptAddressAmphurId = Session.AddressAmphurId;
                Session.ReceiptAddressAmphurName = Session.AddressAmphurName;
                Session.ReceiptAddressDistrictId = Session.AddressDistrictId;
                Session.ReceiptAddressDistrictName = Session.AddressDistrictName;
                Session.ReceiptAddressZipcode = Session.AddressZipcode;
            }

            finish();
        }
    }

    /**
     * Checks the required fields first (house number, all three dropdowns non-blank, zipcode),
     * then the terms. Acceptance is read from Session.AcceptTerms, not from the chkTerms checkbox.
     */
    private boolean isValidatePassed(){
        if(txtAddressNo.getEditTextString().equals("") ||
                ddlProvince.getSpn().getSelectedItem().toString().equals("") ||
                ddlAmphur.getSpn().getSelectedItem().toString().equals("") ||
                ddlDistrict.getSpn().getSelectedItem().toString().equals("") ||
                txtZipcode.getEditTextString().equals("")){
            DialogUtil.alertDialog(getResources().getString(R.string.message_input_not_cover), this);
            return false;
        }
        else{
                if(Session.AcceptTerms){
                    return true;
                }
                else{
                    DialogUtil.alertDialog(getResources().getString(R.string.message_must_accept_condition), this);
                    return false;
                }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump interceptor from onCreate apply the
        // configured font.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    /**
     * Returns the context stored in onCreate, or null before any instance has been created.
     */
    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishes this screen on return whenever Session.IsGoHome is set.
        if(Session.IsGoHome) this.finish();
    }

}
