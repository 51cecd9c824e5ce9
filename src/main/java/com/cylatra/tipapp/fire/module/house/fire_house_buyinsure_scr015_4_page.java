/*
 * Lets the user edit the receipt address held in Session.ReceiptAddress* through text fields and
 * three linked spinners (province, then amphur, then district). Each spinner's list comes from a
 * network call made on a worker thread, which the caller waits for with join. The fetched list is
 * also stored in Session.MasterProvince, MasterAmphur or MasterDistrict, and the selection
 * listeners later use those lists to turn a chosen label back into an id. Choosing a province
 * reloads the amphurs, choosing an amphur reloads the districts, and choosing a district looks up
 * the zip code. nextAction validates the form, writes the address back to Session and finishes.
 */
package com.cylatra.tipapp.fire.module.house;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.Util.LogHelper;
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

import retrofit2.Call;
import retrofit2.Response;

// Layout: activity_fire_house_buyinsure_scr015_4_page
public class fire_house_buyinsure_scr015_4_page extends AppCompatActivity {
    /**
     * Static so that getCurrentContext can hand this activity to the spinner adapters built inside
     * worker-thread and UI-thread runnables; it is set in onCreate.
     */
    public static Context ctx;

    /**
     * Ids of the current spinner choices, updated by the selection listeners and saved to Session
     * by nextAction; SetListenner seeds them from the stored receipt address.
     */
    private int amphurId;
    private int districtId;
    private int provinceId;

    public TipEditText txtAddressNo,txtAddressMoo,txtAddressSoi,txtAddressName,txtAddressStreet,txtZipcode;
    public TipSpinner ddlProvince,ddlAmphur,ddlDistrict,ddlPrefix;
    public CheckBox chkTerms;
    private String tmpAddressNo;
    private String tmpAddressMoo;
    private String tmpAddressSoi;
    private String tmpAddressName;
    private String tmpAddressSteet;

