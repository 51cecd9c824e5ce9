/*
 * Collects the insured property's address as step 2 of a four-step indicator, then saves it to
 * Session and opens the next screen. Text fields are prefilled from Session values saved on an
 * earlier visit, or else from the User profile. The province, amphur and district lists load one
 * after another: each loader does its network call on a worker thread, builds its spinner on the
 * UI thread and, while auto-fill or session restore is on, selects the matching entry and starts
 * the next loader, ending in a zip code lookup. Once both mode flags are cleared, the spinner
 * listeners start the next level from the user's own picks.
 */
package com.cylatra.tipapp.fire.module.house;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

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

/**
 * Address state is shared with other screens through static Session fields: this screen reads them
 * on entry, fills them as selections change, and overwrites them in nextAction.
 */
@SuppressWarnings("ALL")
public class fire_house_buyinsure_scr010_1_page extends AppCompatActivity {

    //region field declare && beginning
    private LinearLayout addressForm;
    /**
     * The two radio buttons and addressForm are looked up in getReferenceControls but not read
     * anywhere else here.
     */
    private RadioButton rdoOldAddress;
    private RadioButton rdoNewAddress;
    public TipEditText txtAddressNo;
    public TipEditText txtAddressMoo;
    public TipEditText txtAddressSoi;
    public TipEditText txtAddressStreet;
    public TipEditText txtAddressName;

    /**
     * Each of the three spinners gets a new adapter from its loader, with a blank entry at
     * position 0 ahead of the labels from the service.
     */
    public TipSpinner ddlProvince;
    public TipSpinner ddlAmphur;
    public TipSpinner ddlDistrict;
    public TipEditText txtZipcode;

    /**
     * Filled from Session in nextAction. tmpZipcode is read back by getZipCode as the fallback
     * text when a lookup gives no zip code, so it is null until nextAction has run once.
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
    private String tmpAmphurName;
    private String tmpZipcode;

    /**
     * True only when no session address exists and the profile has province, district and
     * sub-district names for the current locale. While it is true, each loader selects the
     * profile's entry and asks for the next level itself, and the listeners do not.
     */
    private Boolean isAutoFill = false;
    /**
     * True when Session already holds a house number. The loaders then select the Session names
     * instead. Both flags are cleared when any level ends with nothing selected, and after every
     * zip code answer.
     */
    private Boolean isHaveSession = false;
    // The answers to the amphur, district and zip code requests come in any order. Only the answer
    // to the last request of each kind is used, so a late earlier answer cannot replace the list or
    // zip code of the latest choice. amphursOf and districtsOf are the province and amphur ids last
    // asked for (-1: none); a list already shown or coming is not asked for again, so a second
    // answer to it cannot reset the choice made from it. zipAsked counts the zip code requests.
    private int amphursOf = -1;
    /**
     * Both guards are read and written only in GetAmphur, getDistrict and the UI-thread code they
     * post, apart from the initial values.
     */
    private int districtsOf = -1;
    private int zipAsked = 0;

    /**
     * Set in onCreate and returned by getCurrentContext, which supplies the context for the
     * adapters built in the loaders' UI-thread code. It holds the most recently created instance
     * of this screen.
     */
    public static Context ctx;
    //endregion

    private void setStep() {
        // Sets the shared step indicator to 4 steps in total with current index 2.
        FlexyStepIndicator fixedIndicator = (FlexyStepIndicator) findViewById(R.id.stepForBuyinsuranceFixed);

        //building using delegate
        StepIndicatorHelperDelegate indicatorHelperDelegate = new StepIndicatorHelperDelegate(fixedIndicator);
        indicatorHelperDelegate.setTotalStepCount(4);
        indicatorHelperDelegate.setCurrentStepIndex(2);
    }

