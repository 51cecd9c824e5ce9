/*
 * Lets the user edit the insured condo address and writes the result back to Session. Text fields
 * and three cascading spinners (province, amphur, district) are seeded from Session. The lists
 * load from the web service one level at a time, and each selection fetches the next level's list
 * by id. A district selection fetches the zipcode using the labels of all three spinners. Every
 * list starts with a blank entry, so list item i sits at spinner position i + 1 and a blank choice
 * fails validation. Loaded lists are kept in Session master models, which the selection listeners
 * search to map a chosen label back to its id.
 */
package com.cylatra.tipapp.fire.module.condo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.widget.TipEditText;
import com.cylatra.tipapp.builderblock.widget.TipSpinner;
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.AmphurModel;
import com.cylatra.tipapp.service.models.Common.AmphurModel.amphurItem;
import com.cylatra.tipapp.service.models.Common.DistrictModel;
import com.cylatra.tipapp.service.models.Common.DistrictModel.districtItem;
import com.cylatra.tipapp.service.models.Common.ProvinceModel;
import com.cylatra.tipapp.service.models.Common.ProvinceModel.provinceItem;
import com.cylatra.tipapp.service.models.Common.ZipcodeModel;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class fire_condo_buyinsure_scr014_1_page extends AppCompatActivity {

    //region Control Reference

    public TipEditText txtRoomNumber;
    public TipEditText txtAddressMoo;
    public TipEditText txtAddressSoi;
    public TipEditText txtCondoName;
    public TipEditText txtBuildingNumber;
    public TipEditText txtAddressStreet;
    public TipSpinner ddlProvince;
    public TipSpinner ddlAmphur;
    public TipSpinner ddlDistrict;
    public TipEditText txtZipcode;

    //endregion

    //region Field

    private String tmpAddressNo;
    /**
     * A snapshot of the Session address taken in onCreate. The province, amphur and district ids
     * pick which rows start selected, and they stay at the values from when the screen opened even
     * after the user changes a spinner.
     */
    private String tmpAddressMoo;
    private String tmpAddressSoi;
    private String tmpAddressName;
    private String tmpBuildingNumber;
    private String tmpAddressSteet;
    private int tmpProvinceId;
    private String tmpProvinceName;
    private int tmpAmphurId;
    private String tmpAmphurName;
    private int tmpDistrictId;
    private String tmpDistrictName;
    private String tmpZipcode;

    /**
     * Set to the newest instance in onCreate and returned by getCurrentContext, so adapters built
     * inside worker threads have a context to use.
     */
    public static Context ctx;

    /**
     * Ids of the current selections. SetListenner seeds them from Session, the listeners update
     * them, and nextAction writes them back to Session.
     */
    private int provinceId;
    private int amphurId;
    private int districtId;
    //endregion

    //region Oneverride

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_condo_buyinsure_scr014_1_page);
        ctx = this;

        // Session values are copied before Binding runs, because the SetCurrent helpers match
        // against these saved ids.
        tmpAddressNo = Session.AddressNo;
        tmpAddressMoo = Session.AddressMoo;
        tmpAddressSoi = Session.AddressSoi;
        tmpAddressName = Session.AddressName;
        tmpBuildingNumber = Session.InsuredBuildingNumber;
        tmpAddressSteet = Session.AddressSteet;
        tmpProvinceId = Session.AddressProvinceId;
        tmpProvinceName = Session.AddressProvinceName;
        tmpAmphurId = Session.AddressAmphurId;
        tmpAmphurName = Session.AddressAmphurName;
        tmpDistrictId = Session.AddressDistrictId;
        tmpDistrictName = Session.AddressDistrictName;
        tmpZipcode = Session.AddressZipcode;

        // Controls must be found before the listeners and Binding use them. The listeners are
        // registered first, but each is only attached when its posted runnable runs.
        GetReferenceControls();
        SetListenner();
        Binding();

        // Registers the default font path with ViewPump. Layout inflation goes through it because
        // attachBaseContext wraps the context.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    //endregion

    //region Method

    private void GetReferenceControls() {
        this.txtRoomNumber = findViewById(R.id.txtRoomNumber);
        this.txtAddressMoo = findViewById(R.id.txtAddressMoo);
        this.txtAddressSoi = findViewById(R.id.txtAddressSoi);
        this.txtCondoName = findViewById(R.id.txtCondoName);
        this.txtBuildingNumber = findViewById(R.id.txtBuildingNumber);
        this.txtAddressStreet = findViewById(R.id.txtAddressStreet);
        this.ddlProvince = findViewById(R.id.ddlProvince);
        this.ddlAmphur = findViewById(R.id.ddlAmphur);
        this.ddlDistrict = findViewById(R.id.ddlDistrict);
        this.txtZipcode = findViewById(R.id.txtZipcode);
    }

    private void Binding(){
        this.txtRoomNumber.setText(Session.AddressNo);
        this.txtAddressMoo.setText(Session.AddressMoo);
        this.txtAddressSoi.setText(Session.AddressSoi);
        this.txtAddressStreet.setText(Session.AddressSteet);
        this.txtCondoName.setText(Session.AddressName);
        this.txtBuildingNumber.setText(Session.InsuredBuildingNumber);

        // Each Get method joins its worker thread, so these requests run one after another. The
        // amphur and district adapters are set through runOnUiThread. Because the main thread is
        // waiting in join at that point, those adapters are applied only after the current
        // callback returns.
        GetProvince();
        SetCurrentProvince();
        GetAmphur(tmpProvinceId);
        GetDistrict(tmpAmphurId);

        // Starts with the saved zipcode. A later district selection replaces it with the fetched
        // one.
        this.txtZipcode.setText(Session.AddressZipcode);
    }

    //endregion

    private void SetListenner() {
        // Seeding means a level whose listener never finds a matching label still carries the
        // saved id into nextAction.
        this.provinceId = Session.AddressProvinceId;
        this.amphurId = Session.AddressAmphurId;
        this.districtId = Session.AddressDistrictId;

        // Attaching the listener inside post sets it from the view's message queue rather than
        // directly during onCreate.
        this.ddlProvince.post(new Runnable() {
            @Override
            public void run() {
                ddlProvince.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // The spinner label is matched against the stored province list. If
                        // nothing matches, as with the blank row, provinceId keeps its previous
                        // value and GetAmphur is still called with it.
                        String tmpLabel = ddlProvince.getSpn().getSelectedItem().toString();
                        for (provinceItem provinceModel : Session.MasterProvince.provinces) {
                            if (provinceModel.label.equals(tmpLabel)) {
                                provinceId = Integer.parseInt(provinceModel.id);
                                break;
                            }
                        }
                        // Reloads the amphur list for the new province. The reload's
                        // SetCurrentAmphur reselects the saved amphur only if that amphur appears
                        // in the new list.
                        GetAmphur(provinceId);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });
            }
        });

        this.ddlAmphur.post(new Runnable() {
            @Override
            public void run() {
                ddlAmphur.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    int count = 0;
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // Resetting to 0 means a blank or unmatched label sends 0 to GetDistrict
                        // instead of the previous amphur's id.
                        amphurId = 0;
                        String tmpLabel = ddlAmphur.getSpn().getSelectedItem().toString();
                        for (amphurItem model : Session.MasterAmphur.amphur) {
                            if (model.label.equals(tmpLabel)) {
                                amphurId = Integer.parseInt(model.id);
                                break;
                            }
                        }
                        GetDistrict(amphurId);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });
            }
        });

        this.ddlDistrict.post(new Runnable() {
            @Override
            public void run() {
                ddlDistrict.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    int count = 0;
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                        // There is no reset here, so an unmatched label leaves districtId at its
                        // previous value.
                        String tmpLabel = ddlDistrict.getSpn().getSelectedItem().toString();
                        for (districtItem model : Session.MasterDistrict.districts) {
                            if (model.label.equals(tmpLabel)) {
                                districtId = Integer.parseInt(model.id);
                                break;
                            }
                        }
                        // The zipcode is looked up by the three displayed labels, not by the ids.
                        GetZipCode(ddlProvince.getSpn().getSelectedItem().toString(), ddlAmphur.getSpn().getSelectedItem().toString(), ddlDistrict.getSpn().getSelectedItem().toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });
            }
        });
    }

    //region ProvinceVector

    private void GetProvince() {
        // Retrofit's execute() is synchronous, so the call runs on its own thread while the caller
        // waits in join below.
        Thread thread = new Thread() {
            public void run() {
                Retrofit ret = Interface.retrofit;
                Interface service = ret.create(Interface.class);

                Call<ProvinceModel> result = service.getProvince(getString(R.string.locale));

                try {

                    Response<ProvinceModel> response;

                    List<String> provinceStringList = new ArrayList<>();
                    // This blank first row is why SetCurrentProvince selects i + 1.
                    provinceStringList.add("");

                    response = result.execute();
                    ProvinceModel model = response.body();

                    // A null body, such as from a non-success response, leaves the list unloaded.
                    if (model == null) {
                        return;
                    }
                    for (provinceItem provinceModel : model.provinces) {
                        provinceStringList.add(provinceModel.label);
                    }
                    // The model is stored only after a body was parsed. The listeners and
                    // SetCurrentProvince read it from Session.
                    Session.MasterProvince = model;
                    TipSpinnerAdapter arrayAdapter = new TipSpinnerAdapter(getCurrentContext(), provinceStringList);
                    // The province adapter is set here on the worker thread, whereas the amphur
                    // and district adapters are set through runOnUiThread.
                    ddlProvince.setSpinnerAdapter(arrayAdapter);

                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        };
        thread.start();

        try {
            // The caller blocks until the request finishes, so SetCurrentProvince, which runs next
            // in Binding, sees the newly stored list.
            thread.join();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    private void SetCurrentProvince(){
        // With no stored province list there is nothing to match, and the spinner keeps its
        // default row.
        if (Session.MasterProvince == null) {
            return;
        }
        for (int i = 0; i < Session.MasterProvince.provinces.size(); i++) {
            // Ids are strings and are compared with the decimal form of the saved int. For
            // example, saved id 10 matches "10"; if that item is at list index 2, the spinner
            // selects position 3, one past the blank row.
            if (Session.MasterProvince.provinces.get(i).id.equals(Integer.toString(tmpProvinceId))) {
                ddlProvince.spn.setSelection(i + 1);
                break;
            }
        }
    }

    //endregion

    //region AmphurVector

    private void GetAmphur(final int provinceId) {
        Thread thread = new Thread() {
            public void run() {
                Retrofit ret = Interface.retrofit;
                Interface service = ret.create(Interface.class);

                // Requests the amphurs of the given province in the locale taken from the string
                // resource.
                Call<AmphurModel> result = service.getAmphur(getString(R.string.locale),provinceId);
                AmphurModel models = null;
                List<String> amphurStringList = new ArrayList<>();
                amphurStringList.add("");
                try {

                    Response<AmphurModel> response;
                    response = result.execute();
                    models = response.body();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A failed request or empty body leaves models null, and the list is left as is.
                if (models == null) {
                    return;
                }
                for (amphurItem model : models.amphur) {
                    amphurStringList.add(model.label);
                }
                // Replaces the stored list so that listener lookups match the labels now shown.
                Session.MasterAmphur = models;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipSpinnerAdapter arrayAdapter = new TipSpinnerAdapter(getCurrentContext(), amphurStringList);
                        ddlAmphur.setSpinnerAdapter(arrayAdapter);
                        // Runs after the new adapter is set, so the position refers to the new
                        // list. It matches tmpAmphurId, the id saved when the screen opened.
                        SetCurrentAmphur();
                    }
                });
            }
        };
        thread.start();

        try {
            // Waits only for the worker. The posted adapter runnable runs when the main thread is
            // free, which is after the current callback if the caller is the main thread.
            thread.join();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    private void SetCurrentAmphur() {
        // There is no null check. This is reached only from GetAmphur's runnable, after
        // Session.MasterAmphur has been set.
        for (int i = 0; i < Session.MasterAmphur.amphur.size(); i++) {
            if (Session.MasterAmphur.amphur.get(i).id.equals(Integer.toString(tmpAmphurId))) {
                ddlAmphur.spn.setSelection(i + 1);
                break;
            }
        }
    }

    //endregion

    //region DistrictVector

    private void GetDistrict(final int amphurId) {
        Thread thread = new Thread() {
            public void run() {
                Retrofit ret = Interface.retrofit;
                Interface service = ret.create(Interface.class);

                // Requests the districts of the given amphur id, which is 0 when the amphur
                // listener found no match.
                Call<DistrictModel> result = service.getDistrict(getString(R.string.locale),amphurId);
                DistrictModel models = null;
                List<String> districtStringList = new ArrayList<>();
                districtStringList.add("");
                try {

                    Response<DistrictModel> response;
                    response = result.execute();
                    models = response.body();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (models == null) {
                    return;
                }
                for (districtItem model : models.districts) {
                    districtStringList.add(model.label);
                }
                // Stored so that the district listener's label lookup uses the list now shown.
                Session.MasterDistrict = models;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipSpinnerAdapter arrayAdapter = new TipSpinnerAdapter(getCurrentContext(), districtStringList);
                        ddlDistrict.setSpinnerAdapter(arrayAdapter);
                        // Selects the district saved on open, offset by one for the blank row, if
                        // it is in the new list.
                        SetCurrentDistrict();
                    }
                });
            }
        };
        thread.start();

        try {
            thread.join();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    private void SetCurrentDistrict() {
        for (int i = 0; i < Session.MasterDistrict.districts.size(); i++) {
            // Same offset: list index i maps to spinner position i + 1.
            if (Session.MasterDistrict.districts.get(i).id.equals(Integer.toString(tmpDistrictId))) {
                ddlDistrict.spn.setSelection(i + 1);
                break;
            }
        }
    }

    //endregion

    //region ZipCodeVector

    private void GetZipCode(final String provinceName, final String amphurName, final String districtName) {
        Thread thread = new Thread() {
            public void run() {
                Retrofit ret = Interface.retrofit;
                Interface service = ret.create(Interface.class);

                // The zipcode is queried by province, amphur and district names.
                Call<ZipcodeModel> result = service.getZipcode(provinceName, amphurName, districtName);
                ZipcodeModel models = null;
                try {

                    Response<ZipcodeModel> response;
                    response = result.execute();
                    models = response.body();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The zipcode is null when the request threw or returned no body, and that null is
                // passed to the field as is.
                final String zipcode = (models != null) ? models.zipcode : null;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtZipcode.setText(zipcode);
                    }
                });
            }
        };
        thread.start();

        try {
            // As in the other loaders, the posted setText runs only after the main thread leaves
            // its current callback.
            thread.join();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    //endregion

    //region FormAction

    public void backActivity(View view) {
        // Leaves without writing anything, so Session keeps its earlier address.
        finish();
    }

    public void nextAction(View view) {
        if (isValidatePassed()) {
            // The room number is saved as both InsuredRoomNumber and AddressNo, and the condo name
            // as both InsuredCondoName and AddressName.
            Session.InsuredRoomNumber = txtRoomNumber.getEditTextString();
            Session.InsuredCondoName = txtCondoName.getEditTextString();

            Session.AddressNo = txtRoomNumber.getEditTextString();
            Session.AddressMoo = txtAddressMoo.getEditTextString();
            Session.AddressSoi = txtAddressSoi.getEditTextString();
            Session.AddressName = txtCondoName.getEditTextString();
            Session.InsuredBuildingNumber = txtBuildingNumber.getEditTextString();
            Session.AddressSteet = txtAddressStreet.getEditTextString();
            // Names come from the spinner labels, while ids come from the fields the listeners
            // maintain, so the two come from separate sources.
            Session.AddressProvinceName = ddlProvince.getSpn().getSelectedItem().toString();
            Session.AddressProvinceId = this.provinceId;
            Session.AddressAmphurName = ddlAmphur.getSpn().getSelectedItem().toString();
            Session.AddressAmphurId = this.amphurId;
            Session.AddressDistrictName = ddlDistrict.getSpn().getSelectedItem().toString();
            Session.AddressDistrictId = this.districtId;
            Session.AddressZipcode = txtZipcode.getEditTextString();

            // The receipt address mirrors the insured address only when Session.IsReceiptExisting
            // is set.
            if (Session.IsReceiptExisting) {
                //receipt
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
            // Returns to the previous screen. The result is passed only through Session, with no
            // result intent.
            finish();
        }
    }

    //endregion

    private boolean isValidatePassed() {
        // Required fields are room number, condo name, the three spinners (the blank row counts as
        // empty) and zipcode. Moo, soi, building and street may be empty.
        if (txtRoomNumber.getEditTextString().equals("")
                || txtCondoName.getEditTextString().equals("")
                || ddlProvince.getSpn().getSelectedItem().toString().equals("")
                || ddlAmphur.getSpn().getSelectedItem().toString().equals("")
                || ddlDistrict.getSpn().getSelectedItem().toString().equals("")
                || txtZipcode.getEditTextString().equals(""))
        {
            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_input_not_cover),this);
            return false;
        }
        // Terms acceptance is checked only after the fields pass, so at most one dialog is shown
        // per tap.
        if (!Session.AcceptTerms) {
            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_must_accept_condition),this);
            return false;
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes this activity's inflation through ViewPump so the font interceptor applies.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When Session.IsGoHome is true on resume, this screen closes instead of showing again.
        if (Session.IsGoHome) {
            finish();
        }
    }
}
