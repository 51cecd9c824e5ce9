/*
 * Edits the insured person's address. It has five free-text fields, a province, amphur and
 * district spinner chain, and a zipcode fetched from the three chosen names. On open it copies the
 * address held in Session into the fields and into tmp copies, then loads the provinces. While
 * isAuto stays set, each list load selects the stored entry and requests the next level, ending in
 * a zipcode lookup. User selections run the same chain through the spinner listeners, and
 * nextAction validates the input, writes the address back to Session and, when IsReceiptNew is
 * false, mirrors it into the receipt address.
 */
package com.cylatra.tipapp.ta;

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

import retrofit2.Call;

public class ta_buyinsure_scr012_page extends AppCompatActivity {

    /**
     * View references, all filled by GetReferenceControls in onCreate; they stay null before that
     * call.
     */
    public TipEditText txtAddressNo ;
    public TipEditText txtAddressMoo ;
    public TipEditText txtAddressSoi ;
    public TipEditText txtAddressStreet ;
    public TipEditText txtAddressName;
    public TipSpinner ddlProvince;
    public TipSpinner ddlAmphur;
    public TipSpinner ddlDistrict;
    public TipEditText txtZipcode;

    /**
     * Ids of the current selections, looked up from the spinner labels by the listeners and
     * written to Session by nextAction.
     */
    private int provinceId;
    private int amphurId;
    private int districtId;

    /**
     * Snapshot of the Session address taken in onCreate; the auto-fill chain selects these ids and
     * sends these names, and the province listener compares provinceId with tmpProvinceId to
     * decide when auto-fill stops.
     */
    private int tmpProvinceId;
    private int tmpAmphurId;
    private int tmpDistrictId;
    private String tmpZipcode;
    private String addressProvinceName;
    private String addressDistrictName;
    private String addressAmphurName;

    /**
     * Cleared once the user picks a province other than the stored one; until then every adapter
     * load also re-applies the Session selection and fetches the next level.
     */
    private Boolean isAuto = true;

    /**
     * Set to the newest instance in onCreate and used as the context for every spinner adapter, so
     * a second instance replaces the first.
     */
    public static Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must hold every view id looked up in GetReferenceControls, since the same
        // lookups run for either variant.
        if (Session.IsTADomestic) {
            setContentView(R.layout.activity_ta_domestic_buyinsure_scr012_page);
        } else {
            setContentView(R.layout.activity_ta_inter_buyinsure_scr012_page);
        }
        ctx = this;

        // The tmp copies and stored names must be set before Binding starts the load chain, which
        // reads them.
        tmpProvinceId = Session.AddressProvinceId;
        tmpAmphurId = Session.AddressAmphurId;
        tmpDistrictId = Session.AddressDistrictId;

        tmpZipcode = Session.AddressZipcode;
        addressProvinceName = Session.AddressProvinceName;
        addressAmphurName = Session.AddressAmphurName;
        addressDistrictName = Session.AddressDistrictName;
        // Views must be bound before SetListenner and Binding touch them.
        GetReferenceControls();
        SetListenner();

        Binding();

        // Installs a global font interceptor using the font path from resources; attachBaseContext
        // wraps each context so the interceptor applies.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    /**
     * Fills the free-text fields from Session and then starts the province load; the zipcode is
     * set from Session as a starting value, and later lookups overwrite it.
     */
    private void Binding(){
        txtAddressNo.setText(Session.AddressNo);
        txtAddressMoo.setText(Session.AddressMoo);
        txtAddressSoi.setText(Session.AddressSoi);
        txtAddressStreet.setText(Session.AddressSteet);
        txtAddressName.setText(Session.AddressName);

        GetProvince();
        txtZipcode.setText(Session.AddressZipcode);
    }