    /**
     * The order matters: views are looked up first because every later call uses them. setAutoFill
     * must set the two mode flags before GetProvince starts, since its worker thread reads them to
     * choose the label it matches. The listeners are attached through post(), so they are in place
     * only after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_house_buyinsure_scr010_1_page);

        // Must be set before any loader posts its UI code, which builds adapters with
        // getCurrentContext().
        ctx = this;

        getReferenceControls();
        SetListenner();

        setAutoFill();
        GetProvince();

        setStep();

        // Installs a global ViewPump with a Calligraphy interceptor whose default font path comes
        // from the font string resource. attachBaseContext wraps each context so that the
        // interceptor runs during inflation.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()
                ))
                .build());
    }

    /**
     * Copies the five text values from Session into the text fields with plain setText.
     */
    private void setupView() {
        txtAddressNo.setText(Session.InsuredAddressNo);
        txtAddressMoo.setText(Session.InsuredAddressMoo);
        txtAddressSoi.setText(Session.InsuredAddressSoi);
        txtAddressStreet.setText(Session.InsuredAddressName);
        txtAddressName.setText(Session.InsuredAddressSteet);
    }

    /**
     * Asks for the three address lists in order, province, then amphur for the saved province id,
     * then district for the saved amphur id, without waiting for them, and restores the saved
     * zipcode text.
     */
    private void Binding() {
        GetProvince();
        // GetAmphur and getDistrict return at once when given the id they last asked for, so
        // repeating this with unchanged ids sends only the province request.
        GetAmphur(Session.InsuredAddressProvinceId);
        getDistrict(Session.InsuredAddressAmphurId);
        txtZipcode.setText(Session.InsuredAddressZipcode);
    }

    /**
     * Picks one of two prefill modes. Session mode uses setText on each field whose saved value is
     * non-blank. Profile mode uses the widget's setAutoFill, with Thai profile fields when the
     * locale string is "TH" and the English variants otherwise. House number and village number
     * are the same in both languages.
     */
    private void setAutoFill() {
        Log.v("Debug", "pass1");
        // A saved session counts only if its house number is non-blank. For example, a Session
        // with a province name but a blank house number falls through to profile mode.
        if(StringUtils.isNotBlank(Session.InsuredAddressNo)) {
            if(StringUtils.isNotBlank(Session.InsuredAddressNo))
                txtAddressNo.setText(Session.InsuredAddressNo);

            if(StringUtils.isNotBlank(Session.InsuredAddressMoo))
                txtAddressMoo.setText(Session.InsuredAddressMoo);

            if(StringUtils.isNotBlank(Session.InsuredAddressSoi))
                txtAddressSoi.setText(Session.InsuredAddressSoi);

            if(StringUtils.isNotBlank(Session.InsuredAddressName))
                txtAddressName.setText(Session.InsuredAddressName);

            if(StringUtils.isNotBlank(Session.InsuredAddressSteet))
                txtAddressStreet.setText(Session.InsuredAddressSteet);

            // Session mode does not check the area names. If they are blank, no list entry
            // matches, and the loaders' end checks clear the flag again.
            isHaveSession = true;
        } else {
            Log.v("Debug", "pass2");

            if(StringUtils.isNotBlank(User.INSTANCE.getHouseNo())) {
                txtAddressNo.setAutoFill(User.INSTANCE.getHouseNo());
            }
            if(StringUtils.isNotBlank(User.INSTANCE.getVillageNo())) {
                txtAddressMoo.setAutoFill(User.INSTANCE.getVillageNo());
            }
            // Any locale string other than "TH" takes the English branch.
            if(getString(R.string.locale).equals("TH")){
                if(StringUtils.isNotBlank(User.INSTANCE.getLane())) {
                    txtAddressSoi.setAutoFill(User.INSTANCE.getLane());
                }
                if(StringUtils.isNotBlank(User.INSTANCE.getVillageName())) {
                    txtAddressName.setAutoFill(User.INSTANCE.getVillageName());
                }
                if(StringUtils.isNotBlank(User.INSTANCE.getRoad())) {
                    txtAddressStreet.setAutoFill(User.INSTANCE.getRoad());
                }
                // All three area names are needed for auto-fill. If one is missing, the loaders
                // select nothing and the user picks each level.
                if(StringUtils.isNotBlank(User.INSTANCE.getProvince()) &&
                        StringUtils.isNotBlank(User.INSTANCE.getDistrict()) &&
                        StringUtils.isNotBlank(User.INSTANCE.getSubDistrict())) {
                    isAutoFill = true;
                }
            }else{
                if(StringUtils.isNotBlank(User.INSTANCE.getLaneEn())) {
                    txtAddressSoi.setAutoFill(User.INSTANCE.getLaneEn());
                }
                if(StringUtils.isNotBlank(User.INSTANCE.getVillageNameEn())) {
                    txtAddressName.setAutoFill(User.INSTANCE.getVillageNameEn());
                }
                if(StringUtils.isNotBlank(User.INSTANCE.getRoadEn())) {
                    txtAddressStreet.setAutoFill(User.INSTANCE.getRoadEn());
                }
                if(StringUtils.isNotBlank(User.INSTANCE.getProvinceEn()) &&
                        StringUtils.isNotBlank(User.INSTANCE.getDistrictEn()) &&
                        StringUtils.isNotBlank(User.INSTANCE.getSubDistrictEn())) {
                    isAutoFill = true;
                }
            }
        }
    }

