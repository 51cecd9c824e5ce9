/*
 * Edits the insured's address: five text fields are filled from Session, and three linked spinners
 * (province, amphur, district) load their lists from the server and preselect the saved choices,
 * while the zipcode is looked up by the chosen names. Binding starts the province load, whose
 * completion selects the saved province and then chains the amphur and district loads. The
 * listeners from SetListenner reload the next level on each change. Requests run on worker
 * threads, and every spinner, counter and field update is posted back to the UI thread. Next
 * validates, writes everything back to Session and closes the screen.
 */
package com.cylatra.tipapp.pa;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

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

public class pa_buyinsure_scr013_page extends AppCompatActivity {

    /**
     * Set in GetReferenceControls; every other method assumes that has run first.
     */
    public TipEditText txtAddressNo;
    public TipEditText txtAddressMoo;
    public TipEditText txtAddressSoi;
    public TipEditText txtAddressStreet;
    public TipEditText txtAddressName;
    public TipEditText txtZipcode;

    public TipSpinner ddlProvince;
    public TipSpinner ddlAmphur;
    public TipSpinner ddlDistrict;

    /**
     * Saved choices copied from Session in onCreate. SetCurrentProvince, SetCurrentAmphur and
     * SetCurrentDistrict select by these ids on every list load, not by what the user picked
     * later.
     */
    private int tmpProvinceId;
    private int tmpAmphurId;
    private int tmpDistrictId;
    private String tmpProvince;
    private String tmpAmphur;
    private String tmpDistrict;
    private String tmpZipcode;

    /**
     * Ids of the current choices. They start from the saved ones and are updated by the listeners,
     * and nextAction stores them, so these ids are what gets saved.
     */
    private int provinceId;
    private int amphurId;
    private int districtId;

    /**
     * The amphur, district and zipcode requests are not waited for, so their answers can come in
     * any order; each counts its requests, and only the answer to the last one is used. While the
     * amphur or district list is coming (or after it failed), the list shown is the one before,
     * and Next asks for that choice.
     */
    private int amphurAsked = 0;
    private int districtAsked = 0;
    private int zipAsked = 0;
    private boolean amphurComing = false;
    private boolean districtComing = false;

