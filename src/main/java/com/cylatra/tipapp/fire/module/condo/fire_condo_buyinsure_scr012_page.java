package com.cylatra.tipapp.fire.module.condo;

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
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class fire_condo_buyinsure_scr012_page extends AppCompatActivity {

    public TipEditText txtAddressNo;
    public TipEditText txtAddressMoo;
    public TipEditText txtAddressSoi;
    public TipEditText txtAddressStreet;
    public TipEditText txtAddressName;
    public TipSpinner ddlProvince;
    public TipSpinner ddlAmphur;
    public TipSpinner ddlDistrict;
    public TipEditText txtZipcode;

    public static Context ctx;
    // The answers to the amphur, district and zip code requests come in any order. Only the
    // answer to the last request of each kind is used, and a request drops the answers still
    // coming for the levels below it, so a late answer cannot replace the list or the zip code of
    // the latest choice. amphursOf and districtsOf are the province and amphur ids last asked for
    // (-1: none); a list already shown or coming is not asked for again, so a second answer to it
    // cannot reset the choice made from it. zipAsked counts the zip code requests.
    private int amphursOf = -1;
    private int districtsOf = -1;
    private int zipAsked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_condo_buyinsure_scr012_page);

        ctx = this;

        GetReferenceControls();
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

    private void setStep(){
        FlexyStepIndicator flexyStepIndicator = (FlexyStepIndicator) findViewById(R.id.flexyStepIndicator);
        StepIndicatorHelperDelegate indicatorObj = new StepIndicatorHelperDelegate(flexyStepIndicator);
        indicatorObj.setTotalStepCount(4);
        indicatorObj.setCurrentStepIndex(2);
    }

    private void SetListenner() {
        // Spinner Event
        ddlProvince.getSpn().setSelection(0,false);
        // The province listener is attached after setSelection(0,false), so setting the first item
        // here does not itself load amphurs. Picking a province looks up its id by matching the
        // label, reloads the amphur list and saves both name and id to Session.
        ddlProvince.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String provinceName = Session.ReceiptAddressProvinceName = ddlProvince.getSpn().getSelectedItem().toString();
                // Stays 0 when no label matches, including the blank first item, and GetAmphur is
                // then called with 0.
                int provinceId = 0;
                for(ProvinceModel.provinceItem p : Session.MasterProvince.provinces){
                    if(p.label.equals(provinceName)){
                        // Integer.parseInt throws NumberFormatException if a master id is not a
                        // plain integer.
                        provinceId = Integer.parseInt(p.id);
                        break;
                    }
                }
                Session.ReceiptAddressProvinceId = provinceId;
                GetAmphur(provinceId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ddlAmphur.getSpn().setSelection(0,false);
        ddlAmphur.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This reads Session.MasterAmphur, which GetAmphur sets before the spinner gets
                // its adapter; it is null when that list could not be fetched, and the id then
                // stays 0.
                String amphurName = Session.ReceiptAddressAmphurName = ddlAmphur.getSpn().getSelectedItem().toString();
                int amphurId = 0;
                if (Session.MasterAmphur != null) {
                    for(AmphurModel.amphurItem a : Session.MasterAmphur.amphur){
                        if(a.label.equals(amphurName)){
                            amphurId =Integer.parseInt(a.id);
                            break;
                        }
                    }
                }

                Session.ReceiptAddressAmphurId = amphurId;
                GetDistrict(amphurId);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ddlDistrict.getSpn().setSelection(0,false);
        ddlDistrict.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // The district id is only overwritten on a label match, so a blank or unmatched
                // pick (or one from a list that could not be fetched) keeps the previous district
                // id in Session.
                Session.ReceiptAddressDistrictName = ddlDistrict.getSpn().getSelectedItem().toString();

                if (Session.MasterDistrict != null) {
                    for(DistrictModel.districtItem d : Session.MasterDistrict.districts){
                        if(d.label.equals(Session.ReceiptAddressDistrictName)){
                            Session.ReceiptAddressDistrictId = Integer.parseInt(d.id);
                            break;
                        }
                    }
                }

                // The zipcode is looked up by province, amphur and district label text rather than
                // by id, so all three spinners must show the names the service expects.
                GetZipCode(ddlProvince.getSpn().getSelectedItem().toString(),ddlAmphur.getSpn().getSelectedItem().toString(),ddlDistrict.getSpn().getSelectedItem().toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void GetProvince() {
        // The list comes from a worker thread because the network call is synchronous; onCreate
        // does not wait for it. A failed request (a network error or an error status) leaves the
        // spinner without a list, and Next then asks for the address.
        Thread t = new Thread() {
            @Override
            public void run() {

                Interface api = Interface.retrofit.create(Interface.class);
                Call<ProvinceModel> call = api.getProvince(getString(R.string.locale));
                try {
                    final List<String> items = new ArrayList<String>();
                    // The blank first entry is the unselected state, and isValidatePassed rejects
                    // it.
                    items.add("");
                    ProvinceModel response = call.execute().body();
                    // An error status leaves the body null; the spinner then gets no list, as
                    // after a network failure.
                    if (response == null)
                        return;
                    for (ProvinceModel.provinceItem p : response.provinces) {
                        items.add(p.label);
                    }

                    Session.MasterProvince = response;

                    // As in GetAmphur and GetDistrict, the adapter is set on the UI thread. It
                    // goes through the static ctx that onCreate set.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipSpinnerAdapter adapter = new TipSpinnerAdapter(fire_condo_buyinsure_scr012_page.getCurrentContext(), items);
                            ddlProvince.setSpinnerAdapter(adapter);
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        t.start();
    }

    private void GetAmphur(final int province_id) {
        if (province_id == amphursOf) {
            return;
        }
        amphursOf = province_id;
        districtsOf = -1;
        zipAsked++;
        // The zip code of the earlier choice no longer holds; the chain of answers asks for it
        // again, and until then Next asks for it.
        txtZipcode.setText("");
        Thread t = new Thread() {
            @Override
            public void run() {

                Interface api = Interface.retrofit.create(Interface.class);
                // The locale string comes from resources, so labels match the language the
                // spinners display.
                final Call<AmphurModel> call = api.getAmphur(getString(R.string.locale), province_id);
                final List<String> items = new ArrayList<String>();
                items.add("");
                AmphurModel response = null;
                try {
                    // After an IOException, or an error status (no body), response stays null
                    // and the list keeps only the blank entry.
                    response = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (response != null) {
                    for (AmphurModel.amphurItem a : response.amphur) {
                        items.add(a.label);
                    }
                }
                final AmphurModel answer = response;

                // The adapter is posted to the UI thread; the caller does not wait for it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (province_id != amphursOf) {
                            return;
                        }
                        // The master list must be stored before the adapter, because the amphur
                        // listener matches labels against it (null after a failed fetch).
                        Session.MasterAmphur = answer;
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(fire_condo_buyinsure_scr012_page.getCurrentContext(), items);
                        ddlAmphur.setSpinnerAdapter(adapter);
                    }
                });
            }
        };

        t.start();
    }

    private void GetDistrict(final int amphur_id) {
        if (amphur_id == districtsOf) {
            return;
        }
        districtsOf = amphur_id;
        zipAsked++;
        txtZipcode.setText("");
        Thread t = new Thread() {
            @Override
            public void run() {

                Interface api = Interface.retrofit.create(Interface.class);
                final Call<DistrictModel> call = api.getDistrict(getString(R.string.locale), amphur_id);
                final List<String> items = new ArrayList<String>();
                items.add("");
                DistrictModel response = null;
                try {
                    response = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // As with amphurs, a failed call (or an error status) leaves response null and
                // the list keeps only the blank entry.
                if (response != null) {
                    for (DistrictModel.districtItem d : response.districts) {
                        items.add(d.label);
                    }
                }
                final DistrictModel answer = response;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (amphur_id != districtsOf) {
                            return;
                        }
                        Session.MasterDistrict = answer;
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(fire_condo_buyinsure_scr012_page.getCurrentContext(), items);
                        ddlDistrict.setSpinnerAdapter(adapter);
                    }
                });
            }
        };

        t.start();

    }

    private void GetZipCode(final String province_name,final String amphur_name,final String DistrictName) {
        final int asked = ++zipAsked;
        txtZipcode.setText("");
        Thread t = new Thread() {
            @Override
            public void run() {

                Interface api = Interface.retrofit.create(Interface.class);
                final Call<ZipcodeModel> call = api.getZipcode(province_name, amphur_name,DistrictName);
                ZipcodeModel response = null;
                try {
                    response = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                final ZipcodeModel zipcode = response;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (asked != zipAsked) {
                            return;
                        }
                        // A failed lookup or an empty body sets the zipcode to null, which clears
                        // the text field.
                        Session.ReceiptAddressZipcode = zipcode != null ? zipcode.zipcode : null;
                        txtZipcode.setText(Session.ReceiptAddressZipcode);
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
        ddlProvince = (TipSpinner) findViewById(R.id.dd_receipt_province);
        ddlAmphur = (TipSpinner) findViewById(R.id.dd_receipt_amphur);
        ddlDistrict = (TipSpinner) findViewById(R.id.dd_receipt_district);
        txtZipcode = (TipEditText) findViewById(R.id.txtZipcode);

        // Only the moo and zipcode fields are limited to numeric input.
        txtAddressMoo.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtZipcode.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * oldAddress and InsuredPersonAddress clear only IsReceiptNew, so when scr011 resumes with all
     * three flags false it falls back to checking the existing-address option.
     */
    public void oldAddress(View view) {
        Session.IsReceiptNew = false;
        finish();
    }

    public void InsuredPersonAddress(View view) {
        Session.IsReceiptNew = false;
        finish();
    }

    public void backActivity(View view) {
        finish();
    }

    public void nextAction(View view) {
        if (isValidatePassed()) {
            // Fields are copied only after validation passes. Province, amphur and district ids
            // were already stored by the spinner listeners.
            Session.ReceiptAddressNo = txtAddressNo.getEditTextString();
            Session.ReceiptAddressMoo = txtAddressMoo.getEditTextString();
            Session.ReceiptAddressSoi = txtAddressSoi.getEditTextString();
            Session.ReceiptAddressName = txtAddressName.getEditTextString();
            Session.ReceiptAddressSteet = txtAddressStreet.getEditTextString();
            Session.ReceiptAddressZipcode = txtZipcode.getEditTextString();
            Session.ReceiptAddressProvinceName = ddlProvince.getSpn().getSelectedItem().toString();
            Session.ReceiptAddressAmphurName = ddlAmphur.getSpn().getSelectedItem().toString();
            Session.ReceiptAddressDistrictName = ddlDistrict.getSpn().getSelectedItem().toString();

            startActivity(new Intent(fire_condo_buyinsure_scr012_page.this, fire_condo_buyinsure_scr013_page.class));
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        }
    }

    private boolean isValidatePassed() {

        // All five required values must be non-empty: house number, the three spinner picks and
        // the zipcode. Moo, soi, street and name may be blank.
        // A spinner whose list has not come (or could not be fetched) has no selection and counts
        // as empty.
        if (txtAddressNo.getEditTextString().equals("") ||
                StringUtils.isEmpty((String) ddlProvince.getSpn().getSelectedItem()) ||
                StringUtils.isEmpty((String) ddlAmphur.getSpn().getSelectedItem()) ||
                StringUtils.isEmpty((String) ddlDistrict.getSpn().getSelectedItem()) ||
                txtZipcode.getEditTextString().equals("")) {

            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_input_not_cover), this);
            return false;
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The static context lets the worker threads build adapters, and it holds this activity until
     * the next onCreate replaces it.
     */
    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // IsGoHome makes every page in the flow close itself as it comes back into view.
        if (Session.IsGoHome) {
            finish();
        }
    }

}