    /**
     * Each listener maps the selected label back to an id with a linear search over the list that
     * the matching loader stored in Session, and records name and id in Session. Selections made
     * by the loaders also reach these listeners. During auto-fill or restore the loaders already
     * ask for the next level, so the listeners ask only when both flags are false.
     */
    private void SetListenner() {
        ddlProvince.post(new Runnable() {
            @Override
            public void run() {
                // Attached inside post() so that it runs on the UI thread after onCreate, once the
                // spinner's inner view exists.
                ddlProvince.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    int count = 0;
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        int provinceId = 0;

                        // The name is stored even for the blank entry, so picking the placeholder
                        // sets an empty province name in Session.
                        String name = ddlProvince.getSpn().getSelectedItem().toString();
                        Session.InsuredAddressProvinceName = name;

                        // Session.MasterProvince is written by the GetProvince worker before the
                        // list reaches the spinner, so any selectable label is already in it.
                        for (ProvinceModel.provinceItem item : Session.MasterProvince.provinces) {
                            if (item.label.equals(name)) {
                                provinceId = Integer.parseInt(item.id);
                                break;
                            }
                        }
                        // When no label matches, for example the blank entry, the id is 0, and
                        // GetAmphur(0) is still called if neither flag is set, unless 0 is already
                        // amphursOf.
                        Session.InsuredAddressProvinceId = provinceId;

                        if (!isAutoFill && !isHaveSession) {
                            GetAmphur(provinceId);
                        }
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
                        int amphurId = 0;

                        String name = ddlAmphur.getSpn().getSelectedItem().toString();
                        Session.InsuredAddressAmphurName = name;

                        // Uses whatever list Session.MasterAmphur holds at the time of the
                        // selection.
                        for (AmphurModel.amphurItem item : Session.MasterAmphur.amphur) {
                            if (item.label.equals(name)) {
                                amphurId = Integer.parseInt(item.id);
                                break;
                            }
                        }

                        // Set from the search even when nothing matched, so the placeholder stores
                        // amphur id 0.
                        Session.InsuredAddressAmphurId = amphurId;
                        if (!isAutoFill && !isHaveSession) {
                            getDistrict(amphurId);
                        }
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
                        // Unlike the two listeners above, the id is written only on a match, so
                        // picking the placeholder leaves the previous district id in Session.
                        Session.InsuredAddressDistrictName = ddlDistrict.getSpn().getSelectedItem().toString();
                        for (DistrictModel.districtItem item : Session.MasterDistrict.districts) {
                            if (item.label.equals(Session.InsuredAddressDistrictName)) {
                                Session.InsuredAddressDistrictId = Integer.parseInt(item.id);
                                break;
                            }
                        }

                        if (!isAutoFill && !isHaveSession) {
                            // The zip code is looked up by names, not ids: province and amphur
                            // come from Session, which the other listeners or the loaders have
                            // filled, and the district comes from this spinner.
                            getZipCode(Session.InsuredAddressProvinceName, Session.InsuredAddressAmphurName, ddlDistrict.getSpn().getSelectedItem().toString());
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        });
    }

    /**
     * Loads the province list for the current locale without holding the caller. When the list
     * comes, it is set on the UI thread, and when auto-fill or a session restore finds a match,
     * the GetAmphur call made there starts the whole chain.
     */
    private void GetProvince() {

        // Retrofit's execute() is a blocking network call, which Android does not allow on the
        // main thread, so the request and the list building run here.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                // The locale string goes with the request, so the labels come back in the language
                // that the later label comparisons use.
                Call<ProvinceModel> serviceCall = service.getProvince(getString(R.string.locale));
                try {
                    // The label to look for depends on the mode. Auto-fill uses the user's
                    // province name in the current language, session restore uses
                    // Session.InsuredAddressProvinceName, and otherwise the empty string is used, which
                    // matches no province.
                    String compareValueProvince = "";
                    if (isAutoFill) {
                        if (getString(R.string.locale).equals("TH")) {
                            compareValueProvince = User.INSTANCE.getProvince();
                        } else {
                            compareValueProvince = User.INSTANCE.getProvinceEn();
                        }
                    } else {
                        if (isHaveSession) {
                            compareValueProvince = Session.InsuredAddressProvinceName;
                        } else {
                            compareValueProvince = "";
                        }
                    }

                    int autoFillId = 0;
                    final List<String> items = new ArrayList<>();
                    // The placeholder shifts every label by one, so items.indexOf gives the
                    // spinner position directly. For example, the third province is at index 3.
                    items.add("");

                    // execute() throws IOException on a transport failure, and Retrofit's body()
                    // is null for an unsuccessful response. Both end in the catch, which skips the
                    // list and the selection.
                    ProvinceModel model = serviceCall.execute().body();
                    if (model == null) {
                        throw new IOException("Empty province response");
                    }

                    // There is no break, so if several labels equal the compared value, the id of
                    // the last one wins.
                    for (ProvinceModel.provinceItem item : model.provinces) {
                        items.add(item.label);
                        if (item.label.equals(compareValueProvince)) {
                            autoFillId = Integer.parseInt(item.id);
                        }
                    }

                    // Stored before the UI code runs, so the province listener that the
                    // preselection may fire can look the label up.
                    Session.MasterProvince = model;

                    // The list and the preselection are set on the UI thread when the answer
                    // comes.
                    final int finalAutoFillId = autoFillId;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), items);
                            ddlProvince.setSpinnerAdapter(adapter);

                            if (isAutoFill) {
                                if (getString(R.string.locale).equals("TH")) {
                                    if (StringUtils.isNotBlank(User.INSTANCE.getProvince())) {
                                        // Auto-fill stores the matched name and id in Session
                                        // before GetAmphur, so the amphur, district and zip steps
                                        // see a complete province.
                                        int iProvinceIndext = items.indexOf(User.INSTANCE.getProvince());
                                        if (iProvinceIndext != -1) {
                                            ddlProvince.getSpn().setSelection(iProvinceIndext);
                                            Session.InsuredAddressProvinceName = User.INSTANCE.getProvince();
                                            Session.InsuredAddressProvinceId = finalAutoFillId;
                                            GetAmphur(finalAutoFillId);
                                        }
                                    }
                                } else {
                                    if (StringUtils.isNotBlank(User.INSTANCE.getProvinceEn())) {
                                        int iProvinceIndext = items.indexOf(User.INSTANCE.getProvinceEn());
                                        if (iProvinceIndext != -1) {

                                            ddlProvince.getSpn().setSelection(iProvinceIndext);
                                            Session.InsuredAddressProvinceName = User.INSTANCE.getProvinceEn();
                                            Session.InsuredAddressProvinceId = finalAutoFillId;
                                            GetAmphur(finalAutoFillId);
                                        }
                                    }
                                }
                            } else {
                                if (isHaveSession) {
                                    if (StringUtils.isNotBlank(Session.InsuredAddressProvinceName)) {
                                        int iProvinceIndext = items.indexOf(Session.InsuredAddressProvinceName);
                                        if (iProvinceIndext != -1) {
                                            ddlProvince.getSpn().setSelection(iProvinceIndext);
                                            // Session restore passes the stored Session.InsuredAddressProvinceId
                                            // rather than the id matched above.
                                            GetAmphur(Session.InsuredAddressProvinceId);
                                        }
                                    }
                                }
                            }
                        }
                    });
                } catch (IOException e) {
                    // After a failure the spinner keeps its previous adapter, and the check below
                    // still runs.
                    e.printStackTrace();
                }
                // Read on the UI thread after the list, if any, has been set there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // runOnUiThread calls from one thread run in the order they were posted,
                        // so this runs after the list code above. A position of 0 (the blank
                        // entry) or -1 (no adapter yet) ends both modes, and the user's later
                        // picks then drive the lists through the listeners.
                        if (ddlProvince.getSpn().getSelectedItemPosition() <= 0) {
                            isAutoFill = false;
                            isHaveSession = false;
                        }
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Selects the Session province name in the given adapter. A blank name leaves the selection
     * unchanged.
     */
    private void SetCurrentProvince(TipSpinnerAdapter adapter){
        if (StringUtils.isNotBlank(Session.InsuredAddressProvinceName)){
            int spinnerPosition = adapter.getPosition(Session.InsuredAddressProvinceName);
            ddlProvince.getSpn().setSelection(spinnerPosition);
        }
    }

    /**
     * Loads the amphur list for one province id. The network call and matching run on a worker
     * thread that the caller does not wait for. The spinner update is posted to the UI thread.
     */
    private void GetAmphur(final int province_id) {
        // Example: picking province 10 twice sends one request. Picking 10 and then 20 sends two,
        // and when the answer for 10 arrives last, the check in the UI code finds amphursOf set to
        // 20 and drops it. amphursOf is set before the call and stays set if the call fails.
        if (province_id == amphursOf) {
            return;
        }
        amphursOf = province_id;
        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                Call<AmphurModel> serviceCall = service.getAmphur(getString(R.string.locale), province_id);
                final List<String> items = new ArrayList<>();

                final AmphurModel model;
                AmphurModel answer = null;
                int autId = 0;
                items.add("");
                // The same three-way choice of label as in GetProvince, here using the user's
                // district name or Session.InsuredAddressAmphurName.
                String compareValueAmphur = "";

                // The flags are read once, on the worker thread before the request, so the id
                // matched below reflects the mode at the moment the request started.
                if (isAutoFill) {
                    if (getString(R.string.locale).equals("TH")) {
                        compareValueAmphur = User.INSTANCE.getDistrict();
                    } else {
                        compareValueAmphur = User.INSTANCE.getDistrictEn();
                    }
                } else {
                    if (isHaveSession) {
                        compareValueAmphur = Session.InsuredAddressAmphurName;
                    } else {
                        compareValueAmphur = "";
                    }
                }

                try {
                    model = serviceCall.execute().body();
                    if (model == null) {
                        throw new IOException("Empty amphur response");
                    }

                    for (AmphurModel.amphurItem item : model.amphur) {
                        items.add(item.label);
                        if (item.label.equals(compareValueAmphur)) {
                            // Stays 0 when no label matches the compared value.
                            autId = Integer.parseInt(item.id);
                        }
                    }

                    answer = model;

                } catch (IOException e) {
                    e.printStackTrace();
                }

                final int finalAutId = autId;
                final AmphurModel finalAnswer = answer;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (province_id != amphursOf) {
                            return;
                        }
                        // If the call failed, MasterAmphur keeps the previous province's list, and
                        // the spinner is given only the blank placeholder.
                        if (finalAnswer != null) {
                            Session.MasterAmphur = finalAnswer;
                        }
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), items);
                        ddlAmphur.setSpinnerAdapter(adapter);

                        // The Session name and id are set before setSelection, and
                        // Session.MasterAmphur was replaced just above, so the amphur listener
                        // reached by the selection searches the new list and agrees with them.
                        if (isAutoFill) {
                            if (getString(R.string.locale).equals("TH")) {
                                if(StringUtils.isNotBlank(User.INSTANCE.getDistrict())) {
                                    int iAmphurIndext = items.indexOf(User.INSTANCE.getDistrict());
                                    if(iAmphurIndext != -1) {
                                        Session.InsuredAddressAmphurName = User.INSTANCE.getDistrict();
                                        Session.InsuredAddressAmphurId = finalAutId;
                                        ddlAmphur.getSpn().setSelection(iAmphurIndext);
                                        getDistrict(finalAutId);
                                    }
                                }
                            } else {
                                if(StringUtils.isNotBlank(User.INSTANCE.getDistrictEn())) {
                                    int iAmphurIndext = items.indexOf(User.INSTANCE.getDistrictEn());
                                    if(iAmphurIndext != -1) {
                                        Session.InsuredAddressAmphurName = User.INSTANCE.getDistrictEn();
                                        Session.InsuredAddressAmphurId = finalAutId;
                                        ddlAmphur.getSpn().setSelection(iAmphurIndext);
                                        getDistrict(finalAutId);
                                    }
                                }
                            }
                        } else {
                            if(isHaveSession) {
                                if(StringUtils.isNotBlank(Session.InsuredAddressAmphurName)) {
                                    int iAmphurIndext = items.indexOf(Session.InsuredAddressAmphurName);
                                    if(iAmphurIndext != -1) {
                                        ddlAmphur.getSpn().setSelection(iAmphurIndext);
                                        // Restore passes the id matched from
                                        // Session.InsuredAddressAmphurName, not the stored
                                        // Session.InsuredAddressAmphurId, unlike the province
                                        // step.
                                        getDistrict(finalAutId);
                                    }
                                }
                            }
                        }
                        // This runs after any selection made above, so the flags survive only when
                        // this level found its entry.
                        if (ddlAmphur.getSpn().getSelectedItemPosition() <= 0) {
                            isAutoFill = false;
                            isHaveSession = false;
                        }
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Selects the adapter's position for the Session amphur name, with no blank check.
     */
    private void SetCurrentAmphur(TipSpinnerAdapter adapter){
        int spinnerAmphurPosition = adapter.getPosition(Session.InsuredAddressAmphurName);
        ddlAmphur.getSpn().setSelection(spinnerAmphurPosition);
    }

    /**
     * Loads the district list for one amphur id in the same way as GetAmphur: a guard against
     * repeating the last id, a worker-thread request, and UI-thread code that drops stale answers,
     * keeps the old Session.MasterDistrict on failure, and selects the auto-fill or restore entry.
     * A match then leads to getZipCode, using the labels that the three spinners show at that
     * moment.
     */
    private void getDistrict(final int amphur_id) {
        if (amphur_id == districtsOf) {
            return;
        }
        districtsOf = amphur_id;
        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                Call<DistrictModel> serviceCall = service.getDistrict(getString(R.string.locale), amphur_id);
                final List<String> items = new ArrayList<>();
                int autId = 0;
                items.add("");
                String compareValueDistrict = "";

                // Auto-fill compares against the profile's sub-district name, and restore against
                // the saved district name.
                if (isAutoFill) {
                    if (getString(R.string.locale).equals("TH")) {
                        compareValueDistrict = User.INSTANCE.getSubDistrict();
                    } else {
                        compareValueDistrict = User.INSTANCE.getSubDistrictEn();
                    }
                } else {
                    if (isHaveSession) {
                        compareValueDistrict = Session.InsuredAddressDistrictName;
                    } else {
                        compareValueDistrict = "";
                    }
                }

                final DistrictModel model;
                DistrictModel answer = null;
                try {
                    model = serviceCall.execute().body();
                    if (model == null) {
                        throw new IOException("Empty district response");
                    }

                    for (DistrictModel.districtItem item : model.districts) {
                        items.add(item.label);
                        if (item.label.equals(compareValueDistrict)) {
                            autId = Integer.parseInt(item.id);
                        }
                    }

                    answer = model;
                } catch (IOException e) {
                    e.printStackTrace();
                }

                final int finalAutId = autId;
                final DistrictModel finalAnswer = answer;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: asking for amphur 5 and then 7 leaves districtsOf at 7, so a
                        // late answer for 5 returns here without touching the spinner or
                        // MasterDistrict.
                        if (amphur_id != districtsOf) {
                            return;
                        }
                        if (finalAnswer != null) {
                            Session.MasterDistrict = finalAnswer;
                        }
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), items);
                        ddlDistrict.setSpinnerAdapter(adapter);

                        if (isAutoFill) {
                            if (getString(R.string.locale).equals("TH")) {
                                if(StringUtils.isNotBlank(User.INSTANCE.getSubDistrict())) {
                                    int iDistrictIndext = items.indexOf(User.INSTANCE.getSubDistrict());
                                    if (iDistrictIndext != -1) {
                                        ddlDistrict.getSpn().setSelection(iDistrictIndext);
                                        Session.InsuredAddressDistrictName = User.INSTANCE.getSubDistrict();
                                        Session.InsuredAddressDistrictId = finalAutId;
                                        // getSelectedItem on the province and amphur spinners
                                        // returns the labels that their own loaders selected
                                        // earlier in the chain.
                                        getZipCode(ddlProvince.getSpn().getSelectedItem().toString(), ddlAmphur.getSpn().getSelectedItem().toString(), ddlDistrict.getSpn().getSelectedItem().toString());
                                    }
                                }
                            } else {
                                if(StringUtils.isNotBlank(User.INSTANCE.getSubDistrictEn())) {
                                    int iDistrictIndext = items.indexOf(User.INSTANCE.getSubDistrictEn());
                                    if (iDistrictIndext != -1) {
                                        ddlDistrict.getSpn().setSelection(iDistrictIndext);
                                        Session.InsuredAddressDistrictName = User.INSTANCE.getSubDistrictEn();
                                        Session.InsuredAddressDistrictId = finalAutId;
                                        getZipCode(ddlProvince.getSpn().getSelectedItem().toString(), ddlAmphur.getSpn().getSelectedItem().toString(), ddlDistrict.getSpn().getSelectedItem().toString());
                                    }
                                }
                            }
                        } else {
                            if(isHaveSession) {
                                if(StringUtils.isNotBlank(Session.InsuredAddressDistrictName)) {
                                    int iDistrictIndext = items.indexOf(Session.InsuredAddressDistrictName);
                                    if (iDistrictIndext != -1) {
                                        ddlDistrict.getSpn().setSelection(iDistrictIndext);
                                        // Restore does not write the district name or id here; the
                                        // Session name already matched, and the id comes only from
                                        // the district listener.
                                        getZipCode(ddlProvince.getSpn().getSelectedItem().toString(), ddlAmphur.getSpn().getSelectedItem().toString(), ddlDistrict.getSpn().getSelectedItem().toString());
                                    }
                                }
                            }
                        }
                        // When no district entry was selected, no zip request is sent, so this is
                        // the only place the flags are cleared for this level.
                        if (ddlDistrict.getSpn().getSelectedItemPosition() <= 0) {
                            isAutoFill = false;
                            isHaveSession = false;
                        }
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Selects the adapter's position for the Session district name, with no blank check.
     */
    private void SetCurrentDistrict(TipSpinnerAdapter adapter){
        int Position = adapter.getPosition(Session.InsuredAddressDistrictName);
        ddlDistrict.getSpn().setSelection(Position);
    }

    /**
     * Every call increases zipAsked, and the answer is used only if no later request has been
     * made. Example: requests 1 and 2 are sent, and answer 1 arrives after request 2 was made; it
     * sees asked 1 against zipAsked 2 and is dropped. A failed call or a null body gives a null
     * zip code.
     */
    private void getZipCode(final String province_name, final String amphur_name, final String DistrictName) {
        final int asked = ++zipAsked;
        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                Call<ZipcodeModel> serviceCall = service.getZipcode(province_name, amphur_name, DistrictName);

                ZipcodeModel zipcodeModel;
                // IOException and a null body both lead to a null zipcodeModel, which the UI code
                // treats as an empty answer.
                try {
                    zipcodeModel = serviceCall.execute().body();
                } catch (IOException e) {
                    e.printStackTrace();
                    zipcodeModel = null;
                }

                String zipcode = null;
                if (zipcodeModel != null) {
                    zipcode = zipcodeModel.zipcode;
                }
                final String finalZipcode = zipcode;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (asked != zipAsked) {
                            return;
                        }
                        // Session takes the answer even when it is null or empty, while the text
                        // field then falls back to tmpZipcode.
                        Session.InsuredAddressZipcode = finalZipcode;
                        if (Session.InsuredAddressZipcode != null && !Session.InsuredAddressZipcode.equals("")) {
                            txtZipcode.setText(Session.InsuredAddressZipcode);
                        } else {
                            txtZipcode.setText(tmpZipcode);
                        }

                        // The zip code is the last step of the chain, so both modes end here,
                        // whether or not a zip code came back. Later changes go through the
                        // listeners.
                        isAutoFill = false;
                        isHaveSession = false;
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Must run before any other method here, since all of them use the fields it sets.
     */
    private void getReferenceControls() {
        addressForm = (LinearLayout) findViewById(R.id.addressForm);
        rdoOldAddress = (RadioButton) findViewById(R.id.rdoOldAddress);
        rdoNewAddress = (RadioButton) findViewById(R.id.rdoNewAddress);
        txtAddressNo = (TipEditText) findViewById(R.id.txtAddressNo);
        txtAddressMoo = (TipEditText) findViewById(R.id.txtAddressMoo);
        txtAddressSoi = (TipEditText) findViewById(R.id.txtAddressSoi);
        txtAddressStreet = (TipEditText) findViewById(R.id.txtAddressStreet);
        txtAddressName = (TipEditText) findViewById(R.id.txtAddressName);
        ddlProvince = (TipSpinner) findViewById(R.id.ddlProvince);
        ddlAmphur = (TipSpinner) findViewById(R.id.ddlAmphur);
        ddlDistrict = (TipSpinner) findViewById(R.id.ddlDistrict);
        txtZipcode = (TipEditText) findViewById(R.id.txtZipCode);

        // Moo and zip code accept numeric input only.
        txtAddressMoo.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtZipcode.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void viewDashboardHamburger(View view) {
        CommonServices.DisplayDashboardHamburger(this);
    }

    /**
     * Runs only after isValidatePassed. It copies the field texts and the three spinner labels
     * into Session, and the ids stay as the listeners and loaders last stored them. On a later
     * visit, setAutoFill finds the saved house number and starts session restore.
     */
    public void nextAction(View view) {
        if (isValidatePassed()) {
            Session.InsuredAddressNo = txtAddressNo.getEditTextString();
            Session.InsuredAddressMoo = txtAddressMoo.getEditTextString();
            Session.InsuredAddressSoi = txtAddressSoi.getEditTextString();
            Session.InsuredAddressName = txtAddressName.getEditTextString();
            Session.InsuredAddressSteet = txtAddressStreet.getEditTextString();
            // Concatenating with "" turns the selected item into a String. Validation has just
            // confirmed that each selection is non-blank.
            Session.InsuredAddressProvinceName = ddlProvince.getSpn().getSelectedItem() + "";
            Session.InsuredAddressAmphurName = ddlAmphur.getSpn().getSelectedItem() + "";
            Session.InsuredAddressDistrictName = ddlDistrict.getSpn().getSelectedItem() + "";
            Session.InsuredAddressZipcode = txtZipcode.getEditTextString();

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

            // The next screen opens on top of this one with the slide animations. This screen
            // stays on the back stack.
            Intent intent = new Intent(this, fire_house_buyinsure_scr011_page.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        }
    }

    /**
     * Closes this screen and returns to the previous one.
     */
    public void backActivity(View view) {
        finish();
    }
    /**
     * Wraps the base context so that the ViewPump interceptors, including the Calligraphy font,
     * apply to the views this screen inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The house number, all three area selections and the zipcode must be non-blank. The blank
     * placeholder in position 0, or a list that has not come, counts as no selection. Moo, soi, street and name are optional.
     */
    private boolean isValidatePassed() {
        // StringUtils.isBlank treats null as blank, so a spinner with no adapter yet fails the
        // same way as one showing the placeholder. Any failure shows the same not-covered message
        // dialog.
        if (StringUtils.isBlank(txtAddressNo.getEditTextString())
                || StringUtils.isBlank((String) ddlProvince.getSpn().getSelectedItem())
                || StringUtils.isBlank((String) ddlAmphur.getSpn().getSelectedItem())
                || StringUtils.isBlank((String) ddlDistrict.getSpn().getSelectedItem())
                || StringUtils.isBlank(txtZipcode.getEditTextString())) {
            DialogUtil.alertDialog(getResources().getString(R.string.fire_message_input_not_cover), this);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the most recently created instance of this screen, which is what the posted UI code
     * uses to build its adapters.
     */
    public static Context getCurrentContext() {
        return ctx;
    }

    /**
     * When Session.IsGoHome is true, this screen closes as soon as it returns to the front.
     */
    @Override
protected void onResume() {
	super.onResume();
    if (Session.IsGoHome) {
	    finish();
    }
}
}