    /**
     * Holds the instance most recently created; getCurrentContext returns it, and every spinner
     * adapter is built with it.
     */
    public static Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pa_buyinsure_scr013_page);
        ctx = this;

        tmpProvinceId = Session.AddressProvinceId;
        tmpAmphurId = Session.AddressAmphurId;
        tmpDistrictId = Session.AddressDistrictId;
        tmpDistrictId = Session.AddressDistrictId;
        tmpZipcode = Session.AddressZipcode;
        tmpProvince = Session.AddressProvinceName;
        tmpAmphur = Session.AddressAmphurName;
        tmpDistrict = Session.AddressDistrictName;

        // Controls must be found before SetListenner queues work on them and before Binding fills
        // them.
        GetReferenceControls();
        SetListenner();
        Binding();

        // Sets up ViewPump globally with Calligraphy, so views inflated through a context wrapped
        // in attachBaseContext get the default font named by R.string.font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

    }

    /**
     * Order matters here. SetCurrentProvince reads Session.MasterProvince, so it runs when
     * GetProvince has set it. The amphur and district lists are then loaded directly from the
     * saved ids rather than through the listeners, each when the list above it has come.
     */
    private void Binding() {
        txtAddressNo.setText(Session.AddressNo);
        txtAddressMoo.setText(Session.AddressMoo);
        txtAddressSoi.setText(Session.AddressSoi);
        txtAddressStreet.setText(Session.AddressSteet);
        txtAddressName.setText(Session.AddressName);

        GetProvince(new Runnable() {
            @Override
            public void run() {
                SetCurrentProvince();

                // Uses the saved province id rather than provinceId, and passes a follow-up so the
                // district list loads only after this first amphur load; amphur loads started by
                // the province listener pass null.
                GetAmphur(tmpProvinceId, new Runnable() {
                    @Override
                    public void run() {
                        GetDistrict(tmpAmphurId);
                    }
                });
            }
        });

        // Shown at once; a later zipcode lookup from the district listener clears it and writes
        // its own answer.
        txtZipcode.setText(Session.AddressZipcode);

    }

    /**
     * Listeners are attached inside post() so they are installed only after the queued layout and
     * selection work. The lists, and their preselections from Binding, come later, and then fire
     * them; each asks for the next level again, and only its answer is used.
     */
    private void SetListenner() {

        // Start from the saved ids, so nextAction still has them if no listener ever changes them.
        provinceId = Session.AddressProvinceId;
        amphurId = Session.AddressAmphurId;
        districtId = Session.AddressDistrictId;
        ddlProvince.post(new Runnable() {
            @Override
            public void run() {
                ddlProvince.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    int count = 0;
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // The selected label is looked up in Session.MasterProvince to find its
                        // id.
                        String selected = ddlProvince.getSpn().getSelectedItem().toString();
                        List<ProvinceModel.provinceItem> provinces = Session.MasterProvince.provinces;
                        for(ProvinceModel.provinceItem item: provinces) {
                            if(item.label.equals(selected)) {
                                // provinceId is not reset before the search, unlike the amphur and
                                // district ids. A label with no match, such as the blank first
                                // row, keeps the previous id, and that province's amphurs are
                                // asked for again.
                                provinceId = Integer.parseInt(item.id);
                                break;
                            }
                        }
                        // No follow-up here; the district list is reloaded only from the amphur
                        // listener.
                        GetAmphur(provinceId, null);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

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
                        // Reset first, so a label with no match, such as the blank first row,
                        // leaves 0, and GetDistrict is asked with 0.
                        amphurId = 0;
                        String selected = ddlAmphur.getSpn().getSelectedItem().toString();
                        List<AmphurModel.amphurItem> amphurs = Session.MasterAmphur.amphur;
                        for(AmphurModel.amphurItem item: amphurs) {
                            if(item.label.equals(selected)) {
                                amphurId = Integer.parseInt(item.id);
                                break;
                            }
                        }
                        GetDistrict(amphurId);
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
                        // Reset as in the amphur listener. districtId is only stored, because the
                        // zipcode is looked up by the three labels.
                        districtId = 0;
                        String selected = ddlDistrict.getSpn().getSelectedItem().toString();
                        List<DistrictModel.districtItem> districts = Session.MasterDistrict.districts;
                        for(DistrictModel.districtItem item: districts) {
                            if(item.label.equals(selected)) {
                                districtId = Integer.parseInt(item.id);
                                break;
                            }
                        }
                        // The zipcode is asked for by names, not ids, using whatever each spinner
                        // shows now; the blank row sends an empty label.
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
     * Loads provinces on a worker thread; the caller does not wait for it. When the list comes,
     * Session.MasterProvince is set, and the adapter is set and then is run on the UI thread, so
     * SetCurrentProvince can read it there. A failed request does neither.
     */
    private void GetProvince(final Runnable then) {
        // execute() blocks until the answer comes, so the request runs on its own thread; Android
        // refuses network work on the UI thread.
        Thread t = new Thread() {
                @Override
                public void run() {
                super.run();
                Call<ProvinceModel> call = Interface.retrofit.create(Interface.class).getProvince(getString(R.string.locale));
                try {
                    // The empty first entry is the "not chosen" row, so list item i sits at
                    // spinner position i+1.
                    final List<String> spinnerArray = new ArrayList<String>();
                    spinnerArray.add("");
                    ProvinceModel provinceModel = call.execute().body();
                    // A null body returns here, so the follow-up never runs and the amphur and
                    // district chain does not start.
                    if (provinceModel == null || provinceModel.provinces == null) {
                        return;
                    }
                    for(ProvinceModel.provinceItem item : provinceModel.provinces){
                        spinnerArray.add(item.label);
                    }
                    Session.MasterProvince = provinceModel;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), spinnerArray);
                            ddlProvince.setSpinnerAdapter(adapter);
                            then.run();
                        }
                    });
                } catch (IOException e) {
                    // A network failure ends the same way as a null body: nothing is stored and
                    // the follow-up does not run.
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * Matches the saved id, as text, against each item id. For example, if tmpProvinceId 10 equals
     * the id at index 3, position 4 is selected, one past the blank row. With no match the
     * selection is left alone.
     */
    private void SetCurrentProvince(){
        if (Session.MasterProvince == null || Session.MasterProvince.provinces == null) {
            return;
        }
        for(int i=0;i<Session.MasterProvince.provinces.size();i++) {
            if(Session.MasterProvince.provinces.get(i).id.equals(Integer.toString(tmpProvinceId))){
                ddlProvince.spn.setSelection(i+1);
                break;
            }
        }
    }

    /**
     * Loads the amphur list for the given province and stores it in Session.MasterAmphur,
     * replacing any earlier list. The listeners look labels up in that list. The caller does not
     * wait; the store, the adapter swap, the preselection and then, if any, are run on the UI
     * thread when the list comes.
     */
    private void GetAmphur(int province_id, final Runnable then) {
        // The counter is only bumped and checked on the UI thread, so no locking is needed. For
        // example, with requests 1 and 2 out, answer 1 arriving last sees amphurAsked 2 and is
        // dropped.
        final int asked = ++amphurAsked;
        amphurComing = true;
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                Call<AmphurModel> call = Interface.retrofit.create(Interface.class).getAmphur(getString(R.string.locale), province_id);
                AmphurModel amphurModel = null;
                final List<String> spinnerArray = new ArrayList<String>();
                spinnerArray.add("");
                try {
                    amphurModel = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // On a failed or empty answer nothing is posted: amphurComing stays set and the
                // follow-up never runs, so the district load from Binding is skipped.
                if (amphurModel == null || amphurModel.amphur == null) {
                    return;
                }
                for(AmphurModel.amphurItem item : amphurModel.amphur){
                    spinnerArray.add(item.label);
                }
                // A copy is needed because amphurModel is reassigned, and an anonymous class can
                // only capture effectively final locals.
                final AmphurModel answer = amphurModel;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (asked != amphurAsked) {
                            return;
                        }
                        amphurComing = false;
                        // Stored only for the latest answer, so the amphur listener's label
                        // lookups use the same list the spinner now shows.
                        Session.MasterAmphur = answer;
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), spinnerArray);
                        ddlAmphur.setSpinnerAdapter(adapter);
                        // Preselects by the saved tmpAmphurId; if the new list has no item with
                        // that id, no selection is made.
                        SetCurrentAmphur();
                        if (then != null) {
                            then.run();
                        }
                    }
                });
            }
        };
        t.start();
    }

    /**
     * Same scan as SetCurrentProvince, one position past the blank row. It relies on
     * Session.MasterAmphur having just been set to a non-null list, which GetAmphur ensures.
     */
    private void SetCurrentAmphur(){
        for(int i=0;i<Session.MasterAmphur.amphur.size();i++) {
            if(Session.MasterAmphur.amphur.get(i).id.equals(Integer.toString(tmpAmphurId))){
                ddlAmphur.spn.setSelection(i+1);
                break;
            }
        }
    }

    /**
     * Same pattern as GetAmphur but with no follow-up. Each request is counted, a stale answer is
     * dropped and districtComing stays set on failure. Binding's chain passes the saved amphur id;
     * the amphur listener passes amphurId, which may be 0.
     */
    private void GetDistrict(int amphur_id) {
        final int asked = ++districtAsked;
        districtComing = true;
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                Call<DistrictModel> call = Interface.retrofit.create(Interface.class).getDistrict(getString(R.string.locale), amphur_id);
                DistrictModel districtModel = null;
                final List<String> spinnerArray = new ArrayList<String>();
                spinnerArray.add("");
                try {
                    districtModel = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (districtModel == null || districtModel.districts == null) {
                    return;
                }
                for(DistrictModel.districtItem item : districtModel.districts){
                    spinnerArray.add(item.label);
                }
                final DistrictModel answer = districtModel;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (asked != districtAsked) {
                            return;
                        }
                        districtComing = false;
                        Session.MasterDistrict = answer;
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), spinnerArray);
                        ddlDistrict.setSpinnerAdapter(adapter);
                        SetCurrentDistrict();
                    }
                });
            }
        };

        t.start();
    }

    /**
     * Positions are one past the list index because of the blank row; it runs only after
     * Session.MasterDistrict has been set non-null.
     */
    private void SetCurrentDistrict(){
        for(int i=0;i<Session.MasterDistrict.districts.size();i++) {
            if(Session.MasterDistrict.districts.get(i).id.equals(Integer.toString(tmpDistrictId))){
                ddlDistrict.spn.setSelection(i+1);
                break;
            }
        }
    }

    /**
     * A failed or empty response gives a null zipcode, which is written into the field. The
     * caller does not wait for it.
     */
    private void GetZipCode(String province_name, String amphur_name, String DistrictName) {
        // Same latest-answer rule as GetAmphur, so a slow answer for a district picked earlier
        // can't overwrite the newer one.
        final int asked = ++zipAsked;
        // The zipcode of the district chosen before is not kept while this one comes.
        txtZipcode.setText("");
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                Call<ZipcodeModel> call = Interface.retrofit.create(Interface.class).getZipcode(province_name, amphur_name, DistrictName);
                ZipcodeModel zipcodeModel = null;
                try {
                    zipcodeModel = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Both an IOException and a null body reach here with a null zipcode.
                final String zipcode = (zipcodeModel != null) ? zipcodeModel.zipcode : null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (asked != zipAsked) {
                            return;
                        }
                        // A TextView shows null text as empty, so a failed lookup leaves the field
                        // blank, and isValidatePassed then stops Next at the postcode check.
                        txtZipcode.setText(zipcode);
                    }
                });
            }
        };

        t.start();
    }

    private void GetReferenceControls() {

        txtAddressNo = (TipEditText) findViewById(R.id.txtAddressNo);
        txtAddressMoo = (TipEditText) findViewById(R.id.txtAddressMoo);
        txtAddressSoi = (TipEditText) findViewById(R.id.txtAddressSoi);
        txtAddressStreet = (TipEditText) findViewById(R.id.txtAddressStreet);
        txtAddressName = (TipEditText) findViewById(R.id.txtAddressName);

        ddlProvince = (TipSpinner) findViewById(R.id.ddlProvince);
        ddlAmphur = (TipSpinner) findViewById(R.id.ddlAmphur);
        ddlDistrict = (TipSpinner) findViewById(R.id.ddlDistrict);

        txtZipcode = (TipEditText) findViewById(R.id.txtZipcode);

    }

    public void viewDashboardHamburger(View v){
        CommonServices.DisplayDashboardHamburger(this);
    }

    /**
     * Writes nothing unless validation passes; otherwise a dialog has been shown and the screen
     * stays open.
     */
    public void nextAction(View v) {
        if (isValidatePassed()) {

            Session.AddressNo = txtAddressNo.getEditTextString();
            Session.AddressMoo = txtAddressMoo.getEditTextString();
            Session.AddressSoi = txtAddressSoi.getEditTextString();
            Session.AddressName = txtAddressName.getEditTextString();
            Session.AddressSteet = txtAddressStreet.getEditTextString();

            // Names are the spinner labels at this moment, while ids come from the fields the
            // listeners keep.
            Session.AddressDistrictName = ddlDistrict.getSpn().getSelectedItem().toString();
            Session.AddressDistrictId = districtId;

            Session.AddressAmphurName = ddlAmphur.getSpn().getSelectedItem().toString();
            Session.AddressAmphurId = amphurId;

            Session.AddressProvinceName = ddlProvince.getSpn().getSelectedItem().toString();
            Session.AddressProvinceId = provinceId;

            Session.AddressZipcode = txtZipcode.getEditTextString();

            //address for receipt
            if (!Session.IsReceiptNew) {
                // Unless Session.IsReceiptNew is set, every value just saved, ids and names alike,
                // is copied to the receipt address as well.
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

            // No result Intent is set; the values are left in Session.
            this.finish();
        }
    }

    public void backActivity(View v) {
        // Leaves without writing, so Session keeps its earlier address.
        this.finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump interceptors set up in onCreate apply to
        // this screen's inflated views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Checks fields in screen order and stops at the first failure, so only one dialog is shown.
     * Blank spinner labels count as "not chosen", and so does a spinner whose list has not come.
     */
    private boolean isValidatePassed() {
        boolean pass = true;

        if (StringUtils.isBlank(txtAddressNo.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_house_number), this);
            pass = false;
            return pass;
        }

        // The String cast holds because every adapter here is built from a List<String>; with no
        // item selected the result is null, which isBlank treats as blank.
        if (StringUtils.isBlank((String) ddlProvince.getSpn().getSelectedItem())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_choose_province), this);
            pass = false;
            return pass;
        }

        // The pending flag is checked first, because the label shown while it is set belongs to
        // the earlier list and is refused even if filled.
        if (amphurComing || StringUtils.isBlank((String) ddlAmphur.getSpn().getSelectedItem())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_choose_district), this);
            pass = false;
            return pass;
        }

        if (districtComing || StringUtils.isBlank((String) ddlDistrict.getSpn().getSelectedItem())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_choose_sub_district), this);
            pass = false;
            return pass;
        }

        if (StringUtils.isBlank(txtZipcode.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_postcode), this);
            pass = false;
            return pass;
        }

        return pass;
    }

    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When Session.IsGoHome is set, this screen closes as soon as it is resumed.
        if(Session.IsGoHome) {
            this.finish();
        }
    }


}
