/*
 * Form for typing a new receipt address, with province, amphur and district dropdowns that fill
 * one another in a chain. The province list is loaded at start. Choosing a province loads its
 * amphurs, choosing an amphur loads its districts, and choosing a district asks for the zip code
 * by the three names. Each loader runs a blocking Retrofit call on a new thread and applies its
 * result on the UI thread. The label lists are kept in Session so the listeners can turn a
 * selected label into its id. nextAction checks the required fields, copies the form into the
 * Session Receipt fields and opens scr013.
 */
package com.cylatra.tipapp.fire.module.house;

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
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class fire_house_buyinsure_scr012_page extends AppCompatActivity {

    private TipEditText txtAddressNo;
    private TipEditText txtAddressMoo;
    private TipEditText txtAddressSoi;
    private TipEditText txtAddressName;
    private TipEditText txtAddressStreet;
    private TipEditText txtZipcode;
    private TipSpinner ddlProvince;
    private TipSpinner ddlAmphur;
    private TipSpinner ddlDistrict;
    private Context ctx;
    // The answers to the amphur, district and zip code requests come in any order. Only the answer
    // to the last request of each kind is used, so a late earlier answer cannot replace the list or
    // zip code of the latest choice. amphursOf and districtsOf are the province and amphur ids last
    // asked for (-1: none); a list already shown or coming is not asked for again, so a second
    // answer to it cannot reset the choice made from it. zipAsked counts the zip code requests.
    private int amphursOf = -1;
    private int districtsOf = -1;
    private int zipAsked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_house_buyinsure_scr012_page);
        // Kept so the runnables inside the loader threads can build spinner adapters through
        // getCurrentContext.
        ctx = this;

        // Must run first: GetProvince and SetListenner both use the spinner fields it sets, which
        // would still be null before it.
        GetReferenceControls();
        // GetProvince does not wait for the province list; its adapter is set on the UI thread
        // when the list comes, and the listeners attached below then see its first selection.
        GetProvince();
        SetListenner();
        setStep();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

    }

    private void setStep() {
        FlexyStepIndicator mStepIndicator = findViewById(R.id.step_indicator);
        StepIndicatorHelperDelegate delegate = new StepIndicatorHelperDelegate(mStepIndicator);
        delegate.setTotalStepCount(4);
        delegate.setCurrentStepIndex(2);
    }

    private void SetListenner() {
        // post queues the attach on the UI thread's message queue, so the listener is set after
        // the spinner view is in place.
        ddlProvince.post(new Runnable() {
            @Override
            public void run() {
                ddlProvince.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    int count = 0;

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // If no province label equals the selected text, for example on the blank
                        // first row when no province has an empty label, provinceId stays 0 and
                        // GetAmphur(0) is asked.
                        int provinceId = 0;

                        // The id is found by the selected text, not by position, because the blank
                        // first row shifts every position by one against
                        // Session.MasterProvince.provinces.
                        Session.ReceiptAddressProvinceName = ddlProvince.getSpn().getSelectedItem().toString();

                        // Session.MasterProvince is set by GetProvince before the list it fills,
                        // so a selection here always has it.
                        for (ProvinceModel.provinceItem i : Session.MasterProvince.provinces) {
                            if (i.label.equals(Session.ReceiptAddressProvinceName)) {
                                provinceId = Integer.parseInt(i.id);
                                break;
                            }
                        }

                        Session.ReceiptAddressProvinceId = provinceId;
                        // GetAmphur returns at once when this province was the last one asked, so
                        // a repeated selection event sends no second request.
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
                        int amphurId = 0;

                        Session.ReceiptAddressAmphurName = ddlAmphur.getSpn().getSelectedItem().toString();

                        // Session.MasterAmphur is set in the same UI-thread runnable as the amphur
                        // adapter, so this lookup searches the list that is on screen.
                        Iterator<AmphurModel.amphurItem> results = Session.MasterAmphur.amphur.iterator();

                        while (results.hasNext()) {
                            AmphurModel.amphurItem i = results.next();
                            if (i.label.equals(Session.ReceiptAddressAmphurName)) {
                                amphurId = Integer.parseInt(i.id);
                                break;
                            }
                        }

                        Session.ReceiptAddressAmphurId = amphurId;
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
                    // districtId is a field of the listener, not a local, so a selection that
                    // matches no label writes the id of the last match. Example: picking a
                    // district with id 5 and then the blank row still stores 5.
                    int districtId = 0;

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Session.ReceiptAddressDistrictName = ddlDistrict.getSpn().getSelectedItem().toString();

                        for (DistrictModel.districtItem i : Session.MasterDistrict.districts) {
                            if (i.label.equals(Session.ReceiptAddressDistrictName)) {
                                Session.ReceiptAddressDistrictId = Integer.parseInt(i.id);
                                districtId = Integer.parseInt(i.id);
                                break;
                            }
                        }

                        Session.ReceiptAddressDistrictId = districtId;
                        // The names are read from all three spinners at this moment, so the zip
                        // code follows the province and amphur shown now.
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
     * Runs the network call on a worker thread; the caller does not wait for it. As in the other
     * loaders, the spinner adapter is set through runOnUiThread when the list comes.
     */
    private void GetProvince() {
        Thread t = new Thread() {
            @Override
            public void run() {
                Interface anInterface = Interface.retrofit.create(Interface.class);
                Call<ProvinceModel> call = anInterface.getProvince(getString(R.string.locale));

                try {
                    final List<String> items = new ArrayList<String>();
                    // A blank first row: the spinner starts on it, and isValidatePassed counts it
                    // as no choice.
                    items.add("");

                    Response<ProvinceModel> response1 = call.execute();
                    ProvinceModel provinceModel = response1.body();
                    // An error status leaves the body null; the spinner then gets no list, as
                    // after a network failure.
                    if (provinceModel == null) {
                        return;
                    }
                    for (ProvinceModel.provinceItem i : provinceModel.provinces) {
                        items.add(i.label);
                    }

                    Session.MasterProvince = provinceModel;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), items);
                            ddlProvince.setSpinnerAdapter(adapter);
                        }
                    });

                } catch (IOException e) {
                    // On a network failure the spinner gets no adapter, so its selection stays
                    // null and the form cannot pass isValidatePassed.
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    private void GetAmphur(final int province_id) {
        // Example: choosing province 10 twice returns here the second time. Switching to 12 sets
        // amphursOf to 12 before the thread starts, so a late answer for 10 fails the check in the
        // runnable and is dropped.
        if (province_id == amphursOf) {
            return;
        }
        amphursOf = province_id;
        Thread t = new Thread() {
            @Override
            public void run() {
                // The raw list holds the label strings, led by a blank row as in the province
                // list.
                final List results = new ArrayList<String>();
                results.add("");

                Interface anInterface = Interface.retrofit.create(Interface.class);
                Call<AmphurModel> call = anInterface.getAmphur(getString(R.string.locale), province_id);

                Response<AmphurModel> resp = null;
                try {
                    resp = call.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If execute() threw, resp is still null here, and the body may also be null. In
                // either case the amphur list is left as it was.
                if (resp == null || resp.body() == null) {
                    return;
                }
                final AmphurModel amphurModel = resp.body();
                for (AmphurModel.amphurItem i : amphurModel.amphur) {
                    results.add(i.label);
                }

                // The list and the adapter are applied on the UI thread when the answer comes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // amphursOf is read and written only on the UI thread (by the listener and
                        // by this runnable), so this comparison sees the latest request.
                        if (province_id != amphursOf) {
                            return;
                        }
                        Session.MasterAmphur = amphurModel;
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), results);
                        ddlAmphur.setSpinnerAdapter(adapter);
                    }
                });
            }
        };
        // Called from the province listener, which does not wait for the network round trip.
        t.start();
    }

    private void GetDistrict(final int amphur_id) {
        // Same guard as in GetAmphur: the same amphur asked twice sends one request, and only the
        // answer for the last amphur asked is shown.
        if (amphur_id == districtsOf) {
            return;
        }
        districtsOf = amphur_id;
        Thread t = new Thread() {
            @Override
            public void run() {
                final List results = new ArrayList<String>();
                results.add("");

                Interface anInterface = Interface.retrofit.create(Interface.class);
                Call<DistrictModel> call = anInterface.getDistrict(getString(R.string.locale), amphur_id);

                Response<DistrictModel> resp = null;
                try {
                    resp = call.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (resp == null || resp.body() == null) {
                    return;
                }
                final DistrictModel districtModel = resp.body();
                for (DistrictModel.districtItem i : districtModel.districts) {
                    results.add(i.label);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (amphur_id != districtsOf) {
                            return;
                        }
                        // Stored together with the adapter so the district listener maps labels
                        // against the list on screen.
                        Session.MasterDistrict = districtModel;
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), results);
                        ddlDistrict.setSpinnerAdapter(adapter);
                    }
                });
            }
        };
        t.start();
    }

    private void GetZipCode(final String province_name, final String amphur_name, final String DistrictName) {
        // Each call gets the next number on the UI thread. Example: requests 3 and 4 are in
        // flight; if 3 answers after 4, asked (3) differs from zipAsked (4) and that answer is
        // dropped.
        final int asked = ++zipAsked;
        Thread t = new Thread() {
            @Override
            public void run() {
                Interface anInterface = Interface.retrofit.create(Interface.class);
                // Only the three names are sent, without the locale string that the other loaders
                // pass.
                Call<ZipcodeModel> call = anInterface.getZipcode(province_name, amphur_name, DistrictName);

                Response<ZipcodeModel> resp = null;
                try {
                    resp = call.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Like the amphur and district loaders, this one tolerates a failed call or empty
                // body. In that case the zipcode is set to null and the field is cleared.
                ZipcodeModel zipcodeModel = resp != null ? resp.body() : null;
                final String zipcode = zipcodeModel != null ? zipcodeModel.zipcode : null;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (asked != zipAsked) {
                            return;
                        }
                        // A null zip code from a failed call is stored as null, and both null and
                        // an empty string clear the field.
                        Session.ReceiptAddressZipcode = zipcode;
                        if (Session.ReceiptAddressZipcode != null && !Session.ReceiptAddressZipcode.equals("")) {
                            txtZipcode.setText(Session.ReceiptAddressZipcode);
                        } else {
                            txtZipcode.setText("");
                        }
                    }
                });
            }
        };
        t.start();
    }

    private void GetReferenceControls() {
        txtAddressNo = (TipEditText) findViewById(R.id.txtReceiptAddressNo);
        txtAddressMoo = (TipEditText) findViewById(R.id.txtReceiptAddressMoo);
        txtAddressSoi = (TipEditText) findViewById(R.id.txtReceiptAddressSoi);
        txtAddressStreet = (TipEditText) findViewById(R.id.txtReceiptAddressStreet);
        txtAddressName = (TipEditText) findViewById(R.id.txtReceiptAddressName);
        ddlProvince = (TipSpinner) findViewById(R.id.ddlProvince);
        ddlAmphur = (TipSpinner) findViewById(R.id.ddlAmphur);
        ddlDistrict = (TipSpinner) findViewById(R.id.ddlDistrict);
        txtZipcode = (TipEditText) findViewById(R.id.txtReceiptZipcode);

        // Moo and zip code get a number keyboard; the other fields keep the input type from the
        // layout.
        txtAddressMoo.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL);
        txtZipcode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL);
    }

    public void oldAddress(View view) {
        // Only the new flag is cleared; when newAddress set it, all three flags become false, so
        // scr011's onResume checks its first option again.
        Session.IsReceiptNew = false;
        finish();
    }

    public void backActivity(View view) {
        finish();
    }

    /**
     * The ids of province, amphur and district are not set here; the spinner listeners wrote them
     * as each choice was made.
     */
    public void nextAction(View view) {
        if (isValidatePassed()) {
            Session.ReceiptAddressNo = txtAddressNo.getEditTextString();
            Session.ReceiptAddressMoo = txtAddressMoo.getEditTextString();
            Session.ReceiptAddressSoi = txtAddressSoi.getEditTextString();
            Session.ReceiptAddressName = txtAddressName.getEditTextString();
            Session.ReceiptAddressSteet = txtAddressStreet.getEditTextString();
            // The zip code is taken from the field, so a value typed by the user replaces the one
            // written by GetZipCode.
            Session.ReceiptAddressZipcode = txtZipcode.getEditTextString();
            Session.ReceiptAddressDistrictName = ddlDistrict.getSpn().getSelectedItem().toString();
            Session.ReceiptAddressAmphurName = ddlAmphur.getSpn().getSelectedItem().toString();
            Session.ReceiptAddressDistrictName = ddlDistrict.getSpn().getSelectedItem().toString();
            Session.ReceiptAddressProvinceName = ddlProvince.getSpn().getSelectedItem().toString();
            startActivity(new Intent(this, fire_house_buyinsure_scr013_page.class));
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        }
    }
    /**
     * A field counts as filled when its string is not empty; a dropdown whose list has not come
     * (no selection) counts as empty. Moo, Soi, Name and Street are optional.
     */
    private boolean isValidatePassed() {
        // Number, province, amphur, district and zip code must be filled. The selected items are
        // cast to String, and StringUtils.isEmpty treats both null (no list loaded) and the blank
        // row as empty.
        if ((!txtAddressNo.getEditTextString().equals("")) && !StringUtils.isEmpty((String) ddlProvince.getSpn().getSelectedItem()) &&
                !StringUtils.isEmpty((String) ddlAmphur.getSpn().getSelectedItem()) && !StringUtils.isEmpty((String) ddlDistrict.getSpn().getSelectedItem()) && (!txtZipcode.getEditTextString().equals(""))) {
            return true;
        } else {
            // On failure an alert is shown and the screen stays open with the typed values kept.
            DialogUtil.alertDialog(getResources().getString(R.string.message_input_not_cover), this);
            return false;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As on scr011, finish() here does not stop the rest of onResume.
        if (Session.IsGoHome) {
            finish();
        }
    }
}
