/*
 * Edits an address kept in the shared Session. onCreate copies the saved insured address into tmp
 * fields, finds the views, attaches the spinner listeners, and then Binding fills the text fields
 * and loads the province, amphur and district lists. Each list is fetched on its own background
 * thread through the Retrofit Interface, and the result is applied on the UI thread. Each answer
 * is stored in a Session.Master field so the listeners can map a chosen label back to its id.
 * nextAction validates the input, writes the choices back to Session, optionally copies them to
 * the receipt address, and closes the screen.
 */
package com.cylatra.tipapp.fire.module.house;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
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

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class fire_house_buyinsure_scr015_3_page extends AppCompatActivity {

    /**
     * Address inputs. Binding fills the text fields from the tmp copies, and nextAction reads them
     * back.
     */
    public TipEditText txtAddressNo, txtAddressMoo, txtAddressSoi, txtAddressStreet,
            txtAddressName, txtZipcode;
    /**
     * Province, amphur and district pickers. Each list holds a leading empty entry, then the
     * labels from the server.
     */
    public TipSpinner ddlProvince, ddlAmphur, ddlDistrict;
    /**
     * provinceId, amphurId and districtId hold the current choice, set by the selection listeners
     * and saved in nextAction. The tmp ids hold the saved choice and are used only to preselect
     * each list when it arrives.
     */
    private int provinceId, amphurId, districtId, tmpProvinceId, tmpAmphurId, tmpDistrictId;
    /**
     * Copies of the saved Session values, taken in onCreate, so Binding shows what was stored when
     * the screen opened.
     */
    private String tmpAddressNo, tmpAddressMoo, tmpAddressSoi, tmpAddressSteet, tmpAddressName,
            tmpProvinceName, tmpAmphurName, tmpDistrictName, tmpZipcode;
    /**
     * Static reference to the latest instance, set in onCreate and handed to each
     * TipSpinnerAdapter built in a UI-thread callback.
     */
    public static Context ctx;
    // The answers to the amphur, district and zip code requests come in any order. Only the answer
    // to the last request of each kind is used, so a late earlier answer cannot replace the list or
    // zip code of the latest choice. amphursOf and districtsOf are the province and amphur ids last
    // asked for (-1: none); a listener does not ask again for a list already shown or coming, so a
    // second answer to it cannot reset the choice made from it. zipAsked counts the zip code
    // requests.
    private int amphursOf = -1;
    private int districtsOf = -1;
    private int zipAsked = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_house_buyinsure_scr015_3_page);
        ctx = this;

        // Snapshot of the saved address. The preselection helpers compare against these tmp
        // values, not against the live Session.
        tmpAddressNo = Session.InsuredAddressNo;
        tmpAddressMoo = Session.InsuredAddressMoo;
        tmpAddressSoi = Session.InsuredAddressSoi;
        tmpAddressName = Session.InsuredAddressName;
        tmpAddressSteet = Session.InsuredAddressSteet;
        tmpProvinceId = Session.InsuredAddressProvinceId;
        tmpProvinceName = Session.InsuredAddressProvinceName;
        tmpAmphurId = Session.InsuredAddressAmphurId;
        tmpDistrictId = Session.InsuredAddressDistrictId;
        tmpDistrictName = Session.InsuredAddressDistrictName;
        tmpZipcode = Session.InsuredAddressZipcode;

        GetReferenceControls();

        this.SetListenner();
        this.Binding();

        // Installs the default font for views inflated through the context wrapped in
        // attachBaseContext. ViewPump.init sets this process-wide.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    /**
     * The text fields are filled at once, while the three lists come one after another. A failed
     * request at any level stops the chain and leaves the lower lists and the zip code unset.
     */
    private void Binding(){
        txtAddressNo.setText(tmpAddressNo);
        txtAddressMoo.setText(tmpAddressMoo);
        txtAddressSoi.setText(tmpAddressSoi);
        txtAddressStreet.setText(tmpAddressSteet);
        txtAddressName.setText(tmpAddressName);
        // Order matters: province, then amphur for the saved province, then district for the saved
        // amphur, each level when the one above it has come (so a district list never comes before
        // the province and amphur lists its listener reads). Each level's request uses the id from
        // the level above.
        this.GetProvince(new Runnable() {
            @Override
            public void run() {
                GetAmphur(tmpProvinceId, new Runnable() {
                    @Override
                    public void run() {
                        GetDistrict(tmpAmphurId, new Runnable() {
                            @Override
                            public void run() {
                                // Set last, once the district list has come, from the stored zip
                                // code rather than a fresh lookup.
                                txtZipcode.setText(Session.InsuredAddressZipcode);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The ids are seeded from Session first, so nextAction saves the stored id for any level whose
     * listener has not yet mapped a label.
     */
    private void SetListenner(){

        provinceId = Session.InsuredAddressProvinceId;
        amphurId = Session.InsuredAddressAmphurId;
        districtId = Session.InsuredAddressDistrictId;

        // The listeners are attached in a posted Runnable, after onCreate returns. The lists that
        // Binding asks for come later, so their preselections reach the listeners once laid out.
        ddlProvince.post(new Runnable() {
            @Override
            public void run() {
                ddlProvince.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    int count = 0;
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Maps the chosen label back to its id by scanning the list that
                            // GetProvince stored. For the leading empty entry nothing matches, so
                            // provinceId keeps its previous value.
                            String selectedItem = ddlProvince.getSpn().getSelectedItem().toString();
                            for (ProvinceModel.provinceItem item : Session.MasterProvince.provinces) {
                                if(item.label.equals(selectedItem)){
                                    provinceId = Integer.parseInt(item.id);
                                    break;
                                }
                            }

                            // With no callback, GetAmphur skips the request when that province's
                            // amphurs are already shown or asked for. This happens when the
                            // preselected province is the one Binding already asked for.
                            GetAmphur(provinceId, null);
                            // The zip code belonged to the previous district, so it is cleared
                            // until a district is picked again.
                            txtZipcode.setText("");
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
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                            // Reset first so the empty entry, which matches no label, gives 0
                            // instead of the previous amphur.
                            amphurId = 0;
                            String selectedItem = ddlAmphur.getSpn().getSelectedItem().toString();
                            for (AmphurModel.amphurItem item : Session.MasterAmphur.amphur) {
                                if(item.label.equals(selectedItem)){
                                    amphurId = Integer.parseInt(item.id);
                                    break;
                                }
                            }

                            // Example: choosing the empty entry after amphur 12 asks for the
                            // districts of amphur 0, because districtsOf is 12 and so the skip
                            // rule does not apply.
                            GetDistrict(amphurId, null);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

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
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Same reset as for amphur, so the empty entry leaves districtId at 0.
                            districtId = 0;
                            String selectedItem = ddlDistrict.getSpn().getSelectedItem().toString();
                            for (DistrictModel.districtItem item : Session.MasterDistrict.districts) {
                                if(item.label.equals(selectedItem)){
                                    districtId = Integer.parseInt(item.id);
                                    break;
                                }
                            }

                            // The zip lookup goes by the three displayed labels, not by the ids.
                            // Each call bumps zipAsked so that only the newest answer is shown.
                            GetZipCode(ddlProvince.getSpn().getSelectedItem().toString(),
                                    ddlAmphur.getSpn().getSelectedItem().toString(),
                                    ddlDistrict.getSpn().getSelectedItem().toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        });

    }

    /**
     * The caller does not wait for the request. When the list comes, it is set, and then is run,
     * on the UI thread; a failed request does neither.
     */
    private void GetProvince(final Runnable then){
        // Retrofit's execute() blocks, so the request runs on a new thread instead of the UI
        // thread.
        Thread thread = new Thread() {
            @Override
            public void run() {

                Interface apiService = Interface.retrofit.create(Interface.class);

                Call<ProvinceModel> call = apiService.getProvince(getString(R.string.locale));

                try {
                    final List<String> items = new ArrayList<>();
                    // The leading empty entry lets the screen start with nothing chosen, and
                    // isValidatePassed treats it as blank.
                    items.add("");
                    ProvinceModel entity = call.execute().body();
                    // An error status leaves the body null; the spinner then gets no list, as
                    // after a network failure.
                    if (entity == null) {
                        return;
                    }
                    for (ProvinceModel.provinceItem item : entity.provinces) {
                        items.add(item.label);
                    }

                    // Stored from the worker thread before the UI callback is posted, so
                    // SetCurrentProvince and the province listener both read this list.
                    Session.MasterProvince = entity;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipSpinnerAdapter tipSpinnerAdapter = new TipSpinnerAdapter(getCurrentContext(),items);

                            ddlProvince.setSpinnerAdapter(tipSpinnerAdapter);
                            SetCurrentProvince();
                        }
                    });
                    // Posted after the list-setting Runnable. Both go through the same UI queue in
                    // order, so then runs only once the adapter and preselection are in place.
                    runOnUiThread(then);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    // The spinner starts with an empty entry, so item positions are shifted by one
    private void SetCurrentProvince(){
        // Example: with tmpProvinceId 10 and list ids "5" and "10", the match is at index 1, so
        // position 2 is selected. With no match, the selection is not touched here.
        for (int idx = 0 ; idx < Session.MasterProvince.provinces.size() ; idx++) {
            if(Session.MasterProvince.provinces.get(idx).id.equals(Integer.toString(tmpProvinceId))){
                this.ddlProvince.spn.setSelection(idx+1);
                break;
            }
        }
    }

    /**
     * The caller does not wait; then, if any, is run on the UI thread after the list is set. A
     * failed request, or an answer to an earlier choice, changes neither the list nor runs then.
     */
    private void GetAmphur(int province_id, final Runnable then){
        // A listener call for a province already shown or in flight is dropped. Calls with a
        // callback come from Binding and always go through, so the chain continues.
        if (province_id == amphursOf && then == null) {
            return;
        }
        // Set on the UI thread before the request starts, so a newer choice is recorded before any
        // answer can arrive.
        amphursOf = province_id;

        Thread thread = new Thread() {
            @Override
            public void run() {

                Interface apiService = Interface.retrofit.create(Interface.class);

                Call<AmphurModel> call = apiService.getAmphur(getString(R.string.locale), province_id);

                List<String> items = new ArrayList<>();
                items.add("");
                AmphurModel entity = null;
                try {
                    entity = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (entity == null) {
                    return;
                }
                for (AmphurModel.amphurItem item : entity.amphur) {
                    items.add(item.label);
                }

                final AmphurModel answer = entity;
                // The spinner is replaced on the UI thread. Session.MasterAmphur is set just
                // before that, so the selection listener's label lookup sees the new list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: the user picks province 1, then province 2, so amphursOf is 2.
                        // If the answer for 1 arrives last, it is dropped here and does not
                        // replace the list for 2.
                        if (province_id != amphursOf) {
                            return;
                        }
                        Session.MasterAmphur = answer;
                        TipSpinnerAdapter tipSpinnerAdapter = new TipSpinnerAdapter(getCurrentContext(),items);
                        ddlAmphur.setSpinnerAdapter(tipSpinnerAdapter);
                        // Aims again at the saved amphur. In a list for another province, it
                        // changes the choice only when that id is present.
                        SetCurrentAmphur();
                        if (then != null)
                            then.run();
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Same search as SetCurrentProvince, using tmpAmphurId against the list just stored in
     * Session.MasterAmphur.
     */
    private void SetCurrentAmphur(){
        for (int idx = 0 ; idx < Session.MasterAmphur.amphur.size() ; idx++) {
            if(Session.MasterAmphur.amphur.get(idx).id.equals(Integer.toString(tmpAmphurId))){
                this.ddlAmphur.spn.setSelection(idx+1);
                break;
            }
        }
    }

    /**
     * Works like GetAmphur one level down. It uses the same skip rule on districtsOf, drops
     * answers to an earlier amphur the same way, and runs then only after the list is set.
     */
    private void GetDistrict(int amphur_id, final Runnable then){
        if (amphur_id == districtsOf && then == null) {
            return;
        }
        districtsOf = amphur_id;

        Thread thread = new Thread() {
            @Override
            public void run() {

                Interface apiService = Interface.retrofit.create(Interface.class);

                Call<DistrictModel> call = apiService.getDistrict(getString(R.string.locale), amphur_id);

                List<String> items = new ArrayList<>();
                items.add("");
                DistrictModel entity = null;
                try {
                    entity = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (entity == null) {
                    return;
                }
                for (DistrictModel.districtItem item : entity.districts) {
                    items.add(item.label);
                }

                final DistrictModel answer = entity;
                // Same as GetAmphur: Session.MasterDistrict is set just before the spinner swap on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (amphur_id != districtsOf) {
                            return;
                        }
                        Session.MasterDistrict = answer;
                        TipSpinnerAdapter tipSpinnerAdapter = null;
                        tipSpinnerAdapter = new TipSpinnerAdapter(getCurrentContext(),items);
                        ddlDistrict.setSpinnerAdapter(tipSpinnerAdapter);
                        SetCurrentDistrict();
                        if (then != null)
                            then.run();
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Selects the saved district, with the position shifted by one for the empty entry. If nothing
     * matches, the selection is left unchanged.
     */
    private void SetCurrentDistrict(){
        for (int idx = 0 ; idx < Session.MasterDistrict.districts.size() ; idx++) {
            if(Session.MasterDistrict.districts.get(idx).id.equals(Integer.toString(tmpDistrictId))){
                this.ddlDistrict.spn.setSelection(idx + 1);
                break;
            }
        }
    }

    private void GetZipCode(String province_name,String amphur_name,String DistrictName){
        // Example: two district picks give asked values 1 and 2. If the answer to 1 arrives after
        // 2 was asked, zipAsked is 2, so that answer is skipped.
        final int asked = ++zipAsked;

        Thread thread = new Thread() {
            @Override
            public void run() {

                Interface apiService = Interface.retrofit.create(Interface.class);

                Call<ZipcodeModel> call = apiService.getZipcode(province_name,amphur_name, DistrictName);

                ZipcodeModel entity = null;
                try {
                    entity = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A failed request or an empty body gives null. If it is the latest request, that
                // null still reaches setText.
                final String zipCode = (entity != null)
                        ? entity.zipcode : null;

                Log.i("Zip code", Session.InsuredAddressZipcode);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (asked != zipAsked) {
                            return;
                        }
                        txtZipcode.setText(zipCode);
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Must run before SetListenner and Binding, since both use every field set here.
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
        txtZipcode = findViewById(R.id.txtZipCode);
    }

    public void viewDashboardHamburger(View view) {
        CommonServices.DisplayDashboardHamburger(this);
    }

    public void nextAction(View view) {
        // When a required field is blank, nothing is saved and the screen stays open. The alert
        // comes from isValidatePassed.
        if(this.isValidatePassed()){
            Session.InsuredAddressNo = txtAddressNo.getEditTextString();
            Session.InsuredAddressMoo = txtAddressMoo.getEditTextString();
            Session.InsuredAddressSoi = txtAddressSoi.getEditTextString();
            Session.InsuredAddressName = txtAddressName.getEditTextString();
            Session.InsuredAddressSteet = txtAddressStreet.getEditTextString();
            // Names come from the spinner labels and ids come from the fields the listeners set.
            // Both refer to the same choice only once each listener has run.
            Session.InsuredAddressProvinceName = ddlProvince.getSpn().getSelectedItem().toString();
            Session.InsuredAddressProvinceId = provinceId;
            Session.InsuredAddressAmphurName = ddlAmphur.getSpn().getSelectedItem().toString();
            Session.InsuredAddressAmphurId = amphurId;
            Session.InsuredAddressDistrictName = ddlDistrict.getSpn().getSelectedItem().toString();
            Session.InsuredAddressDistrictId = districtId;
            Session.InsuredAddressZipcode = txtZipcode.getEditTextString();

            // Runs after the insured fields are written, so the receipt address receives the
            // values just entered.
            if(Session.IsReceiptInsuredPerson) {
                Session.ReceiptAddressNo = Session.InsuredAddressNo;
                Session.ReceiptAddressMoo = Session.InsuredAddressMoo;
                Session.ReceiptAddressSoi = Session.InsuredAddressSoi;
                Session.ReceiptAddressName = Session.InsuredAddressName;
                Session.ReceiptAddressSteet = Session.InsuredAddressSteet;
                Session.ReceiptAddressProvinceId = Session.InsuredAddressProvinceId;
                Session.ReceiptAddressProvinceName = Session.InsuredAddressProvinceName;
                Session.ReceiptAddressAmphurId = Session.InsuredAddressAmphurId;
                Session.ReceiptAddressAmphurName = Session.InsuredAddressAmphurName;
                Session.ReceiptAddressDistrictId = Session.InsuredAddressDistrictId;
                Session.ReceiptAddressDistrictName = Session.InsuredAddressDistrictName;
                Session.ReceiptAddressZipcode = Session.InsuredAddressZipcode;

            }

            // Closes without starting another screen. The result is passed on only through
            // Session.
            finish();
        }
    }

    /**
     * Closes without writing anything back, so Session keeps the address it had before.
     */
    public void backActivity(View view) {
        this.finish();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the ViewPump interceptors, including the font set in onCreate,
        // apply when views are inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Returns false when house number, zip code or any of the three dropdowns is left blank. A
     * blank dropdown means its leading empty entry is still selected, or its list has not come.
     */
    private boolean isValidatePassed(){
        if(txtAddressNo.getEditTextString().equals("")
                || StringUtils.isEmpty((String) ddlProvince.getSpn().getSelectedItem())
                || StringUtils.isEmpty((String) ddlAmphur.getSpn().getSelectedItem())
                || StringUtils.isEmpty((String) ddlDistrict.getSpn().getSelectedItem())
                || txtZipcode.getEditTextString().equals("")
        ){
            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_input_not_cover),this);
            return false;
        }
        return true;
    }

    /**
     * Static so the adapters built in posted callbacks can reach the activity. It returns
     * whichever instance last ran onCreate.
     */
    public static Context getCurrentContext(){
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every return to the front, so this screen closes whenever it resumes while
        // the flag is set.
        if(Session.IsGoHome){
            finish();
        }
    }
}