    private String tmpProvinceName;
    /**
     * Stored ids captured at startup; SetCurrentProvince and SetCurrentAmphur look for these ids
     * to choose the initial spinner rows.
     */
    private int tmpProvinceId;
    private String tmpAmphurName;
    private int tmpAmphurId;
    private String tmpDistrictName;
    private int tmpDistrictId;
    private String tmpZipcode;
    private String tmpBuildingNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_house_buyinsure_scr015_4_page);

        ctx = this;

        // Snapshot of the stored address taken before any listener can change the selections.
        tmpAddressNo = Session.ReceiptAddressNo;
        tmpAddressMoo = Session.ReceiptAddressMoo;
        tmpAddressSoi = Session.ReceiptAddressSoi;
        tmpAddressName = Session.ReceiptAddressName;
        tmpAddressSteet = Session.ReceiptAddressSteet;
        tmpProvinceId = Session.ReceiptAddressProvinceId;
        tmpProvinceName = Session.ReceiptAddressProvinceName;
        tmpAmphurId = Session.ReceiptAddressAmphurId;
        tmpAmphurName = Session.ReceiptAddressAmphurName;
        tmpDistrictId = Session.ReceiptAddressDistrictId;
        tmpDistrictName = Session.ReceiptAddressDistrictName;
        tmpZipcode = Session.ReceiptAddressZipcode;

        // Controls must be looked up before SetListenner and Binding touch them; SetListenner also
        // seeds the id fields before Binding fetches the lists.
        GetReferenceControls();
        SetListenner();
        Binding();

        // Installs a global ViewPump with a Calligraphy interceptor whose default font path comes
        // from R.string.font; attachBaseContext wraps the context so inflation goes through it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    private void GetReferenceControls(){
        txtAddressNo = findViewById(R.id.txtAddressNo);
        txtAddressMoo = findViewById(R.id.txtAddressMoo);
        txtAddressSoi = findViewById(R.id.txtAddressSoi);
        txtAddressName = findViewById(R.id.txtAddressName);
        txtAddressStreet = findViewById(R.id.txtAddressStreet);
        ddlProvince = findViewById(R.id.ddlProvince);
        ddlAmphur = findViewById(R.id.ddlAmphur);
        ddlDistrict = findViewById(R.id.ddlDistrict);
        txtZipcode = findViewById(R.id.txtZipcode);
        chkTerms = findViewById(R.id.chkTerms);
    }

    private void Binding()
    {
        txtAddressNo.setText(Session.ReceiptAddressNo);
        txtAddressMoo.setText(Session.ReceiptAddressMoo);
        txtAddressSoi.setText(Session.ReceiptAddressSoi);
        txtAddressStreet.setText(Session.ReceiptAddressSteet);
        txtAddressName.setText(Session.ReceiptAddressName);

        // Order matters: GetProvince blocks until Session.MasterProvince is filled, which
        // SetCurrentProvince then reads. The amphur and district lists are loaded for the stored
        // ids.
        GetProvince();
        SetCurrentProvince();
        GetAmphur(tmpProvinceId);
        GetDistrict(tmpAmphurId);

        LogHelper.i("Fire15_4","TmpAmphurId = " + tmpAmphurId);

        txtZipcode.setText(Session.ReceiptAddressZipcode);
    }

    private void SetListenner() {

        // Seeds the ids so that nextAction saves the stored values if the user never changes a
        // spinner.
        provinceId = Session.ReceiptAddressProvinceId;
        amphurId = Session.ReceiptAddressAmphurId;
        districtId = Session.ReceiptAddressDistrictId;

        // The listener is attached in a runnable queued on the view, so it runs later, after
        // onCreate and Binding have returned.
        ddlProvince.post(new Runnable() {
            @Override
            public void run() {
                ddlProvince.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    int count = 0;
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        // Maps the chosen label to an id by searching the last fetched province
                        // list. The blank first row matches nothing, so provinceId keeps its
                        // previous value.
                        String tmp = ddlProvince.getSpn().getSelectedItem().toString();

                        for(ProvinceModel.provinceItem _t : Session.MasterProvince.provinces)
                        {
                            if(_t.label.equals(tmp))
                            {
                                provinceId = Integer.parseInt(_t.id);
                                break;
                            }
                        }

                        // Runs on the UI thread, so the UI waits on the join in GetAmphur while
                        // the amphur request runs.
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
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        // Reset first so that a label with no match, such as the blank first row,
                        // gives GetDistrict an id of 0 rather than a stale one.
                        amphurId = 0;
                        String tmp = ddlAmphur.getSpn().getSelectedItem().toString();

                        for(AmphurModel.amphurItem _t : Session.MasterAmphur.amphur)
                        {
                            if(_t.label.equals(tmp))
                            {
                                amphurId = Integer.parseInt(_t.id);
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
                ddlDistrict.getSpn().setOnItemSelectedListener((new AdapterView.OnItemSelectedListener() {
                    int count = 0;
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        // Reset so a blank or unmatched row saves districtId as 0.
                        districtId = 0;
                        String tmp = ddlDistrict.getSpn().getSelectedItem().toString();

                        for(DistrictModel.districtItem _t : Session.MasterDistrict.districts)
                        {
                            if(_t.label.equals(tmp))
                            {
                                districtId = Integer.parseInt(_t.id);
                                break;
                            }
                        }

                        // The zip code lookup uses the three selected labels rather than ids. With
                        // the blank district row, the empty label is sent.
                        GetZipCode(ddlProvince.getSpn().getSelectedItem().toString(),ddlAmphur.getSpn().getSelectedItem().toString(),ddlDistrict.getSpn().getSelectedItem().toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }));
            }
        });

    }

    private void GetProvince(){
        Thread thread = new Thread() {
            @Override
            public void run() {
                // Worker thread for the network call; the thread is started and then joined below,
                // so the caller waits for the response.
                Interface service = Interface.retrofit.create(Interface.class);
                Call<ProvinceModel> call = service.getProvince(getString(R.string.locale));
                try {
                    List<String> tmpList = new ArrayList<>();
                    // The blank first row lets the spinner show no choice and shifts every
                    // province down by one position, which SetCurrentProvince allows for.
                    tmpList.add("");

                    Response<ProvinceModel> res = call.execute();
                    ProvinceModel pr = res.body();
                    // With an empty body the adapter is not set and Session.MasterProvince is not
                    // replaced.
                    if (pr == null) return;

                    for(ProvinceModel.provinceItem _t : pr.provinces)
                    {
                        tmpList.add(_t.label);
                    }

                    // Kept in Session so the province listener can map labels back to ids after
                    // this method returns.
                    Session.MasterProvince = pr;

                    TipSpinnerAdapter adapter =
                            new TipSpinnerAdapter(getCurrentContext(), tmpList);

                    ddlProvince.setSpinnerAdapter(adapter);


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        // join makes this call synchronous, so Binding can read Session.MasterProvince right after
        // it returns.
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void SetCurrentProvince() {

        // Compares the stored id as a string against each province id; if nothing matches, the
        // spinner keeps its current row.
        for(int i=0; i<Session.MasterProvince.provinces.size();i++)
        {
            if(Session.MasterProvince.provinces.get(i).id.equals(Integer.toString(tmpProvinceId)))
            {
                // The +1 skips the blank row. A match at list index 4 selects spinner position 5.
                ddlProvince.spn.setSelection(i+1);
                break;
            }
        }
    }

    private void GetAmphur(final int province_id) {

        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                // province_id may be 0 or a leftover id when the province listener found no
                // matching label; the request is still sent.
                Call<AmphurModel> call = service.getAmphur(getString(R.string.locale),province_id);

                final List<String> tmpList = new ArrayList<>();
                tmpList.add("");

                // pr stays null on an IOException or an empty body, and the amphur list is then
                // left as it was.
                AmphurModel pr = null;

                try {
                    Response<AmphurModel> res = call.execute();
                    pr = res.body();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Returning here skips the update of both Session.MasterAmphur and the spinner.
                if (pr == null) return;

                for(AmphurModel.amphurItem _t : pr.amphur)
                {
                    tmpList.add(_t.label);
                }

                Session.MasterAmphur = pr;

                // The adapter swap is posted to the UI thread. join waits only for the request and
                // the Session update, not for this runnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipSpinnerAdapter adapter =
                                new TipSpinnerAdapter(getCurrentContext(), tmpList);

                        ddlAmphur.setSpinnerAdapter(adapter);

                        // Always looks for the id stored at startup, even after the user picks
                        // another province. If that id is not in the new list, the selection is
                        // left unchanged.
                        SetCurrentAmphur();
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

    private void SetCurrentAmphur() {

        for(int i=0; i<Session.MasterAmphur.amphur.size();i++)
        {
            if(Session.MasterAmphur.amphur.get(i).id.equals(Integer.toString(tmpAmphurId)))
            {
                // Same +1 offset for the blank first row as in SetCurrentProvince.
                ddlAmphur.spn.setSelection(i+1);
                break;
            }
        }
    }

    private void GetDistrict(final int amphur_id) {
        Thread thread = new Thread() {
            @Override
            public void run() {

                Interface service = Interface.retrofit.create(Interface.class);
                Call<DistrictModel> call = service.getDistrict(getString(R.string.locale), amphur_id);

                List<String> tmpList = new ArrayList<>();
                tmpList.add("");

                DistrictModel pr = null;

                try {
                    Response<DistrictModel> res = call.execute();
                    pr = res.body();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // On failure the district spinner and Session.MasterDistrict stay as they were.
                if (pr == null) return;

                for(DistrictModel.districtItem _t : pr.districts)
                {
                    tmpList.add(_t.label);
                }

                Session.MasterDistrict = pr;

                // A final copy that the UI-thread runnable can capture.
                final List<String> finalTmpList = tmpList;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipSpinnerAdapter adapter =
                                new TipSpinnerAdapter(getCurrentContext(), finalTmpList);

                        ddlDistrict.setSpinnerAdapter(adapter);

                        // Receives the new adapter so the stored district name can be looked up in
                        // the labels just loaded.
                        SetCurrentDistrict(adapter);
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

    private void SetCurrentDistrict(TipSpinnerAdapter adapter) {

        // Matches by stored district name rather than id; a name that is not in the adapter (-1)
        // leaves the blank entry selected.
        int _index = adapter.getPosition(Session.ReceiptAddressDistrictName);
        if (_index != -1) ddlDistrict.spn.setSelection(_index);
    }

    private void GetZipCode(final String province_name, final String amphur_name, final String DistrictName) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                Call<ZipcodeModel> call = service.getZipcode(province_name, amphur_name, DistrictName);

                // Stays null if the call throws or returns an empty body, and null is then written
                // to the zip field.
                String zipcode = null;
                try {
                    ZipcodeModel res = null;
                    Response<ZipcodeModel> r = call.execute();
                    res = r.body();
                    if (res != null) {
                        zipcode = res.zipcode;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                final String finalZipcode = zipcode;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Overwrites any zip code the user typed, including the value Binding
                        // loaded.
                        txtZipcode.setText(finalZipcode);
                    }
                });
            }
        };
        thread.start();
        try {
            // The district listener calls this method on the UI thread, so that thread waits here
            // for the zip code request.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void backActivity(View view) {

        finish();

    }

    public void nextAction(View view) {

        // The chosen address goes into the Receipt* fields this screen was loaded from.
        if(isValidatePassed()) {

            Session.ReceiptAddressNo = txtAddressNo.getEditTextString();
            Session.ReceiptAddressMoo = txtAddressMoo.getEditTextString();
            Session.ReceiptAddressSoi = txtAddressSoi.getEditTextString();
            Session.ReceiptAddressName = txtAddressName.getEditTextString();
            Session.ReceiptAddressSteet = txtAddressStreet.getEditTextString();
            // Names are read from the spinners' current labels, and ids from the fields the
            // listeners keep up to date.
            Session.ReceiptAddressProvinceName = ddlProvince.getSpn().getSelectedItem().toString();
            Session.ReceiptAddressProvinceId = provinceId;
            Session.ReceiptAddressAmphurName = ddlAmphur.getSpn().getSelectedItem().toString();
            Session.ReceiptAddressAmphurId = amphurId;
            Session.ReceiptAddressDistrictName = ddlDistrict.getSpn().getSelectedItem().toString();
            Session.ReceiptAddressDistrictId = districtId;
            Session.ReceiptAddressZipcode = txtZipcode.getEditTextString();

            finish();
        }
    }

    private boolean isValidatePassed(){
        // Only the house number, the three spinner labels and the zip code are required; the blank
        // first row of any spinner counts as missing.
        if(txtAddressNo.getEditTextString().equals("") || ddlProvince.getSpn().getSelectedItem().toString().equals("") || ddlAmphur.getSpn().getSelectedItem().toString().equals("")
                || ddlDistrict.getSpn().getSelectedItem().toString().equals("") || txtZipcode.getEditTextString().equals(""))
        {
            DialogUtil.alertDialog(getResources().getString(R.string.message_input_not_cover),this);
            return false;
        }
        else
        {
            // The terms check reads Session.AcceptTerms, not the chkTerms control on this screen.
            if(!Session.AcceptTerms)
            {
                DialogUtil.alertDialog(getResources().getString(R.string.message_must_accept_condition),this);
                return false;
            }
            else
                return true;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns the static ctx, which is null until onCreate of an instance has run.
     */
    public static Context getCurrentContext() { return ctx; }

    @Override
    protected void onResume() {
        super.onResume();

        // Session.IsGoHome is set by nextAction on the summary screen; each screen that checks it
        // on resume finishes and returns to the one before it.
        if (Session.IsGoHome) {
            finish();
        }
    }
}
