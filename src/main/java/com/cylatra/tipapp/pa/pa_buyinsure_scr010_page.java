/*
 * Collects a new receipt address. House number, Moo, Soi, street and name are typed as text,
 * province, amphur and district come from three chained spinners, and the zipcode is looked up
 * from the server. Each list and the zipcode are fetched on a background thread and applied on the
 * main thread: a province choice reloads the amphur list, an amphur choice reloads the districts,
 * and a district choice reloads the zipcode. The listeners map each chosen label back to an id
 * through the lists kept in Session and store both in Session's receipt fields. Next validates the
 * form, copies the text and labels into Session and opens pa_buyinsure_scr011_page.
 */
package com.cylatra.tipapp.pa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class pa_buyinsure_scr010_page extends AppCompatActivity {
    /**
     * Static, and set to the newest instance in onCreate; every spinner adapter is built with it
     * through getCurrentContext.
     */
    public static Context ctx;
    public TipEditText
            txtAddressNo,
            txtAddressMoo,
            txtAddressSoi,
            txtAddressStreet,
            txtAddressName,
            txtZipcode;
    /**
     * The list of each spinner starts with a blank entry, which validation reads as nothing
     * chosen.
     */
    public TipSpinner
            ddlProvince,
            ddlAmphur,
            ddlDistrict;
    // The amphur, district and zipcode requests are not waited for, so their answers can come in
    // any order; each counts its requests, and only the answer to the last one is used. While the
    // amphur or district list is coming, the list shown is the one before, and Next asks for that
    // choice.
    private int amphurAsked = 0;
    private int districtAsked = 0;
    private int zipAsked = 0;
    private boolean amphurComing = false;
    private boolean districtComing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pa_buyinsure_scr010_page);
        ctx = this;

        GetReferenceControls();
        // GetProvince must run after GetReferenceControls because it sets the adapter on
        // ddlProvince. The listeners are set once that adapter is, on the main thread when the
        // list comes; onCreate does not wait for it.
        GetProvince(new Runnable() {
            public void run() {
                SetListenner();
            }
        });

        setStep();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    /**
     * Same step count and index as pa_buyinsure_scr009_page.
     */
    private void setStep() {
        FlexyStepIndicator indicator = findViewById(R.id.stepIndicator);
        StepIndicatorHelperDelegate helper = new StepIndicatorHelperDelegate(indicator);
        helper.setTotalStepCount(4);
        helper.setCurrentStepIndex(1);
    }

    private void SetListenner() {
        // Puts the province spinner on its blank first entry, without animation, before its
        // listener is attached; the amphur and district spinners get the same treatment below.
        ddlProvince.getSpn().setSelection(0, false);
        ddlProvince.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position i is not used; the lookups go by label text, so the label is the
                // only link between the spinner and the model.
                String _ProvinceName = ddlProvince.getSpn().getSelectedItem().toString();
                Session.ReceiptAddressProvinceName = _ProvinceName;

                // Stays 0 when no province has this label, for example the blank entry;
                // GetAmphur(0) is then still requested, and its answer replaces the amphur list.
                int _province_id = 0;
                for (ProvinceModel.provinceItem item : Session.MasterProvince.provinces) {
                    if (item.label.equals(_ProvinceName)) {
                        // Ids arrive as strings and must parse as an int, or NumberFormatException
                        // is thrown on the main thread.
                        _province_id = Integer.parseInt(item.id);
                        break;
                    }
                }

                // Name and id are stored at once, before the amphur list for this province has
                // arrived.
                Session.ReceiptAddressProvinceId = _province_id;

                GetAmphur(_province_id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ddlAmphur.getSpn().setSelection(0, false);
        ddlAmphur.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String _AmphurName = ddlAmphur.getSpn().getSelectedItem().toString();
                Session.ReceiptAddressAmphurName = _AmphurName;

                int _amphur_id = 0;
                // Looks up Session.MasterAmphur, so it must already hold the list loaded by
                // GetAmphur for the current province; it is null when that list could not be
                // fetched, and the id then stays 0.
                if (Session.MasterAmphur != null) {
                    for (AmphurModel.amphurItem item : Session.MasterAmphur.amphur) {
                        if (item.label.equals(_AmphurName)) {
                            _amphur_id = Integer.parseInt(item.id);
                            break;
                        }
                    }
                }

                // 0 when the label matched nothing, as for the blank entry; that 0 is then sent to
                // GetDistrict.
                Session.ReceiptAddressAmphurId = _amphur_id;

                GetDistrict(_amphur_id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ddlDistrict.getSpn().setSelection(0, false);
        ddlDistrict.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String DistrictName = ddlDistrict.getSpn().getSelectedItem().toString();
                Session.ReceiptAddressDistrictName = DistrictName;

                // The district id is only updated when a matching item is found (none when the
                // district list could not be fetched)
                if (Session.MasterDistrict != null) {
                    for (DistrictModel.districtItem item : Session.MasterDistrict.districts) {
                        if (item.label.equals(DistrictName)) {
                            Session.ReceiptAddressDistrictId = Integer.parseInt(item.id);
                            break;
                        }
                    }
                }

                // The zipcode is looked up by the three current labels, not by ids. When the blank
                // district entry is chosen, the call is still made, with an empty district name.
                GetZipCode(
                        ddlProvince.getSpn().getSelectedItem().toString(),
                        ddlAmphur.getSpn().getSelectedItem().toString(),
                        ddlDistrict.getSpn().getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Fetches on a new thread because execute() blocks. then runs on the main thread right after
     * the adapter is set, so the listeners are attached to a spinner that already holds this list.
     */
    private void GetProvince(final Runnable then) {
        Thread t = new Thread() {
            public void run() {
                Interface api = Interface.retrofit.create(Interface.class);
                Call<ProvinceModel> call = api.getProvince(
                        getString(R.string.locale));
                final List<String> province = new ArrayList<String>();
                // This blank first entry makes index 0 mean nothing chosen.
                province.add("");
                try {
                    ProvinceModel responseModel = call.execute().body();
                    // A null body (non-2xx response) is taken as a failed fetch.
                    if (responseModel != null) {
                        for (ProvinceModel.provinceItem item : responseModel.provinces) {
                            province.add(item.label);
                        }
                        // Kept in Session only after a good fetch, for the label-to-id lookup in
                        // the province listener.
                        Session.MasterProvince = responseModel;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // After a failed fetch the list keeps only the blank entry, so Next asks for a
                // province. As in GetAmphur and GetDistrict, the adapter is set on the UI thread.
                pa_buyinsure_scr010_page.this.runOnUiThread(new Runnable() {
                    public void run() {
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), province);
                        ddlProvince.setSpinnerAdapter(adapter);
                        then.run();
                    }
                });
            }
        };
        t.start();
    }

    /**
     * Called on the main thread by the province listener, so amphurAsked and amphurComing change
     * only there; the worker thread reads only the captured asked and province_id.
     */
    private void GetAmphur(int province_id) {
        final int asked = ++amphurAsked;
        // Cleared only when the newest answer is applied, so Next stays blocked while any later
        // request is pending.
        amphurComing = true;
        Thread t = new Thread() {
            public void run() {
                Interface api = Interface.retrofit.create(Interface.class);
                Call<AmphurModel> call = api.getAmphur(
                        getString(R.string.locale),
                        province_id);

                final List<String> Amphur = new ArrayList<String>();
                Amphur.add("");

                AmphurModel responseModel = null;
                try {
                    // On IOException, or a null body (non-2xx response), responseModel stays
                    // null and the list keeps only the blank entry.
                    responseModel = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (responseModel != null) {
                    for (AmphurModel.amphurItem item : responseModel.amphur) {
                        Amphur.add(item.label);
                    }
                }
                // Copied into a final local so that the Runnable can read it.
                final AmphurModel answer = responseModel;

                // The adapter update is posted to the UI thread; the caller does not wait for it.
                pa_buyinsure_scr010_page.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Example: choosing province A and then B gives asked values 1 and 2,
                        // leaving amphurAsked at 2. If A's answer comes last, 1 != 2 and it is
                        // dropped, so B's list and B's clearing of amphurComing stand.
                        if (asked != amphurAsked) {
                            return;
                        }
                        amphurComing = false;
                        // Stored in Session so the amphur listener can map the selected label
                        // back to an id (null after a failed fetch).
                        Session.MasterAmphur = answer;
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), Amphur);
                        ddlAmphur.setSpinnerAdapter(adapter);
                    }
                });
            }
        };
        t.start();
    }

    /**
     * Follows the same pattern as GetAmphur, keyed by districtAsked and districtComing, and is
     * started by the amphur listener.
     */
    private void GetDistrict(int amphur_id) {
        final int asked = ++districtAsked;
        districtComing = true;
        Thread t = new Thread() {
            public void run() {
                Interface api = Interface.retrofit.create(Interface.class);
                Call<DistrictModel> call = api.getDistrict(
                        getString(R.string.locale),
                        amphur_id);

                final List<String> District = new ArrayList<String>();
                District.add("");

                DistrictModel responseModel = null;
                try {
                    responseModel = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Null after an IOException or a null body (non-2xx response): the list then
                // keeps only the blank entry.
                if (responseModel != null) {
                    for (DistrictModel.districtItem item : responseModel.districts) {
                        District.add(item.label);
                    }
                }
                final DistrictModel answer = responseModel;

                pa_buyinsure_scr010_page.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // An answer to an older amphur choice is dropped, just as in GetAmphur.
                        if (asked != districtAsked) {
                            return;
                        }
                        districtComing = false;
                        // Read by the district listener to map labels to ids; null after a failed
                        // fetch.
                        Session.MasterDistrict = answer;
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), District);
                        ddlDistrict.setSpinnerAdapter(adapter);
                    }
                });
            }
        };
        t.start();
    }

    /**
     * Has no coming flag. Clearing txtZipcode first does that job instead: Next fails on the
     * blank-postcode check until the latest answer fills the field.
     */
    private void GetZipCode(String province_name, String amphur_name, String DistrictName) {
        final int asked = ++zipAsked;
        // The zipcode of the district chosen before is not kept while this one comes.
        txtZipcode.setText("");
        Thread t = new Thread() {
            public void run() {
                Interface api = Interface.retrofit.create(Interface.class);
                Call<ZipcodeModel> call = api.getZipcode(
                        province_name,
                        amphur_name,
                        DistrictName);

                ZipcodeModel responseModel = null;
                try {
                    responseModel = call.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final ZipcodeModel answer = responseModel;

                pa_buyinsure_scr010_page.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (asked != zipAsked) {
                            return;
                        }
                        // A failed lookup or a null body stores null in
                        // Session.ReceiptAddressZipcode; an answer to an older request (asked !=
                        // zipAsked) changes nothing.
                        Session.ReceiptAddressZipcode = (answer != null) ? answer.zipcode : null;
                        txtZipcode.setText(Session.ReceiptAddressZipcode);
                    }
                });
            }
        };
        t.start();
    }

    private void GetReferenceControls() {
        txtAddressNo = findViewById(R.id.txtAddressNo);
        txtAddressMoo = findViewById(R.id.txtAddressMoo);
        txtAddressSoi = findViewById(R.id.txtAddressSoi);
        txtAddressStreet = findViewById(R.id.txtAddressStreet);
        txtAddressName = findViewById(R.id.txtAddressName);

        ddlProvince = findViewById(R.id.ddlProvince);
        ddlAmphur = findViewById(R.id.ddlAmphur);
        ddlDistrict = findViewById(R.id.ddlDistrict);

        txtZipcode = findViewById(R.id.txtZipcode);
    }

    /**
     * Clears the new-address flag and closes, returning to the screen below without writing any
     * Receipt* field.
     */
    public void oldAddress(View view) {
        Session.IsReceiptNew = false;
        finish();
    }

    public void viewDashboardHamburger(View view) {
        CommonServices.DisplayDashboardHamburger(this);
    }

    /**
     * Receipt ids are not set here; the spinner listeners stored them as each choice was made.
     */
    public void nextAction(View view) {
        if (isValidatePassed()) {
            Session.IsReceiptNew = true;
            Session.ReceiptAddressNo = txtAddressNo.getEditTextString();
            Session.ReceiptAddressMoo = txtAddressMoo.getEditTextString();
            Session.ReceiptAddressSoi = txtAddressSoi.getEditTextString();
            Session.ReceiptAddressName = txtAddressName.getEditTextString();
            Session.ReceiptAddressSteet = txtAddressStreet.getEditTextString();
            Session.ReceiptAddressDistrictName = ddlDistrict.getSpn().getSelectedItem().toString();
            Session.ReceiptAddressAmphurName = ddlAmphur.getSpn().getSelectedItem().toString();
            Session.ReceiptAddressProvinceName = ddlProvince.getSpn().getSelectedItem().toString();
            // Taken from the text field, so whatever the field shows at Next is what gets stored.
            Session.ReceiptAddressZipcode = txtZipcode.getEditTextString();
            Intent intent = new Intent(this, pa_buyinsure_scr011_page.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        }
    }

    public void backActivity(View view) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Checks house number, province, amphur, district and zipcode in that order, with one alert
     * for the first failure; Moo, Soi, street and name may be blank.
     */
    private boolean isValidatePassed() {
        if (StringUtils.isBlank(txtAddressNo.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_house_number), this);
            return false;
        }

        // A blank selection is the empty first spinner entry, meaning nothing has been chosen yet;
        // no selection, or a list still coming, means the same.
        if (StringUtils.isBlank((String) ddlProvince.getSpn().getSelectedItem())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_choose_province), this);
            return false;
        }

        if (amphurComing || StringUtils.isBlank((String) ddlAmphur.getSpn().getSelectedItem())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_choose_district), this);
            return false;
        }

        if (districtComing || StringUtils.isBlank((String) ddlDistrict.getSpn().getSelectedItem())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_choose_sub_district), this);
            return false;
        }

        if (StringUtils.isBlank(txtZipcode.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_postcode), this);
            return false;
        }

        return true;
    }

    /**
     * Returns the newest instance's context, which the adapters built inside main-thread Runnables
     * use because there this refers to the Runnable.
     */
    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes this form whenever it resumes with Session.IsGoHome set.
        if (Session.IsGoHome) {
            finish();
        }
    }
}
