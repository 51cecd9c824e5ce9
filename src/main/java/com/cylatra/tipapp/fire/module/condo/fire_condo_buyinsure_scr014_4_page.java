/*
 * Edits the receipt address for the condo insurance purchase. It pre-fills the text fields from
 * the Session receipt values and fills three chained spinners (province, amphur, district) from
 * the web service. A province choice reloads the amphur list, an amphur choice reloads the
 * district list, and a district choice fetches the zip code from the three chosen labels. Each
 * listener finds the chosen label's id in the list last stored in Session. Every lookup runs on a
 * worker thread that the caller joins. nextAction checks the required fields, copies everything
 * back into Session and closes the screen.
 */
package com.cylatra.tipapp.fire.module.condo;

import android.content.Context;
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

public class fire_condo_buyinsure_scr014_4_page extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and handed out by getCurrentContext so the worker and UI
     * runnables can build spinner adapters.
     */
    private Context ctx;

    private TipEditText txtRoomNumber;
    private TipEditText txtAddressMoo;
    private TipEditText txtAddressSoi;
    private TipEditText txtAddressStreet;
    private TipEditText txtCondoName;
    private TipSpinner ddlProvince;
    private TipSpinner ddlAmphur;
    private TipSpinner ddlDistrict;
    private TipEditText txtZipcode;

    /**
     * Snapshot of the Session receipt address taken in onCreate. tmpProvinceId and tmpAmphurId
     * pick the initial province and amphur selection, and the province listener overwrites
     * tmpProvinceName with the chosen label.
     */
    private String tmpAddressNo;
    private String tmpAddressMoo;
    private String tmpAddressSoi;
    private String tmpAddressName;
    private String tmpAddressSteet;
    private int tmpProvinceId;
    private int tmpAmphurId;
    private int tmpDistrictId;
    private String tmpProvinceName;
    private String tmpAmphurName;
    private String tmpDistrictName;
    private String tmpZipcode;


    /**
     * Ids of the currently chosen province, amphur and district. SetListenner seeds them from
     * Session, the spinner listeners update them, and nextAction writes them back to Session.
     */
    private int provinceId;
    private int amphurId;
    private int districtId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_condo_buyinsure_scr014_4_page);
        ctx = this;
        // The saved ids are copied here because SetCurrentProvince and SetCurrentAmphur match
        // against these copies, not against Session.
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

        // Order matters: the controls must be found before anything touches them, and SetListenner
        // seeds the id fields before Binding starts loading lists.
        GetReferenceControls();
        SetListenner();
        Binding();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }
    /**
     * Fills the text fields straight from Session, then loads provinces and selects the saved one.
     * It then requests amphurs and districts for the saved ids directly, without waiting for the
     * province and amphur spinners to settle. GetProvince joins its worker, so SetCurrentProvince
     * sees the freshly loaded Session.MasterProvince.
     */
    private void Binding() {
        txtRoomNumber.setText(Session.ReceiptAddressNo);
        txtCondoName.setText(Session.ReceiptAddressName);
        txtAddressMoo.setText(Session.ReceiptAddressMoo);
        txtAddressSoi.setText(Session.ReceiptAddressSoi);
        txtAddressStreet.setText(Session.ReceiptAddressSteet);

        GetProvince();
        SetCurrentProvince();
        GetAmphur(tmpProvinceId);

        GetDistrict(tmpAmphurId);

        // A later district selection replaces this value with the fetched zip code.
        txtZipcode.setText(Session.ReceiptAddressZipcode);
    }
    /**
     * Seeds the three id fields from Session, then attaches a selection listener to each inner
     * spinner. The listeners are attached through post, which queues them on the UI thread, so
     * they are not yet in place while onCreate and Binding run.
     */
    private void SetListenner() {
        provinceId = Session.ReceiptAddressProvinceId;
        amphurId = Session.ReceiptAddressAmphurId;
        districtId = Session.ReceiptAddressDistrictId;

        ddlProvince.post(new Runnable() {
            @Override
            public void run() {
                ddlProvince.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The chosen label is mapped back to its id by a linear search of
                        // Session.MasterProvince. If nothing matches, such as the blank first
                        // entry, provinceId keeps its previous value. The amphur and district
                        // listeners instead reset their id to 0 first.
                        String selectItem = ddlProvince.getSpn().getSelectedItem().toString();
                        tmpProvinceName = selectItem;

                        for (ProvinceModel.provinceItem item :
                                Session.MasterProvince.provinces) {
                            if (item.label.equals(selectItem)) {
                                provinceId = Integer.parseInt(item.id);
                                break;
                            }
                        }
                        // Reloads amphurs for the new province and clears the zip code, which
                        // belonged to the old choice.
                        GetAmphur(provinceId);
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
                        // Reset first, so a label with no match, such as the blank first entry,
                        // leaves 0 and GetDistrict is asked for amphur 0.
                        amphurId = 0;
                        String selectItem = ddlAmphur.getSpn().getSelectedItem().toString();
                        for (AmphurModel.amphurItem item :
                                Session.MasterAmphur.amphur) {
                            if (item.label.equals(selectItem)) {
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
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        districtId = 0;
                        String selectItem = ddlDistrict.getSpn().getSelectedItem().toString();
                        for (DistrictModel.districtItem item :
                                Session.MasterDistrict.districts) {
                            if (item.label.equals(selectItem)) {
                                districtId = Integer.parseInt(item.id);
                                break;
                            }
                        }

                        // The zip code is looked up by the three displayed labels, not by ids.
                        String        ProvinceName = ddlProvince.getSpn().getSelectedItem().toString();
                        String tmpAmphurName = ddlAmphur.getSpn().getSelectedItem().toString();
                        String tmpDitrictName = ddlDistrict.getSpn().getSelectedItem().toString();

                        GetZipCode(ProvinceName,tmpAmphurName,tmpDitrictName);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
    }
    /**
     * Fetches the province list on a worker thread and blocks until the thread ends. The list
     * starts with a blank entry, so item i of Session.MasterProvince.provinces sits at spinner
     * position i + 1. On IOException the spinner and Session.MasterProvince are left as they were.
     */
    private void GetProvince(){
        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface api = Interface.retrofit.create(Interface.class);
                Call<ProvinceModel> callResult = api.getProvince(getString(R.string.locale));

                try {
                    List<String> spinnerArray =  new ArrayList<String>();
                    spinnerArray.add("");

                    ProvinceModel result = callResult.execute().body();
                    for (ProvinceModel.provinceItem item:
                            result.provinces) {
                        spinnerArray.add(item.label);
                    }

                    Session.MasterProvince = result;
                    TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), spinnerArray);
                    ddlProvince.setSpinnerAdapter(adapter);

                }catch (IOException ex){
                    ex.printStackTrace();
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
     * Selects the saved province by comparing each id string with tmpProvinceId. For example, with
     * ids "10" and "20" and tmpProvinceId 20, the match is at i = 1, so position 2 is selected.
     * Returns early when no list has been loaded.
     */
    private void SetCurrentProvince() {
        if (Session.MasterProvince == null) return;
        for (int i = 0; i < Session.MasterProvince.provinces.size(); i++) {
            if (Session.MasterProvince.provinces.get(i).id.equals(Integer.toString(tmpProvinceId))) {
                ddlProvince.spn.setSelection(i + 1);
                break;
            }
        }
    }
    /**
     * Fetches the amphurs of province_id on a worker thread, joins it, and stores the result in
     * Session.MasterAmphur. The adapter is set in a runOnUiThread task. When this method is called
     * on the UI thread, as from onCreate or a listener, that task runs only after the current call
     * returns, so the join does not wait for the spinner update.
     */
    private void GetAmphur(final int province_id){
        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface api = Interface.retrofit.create(Interface.class);
                Call<AmphurModel> callResult = api.getAmphur(getString(R.string.locale), province_id);

                List<String> spinnerArray =  new ArrayList<String>();
                spinnerArray.add("");

                AmphurModel result = null;
                try{
                    result = callResult.execute().body();
                }catch (IOException ex){
                    ex.printStackTrace();
                    return;
                }

                // If the request failed, the worker has already returned above.
                for (AmphurModel.amphurItem item:
                        result.amphur) {
                    spinnerArray.add(item.label);
                }

                Session.MasterAmphur = result;
                final List<String> finalSpinnerArray = spinnerArray;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), finalSpinnerArray);
                        ddlAmphur.setSpinnerAdapter(adapter);

                        // Re-selects the saved amphur after every reload, not only the first.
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
    /**
     * Matches ids against tmpAmphurId, the id saved when the screen opened, not the current
     * amphurId. After a province change, the saved amphur is selected only if it appears in the
     * new list. The position is offset by 1 for the blank entry.
     */
    private void SetCurrentAmphur() {
        for (int i = 0; i < Session.MasterAmphur.amphur.size(); i++) {
            if (Session.MasterAmphur.amphur.get(i).id.equals(Integer.toString(tmpAmphurId))) {
                ddlAmphur.spn.setSelection(i + 1);
                break;
            }
        }
    }
    /**
     * Fetches the districts of amphur_id on a worker thread that the caller joins, and replaces
     * Session.MasterDistrict. The adapter and selection are applied later on the UI thread. An
     * IOException leaves the district spinner and Session.MasterDistrict as they were.
     */
    private void GetDistrict(final int amphur_id){
        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface api = Interface.retrofit.create(Interface.class);
                Call<DistrictModel> callResult = api.getDistrict(getString(R.string.locale), amphur_id);


                List<String> spinnerArray =  new ArrayList<String>();
                spinnerArray.add("");

                DistrictModel result = null;
                try{
                    result = callResult.execute().body();
                }catch (IOException ex){
                    ex.printStackTrace();
                    return;
                }

                for (DistrictModel.districtItem item:
                        result.districts) {
                    spinnerArray.add(item.label);
                }

                Session.MasterDistrict = result;

                final List<String> finalSpinnerArray = spinnerArray;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), finalSpinnerArray);
                        ddlDistrict.setSpinnerAdapter(adapter);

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
        // The selection is matched by the stored district name rather than by id. getPosition
        // returns -1 when the name is not in the list; then the blank entry stays selected.
        int spinnerPosition = adapter.getPosition(Session.ReceiptAddressDistrictName);
        if (spinnerPosition != -1) ddlDistrict.getSpn().setSelection(spinnerPosition);

    }
    /**
     * Fetches the zip code for the three names on a joined worker thread. If the request fails or
     * the body is null, zipCode stays null, and null is still passed to txtZipcode.setText on the
     * UI thread.
     */
    private void GetZipCode(final String province_name, final String amphur_name, final String DistrictName){
        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface api = Interface.retrofit.create(Interface.class);
                Call<ZipcodeModel> callResult =api.getZipcode(province_name,amphur_name,DistrictName);

                ZipcodeModel result = null;
                try{
                    result = callResult.execute().body();
                }catch (IOException ex){
                    ex.printStackTrace();
                }

                String zipCode = null;
                if(result != null)
                    zipCode = result.zipcode;

                final String finalZipCode = zipCode;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtZipcode.setText(finalZipCode);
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
     * Looks up the nine form controls; this must run before any other method here uses them.
     */
    private void GetReferenceControls() {
        txtRoomNumber = (TipEditText) findViewById(R.id.txtRoomNumber);
        txtAddressMoo = (TipEditText) findViewById(R.id.txtAddressMoo);
        txtAddressSoi = (TipEditText) findViewById(R.id.txtAddressSoi);
        txtAddressStreet = (TipEditText) findViewById(R.id.txtAddressStreet);
        txtCondoName = (TipEditText) findViewById(R.id.txtCondoName);
        ddlProvince = (TipSpinner) findViewById(R.id.ddlProvince);
        ddlAmphur = (TipSpinner) findViewById(R.id.ddlAmphur);
        ddlDistrict = (TipSpinner) findViewById(R.id.ddlDistrict);
        txtZipcode = (TipEditText) findViewById(R.id.txtZipcode);
    }

    /**
     * Closes the screen without writing anything back to Session.
     */
    public void backActivity(View view) {
        finish();
    }
    /**
     * Saves only when isValidatePassed succeeds. The names come from the spinners' current labels,
     * while the ids come from the fields the listeners keep.
     */
    public void nextAction(View view){

        if(isValidatePassed()) {
            // The room number and the condo name are the receipt address's own.
            Session.ReceiptAddressNo =txtRoomNumber.getEditTextString();
            Session.ReceiptAddressName = txtCondoName.getEditTextString();
            Session.ReceiptAddressMoo = txtAddressMoo.getEditTextString();
            Session.ReceiptAddressSoi = txtAddressSoi.getEditTextString();
            Session.ReceiptAddressSteet = txtAddressStreet.getEditTextString();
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
    /**
     * Requires a non-empty condo name, province, amphur, district and zip code; room number, moo,
     * soi and street may be empty. The blank first spinner entry counts as no choice. Any miss
     * shows one alert and returns false.
     */
    private boolean isValidatePassed() {
        if(
                !txtCondoName.getEditTextString().equals("")
                && !ddlProvince.getSpn().getSelectedItem().toString().equals("")
                && !ddlAmphur.getSpn().getSelectedItem().toString().equals("")
                && !ddlDistrict.getSpn().getSelectedItem().toString().equals("")
                && !txtZipcode.getEditTextString().equals("")

                ){

        }else {
            DialogUtil.alertDialog(getResources().getString(R.string.message_input_not_cover), this);
            return false;
        }

        return true;
    }


    /**
     * Returns the activity stored in onCreate, which the runnables use to build spinner adapters.
     */
    public  Context getCurrentContext(){
        return this.ctx;
    }


    /**
     * Wraps the base context so the ViewPump interceptors, including the font interceptor built in
     * onCreate, apply when views are inflated.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * When Session.IsGoHome is set, the screen closes itself as soon as it comes back to the
     * front.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(Session.IsGoHome)
        {
            finish();

        }
    }
}
