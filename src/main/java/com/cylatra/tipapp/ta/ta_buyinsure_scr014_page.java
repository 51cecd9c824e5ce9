/*
 * Collects an alternative beneficiary for a TA purchase: prefix, first name, last name and
 * relationship. The results go into Session fields, and then the screen closes. onCreate picks the
 * domestic or inter layout from Session.IsTADomestic and binds the views. It then loads the prefix
 * and relationship lists, each on a worker thread that onCreate waits for, and lets Binding refill
 * the form from earlier Session values. nextAction saves the four inputs only when none is empty.
 * selectBenefitDefault stores a default marker instead. Both then call finish.
 */
package com.cylatra.tipapp.ta;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.widget.TipEditText;
import com.cylatra.tipapp.builderblock.widget.TipSpinner;
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.PrefixModel;
import com.cylatra.tipapp.service.models.Common.RelationsModel;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class ta_buyinsure_scr014_page extends AppCompatActivity {

    private TipSpinner ddlPrefix;
    private TipEditText txtFirstName;
    private TipEditText txtLastName;
    private TipSpinner ddlRelationship;
    /**
     * Static so that the worker threads in GetTitle and GetRelations can build spinner adapters
     * with it; set in onCreate and returned by getCurrentContext.
     */
    public static Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Session.IsTADomestic){
            setContentView(R.layout.activity_ta_domestic_buyinsure_scr014_page);
        }else{
            setContentView(R.layout.activity_ta_inter_buyinsure_scr014_page);
        }
        ctx = this;

        // Order matters. The controls must be bound before the loaders set their adapters, and
        // GetRelations must finish before Binding, which reads Session.MasterRelations and selects
        // within ddlRelationship's adapter.
        GetReferenceControls();
        GetTitle();
        GetRelations();
        Binding();

        // Registers a Calligraphy interceptor whose default font path comes from R.string.font;
        // attachBaseContext wraps the base context with ViewPumpContextWrapper so inflation passes
        // through ViewPump.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    /**
     * Restores the form from Session so that reopening the screen shows what was saved last time;
     * each field is touched only when its Session value is non-null.
     */
    private void Binding() {
        if(Session.BenefitPersonFirstname != null){
            // The son-in-law string is the marker that selectBenefitDefault stores as the first
            // name, so the field stays empty when the default beneficiary was chosen.
            if(!Session.BenefitPersonFirstname.equals(getResources().getString(R.string.ta_check_son_in_law))) {
                txtFirstName.setText(Session.BenefitPersonFirstname);
            }
        }

        if(Session.BenefitPersonLastName != null){
            txtLastName.setText(Session.BenefitPersonLastName);
        }

        if(Session.BenefitPersonRelationship != null){
            // Matches label_th for domestic and label_en otherwise. The selection is i+1 because
            // index 0 of the adapter is the blank entry added in GetRelations: a match at i=2
            // selects position 3. The loop stops at the first match, and no match leaves the blank
            // entry selected.
            for(int i=0; i<Session.MasterRelations.relations.size(); i++){
                if(Session.IsTADomestic){
                    if(Session.MasterRelations.relations.get(i).label_th.equals(Session.BenefitPersonRelationship)){
                        ddlRelationship.getSpn().setSelection(i+1);
                        break;
                    }
                }else{
                    if(Session.MasterRelations.relations.get(i).label_en.equals(Session.BenefitPersonRelationship)){
                        ddlRelationship.getSpn().setSelection(i+1);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fetches title prefixes for locale, "TA" and the sale method, then builds a list that starts
     * with a blank entry followed by each trimmed label. The model is stored in
     * Session.MasterPrefix. onCreate continues only after the worker ends, because of the join
     * below.
     */
    private void GetTitle() {
        final Thread thread = new Thread() {
            @Override
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                Call<PrefixModel> rest;

                // The sale method is "Domestic" unless Session.IsTADomestic is false, in which
                // case it is "Inter".
                String saleMethod = "Domestic";
                if (!Session.IsTADomestic) saleMethod = "Inter";

                rest = service.getTitle(getString(R.string.locale), "TA", saleMethod);

                try {
                    List values = new ArrayList();
                    values.add("");
                    PrefixModel model = rest.execute().body();
                    // A null body is turned into an IOException so that the single catch block
                    // also builds the blank-only fallback for it.
                    if (model == null) throw new IOException("Empty prefix response");
                    for (PrefixModel.prefixItem prefix : model.prefixs) {
                        values.add(prefix.label.trim());
                    }
                    Session.MasterPrefix = model;

                    TipSpinnerAdapter adp = new TipSpinnerAdapter(ctx, values);
                    ddlPrefix.setSpinnerAdapter(adp);

                    // isNotBlank skips null, empty and whitespace values, so the "" stored by
                    // selectBenefitDefault selects nothing. A prefix not found in the adapter
                    // gives whatever getPosition returns for a missing item.
                    if (StringUtils.isNotBlank(Session.BenefitPersonPrefix)) {
                        int pos = adp.getPosition(Session.BenefitPersonPrefix);
                        ddlPrefix.getSpn().setSelection(pos);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    List fallback = new ArrayList();
                    fallback.add("");
                    // On failure the spinner gets only the blank entry, so isValidatePassed will
                    // reject the form until a list loads.
                    ddlPrefix.setSpinnerAdapter(new TipSpinnerAdapter(ctx, fallback));
                }
            }
        };
        thread.start();
        try {
            // Waiting here means the adapter is in place before Binding runs. An interrupt is only
            // printed, and onCreate carries on.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the relationship list, stores it in Session.MasterRelations and fills
     * ddlRelationship with a blank first entry followed by one label per relation, in server
     * order; that order is what Binding's i+1 indexing relies on.
     */
    private void GetRelations() {
        final Thread thread = new Thread() {
            @Override
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                Call<RelationsModel> rest;

                rest = service.getRelations();
                try {
                    List values = new ArrayList();
                    values.add("");
                    RelationsModel model = rest.execute().body();
                    if (model == null) throw new IOException("Empty relations response");
                    for (RelationsModel.relationItem relation : model.relations) {
                        // Domestic with the locale string "TH" shows label_th, domestic with any
                        // other locale shows label_en, and inter always shows label_en.
                        if (Session.IsTADomestic) {
                            if (getString(R.string.locale).equals("TH")) {
                                values.add(relation.label_th);
                            } else {
                                values.add(relation.label_en);
                            }
                        } else {
                            values.add(relation.label_en);
                        }
                    }
                    // Assigned only on success, so after a failure Session.MasterRelations keeps
                    // its earlier value.
                    Session.MasterRelations = model;

                    TipSpinnerAdapter adp = new TipSpinnerAdapter(ctx, values);
                    ddlRelationship.setSpinnerAdapter(adp);

                } catch (IOException e) {
                    e.printStackTrace();
                    List fallback = new ArrayList();
                    fallback.add("");
                    ddlRelationship.setSpinnerAdapter(new TipSpinnerAdapter(ctx, fallback));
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
     * Looks up the four input views by id.
     */
    private void GetReferenceControls() {
        ddlPrefix = (TipSpinner) findViewById(R.id.ddlPrefix);
        txtFirstName = (TipEditText) findViewById(R.id.txtFirstName);
        txtLastName = (TipEditText) findViewById(R.id.txtLastName);
        ddlRelationship = (TipSpinner) findViewById(R.id.ddlRelationship);

        // Set Only English
        if (!Session.IsTADomestic){
            CommonServices.setInputNotThaiLanguage(txtFirstName.getEditText());
            CommonServices.setInputNotThaiLanguage(txtLastName.getEditText());
        }
    }

    public void viewDashboardHamburger(View view) {
        CommonServices.DisplayDashboardHamburger(this);
    }

    /**
     * Picks the default beneficiary. The first name gets the marker string that Binding checks,
     * prefix, last name and relationship are cleared to "", and the screen closes without
     * validation.
     */
    public void selectBenefitDefault(View view) {
        Session.BenefitPersonIsOther = false;
        Session.BenefitPersonFirstname = getResources().getString(R.string.ta_check_son_in_law);
        Session.BenefitPersonLastName = "";
        Session.BenefitPersonPrefix = "";
        Session.BenefitPersonRelationship = "";

        finish();
    }

    /**
     * Session is written only after validation passes, and BenefitPersonIsOther is set true to
     * tell this choice apart from the default one.
     */
    public void nextAction(View view) {
        if(isValidatePassed()){
            Session.BenefitPersonIsOther = true;
            Session.BenefitPersonFirstname = txtFirstName.getEditTextString();
            Session.BenefitPersonLastName = txtLastName.getEditTextString();
            Session.BenefitPersonPrefix = ddlPrefix.getSpn().getSelectedItem().toString();
            Session.BenefitPersonRelationship = ddlRelationship.getSpn().getSelectedItem().toString();

            finish();
        }
    }

    /**
     * A field counts as missing when its text is "". The blank entry at index 0 of either spinner
     * therefore counts as unselected, and one missing field is enough to show the alert and return
     * false.
     */
    private boolean isValidatePassed() {
        if(ddlPrefix.getSpn().getSelectedItem().toString().equals("")
            || txtFirstName.getEditTextString().equals("")
            || txtLastName.getEditTextString().equals("")
            || ddlRelationship.getSpn().getSelectedItem().toString().equals("")){
            // Display alert
            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_input_not_cover), this);

            return false;
        }
        return true;
    }

    public void backActivity(View view) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes whenever Session.IsGoHome is true on resume, so this screen does not stay open
        // behind that flow.
        if(Session.IsGoHome) finish();
    }
}
