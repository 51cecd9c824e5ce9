/*
 * onCreate finds the views, fills the prefix and relationship spinners from two blocking server
 * calls, then shows any beneficiary already kept in Session. Both spinners begin with an empty
 * entry, which validation treats as nothing chosen. The fetched master lists are also stored in
 * Session, and Binding uses Session.MasterRelations to map a stored relationship label back to a
 * spinner position. Next writes the chosen values only when all four are filled.
 */
package com.cylatra.tipapp.pa;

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

/**
 * Beneficiary form, opened from pa_buyinsure_scr014_page for "other": prefix, names and
 * relationship are written to the Session beneficiary fields and the screen finishes.
 */
public class pa_buyinsure_scr015_page extends AppCompatActivity {

    private TipSpinner ddlPrefix;
    private TipEditText txtFirstName;
    private TipEditText txtLastName;
    private TipSpinner ddlRelationship;
    /**
     * Static and set in onCreate; the spinner adapters built on worker threads take it as their
     * context.
     */
    public static Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pa_buyinsure_scr015_page);
        ctx = this;

        // The order matters: views first, then both spinner lists, then Binding, which selects
        // entries in the lists just filled.
        GetReferenceControls();
        GetTitle();
        GetRelations();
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
     * Shows the beneficiary entered last time; the default-beneficiary label is not shown as a
     * first name.
     */
    private void Binding() {
        if (Session.BenefitPersonFirstname != null
                && !Session.BenefitPersonFirstname.equals(getString(R.string.pa_label_form_son_in_law2)))
            txtFirstName.setText(Session.BenefitPersonFirstname);

        if (Session.BenefitPersonLastName != null)
            txtLastName.setText(Session.BenefitPersonLastName);

        // The match is by the label in the current locale, because the relationship is kept in
        // Session as the shown label, not as an id.
        if (Session.BenefitPersonRelationship != null) {
            // Position 0 is the empty entry, so list index i is spinner position i + 1.
            for (int i = 0; i < Session.MasterRelations.relations.size(); i++) {
                // E.g. relations [Spouse, Child] and a stored "Child": i = 1 matches, so spinner
                // position 2 is selected.
                if (relationLabel(Session.MasterRelations.relations.get(i)).equals(Session.BenefitPersonRelationship)) {
                    ddlRelationship.getSpn().setSelection(i + 1);
                    break;
                }
            }
        }
    }

    private String relationLabel(RelationsModel.relationItem relation) {
        // Any locale string other than "TH" gets the English label.
        return getString(R.string.locale).equals("TH") ? relation.label_th : relation.label_en;
    }

    private void GetTitle() {
        final Thread thread = new Thread() {
            @Override
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                // Asks for prefixes in the current locale, with "PA" passed as both of the last
                // two arguments.
                Call<PrefixModel> rest = service.getTitle(getString(R.string.locale), "PA", "PA");

                List<String> values = new ArrayList<>();
                // Empty first entry, so nothing real is preselected; isValidatePassed rejects it.
                values.add("");
                try {
                    PrefixModel model = rest.execute().body();
                    if (model != null) {
                        for (PrefixModel.prefixItem prefix : model.prefixs) {
                            // Trimmed labels are what nextAction later stores, so a kept prefix
                            // matches its entry here when the form is reopened.
                            values.add(prefix.label.trim());
                        }
                        // Stored only when the call returns a body; otherwise Session keeps its
                        // earlier prefix list.
                        Session.MasterPrefix = model;
                    }

                    // The adapter is built even when the body is null, leaving only the empty
                    // entry.
                    TipSpinnerAdapter adp = new TipSpinnerAdapter(ctx, values);
                    ddlPrefix.setSpinnerAdapter(adp);

                    if (StringUtils.isNotBlank(Session.BenefitPersonPrefix)) {
                        // Restores the kept prefix by looking up its label in the new adapter.
                        ddlPrefix.getSpn().setSelection(adp.getPosition(Session.BenefitPersonPrefix));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a network error the spinner still gets the list built so far, which is
                    // only the empty entry.
                    ddlPrefix.setSpinnerAdapter(new TipSpinnerAdapter(ctx, values));
                }
            }
        };
        thread.start();
        try {
            // Waits for the prefix list, so it is set before GetRelations starts.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void GetRelations() {
        final Thread thread = new Thread() {
            @Override
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                // Relations are fetched without a locale; relationLabel picks each entry's Thai or
                // English label.
                Call<RelationsModel> rest = service.getRelations();
                try {
                    List<String> values = new ArrayList<>();
                    values.add("");
                    RelationsModel model = rest.execute().body();
                    if (model != null) {
                        for (RelationsModel.relationItem relation : model.relations) {
                            values.add(relationLabel(relation));
                        }
                        Session.MasterRelations = model;
                    }

                    // Only the list is set here; Binding selects the kept relationship afterwards.
                    ddlRelationship.setSpinnerAdapter(new TipSpinnerAdapter(ctx, values));
                } catch (IOException e) {
                    e.printStackTrace();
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

    private void GetReferenceControls() {
        ddlPrefix = (TipSpinner) findViewById(R.id.ddlPrefix);
        txtFirstName = (TipEditText) findViewById(R.id.txtFirstName);
        txtLastName = (TipEditText) findViewById(R.id.txtLastName);
        ddlRelationship = (TipSpinner) findViewById(R.id.ddlRelationship);
    }

    public void viewDashboardHamburger(View view) {
        // Opens the shared dashboard menu with this activity as its host.
        CommonServices.DisplayDashboardHamburger(this);
    }

    /**
     * Goes back to the default beneficiary, stored as pa_buyinsure_scr014_page stores it.
     */
    public void selectBenefitDefault(View view) {
        // The default label stands in for the first name, which is why Binding skips it; prefix,
        // last name and relationship are cleared.
        Session.BenefitPersonIsOther = false;
        Session.BenefitPersonFirstname = getString(R.string.pa_label_form_son_in_law2);
        Session.BenefitPersonLastName = null;
        Session.BenefitPersonPrefix = null;
        Session.BenefitPersonRelationship = null;

        finish();
    }

    public void nextAction(View view) {
        // Nothing is written unless all four inputs pass, so a rejected Next leaves the earlier
        // beneficiary in Session untouched.
        if (isValidatePassed()) {
            Session.BenefitPersonIsOther = true;
            Session.BenefitPersonFirstname = txtFirstName.getEditTextString();
            Session.BenefitPersonLastName = txtLastName.getEditTextString();
            // Spinner choices are stored as their shown text: the trimmed prefix label and the
            // relation label in the current locale.
            Session.BenefitPersonPrefix = ddlPrefix.getSpn().getSelectedItem().toString();
            Session.BenefitPersonRelationship = ddlRelationship.getSpn().getSelectedItem().toString();

            finish();
        }
    }

    private boolean isValidatePassed() {
        // A spinner counts as empty when its selected entry is the empty first item; a name counts
        // as empty when getEditTextString returns "".
        if (ddlPrefix.getSpn().getSelectedItem().toString().equals("")
                || txtFirstName.getEditTextString().equals("")
                || txtLastName.getEditTextString().equals("")
                || ddlRelationship.getSpn().getSelectedItem().toString().equals("")) {
            // One message covers all four fields; the missing one is not singled out.
            DialogUtil.alertDialog(getResources().getString(R.string.pa_message_fill_beneficiary), this);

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

    /**
     * Returns whichever instance last ran onCreate.
     */
    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes this form when Session.IsGoHome is set, whatever has been entered.
        if (Session.IsGoHome) finish();
    }
}
