/*
 * Collects a new receipt address during the insurance purchase flow and writes it into the shared
 * Session before opening the next screen. onCreate picks the domestic or international layout from
 * Session.IsTADomestic, binds the views, loads provinces, then wires cascading spinners. Choosing
 * a province fetches its amphurs, choosing an amphur fetches its districts, and choosing a
 * district fetches the zipcode by the three selected names. Each fetch runs a synchronous Retrofit
 * call on a worker thread that the calling thread joins, so the caller waits for the response or
 * failure. Labels and looked-up ids go to Session as selections change, and nextAction copies the
 * text fields once validation passes.
 */
package com.cylatra.tipapp.ta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.google.gson.Gson;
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

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The public view fields are null until GetReferenceControls runs in onCreate, and every other
 * method here depends on them being bound.
 */
public class ta_buyinsure_scr009_page extends AppCompatActivity {
    public TipEditText txtAddressNo;
    public TipEditText txtAddressMoo;
    public TipEditText txtAddressSoi;
    public TipEditText txtAddressStreet;
    public TipEditText txtAddressName;
    public TipSpinner ddlProvince;
    public TipSpinner ddlAmphur;
    public TipSpinner ddlDistrict;
    public TipEditText txtZipcode;
    private Gson gson = new Gson();
    /**
     * Static, so it holds the most recently created instance of this screen. Worker threads build
     * spinner adapters through getCurrentContext().
     */
    public static Context ctx;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Session.IsTADomestic) {
            setContentView(R.layout.activity_ta_domestic_buyinsure_scr009_page);
        }
        else {
            setContentView(R.layout.activity_ta_inter_buyinsure_scr009_page);
        }
        // ctx must be set before GetProvince, whose worker builds its adapter with
        // getCurrentContext().
        ctx = this;
        // Views are bound first because GetProvince sets the province adapter and SetListenner
        // reads all three spinners.
        GetReferenceControls();
        // GetProvince joins its worker, so the province list has been fetched before the listeners
        // below are attached.
        GetProvince();
        SetListenner();
        setStep();
        //region Setting for CalligraphyConfig
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))    //set font
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        //endregion
    }

    private void setStep()
    {
        FlexyStepIndicator stepIndicator = (FlexyStepIndicator) findViewById(R.id.stepIndicator);
        // Configures the progress indicator for a flow of four steps, with index 2 as the current
        // one.
        StepIndicatorHelperDelegate stepDelegate = new StepIndicatorHelperDelegate(stepIndicator);
        //Add total step
        stepDelegate.setTotalStepCount(4);
        //Add current select step
        stepDelegate.setCurrentStepIndex(2);
    }

    private void SetListenner()
    {
        // Selects entry 0, the blank item each list starts with, without animation, before the
        // listener is attached.
        ddlProvince.getSpn().setSelection(0, false);
        ddlProvince.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected label is mapped back to an id by matching it against the cached
                // master list. This needs Session.MasterProvince to have been filled by
                // GetProvince.
                Session.ReceiptAddressProvinceName = ddlProvince.getSpn().getSelectedItem().toString();
                int provinceId = 0;
                for (ProvinceModel.provinceItem p : Session.MasterProvince.provinces)
                    if (p.label.equals(Session.ReceiptAddressProvinceName)) {
                        provinceId = Integer.parseInt(p.id);
                        break;
                    }
                // If no label matches, for example the blank entry at position 0, the id stays 0
                // and amphurs are requested for province 0.
                Session.ReceiptAddressProvinceId = provinceId;
                GetAmphur(provinceId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        ddlAmphur.getSpn().setSelection(0, false);
        ddlAmphur.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Session.ReceiptAddressAmphurName = ddlAmphur.getSpn().getSelectedItem().toString();
                int amphurId = 0;
                for (AmphurModel.amphurItem a : Session.MasterAmphur.amphur)
                    if (a.label.equals(Session.ReceiptAddressAmphurName)) {
                        amphurId = Integer.parseInt(a.id);
                        break;
                    }
                Session.ReceiptAddressAmphurId = amphurId;
                // Same label-to-id lookup as the province listener, against Session.MasterAmphur.
                // An unmatched name sends district id 0.
                GetDistrict(amphurId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ddlDistrict.getSpn().setSelection(0, false);
        ddlDistrict.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Session.ReceiptAddressDistrictName = ddlDistrict.getSpn().getSelectedItem().toString();
                // Unlike the province and amphur listeners, no default of 0 is set here. When
                // nothing matches, ReceiptAddressDistrictId keeps whatever value it already had.
                for (DistrictModel.districtItem d : Session.MasterDistrict.districts)
                {
                    if(d.label.equals(Session.ReceiptAddressDistrictName))
                    {
                        Session.ReceiptAddressDistrictId = Integer.parseInt(d.id);
                        break;
                    }
                }
                // The zipcode is looked up by the three display names rather than by ids, read
                // fresh from all three spinners.
                GetZipCode(ddlProvince.getSpn().getSelectedItem().toString(),ddlAmphur.getSpn().getSelectedItem().toString(),ddlDistrict.getSpn().getSelectedItem().toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }
    private void GetProvince()
    {
        final List<String> pros = new ArrayList<>();
        // The blank first entry is what isValidatePassed treats as "nothing chosen".
        pros.add("");

        // Retrofit's execute() blocks, so the request runs off the calling thread. Android rejects
        // network access on the main thread.
        Thread update_thread = new Thread() {
            public void run() {
                Interface clientService = Interface.retrofit.create(Interface.class);
                Call<ProvinceModel> call;
                // Domestic mode passes the locale string to the endpoint, and international mode
                // uses the separate EN endpoint with no argument.
                if(Session.IsTADomestic) { call = clientService.getProvince(getString(R.string.locale)); }
                else {call = clientService.getProvinceEN();}
                ProvinceModel result = null;

                try {
                    result = call.execute().body();
                    if (result == null) return;

                    // On a network failure or an empty body the spinner keeps no adapter and
                    // MasterProvince stays as it was.
                    for (ProvinceModel.provinceItem p : result.provinces) {
                        pros.add(p.label);
                    }

                    // Cached so the province listener can turn a selected label back into an id.
                    Session.MasterProvince = result;
                    TipSpinnerAdapter SpinnerAdapter = new TipSpinnerAdapter(getCurrentContext(), pros);
                    ddlProvince.setSpinnerAdapter(SpinnerAdapter);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        update_thread.start();
        try {
            // join makes the caller wait until the list is loaded or the call has failed. An
            // interruption is only logged.
            update_thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void GetAmphur(int province_id)
    {
        final List<String> amphurs = new ArrayList<>();
        amphurs.add("");

        Thread update_thread = new Thread() {
            public void run() {
                final Interface clientService = Interface.retrofit.create(Interface.class);
                Call<AmphurModel> call;
                // province_id comes straight from the listener and may be 0 when no province
                // matched.
                if(Session.IsTADomestic) {call = clientService.getAmphur(getString(R.string.locale),province_id); }
                else  {call = clientService.getAmphurEN(province_id); }
                AmphurModel result = null;
                try {
                    // On an IOException, result stays null and the worker returns without a new
                    // list.
                    result = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Gson serialises a null result as the text "null", so failures still produce a
                // log line.
                Log.d("Amphur : ", gson.toJson(result));
                if (result == null) return;
                for (AmphurModel.amphurItem a : result.amphur)
                {
                    amphurs.add(a.label);
                }
                // Replaced only on success. After a failed call, the amphur listener still matches
                // names against the previous province's list.
                Session.MasterAmphur = result;
                // The adapter must be set on the UI thread. When called from a listener, the UI
                // thread is blocked in join below, so this runnable runs only after GetAmphur has
                // returned.
                runOnUiThread(new Runnable() {
                    public void run() {
                        TipSpinnerAdapter SpinnerAdapter = new TipSpinnerAdapter(getCurrentContext(), amphurs);
                        ddlAmphur.setSpinnerAdapter(SpinnerAdapter);

                    }
                });
            }
        };
        update_thread.start();
        try {
            update_thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    private void GetDistrict(int amphur_id)
    {
        final List<String> districts = new ArrayList<>();
        districts.add("");

        Thread update_thread = new Thread() {
            public void run() {
                final Interface clientService = Interface.retrofit.create(Interface.class);
                Call<DistrictModel> call;
                // Same domestic/EN branching as the province and amphur calls, keyed by the amphur
                // id.
                if(Session.IsTADomestic) { call = clientService.getDistrict(getString(R.string.locale) ,amphur_id); }
                else {call = clientService.getDistrictEN(amphur_id);}
                DistrictModel result = null;
                try {
                    result = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("districts : ", gson.toJson(result));
                // On failure the district spinner keeps its old adapter and Session.MasterDistrict
                // keeps the previous list.
                if (result == null) return;
                for (DistrictModel.districtItem a : result.districts)
                {
                    districts.add(a.label);
                }
                Session.MasterDistrict = result;
                runOnUiThread(new Runnable() {
                    public void run() {
                        TipSpinnerAdapter SpinnerAdapter = new TipSpinnerAdapter(getCurrentContext(), districts);
                        ddlDistrict.setSpinnerAdapter(SpinnerAdapter);

                    }
                });
            }
        };
        update_thread.start();
        try {
            update_thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void GetZipCode(final String province_name, final String amphur_name, final String DistrictName)
    {
        Thread update_thread = new Thread() {
            public void run() {
                final Interface clientService = Interface.retrofit.create(Interface.class);
                Call<ZipcodeModel> call;
                // Domestic and international modes share one zipcode endpoint, and it receives the
                // display names in whatever language the spinners show.
                call = clientService.getZipcode(province_name,amphur_name,DistrictName);
                ZipcodeModel result = null;
                try {
                    result = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d("zipcode : ", gson.toJson(result));
                // A failed call or empty body stores null, so an earlier zipcode in Session is
                // overwritten even when the lookup fails.
                Session.ReceiptAddressZipcode = result != null ? result.zipcode : null;
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Runs on the UI thread after the caller's join has returned, and shows
                        // the value stored just above.
                        txtZipcode.setText(Session.ReceiptAddressZipcode);

                    }
                });
            }
        };
        update_thread.start();
        try {
            update_thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void GetReferenceControls() {

        txtAddressNo = (TipEditText)findViewById(R.id.txtAddressNo);
        txtAddressMoo = (TipEditText)findViewById(R.id.txtAddressMoo);
        txtAddressSoi = (TipEditText)findViewById(R.id.txtAddressSoi);
        txtAddressStreet = (TipEditText)findViewById(R.id.txtAddressStreet);
        txtAddressName = (TipEditText)findViewById(R.id.txtAddressName);
        ddlProvince = (TipSpinner) findViewById(R.id.ddlProvince);
        ddlAmphur = (TipSpinner)findViewById(R.id.ddlAmphur);
        ddlDistrict = (TipSpinner)findViewById(R.id.ddlDistrict);
        txtZipcode = (TipEditText) findViewById(R.id.txtZipcode);
        // Moo and zipcode get a numeric keyboard.
        txtAddressMoo.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtZipcode.setInputType(InputType.TYPE_CLASS_NUMBER);
        // International mode applies CommonServices.setInputNotThaiLanguage to the five free-text
        // address fields.
        if(!Session.IsTADomestic) {
            CommonServices.setInputNotThaiLanguage(txtAddressNo.getEditText());
            CommonServices.setInputNotThaiLanguage(txtAddressMoo.getEditText());
            CommonServices.setInputNotThaiLanguage(txtAddressSoi.getEditText());
            CommonServices.setInputNotThaiLanguage(txtAddressStreet.getEditText());
            CommonServices.setInputNotThaiLanguage(txtAddressName.getEditText());
        }
    }

    public void oldAddress(View view) {
        // Keeps the previously stored receipt address and returns to the prior screen without
        // saving this form.
        Session.IsReceiptNew = false;
        finish();
    }

    public void viewDashboardHamburger(View view) {
        CommonServices.DisplayDashboardHamburger(this);
    }

    public void nextAction(View view) {
        if (isValidatePassed()) {
            Session.IsReceiptNew = true;
            Session.ReceiptAddressNo = txtAddressNo.getEditTextString();
            Session.ReceiptAddressMoo = txtAddressMoo.getEditTextString();
            Session.ReceiptAddressSoi = txtAddressSoi.getEditTextString();
            Session.ReceiptAddressName = txtAddressName.getEditTextString();
            Session.ReceiptAddressSteet = txtAddressStreet.getEditTextString();

            // Spinner names are re-read here, but the ids are not. The ids stay as the selection
            // listeners last set them.
            Session.ReceiptAddressDistrictName = ddlDistrict.getSpn().getSelectedItem().toString();
            Session.ReceiptAddressAmphurName = ddlAmphur.getSpn().getSelectedItem().toString();
            Session.ReceiptAddressProvinceName = ddlProvince.getSpn().getSelectedItem().toString();

            // Taken from the text field rather than the lookup result, so a zipcode the user typed
            // or corrected is what gets stored.
            Session.ReceiptAddressZipcode = txtZipcode.getEditTextString();

            Intent intent = new Intent(this, ta_buyinsure_scr010_page.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        }
    }

    public void backActivity(View view) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump interceptor apply the Calligraphy font to
        // views inflated for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /*
    Check isValidatePassed not pass
    - txtAddressNo , ddlProvince , ddlAmphur , ddlDistrict , txtZipcode
    Return : If any of them is empty, show an alert and don't go to next page
    * */
    private boolean isValidatePassed() {
        // A spinner showing its blank first entry returns "", so an unchosen province, amphur or
        // district fails validation just like an empty text field.
        if (txtAddressNo.getEditTextString().equals("") || ddlProvince.getSpn().getSelectedItem().toString().equals("") ||
                ddlAmphur.getSpn().getSelectedItem().toString().equals("") || ddlDistrict.getSpn().getSelectedItem().toString().equals("") ||
                txtZipcode.getEditTextString().equals("")) {

            /* Dialog Validate Control */
            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_input_not_cover), this);
            return false;
        }
        return true;
    }
    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When Session.IsGoHome is set, returning to this screen closes it at once, so the back
        // stack unwinds through it.
        if(Session.IsGoHome) { finish(); }
    }
}