    /**
     * The ids start as the Session values so nextAction still has ids if a listener never fires;
     * each listener is attached through post, so it is registered only after the UI thread
     * finishes its current work, including onCreate.
     */
    private void SetListenner() {
        provinceId = Session.AddressProvinceId;
        amphurId = Session.AddressAmphurId;
        districtId = Session.AddressDistrictId;

        ddlProvince.post(new Runnable() {
            @Override
            public void run() {
                ddlProvince.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    int count = 0;

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Finds the id by matching the shown label against the cached provinces,
                        // with the first equal label winning; provinceId is not reset before the
                        // search, so the blank entry keeps the previous id, and Integer.parseInt
                        // throws NumberFormatException for a non-numeric id.
                        String provinceName = ddlProvince.getSpn().getSelectedItem().toString();
                        for (ProvinceModel.provinceItem item : Session.MasterProvince.provinces) {
                            if (item.label.equals(provinceName)) {
                                provinceId = Integer.parseInt(item.id);
                                break;
                            }
                        }
                        // Any id other than the stored one, for example stored 10 and picked 20,
                        // turns auto-fill off for the rest of this screen, so later loads no
                        // longer jump back to the stored amphur and district.
                        if (provinceId != tmpProvinceId) {
                            isAuto = false;
                        }
                        GetAmphur(provinceId);
                        // The old zipcode belonged to the previous province; a new one arrives
                        // only after a district is chosen.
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
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Reset to 0 so the blank first row, which matches no amphur, sends 0 to
                        // GetDistrict.
                        amphurId = 0;
                        String amphurName = ddlAmphur.getSpn().getSelectedItem().toString();
                        for (AmphurModel.amphurItem item : Session.MasterAmphur.amphur) {
                            if (item.label.equals(amphurName)) {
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
                        // Reset to 0 for the blank row; the zipcode lookup below uses the three
                        // labels currently shown, which may be empty strings.
                        districtId = 0;
                        String districtName = ddlDistrict.getSpn().getSelectedItem().toString();
                        for (DistrictModel.districtItem item : Session.MasterDistrict.districts) {
                            if (item.label.equals(districtName)) {
                                districtId = Integer.parseInt(item.id);
                                break;
                            }
                        }
                        GetZipCode(ddlProvince.getSpn().getSelectedItem().toString(), ddlAmphur.getSpn().getSelectedItem().toString(), ddlDistrict.getSpn().getSelectedItem().toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
    }


    /**
     * Fetches provinces, using the locale request for domestic and the EN request otherwise, and
     * builds the adapter on the worker thread. join makes the caller wait until the request, the
     * adapter and any nested GetAmphur call have finished.
     */
    private void GetProvince() {
        Thread thread = new Thread() {
            public void run() {
                Interface count = Interface.retrofit.create(Interface.class);
                Call<ProvinceModel> getProvince;

                if (Session.IsTADomestic) {
                    getProvince = count.getProvince(getString(R.string.locale));
                } else {
                    getProvince = count.getProvinceEN();
                }

                try {
                    // Blank first row so position 0 means no choice, which isValidatePassed
                    // rejects.
                    List<String> provinceNames = new ArrayList<>();
                    provinceNames.add("");

                    // A null body ends the load; only IOException is caught.
                    ProvinceModel result = getProvince.execute().body();
                    if (result == null) {
                        return;
                    }
                    for (ProvinceModel.provinceItem item : result.provinces) {
                        provinceNames.add(item.label);
                    }

                    // Cached before the adapter is set so the province listener searches the list
                    // that is now shown.
                    Session.MasterProvince = result;

                    TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), provinceNames);
                    ddlProvince.setSpinnerAdapter(adapter);

                    // While auto-filling, selects the stored province and loads its amphurs with
                    // tmpProvinceId directly instead of waiting for the listener.
                    if (isAuto) {
                        SetCurrentProvince();
                        GetAmphur(tmpProvinceId);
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
    }

    /**
     * Selects the row whose province id equals tmpProvinceId as text; if none matches, the spinner
     * keeps its current row.
     */
    private void SetCurrentProvince() {
        for (int i = 0; i < Session.MasterProvince.provinces.size(); i++) {
            if (Session.MasterProvince.provinces.get(i).id.equals(Integer.toString(tmpProvinceId))) {
                // +1 skips the blank first entry of the spinner
                ddlProvince.spn.setSelection((i + 1));
                break;
            }
        }
    }

    /**
     * Loads the amphurs of province_id with the same request pattern as GetProvince, but sets the
     * adapter through runOnUiThread. Because the caller is joined, that posted block runs only
     * after the calling UI-thread code returns.
     */
    private void GetAmphur(int province_id) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface amphurInterface = Interface.retrofit.create(Interface.class);
                Call<AmphurModel> getAmphur;
                if (Session.IsTADomestic) {
                    getAmphur = amphurInterface.getAmphur(getString(R.string.locale), province_id);
                } else {
                    getAmphur = amphurInterface.getAmphurEN(province_id);
                }

                final List<String> amphurNames = new ArrayList<>();
                amphurNames.add("");

                // After an IOException or a null body the load ends here.
                AmphurModel result = null;
                try {
                    result = getAmphur.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (result == null) {
                    return;
                }

                for (AmphurModel.amphurItem item : result.amphur) {
                    amphurNames.add(item.label);
                }

                // Cached for the amphur listener's label-to-id lookup.
                Session.MasterAmphur = result;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), amphurNames);
                        ddlAmphur.setSpinnerAdapter(adapter);

                        // When auto-filling, selects the stored amphur and loads districts for
                        // tmpAmphurId.
                        if (isAuto) {
                            SetCurrentAmphur();
                            GetDistrict(tmpAmphurId);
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
     * For example, if tmpAmphurId is 5 and the amphur with id "5" is at index 2 of the cached
     * list, row 3 is selected, since row 0 is the blank entry.
     */
    private void SetCurrentAmphur() {
        for (int i = 0; i < Session.MasterAmphur.amphur.size(); i++) {
            if (Session.MasterAmphur.amphur.get(i).id.equals(Integer.toString(tmpAmphurId))) {
                ddlAmphur.spn.setSelection((i + 1));
                break;
            }
        }
    }

    /**
     * Loads the districts of amphur_id with the same request, cache and posting pattern as
     * GetAmphur; an id of 0 from a blank amphur row is still sent.
     */
    private void GetDistrict(int amphur_id) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface districtIF = Interface.retrofit.create(Interface.class);
                Call<DistrictModel> getDistrict;
                if (Session.IsTADomestic) {
                    getDistrict = districtIF.getDistrict(getString(R.string.locale), amphur_id);
                } else {
                    getDistrict = districtIF.getDistrictEN(amphur_id);
                }

                final List<String> districtNames = new ArrayList<>();
                districtNames.add("");

                DistrictModel result = null;
                try {
                    result = getDistrict.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (result == null) {
                    return;
                }

                for (DistrictModel.districtItem item : result.districts) {
                    districtNames.add(item.label);
                }

                // Cached for the district listener's label-to-id lookup.
                Session.MasterDistrict = result;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), districtNames);
                        ddlDistrict.setSpinnerAdapter(adapter);

                        if (isAuto) {
                            SetCurrentDistrict();
                            // Uses the stored names, not the spinner text.
                            GetZipCode(addressProvinceName, addressAmphurName, addressDistrictName);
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
     * Same id-to-row matching as SetCurrentAmphur, applied to tmpDistrictId.
     */
    private void SetCurrentDistrict() {
        for (int i = 0; i < Session.MasterDistrict.districts.size(); i++) {
            if (Session.MasterDistrict.districts.get(i).id.equals(Integer.toString(tmpDistrictId))) {
                ddlDistrict.spn.setSelection(i + 1);
                break;
            }
        }
    }

    /**
     * Looks up the zipcode by the three names rather than ids, with one request for both variants.
     * A failed request or null body writes an empty zipcode, and isValidatePassed then rejects it
     * until a lookup succeeds or the user types a zipcode.
     */
    private void GetZipCode(String province_name, String amphur_name, String DistrictName) {
        Thread thread = new Thread() {
            public void run() {
                Interface zipcodeIF = Interface.retrofit.create(Interface.class);
                Call<ZipcodeModel> getZipcode = zipcodeIF.getZipcode(province_name, amphur_name, DistrictName);
                ZipcodeModel result = null;
                try {
                    result = getZipcode.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                final String zipCode;
                if (result == null) {
                    zipCode = "";
                } else {
                    zipCode = result.zipcode;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The text change is posted to the UI thread, where view updates are made.
                        txtZipcode.setText(zipCode);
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
     * Binds every view, limits Moo and zipcode to numeric input, and for the international variant
     * applies CommonServices.setInputNotThaiLanguage to the five free-text inputs.
     */
    private void GetReferenceControls() {
        txtAddressNo  = (TipEditText) findViewById(R.id.txtAddressNo);
        txtAddressMoo = (TipEditText) findViewById(R.id.txtAddressMoo);
        txtAddressSoi  = (TipEditText) findViewById(R.id.txtAddressSoi);
        txtAddressStreet  = (TipEditText) findViewById(R.id.txtAddressStreet);
        txtAddressName = (TipEditText) findViewById(R.id.txtAddressName);
        ddlProvince = (TipSpinner) findViewById(R.id.ddlProvince);
        ddlAmphur = (TipSpinner) findViewById(R.id.ddlAmphur);
        ddlDistrict = (TipSpinner) findViewById(R.id.ddlDistrict);
        txtZipcode = (TipEditText) findViewById(R.id.txtZipcode);

        txtAddressMoo.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtZipcode.setInputType(InputType.TYPE_CLASS_NUMBER);

        if (!Session.IsTADomestic) {
            CommonServices.setInputNotThaiLanguage(txtAddressNo.getEditText());
            CommonServices.setInputNotThaiLanguage(txtAddressMoo.getEditText());
            CommonServices.setInputNotThaiLanguage(txtAddressSoi.getEditText());
            CommonServices.setInputNotThaiLanguage(txtAddressStreet.getEditText());
            CommonServices.setInputNotThaiLanguage(txtAddressName.getEditText());
        }
    }


    public void viewDashboardHamburger(View view){
        CommonServices.DisplayDashboardHamburger(this);
    }

    public void backActivity(View view){
        this.finish();
    }

    /**
     * Saves only after validation. Ids come from provinceId, amphurId and districtId, and names
     * come from the labels shown in the spinners.
     */
    public void nextAction(View view){
        if(isValidatePassed()){
            Session.AddressNo = txtAddressNo.getEditTextString();
            Session.AddressMoo = txtAddressMoo.getEditTextString();
            Session.AddressSoi = txtAddressSoi.getEditTextString();
            Session.AddressName = txtAddressName.getEditTextString();
            Session.AddressSteet = txtAddressStreet.getEditTextString();
            Session.AddressDistrictName = ddlDistrict.getSpn().getSelectedItem().toString();
            Session.AddressDistrictId = districtId;
            Session.AddressAmphurName = ddlAmphur.getSpn().getSelectedItem().toString();
            Session.AddressAmphurId = amphurId;
            Session.AddressProvinceName = ddlProvince.getSpn().getSelectedItem().toString();
            Session.AddressProvinceId = provinceId;
            Session.AddressZipcode = txtZipcode.getEditTextString();

            // When IsReceiptNew is false, the receipt address is overwritten field by field with
            // the address just saved.
            if (!Session.IsReceiptNew)
            {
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
            // No result is returned; the next screen reads everything through Session.
            this.finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Passes only when the house number, all three spinner labels and the zipcode are non-empty,
     * where an empty label means the blank row. Otherwise it shows the input-not-covered alert.
     */
    private boolean isValidatePassed(){
        boolean isPassed = !txtAddressNo.getEditTextString().equals("")
                && !ddlProvince.getSpn().getSelectedItem().toString().equals("")
                && !ddlAmphur.getSpn().getSelectedItem().toString().equals("")
                && !ddlDistrict.getSpn().getSelectedItem().toString().equals("")
                && !txtZipcode.getEditTextString().equals("");

        if(!isPassed) {
            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_input_not_cover),this);
        }

        return isPassed;
    }

    public static Context getCurrentContext(){
        return ctx;
    }

    /**
     * When IsGoHome is set, this screen closes as soon as it comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(Session.IsGoHome){
            finish();
        }
    }
}
