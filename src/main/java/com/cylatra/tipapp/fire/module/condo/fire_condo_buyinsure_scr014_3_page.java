/*
 * Edits the insured person's address for a condo fire policy: the fields start from Session and
 * are written back there when the user confirms. The province, amphur and district spinners are
 * filled by web requests. Each request runs on its own worker thread, and its result is applied on
 * the UI thread. Binding loads the first set of lists level by level, and after that each spinner
 * selection reloads the level below it. Choosing a district looks up the zipcode by the three
 * chosen names. nextAction validates the input, saves the values to Session, may copy them to the
 * receipt address, and closes the screen.
 */
package com.cylatra.tipapp.fire.module.condo;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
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
import retrofit2.Retrofit;

public class fire_condo_buyinsure_scr014_3_page extends AppCompatActivity {

    /**
     * Inside the anonymous Runnables, this means the Runnable, so this field lets that code pass
     * the activity as a Context through getCurrentContext.
     */
    private Context ctx;

    /**
     * These are the working ids for the current choice. SetListenner seeds them from Session, the
     * spinner listeners change them, and nextAction saves them. The labels are saved separately
     * from the spinners, so an id and its label stay in step only through the listeners.
     */
    private int provinceId,amphurId,districtId;

    private TipEditText txtAddressNo,txtAddressMoo,txtAddressSoi,
            txtAddressName,txtAddressStreet,txtZipcode;

    private TipSpinner ddlProvince,ddlAmphur,ddlDistrict;

    /**
     * A snapshot of the saved address, taken in onCreate. Binding fills the text fields from it,
     * and the SetCurrent methods use its ids to preselect each spinner.
     */
    private String tmpAddressNo;
    private String tmpAddressMoo;
    private String tmpAddressSoi;
    private String tmpAddressName;
    private String tmpAddressSteet;

    private int tmpProvinceId;
    private String tmpProvinceName;
    private int tmpAmphurId;

