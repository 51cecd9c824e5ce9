/*
 * Collects a postal address from five text fields and three cascading spinners (province, amphur,
 * district), plus a zip code fetched from the server. onCreate binds the views and pre-fills the
 * text fields, either from the User profile or from values already saved in Session; setAutoFill
 * records which source it used in one of two flags. Provinces load first. Picking a province loads
 * its amphurs, picking an amphur loads its districts, and picking a district loads the zip code.
 * Each load runs on a worker thread, and its result is posted to the UI thread, where it is
 * dropped if a newer request was made. The profile or session choice is preselected at each level
 * until the district matches, and nextAction then validates the form and copies the text fields
 * into Session before opening scr006.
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
import com.cylatra.tipapp.singleton_info.User;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class ta_buyinsure_scr005_page extends AppCompatActivity {


    /**
     * Bound by GetReferenceControls during onCreate; null before that call.
     */
    public TipEditText txtAddressNo;
    public TipEditText txtAddressMoo;
    public TipEditText txtAddressSoi;
    public TipEditText txtAddressStreet;
    public TipEditText txtAddressName;
    public TipSpinner ddlProvince;
    public TipSpinner ddlAmphur;
    public TipSpinner ddlDistrict;
    public TipEditText txtZipcode;
    /**
     * Set in onCreate to the newest instance. The UI-thread posts build spinner adapters from it
     * through getCurrentContext, so it must be set before GetProvince starts.
     */
    public static Context ctx;
    /**
     * After onCreate exactly one of isAutoFill and isHaveSession is true, as decided by
     * setAutoFill. Each is cleared only when its saved district has been found and preselected.
     * After that, new amphur and district lists come with no preselected row.
     */
    private Boolean isAutoFill = false;
    private Boolean isHaveSession = false;
    // The answers to the amphur, district and zip code requests come in any order. Only the answer
    // to the last request of each kind is used, so a late earlier answer cannot replace the list or
    // zip code of the latest choice. amphursOf and districtsOf are the province and amphur ids last
    // asked for (-1: none); a list already shown or coming is not asked for again, so a second
    // answer to it cannot reset the choice made from it. zipAsked counts the zip code requests.
    private int amphursOf = -1;
    private int districtsOf = -1;
    private int zipAsked = 0;

    /**
     * Used only to log the district and zip code answers as JSON.
     */
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Session.IsTADomestic picks the layout here. Throughout the class it also picks the
        // Thai-or-English endpoints and which profile getters are matched.
        if (Session.IsTADomestic) {
            setContentView(R.layout.activity_ta_domestic_buyinsure_scr005_page);
        } else {
            setContentView(R.layout.activity_ta_inter_buyinsure_scr005_page);
        }
        ctx = this;
        // GetReferenceControls ends with setAutoFill, which sets isAutoFill or isHaveSession. It
        // must run before GetProvince, because that worker thread reads those flags.
        GetReferenceControls();
        // GetProvince does not wait for its worker thread. The province adapter and its
        // preselection are set on the UI thread when the list comes, after SetListenner has
        // attached the selection listeners below.
        GetProvince();
        // Listeners are attached before the province list is loaded. The province preselection
        // made when it comes then reaches onItemSelected once the spinner lays out, which starts
        // the amphur and district chain.
        SetListenner();
        setStep();
        // Replaces the process-wide ViewPump configuration with a Calligraphy interceptor that
        // uses the font path from resources.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    private void setStep() {
        FlexyStepIndicator step = findViewById(R.id.stepIndicator);
        StepIndicatorHelperDelegate flexyStepIndicatorHelper = new StepIndicatorHelperDelegate(step);
        flexyStepIndicatorHelper.setTotalStepCount(4);
        flexyStepIndicatorHelper.setCurrentStepIndex(2);
    }

    /**
     * Attaches the three listeners that drive the cascade. Each reads the chosen label, looks up
     * its id in the matching Session master list, stores the name and id in Session and requests
     * the next level.
     */
    private void SetListenner() {


        if(!isAutoFill && !isHaveSession) {
            ddlProvince.getSpn().setSelection(0, false);
        }

        ddlProvince.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int province_id = 0;
                // The name goes into Session before the id lookup. The blank first row matches no
                // label, so province_id stays 0 and GetAmphur(0) runs, unless 0 was the last
                // province asked for.
                String province_name = Session.AddressProvinceName = ddlProvince.getSpn().getSelectedItem().toString();
                // Without a master list the id is left as it was and no amphur request is made,
                // although the name has already been written.
                if (Session.MasterProvince != null) {
                    for (ProvinceModel.provinceItem item : Session.MasterProvince.provinces) {
                        if (item.label.equals(province_name)) {
                            // Labels are compared by exact equality, and the first match wins.
                            province_id = Integer.parseInt(item.id);
                            break;
                        }
                    }
                    Session.AddressProvinceId = province_id;
                } else {
                    return;
                }
                GetAmphur(province_id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        if(!isAutoFill && !isHaveSession) {
            ddlAmphur.getSpn().setSelection(0, false);
        }
        ddlAmphur.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int amphur_id = 0;
                // Session.MasterAmphur is replaced together with this spinner's adapter, so names
                // resolve against the list on screen. A null list or a blank row leaves amphur_id
                // at 0, which is still stored and passed on.
                String amphur_name = Session.AddressAmphurName = ddlAmphur.getSpn().getSelectedItem().toString();
                if (Session.MasterAmphur != null) {
                    for (AmphurModel.amphurItem item : Session.MasterAmphur.amphur) {
                        if (item.label.equals(amphur_name)) {
                            amphur_id = Integer.parseInt(item.id);
                            break;
                        }
                    }
                }
                Session.AddressAmphurId = amphur_id;
                GetDistrict(amphur_id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        if(!isAutoFill && !isHaveSession) {
            ddlDistrict.getSpn().setSelection(0, false);
        }
        ddlDistrict.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Unlike the other two levels, the district id is written only when a label
                // matches, so a blank row keeps the previous Session.AddressDistrictId.
                String district_name = Session.AddressDistrictName = ddlDistrict.getSpn().getSelectedItem().toString();
                if (Session.MasterDistrict != null) {
                    for (DistrictModel.districtItem item : Session.MasterDistrict.districts) {
                        if (item.label.equals(district_name)) {
                            Session.AddressDistrictId = Integer.parseInt(item.id);
                            break;
                        }
                    }
                }


                // The zip code is looked up by the three displayed names, not by ids. A blank row
                // sends an empty name.
                GetZipCode(ddlProvince.getSpn().getSelectedItem().toString(), ddlAmphur.getSpn().getSelectedItem().toString(), ddlDistrict.getSpn().getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Loads the province list with a blank first row. On the UI thread it installs the list and
     * preselects the profile or session province, and that selection is what reaches the province
     * listener.
     */
    private void GetProvince() {
        // The request runs on a worker thread; the caller does not wait for it
        Thread thread = new Thread() {
            @Override
            public void run() {

                final List<String> provinces = new ArrayList<>();
                String province_name = "";
                // Row 0 is always blank, so the server's n-th province sits at row n. For example,
                // the third item becomes row 3.
                provinces.add("");

                Interface mInterface = Interface.retrofit.create(Interface.class);
                // The domestic screen passes the locale from resources. The international screen
                // uses the English endpoint, which takes no locale.
                Call<ProvinceModel> provinceService = Session.IsTADomestic ? mInterface.getProvince(getString(R.string.locale)) : mInterface.getProvinceEN();
                try {
                    int province_id = 0;
                    // The name to find is the profile's Thai province name only for a TH locale on
                    // the domestic screen, the English one otherwise, or the name saved in
                    // Session.
                    if(isAutoFill) {
                        if (getString(R.string.locale).equals("TH") && Session.IsTADomestic) {
                            province_name = User.INSTANCE.getProvince(); // ชื่อจังหวัด
                        } else {
                            province_name = User.INSTANCE.getProvinceEn(); // ชื่อจังหวัด
                        }
                    } else if(isHaveSession) {
                        province_name = Session.AddressProvinceName;
                    }

                    // execute() blocks this worker thread. A null body throws a
                    // NullPointerException in the loop below, which the second catch handles.
                    ProvinceModel epr = provinceService.execute().body();

                    // There is no break here, so with duplicate labels the id of the last match is
                    // kept.
                    for (ProvinceModel.provinceItem province : epr.provinces) {
                        provinces.add(province.label);
                        if(province.label.equals(province_name)) {
                            province_id = Integer.parseInt(province.id);
                        }
                    }

                    // Stored before the UI post, so the province listener can resolve ids as soon
                    // as a row is selected.
                    Session.MasterProvince = epr;

                    final int selected_province_id = province_id;

                    // The adapter and the preselection are set on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), provinces);

                            ddlProvince.setSpinnerAdapter(adapter);

                            if(isAutoFill) {
                                int index = -1;

                                if (getString(R.string.locale).equals("TH") && Session.IsTADomestic) {

                                    if (StringUtils.isNotBlank(User.INSTANCE.getProvince())) {
                                        index = provinces.indexOf(User.INSTANCE.getProvince());
                                        if (index != -1) {
                                            ddlProvince.getSpn().setSelection(index);
                                            Session.AddressProvinceName = User.INSTANCE.getProvince();
                                            // The auto-fill branch writes the name and id to
                                            // Session itself. The session branch below only
                                            // selects the row and leaves the id to the listener.
                                            Session.AddressProvinceId = selected_province_id;
                                        }
                                    }
                                } else {
                                    if (StringUtils.isNotBlank(User.INSTANCE.getProvinceEn())) {
                                        index = provinces.indexOf(User.INSTANCE.getProvinceEn());
                                        if (index != -1) {
                                            ddlProvince.getSpn().setSelection(index);
                                            Session.AddressProvinceName = User.INSTANCE.getProvinceEn();
                                            Session.AddressProvinceId = selected_province_id;
                                        }
                                    }
                                }
                            } else if(isHaveSession) {
                                if(StringUtils.isNotBlank(Session.AddressProvinceName)) {
                                    int index = provinces.indexOf(Session.AddressProvinceName);
                                    if(index != -1) {
                                        ddlProvince.getSpn().setSelection(index);
                                    }
                                }
                            }
                        }
                    });
                } catch (IOException e) {
                    // On failure the spinner still gets an adapter, holding the blank row plus any
                    // labels read before the failure. Nothing is preselected, and MasterProvince
                    // is not replaced.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), provinces);
                            ddlProvince.setSpinnerAdapter(adapter);
                        }
                    });
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), provinces);
                            ddlProvince.setSpinnerAdapter(adapter);
                        }
                    });
                }
            }
        };

        thread.start();
    }

    /**
     * Skips the request when province_id is the province last asked for. Example: provinces 10 and
     * then 20 are picked, so amphursOf becomes 20, and when the answer for 10 arrives later it
     * fails the check in the post and is dropped. Picking 10 again afterwards asks anew, because
     * 10 differs from 20.
     */
    private void GetAmphur(final int province_id) {
        if (province_id == amphursOf) {
            return;
        }
        amphursOf = province_id;
        Thread thread = new Thread() {
            @Override
            public void run() {

                final Interface mInterface = Interface.retrofit.create(Interface.class);
                final Call<AmphurModel> amphurService = Session.IsTADomestic ? mInterface.getAmphur(getString(R.string.locale), province_id) : mInterface.getAmphurEN(province_id);

                final List<String> amphurs = new ArrayList<>();
                String amphur_name = "";

                amphurs.add("");

                // The profile's district getters feed this amphur spinner, and its sub-district
                // getters feed the district spinner in GetDistrict.
                if(isAutoFill) {
                    if (getString(R.string.locale).equals("TH") && Session.IsTADomestic) {
                        amphur_name = User.INSTANCE.getDistrict();
                    } else {
                        amphur_name = User.INSTANCE.getDistrictEn();
                    }
                } else if(isHaveSession) {
                    amphur_name = Session.AddressAmphurName;
                }
                AmphurModel eam = null;
                try {
                    // On an IOException eam stays null, and only the blank entry is listed.
                    eam = amphurService.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (eam != null) {
                    for (AmphurModel.amphurItem amphur : eam.amphur) {
                        amphurs.add(amphur.label);
                        if(amphur.label.equals(amphur_name)) {
                            String id = amphur.id;
                            Integer.parseInt(id);
                        }
                    }
                }
                final AmphurModel answer = eam;

                // The list and adapter changes are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (province_id != amphursOf) {
                            return;
                        }
                        // On a failed answer MasterAmphur becomes null, and every amphur then
                        // resolves to id 0 in the amphur listener.
                        Session.MasterAmphur = answer;
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), amphurs);
                        ddlAmphur.setSpinnerAdapter(adapter);

                        // Preselecting the matched amphur triggers the amphur listener, which
                        // requests that amphur's districts. A name not in the list leaves the
                        // spinner as the adapter set it.
                        if(isAutoFill) {
                            int index = -1;
                            if (getString(R.string.locale).equals("TH") && Session.IsTADomestic) {
                                if (StringUtils.isNotBlank(User.INSTANCE.getDistrict())) {
                                    index = amphurs.indexOf(User.INSTANCE.getDistrict());
                                    if (index != -1) {
                                        ddlAmphur.getSpn().setSelection(index);
                                    }
                                }
                            } else {
                                if (StringUtils.isNotBlank(User.INSTANCE.getDistrictEn())) {
                                    index = amphurs.indexOf(User.INSTANCE.getDistrictEn());
                                    if (index != -1) {
                                        ddlAmphur.getSpn().setSelection(index);
                                    }
                                }
                            }
                        } else if(isHaveSession) {
                            if(StringUtils.isNotBlank(Session.AddressAmphurName)) {
                                int index = amphurs.indexOf(Session.AddressAmphurName);
                                if(index != -1) {
                                    ddlAmphur.getSpn().setSelection(index);
                                }
                            }
                        }
                    }
                });

            }
        };

        thread.start();
    }

    /**
     * Follows the same pattern as GetAmphur, keyed by districtsOf. In addition, once the saved
     * district is found, this method clears the active flag and asks for the zip code at once.
     */
    private void GetDistrict(int amphur_id) {
        final int a_id = amphur_id;
        if (a_id == districtsOf) {
            return;
        }
        districtsOf = a_id;
        Thread thread = new Thread() {
            @Override
            public void run() {

                Interface mInterface = Interface.retrofit.create(Interface.class);
                final Call<DistrictModel> districtService = Session.IsTADomestic ? mInterface.getDistrict(getString(R.string.locale), a_id) : mInterface.getDistrictEN(a_id);

                List<String> districts = new ArrayList<>();
                districts.add("");
                DistrictModel edis = null;
                try {
                    edis = districtService.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // When the answer is missing, gson writes the text null.
                Log.d("districts : ", gson.toJson(edis));

                if (edis != null) {
                    for (DistrictModel.districtItem district : edis.districts) {
                        districts.add(district.label);
                    }
                }
                final DistrictModel answer = edis;
                final List<String> districtModels = districts;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (a_id != districtsOf) {
                            return;
                        }
                        // Set before the adapter for the same reason as MasterAmphur.
                        Session.MasterDistrict = answer;
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), districtModels);
                        ddlDistrict.setSpinnerAdapter(adapter);
                        if(isAutoFill) {
                            int index = -1;
                            if (getString(R.string.locale).equals("TH") && Session.IsTADomestic) {
                                if (StringUtils.isNotBlank(User.INSTANCE.getSubDistrict())) {
                                    index = districtModels.indexOf(User.INSTANCE.getSubDistrict());
                                    if (index != -1) {
                                        ddlDistrict.getSpn().setSelection(index);
                                        // Clearing the flag ends preselection. If the saved
                                        // district is not in the list, the flag stays set, and the
                                        // next amphur and district lists are matched against the
                                        // saved names again.
                                        isAutoFill = false;
                                        // The zip code is asked for here and may be asked for
                                        // again by the district listener that this selection
                                        // triggers. Both ask with the same names, and zipAsked
                                        // keeps only the later answer.
                                        GetZipCode(ddlProvince.getSpn().getSelectedItem().toString(),
                                                ddlAmphur.getSpn().getSelectedItem().toString(),
                                                ddlDistrict.getSpn().getSelectedItem().toString());
                                    }
                                }
                            } else {
                                if (StringUtils.isNotBlank(User.INSTANCE.getSubDistrictEn())) {
                                    index = districtModels.indexOf(User.INSTANCE.getSubDistrictEn());
                                    if (index != -1) {
                                        ddlDistrict.getSpn().setSelection(index);
                                        isAutoFill = false;
                                        GetZipCode(ddlProvince.getSpn().getSelectedItem().toString(),
                                                ddlAmphur.getSpn().getSelectedItem().toString(),
                                                ddlDistrict.getSpn().getSelectedItem().toString());
                                    }
                                }
                            }
                        } else if(isHaveSession) {
                            if (StringUtils.isNotBlank(Session.AddressDistrictName)) {
                                int index = districtModels.indexOf(Session.AddressDistrictName);
                                if (index != -1) {
                                    ddlDistrict.getSpn().setSelection(index);
                                    isHaveSession = false;
                                    GetZipCode(ddlProvince.getSpn().getSelectedItem().toString(),
                                            ddlAmphur.getSpn().getSelectedItem().toString(),
                                            ddlDistrict.getSpn().getSelectedItem().toString());
                                }
                            }
                        }
                    }
                });
            }
        };

        thread.start();
    }

    /**
     * Looks up the zip code for the three names on a worker thread. On the UI thread the latest
     * answer goes into Session.AddressZipcode and the zip code field.
     */
    private void GetZipCode(String province, String amphur, String district) {
        final String province_name = province;
        final String amphur_name = amphur;
        final String DistrictName = district;

        Log.d("zip province name ", province_name);
        Log.d("zip amphur name ", amphur_name);
        Log.d("zip district name ", DistrictName);
        // Counted on the UI thread before the thread starts. Example: requests 1 and 2 go out, so
        // zipAsked is 2, and an answer to 1 that arrives last sees 1 != 2 and is ignored.
        final int asked = ++zipAsked;


        Thread thread = new Thread() {
            @Override
            public void run() {

                Interface mInterface = Interface.retrofit.create(Interface.class);
                // Both screens use this one endpoint, with the names in whatever language the
                // spinners show.
                Call<ZipcodeModel> zipcodeService = mInterface.getZipcode(province_name, amphur_name, DistrictName);

                ZipcodeModel ezip = null;

                try {
                    ezip = zipcodeService.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.d("zipcode : ", gson.toJson(ezip));
                final ZipcodeModel answer = ezip;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (asked != zipAsked) {
                            return;
                        }
                        // A failed or empty answer sets Session.AddressZipcode to null, so the zip
                        // code of an earlier district is not kept.
                        if (answer != null) {
                            Session.AddressZipcode = answer.zipcode;
                        } else {
                            Session.AddressZipcode = null;
                        }

                        txtZipcode.setText(Session.AddressZipcode);
                    }
                });
            }
        };

        thread.start();
    }

    /**
     * Binds every widget and sets number input on moo and zip code. On the international screen it
     * passes the five text fields to CommonServices.setInputNotThaiLanguage. It then pre-fills
     * them through setAutoFill, so it must run before anything else touches the widgets.
     */
    private void GetReferenceControls() {
        txtAddressNo    = findViewById(R.id.bio_txtAddressNo);
        txtAddressMoo   = findViewById(R.id.bio_txtAddressMoo);
        txtAddressSoi   = findViewById(R.id.bio_txtAddressSoi);
        txtAddressStreet = findViewById(R.id.bio_txtAddressStreet);
        txtAddressName  = findViewById(R.id.bio_txtAddressName);

        ddlProvince = findViewById(R.id.ddlProvince);
        ddlAmphur = findViewById(R.id.ddlAmphur);
        ddlDistrict = findViewById(R.id.ddlDistrict);
        txtZipcode = findViewById(R.id.txtZipcode);

        txtAddressMoo.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtZipcode.setInputType(InputType.TYPE_CLASS_NUMBER);
        if(!Session.IsTADomestic) {
            CommonServices.setInputNotThaiLanguage(txtAddressNo.getEditText());
            CommonServices.setInputNotThaiLanguage(txtAddressMoo.getEditText());
            CommonServices.setInputNotThaiLanguage(txtAddressSoi.getEditText());
            CommonServices.setInputNotThaiLanguage(txtAddressStreet.getEditText());
            CommonServices.setInputNotThaiLanguage(txtAddressName.getEditText());
        }

        setAutoFill();
    }

    public void viewDashboardHamburger(View view) {
        CommonServices.DisplayDashboardHamburger(this);
    }

    public void nextAction(View view) {

        // Province, amphur and district names and ids are already in Session from the listeners.
        // Only the text fields are copied here, and because the zip code is included, a
        // hand-edited value replaces the looked-up one.
        if (isValidatePassed()) {

            Session.AddressNo = txtAddressNo.getEditTextString();
            Session.AddressMoo = txtAddressMoo.getEditTextString();
            Session.AddressSoi = txtAddressSoi.getEditTextString();
            Session.AddressName = txtAddressName.getEditTextString();
            Session.AddressSteet = txtAddressStreet.getEditTextString();
            Session.AddressZipcode = txtZipcode.getEditTextString();

            Intent intent = new Intent(ta_buyinsure_scr005_page.this, ta_buyinsure_scr006_page.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        }
    }

    public void backActivity(View view) {

        // Closes this screen. Whatever the listeners and nextAction wrote to Session stays there.
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context, so views this activity inflates go through ViewPump and receive
        // the configured font.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * House number, province, amphur, district and zip code are required. Moo, soi, street and
     * village name may stay empty. Blank spinner rows count as empty, and so does a spinner whose
     * list has not come yet (no selection).
     */
    private boolean isValidatePassed() {

        // A failure shows one general message, which does not say which field is missing.
        if (
                (!txtAddressNo.getEditTextString().equals("")) &&
                        !StringUtils.isEmpty((String) ddlProvince.getSpn().getSelectedItem())
                        && !StringUtils.isEmpty((String) ddlAmphur.getSpn().getSelectedItem())
                        && !StringUtils.isEmpty((String) ddlDistrict.getSpn().getSelectedItem())
                        && (!txtZipcode.getEditTextString().equals(""))
        ) {
            return true;
        } else {
            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_input_not_cover), ta_buyinsure_scr005_page.this);
            return false;
        }
    }

    /**
     * Returns the instance stored by the latest onCreate. The UI-thread posts use it to build
     * adapters.
     */
    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While Session.IsGoHome is set, this screen closes itself each time it returns to the
        // foreground.
        if (Session.IsGoHome) {
            finish();
        }
    }

    /**
     * A blank Session.AddressNo means no address has been saved from this screen yet. In that case
     * the text fields are filled from the User profile and isAutoFill is set; otherwise each
     * non-blank saved value is restored and isHaveSession is set.
     */
    private void setAutoFill() {

        if(!StringUtils.isNotBlank(Session.AddressNo)) {
            // Each profile value is written only when its getter returns non-blank text. The
            // domestic screen uses setAutoFill and the international screen uses
            // setAutoFillForTaInter.
            if (StringUtils.isNotBlank(User.INSTANCE.getHouseNo())) { // เลขที่
                if(Session.IsTADomestic) {
                    txtAddressNo.setAutoFill(User.INSTANCE.getHouseNo());
                } else {
                    txtAddressNo.setAutoFillForTaInter(User.INSTANCE.getHouseNo());
                }
            }
            if (StringUtils.isNotBlank(User.INSTANCE.getVillageNo())) { // หมู่
                if(Session.IsTADomestic) {
                    txtAddressMoo.setAutoFill(User.INSTANCE.getVillageNo());
                } else {
                    txtAddressMoo.setAutoFillForTaInter(User.INSTANCE.getVillageNo());
                }
            }
            if (StringUtils.isNotBlank(User.INSTANCE.getLane())) { // ซอย
                if(Session.IsTADomestic) {
                    // For soi, village name and road, the non-blank check always uses the base
                    // getter. The value written is the base one only on the domestic screen with a
                    // TH locale, and the English getter otherwise.
                    if (getString(R.string.locale).equals("TH")) {
                        txtAddressSoi.setAutoFill(User.INSTANCE.getLane());
                    } else {
                        txtAddressSoi.setAutoFill(User.INSTANCE.getLaneEn());
                    }
                } else {
                    txtAddressSoi.setAutoFillForTaInter(User.INSTANCE.getLaneEn());
                }
            }
            if (StringUtils.isNotBlank(User.INSTANCE.getVillageName())) { // ชื่อหมู่บ้าน
                if(Session.IsTADomestic) {
                    if (getString(R.string.locale).equals("TH")) {
                        txtAddressName.setAutoFill(User.INSTANCE.getVillageName());
                    } else {
                        txtAddressName.setAutoFill(User.INSTANCE.getVillageNameEn());
                    }
                } else {
                    txtAddressName.setAutoFillForTaInter(User.INSTANCE.getVillageNameEn());
                }
            }
            if (StringUtils.isNotBlank(User.INSTANCE.getRoad())) { // ชื่อถนน
                if(Session.IsTADomestic) {
                    if (getString(R.string.locale).equals("TH")) {
                        txtAddressStreet.setAutoFill(User.INSTANCE.getRoad());
                    } else {
                        txtAddressStreet.setAutoFill(User.INSTANCE.getRoadEn());
                    }
                } else {
                    txtAddressStreet.setAutoFillForTaInter(User.INSTANCE.getRoadEn());
                }
            }

            isAutoFill = true;
        } else {
            // The zip code field is not restored here. It is filled by the zip code lookup once
            // the saved district is matched in GetDistrict.
            if(StringUtils.isNotBlank(Session.AddressNo)){
                txtAddressNo.setText(Session.AddressNo);
            }
            if(StringUtils.isNotBlank(Session.AddressMoo)){
                txtAddressMoo.setText(Session.AddressMoo);
            }
            if(StringUtils.isNotBlank(Session.AddressSoi)){
                txtAddressSoi.setText(Session.AddressSoi);
            }
            if(StringUtils.isNotBlank(Session.AddressName)){
                txtAddressName.setText(Session.AddressName);
            }
            if(StringUtils.isNotBlank(Session.AddressSteet)){
                txtAddressStreet.setText(Session.AddressSteet);
            }
            isHaveSession = true;
        }
    }



}