    private int tmpDistrictId;
    private String tmpDistrictName;
    private String tmpZipcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_condo_buyinsure_scr014_3_page);
        ctx = this;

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

        // The views must be looked up first, because SetListenner and Binding both use them.
        GetReferenceControls();

        SetListenner();

        Binding();

        // Installs the Calligraphy interceptor in ViewPump, so views inflated through the context
        // wrapped in attachBaseContext get the font named by R.string.font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getResources().getString(R.string.font))
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
    }

    /**
     * Fills the text fields and loads the three lists in order, each level when the one above it
     * has come (so a district list never comes before the province and amphur lists its listener
     * reads). GetAmphur and GetDistrict use the stored ids directly, so the lower lists are filled
     * without waiting for a selection.
     */
    private void Binding()
    {
        txtAddressNo.setText(tmpAddressNo);
        txtAddressMoo.setText(tmpAddressMoo);
        txtAddressSoi.setText(tmpAddressSoi);
        txtAddressStreet.setText(tmpAddressSteet);
        txtAddressName.setText(tmpAddressName);

        GetProvince(new Runnable() {
            @Override
            public void run() {
                GetAmphur(tmpProvinceId, new Runnable() {
                    @Override
                    public void run() {
                        GetDistrict(tmpAmphurId, new Runnable() {
                            @Override
                            public void run() {
                                // This is set from Session once the district list has come. A
                                // district listener firing later can replace it with the looked-up
                                // zipcode, and the province listener blanks it when it runs.
                                txtZipcode.setText(Session.InsuredAddressZipcode);
                            }
                        });
                    }
                });
            }
        });
    }

    private void SetListenner()
    {

        // These are seeded from Session so that, if a listener never runs, nextAction still saves
        // the ids that were loaded.
        provinceId = Session.InsuredAddressProvinceId;
        amphurId = Session.InsuredAddressAmphurId;
        districtId = Session.InsuredAddressDistrictId;

        // Each listener is attached inside a Runnable posted to its spinner, so it is registered
        // later on the UI thread, after onCreate has returned.
        ddlProvince.post(new Runnable() {
            @Override
            public void run() {

                ddlProvince.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // The shown label is matched against the cached province list to recover
                        // its id. The blank first entry matches nothing, and then provinceId keeps
                        // its last value, whereas the amphur and district listeners reset theirs
                        // to 0.
                        String seletedItem = ddlProvince.getSpn().getSelectedItem().toString();
                        for (ProvinceModel.provinceItem item :Session.MasterProvince.provinces
                             ) {
                            if (item.label.equals(seletedItem))
                            {
                                provinceId = Integer.parseInt( item.id);
                                break;
                            }
                        }

                        // Reloads the amphurs with no follow-up. The district list is reloaded
                        // only when the amphur listener fires for the new list. The zipcode is
                        // cleared because it belonged to the old choice.
                        GetAmphur(provinceId, null);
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
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Reset first, so the blank entry, or a label missing from
                        // Session.MasterAmphur, yields 0, which is then passed to GetDistrict.
                        amphurId = 0;
                        String seletedItem = ddlAmphur.getSpn().getSelectedItem().toString();
                        for (AmphurModel.amphurItem item :Session.MasterAmphur.amphur
                        ) {
                            if (item.label.equals(seletedItem))
                            {
                                amphurId = Integer.parseInt(item.id);
                                break;
                            }
                        }

                        GetDistrict(amphurId, null);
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

                        // As with amphurs, an unmatched or blank label leaves districtId at 0, and
                        // that 0 is what nextAction would save.
                        districtId = 0;
                        String seletedItem = ddlDistrict.getSpn().getSelectedItem().toString();
                        for (DistrictModel.districtItem item :Session.MasterDistrict.districts
                        ) {
                            if (item.label.equals(seletedItem))
                            {
                                districtId = Integer.parseInt(item.id);
                                break;
                            }
                        }

                        // The zipcode service is queried with the three labels, not with ids, so
                        // the labels must match what the service expects.
                        String provinceName = ddlProvince.getSpn().getSelectedItem().toString();
                        String amphurName = ddlAmphur.getSpn().getSelectedItem().toString();
                        String districtName = ddlDistrict.getSpn().getSelectedItem().toString();

                        GetZipCode(provinceName,amphurName,districtName);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }
        });


    }

    /**
     * Runs the request on a worker thread because Retrofit's execute() is blocking; the caller
     * does not wait for it. When the list comes, it is set, and then is run, on the UI thread; a
     * failed request does neither.
     */
    private void GetProvince(final Runnable then)
    {
        Thread newThread = new Thread() {
            public void run() {
                // Interface.retrofit is a static instance, and each request builds its own service
                // object from it.
                Retrofit retrofit = Interface.retrofit;
                Interface connector = retrofit.create(Interface.class);
                Call<ProvinceModel> provinceObject = connector.getProvince(getString(R.string.locale));

                try {

                    final List<String> items = new ArrayList<>();
                    // Index 0 of every list here is the blank entry, so spinner position i + 1
                    // corresponds to model item i.
                    items.add("");
                    ProvinceModel provinceModel = provinceObject.execute().body();
                    // An error status leaves the body null; the spinner then gets no list, as
                    // after a network failure.
                    if (provinceModel == null)
                        return;
                    for (ProvinceModel.provinceItem item :provinceModel.provinces
                         ) {
                        items.add(item.label);
                    }
                    // Stored before the UI update is posted, so the province listener, which can
                    // only fire once the adapter is set, finds the list it matches labels against.
                    Session.MasterProvince = provinceModel;
                    // As in GetAmphur and GetDistrict, the adapter and selection are set on the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(),
                                    items);
                            ddlProvince.setSpinnerAdapter(adapter);
                            SetCurrentProvince();
                        }
                    });
                    // Both runnables go to the same UI queue in order, so then runs after the
                    // adapter is set and the saved province is selected. then is not null-checked
                    // here; Binding, the only caller, always passes one.
                    runOnUiThread(then);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        newThread.start();
    }
    private void SetCurrentProvince()
    {
            // For example, with provinces whose ids are "10" and "20" and a tmpProvinceId of 20, i
            // is 1 and position 2 is chosen. If no id matches, the selection is left as the new
            // adapter set it.
            for (int i= 0; i < Session.MasterProvince.provinces.size();i++)
            {
                if (Session.MasterProvince.provinces.get(i).id.equals(Integer.toString(tmpProvinceId))) {
                    // the spinner starts with an empty entry
                    ddlProvince.spn.setSelection(i + 1);
                    break;
                }
            }

    }

    /**
     * Requests amphurs for the given province. On an IOException or an empty body, amphurModel
     * stays null, and the worker thread returns without changing the list (or running then).
     * The caller does not wait; then, if any, is run on the UI thread after the list is set.
     */
    private void GetAmphur(int province_id, final Runnable then)
    {


        // Each call starts its own thread. When calls overlap, as Binding's chain and the province
        // listener can, the answer that arrives last sets the list and Session.MasterAmphur.
        Thread newThread = new Thread() {
            public void run() {

                Retrofit retrofit = Interface.retrofit;
                Interface connector = retrofit.create(Interface.class);
                Call<AmphurModel> amphurObject = connector.getAmphur(getString(R.string.locale),province_id);
                final List<String> items = new ArrayList<>();
                items.add("");
                AmphurModel amphurModel = null;
                try {
                    amphurModel = amphurObject.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (amphurModel == null || amphurModel.amphur == null) {
                    return;
                }
                for (AmphurModel.amphurItem item : amphurModel.amphur
                ) {
                    items.add(item.label);
                }
                // Cached before posting, for the same reason as Session.MasterProvince: the amphur
                // listener reads it.
                Session.MasterAmphur = amphurModel;
                // The adapter is built on the UI thread when the answer comes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(),
                                items);
                        ddlAmphur.setSpinnerAdapter(adapter);
                        SetCurrentAmphur();
                    }
                });
                // then runs after SetCurrentAmphur, because both are queued on the UI thread in
                // this order.
                if (then != null)
                    runOnUiThread(then);

            }
        };
        newThread.start();
    }
    private void SetCurrentAmphur()
    {
        for (int i= 0; i < Session.MasterAmphur.amphur.size();i++)
        {
            // Matches tmpAmphurId, the saved id, not amphurId. After the user changes province,
            // the saved id matches nothing in the new list unless that list holds the same id, and
            // the selection is left as the adapter set it.
            if (Session.MasterAmphur.amphur.get(i).id.equals(Integer.toString(tmpAmphurId))) {
                ddlAmphur.spn.setSelection(i + 1);
                break;
            }
        }

    }

    /**
     * Loads the districts of one amphur in the same way as GetAmphur. An IOException, a null body
     * or a null list returns without touching the spinner or running then. Otherwise the list is
     * cached in Session.MasterDistrict, the adapter is set and the saved district preselected on
     * the UI thread, and then runs after that. An amphur_id of 0, from a blank amphur choice, is
     * sent to the service like any other id.
     */
    private void GetDistrict(int amphur_id, final Runnable then)
    {

        Thread newThread = new Thread() {
            @Override
            public void run() {

                Retrofit retrofit = Interface.retrofit;
                Interface connector = retrofit.create(Interface.class);
                Call<DistrictModel> districtObject = connector.getDistrict(getString(R.string.locale),amphur_id);
                final List<String> items = new ArrayList<>();
                items.add("");
                DistrictModel districtModel = null;
                try {
                    districtModel = districtObject.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (districtModel == null || districtModel.districts == null) {
                    return;
                }
                for (DistrictModel.districtItem item : districtModel.districts
                ) {
                    items.add(item.label);
                }
                Session.MasterDistrict = districtModel;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(),
                                items);
                        ddlDistrict.setSpinnerAdapter(adapter);
                        SetCurrentDistrict();
                    }
                });
                if (then != null)
                    runOnUiThread(then);

            }
        };
        newThread.start();
    }
    private void SetCurrentDistrict()
    {
        for (int i= 0; i < Session.MasterDistrict.districts.size();i++)
        {
            // Uses the same +1 offset as the other spinners. Matching on tmpDistrictId means only
            // the saved district is ever restored.
            if (Session.MasterDistrict.districts.get(i).id.equals(Integer.toString(tmpDistrictId))) {
                ddlDistrict.spn.setSelection(i + 1);
                break;
            }
        }

    }
    /**
     * Fetches the zipcode for the chosen names without holding the caller. A failed call or a
     * null body leaves zipCode null, and the field is then set to null.
     */
    private void GetZipCode(String province_name,String amphur_name,String DistrictName)
    {

        Thread newThread = new Thread() {
            @Override
            public void run() {

                Retrofit retrofit = Interface.retrofit;
                Interface connector = retrofit.create(Interface.class);
                Call<ZipcodeModel> zipcodeObject = connector.getZipcode(province_name,amphur_name,DistrictName);

                ZipcodeModel zipcodeModel = null;
                try {
                    zipcodeModel = zipcodeObject.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Each district selection starts its own lookup, so overlapping lookups write the
                // field in the order their answers arrive.
                final String zipCode = zipcodeModel != null ? zipcodeModel.zipcode : null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtZipcode.setText(zipCode);
                    }
                });

            }
        };
        newThread.start();
    }

    private void GetReferenceControls()
    {
        txtAddressNo = findViewById(R.id.fire_condo_buyinsure_scr014_3_txtAddressNo);
        txtAddressMoo= findViewById(R.id.fire_condo_buyinsure_scr014_3_txtAddressMoo);
        txtAddressSoi= findViewById(R.id.fire_condo_buyinsure_scr014_3_txtAddressSoi);
        txtAddressStreet= findViewById(R.id.fire_condo_buyinsure_scr014_3_txtStreet);
        txtAddressName= findViewById(R.id.fire_condo_buyinsure_scr014_3_txtAddressName);
        ddlProvince = findViewById(R.id.fire_condo_buyinsure_scr014_3_ddlProvince);
        ddlAmphur = findViewById(R.id.fire_condo_buyinsure_scr014_3_ddlAmphur);
        ddlDistrict = findViewById(R.id.fire_condo_buyinsure_scr014_3_ddlDistrict);
        txtZipcode = findViewById(R.id.fire_condo_buyinsure_scr014_3_txtZipcode);

        // Moo and zipcode take digits only; the other address fields accept any text.
        txtAddressMoo.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtZipcode.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void viewDashboardHamburger (View view) {
        CommonServices.DisplayDashboardHamburger(this);
    }

    public void nextAction(View v)
    {
        // When validation fails, nothing is saved and the screen stays open; isValidatePassed has
        // already shown the alert.
        if (isValidatePassed()) {
            Session.InsuredAddressNo = txtAddressNo.getEditTextString();
            Session.InsuredAddressMoo = txtAddressMoo.getEditTextString();
            Session.InsuredAddressSoi = txtAddressSoi.getEditTextString();
            Session.InsuredAddressName = txtAddressName.getEditTextString();
            Session.InsuredAddressSteet = txtAddressStreet.getEditTextString();
            // Names are read from the spinners, while ids come from the fields the listeners keep.
            Session.InsuredAddressDistrictName = ddlDistrict.getSpn().getSelectedItem().toString();
            Session.InsuredAddressDistrictId = districtId;
            Session.InsuredAddressAmphurName = ddlAmphur.getSpn().getSelectedItem().toString();
            Session.InsuredAddressAmphurId = amphurId;
            Session.InsuredAddressProvinceName = ddlProvince.getSpn().getSelectedItem().toString();
            Session.InsuredAddressProvinceId = provinceId;
            // The zipcode saved is whatever the field holds, whether typed by the user or filled
            // by a lookup.
            Session.InsuredAddressZipcode = txtZipcode.getEditTextString();

            // When the receipt address is the insured person's, the values just saved are copied
            // field by field. Otherwise the receipt fields are left as they were.
            if (Session.IsReceiptInsuredPerson == true) {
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

            // The result goes back only through Session; no result Intent is set before closing.
            finish();
        }
    }
    public void backActivity(View view) {
        // Closes without saving, so the Session address values stay as they were on entry.
        finish();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept inflation, so the interceptor
        // installed in onCreate can apply the font.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Required fields are the address number, all three spinners and the zipcode. A spinner counts
     * as empty when its leading "" entry is selected, or while its list has not come. Moo, soi,
     * name and street are optional.
     */
    private boolean isValidatePassed()
    {
        if (txtAddressNo.getEditTextString().equals("") || StringUtils.isEmpty((String) ddlProvince.getSpn().getSelectedItem())
                || StringUtils.isEmpty((String) ddlAmphur.getSpn().getSelectedItem())
                || StringUtils.isEmpty((String) ddlDistrict.getSpn().getSelectedItem())
                || txtZipcode.getEditTextString().equals(""))
        {
            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_input_not_cover),this);
            return false;
        }
        return true;
    }

    private Context getCurrentContext()
    {
        return ctx;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // While Session.IsGoHome is set, this screen closes every time it comes to the foreground,
        // without saving anything.
        if (Session.IsGoHome == true)
        {
            finish();
        }
    }
}
