/*
 * First of four booking steps for travel cover: onCreate picks the domestic or international
 * layout from Session.IsTADomestic and loads the matching destination list on a background thread
 * into the spinners. Watchers on the two date fields keep the inclusive day count in the label and
 * in Session.TATravelTotalDays, and on the international layout the annual checkbox fills the
 * return date as departure plus one year minus one day. nextAction validates the form, copies the
 * chosen ids, labels, dates and annual flag into Session, then fetches packages on a worker thread
 * and opens step two on the UI thread. The calendar and formatter fields are shared scratch state
 * rewritten by several methods.
 */
package com.cylatra.tipapp.ta;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.google.gson.Gson;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.builderblock.widget.TipDatePicker;
import com.cylatra.tipapp.builderblock.widget.TipSpinner;
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.Packages;
import com.cylatra.tipapp.service.models.ta.DomesticDestinationModel;
import com.cylatra.tipapp.service.models.ta.InterDestinationModel;
import com.cylatra.tipapp.service.models.ta.TAGetPackageDetailModel;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

import retrofit2.Call;

public class ta_buyinsure_scr001_page extends AppCompatActivity {

    private TipSpinner ddlProvinceFrom;
    private TipSpinner ddlProvinceTo;
    private TipDatePicker txtTravelFromDate;
    private TipDatePicker txtTravelToDate;
    private TextView lblTotalTravelDays;
    private CheckBox chkBuyAnnual;
    private TipSpinner ddlTravelTo;
    /**
     * Replaced by GetReferenceControls, the departure watcher and isValidatePassed; Date() reuses
     * whichever instance is current and resets it with setTime.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Scratch fields written by isValidatePassed and Date(); isValidatePassed declares its own
     * local dateAdd1Year instead of this one.
     */
    DateFormat formatter;
    Date dateAdd1Year;
    String dateYear;
    Date selectedDate = null;
    Date today = new Date();
    Date todayWithZeroTime;
    /**
     * Set by initiatePopupWindow and dismissed by its close button.
     */
    private PopupWindow pwindo;
    Button btnClosePopup;
    Point point;
    /**
     * Static so background-thread callbacks can reach this screen through getCurrentContext; it
     * holds the most recently created instance.
     */
    private static Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout decides which controls exist: province spinners for domestic, a destination
        // spinner and annual checkbox for international.
        if(Session.IsTADomestic){
            setContentView(R.layout.activity_ta_domestic_buyinsure_scr001_page);
        } else {
            setContentView(R.layout.activity_ta_inter_buyinsure_scr001_page);
        }
        // Set before the loader threads start, so their UI-thread runnables find a context.
        ctx = this;
        // Must run before the binders and isChecked, which use the fields it assigns.
        GetReferenceControls();
        if(Session.IsTADomestic){
            BindingProvince();
        } else {
            BindingDestination();
            // The annual listener is registered only on the international path, the only path that
            // reads chkBuyAnnual.
            isChecked();
        }
        setStep();

        // Sets the default font path for views inflated through the context wrapped in
        // attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());


        // Starts with no departure date, so validation asks for one; blank text leaves the return
        // date disabled.
        txtTravelFromDate.getTvDate().setText("");
    }

    private void setStep() {
        FlexyStepIndicator flexyStepIndicator = findViewById(R.id.flexyStepIndicator);

        StepIndicatorHelperDelegate flexyStepIndicatorDelegate = new StepIndicatorHelperDelegate(flexyStepIndicator);
        // Four steps in all, with this page at index 0.
        flexyStepIndicatorDelegate.setTotalStepCount(4);
        flexyStepIndicatorDelegate.setCurrentStepIndex(0);
    }

    private void GetReferenceControls() {
        ddlProvinceFrom = findViewById(R.id.ddlProvinceFrom);
        ddlProvinceTo = findViewById(R.id.ddlProvinceTo);
        txtTravelFromDate = findViewById(R.id.txtTravelFromDate);
        txtTravelToDate = findViewById(R.id.txtTravelToDate);
        // Stays disabled until the departure watcher sees non-blank text.
        txtTravelToDate.setDisable(true);
        lblTotalTravelDays = findViewById(R.id.lblTotalTravelDays);
        ddlTravelTo = findViewById(R.id.ddlTravelTo);
        chkBuyAnnual = findViewById(R.id.chkBuyAnnual);

        calendar = Calendar.getInstance();
        // The minimum is the start of today, the day the dialog opens on: a later one makes it throw.
        txtTravelFromDate.setMinDate(DateUtils.truncate(calendar, Calendar.DATE).getTimeInMillis());
        // The departure may be up to six months ahead; Calendar clamps the day, so from 31 August
        // the maximum becomes the end of February.
        calendar.add(Calendar.MONTH, 6);
        txtTravelFromDate.setMaxDate(calendar.getTimeInMillis());

        txtTravelFromDate.getTvDate().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A blank departure leaves the return date's state and minimum as they were.
                if(StringUtils.isNotBlank(s)){
                    txtTravelToDate.setDisable(false);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date myDate = null;
                    try {
                        // The parsed date has no time part, so the return date's minimum is
                        // midnight of the departure day.
                        myDate = (Date) sdf.parse(txtTravelFromDate.getTvDate().getText().toString());
                        calendar = Calendar.getInstance();
                        calendar.setTime(myDate);
                        txtTravelToDate.setMinDate(calendar.getTimeInMillis());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Runs even when the text is blank; setDiffDate then fails to parse and leaves the
                // label and Session count unchanged.
                setDiffDate();
                if(!Session.IsTADomestic){
                    if(chkBuyAnnual.isChecked()){
                        // annual cover: return date becomes departure + 1 year - 1 day
                        Date();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Any change to the return date text recomputes the day count.
        txtTravelToDate.getTvDate().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setDiffDate();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Initial label, until both dates parse.
        lblTotalTravelDays.setText("0 " + getString(R.string.ta_label_form_day));
    }

    /**
     * Parses both dates as dd/MM/yyyy, converts their millisecond gap to whole days, truncating,
     * and adds one so both ends count; e.g. 01/03/2024 to 05/03/2024 is 4 days apart and shows 5.
     * A count of 1 or less, zero and negatives included, takes the singular label.
     */
    private void setDiffDate() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date date = sdf.parse(txtTravelFromDate.getTvDate().getText().toString());
            Date date2 = sdf.parse(txtTravelToDate.getTvDate().getText().toString());
            long mills = date2.getTime() - date.getTime();

            int days = (int) TimeUnit.DAYS.convert(mills, TimeUnit.MILLISECONDS);
            // count both the departure and the return day
            days = days + 1;
            if (days > 1) {
                lblTotalTravelDays.setText(String.valueOf(days) + " " + getString(R.string.ta_label_form_days));
            } else {
                lblTotalTravelDays.setText(String.valueOf(days) + " " + getString(R.string.ta_label_form_day));
            }
            // Written only when both dates parse; isValidatePassed and getTAPackages read this
            // value.
            Session.TATravelTotalDays = String.valueOf(days);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the domestic provinces for both spinners without holding onCreate; the spinners are
     * filled on the UI thread when the list comes.
     */
    private void BindingProvince() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // A fresh service proxy from the shared Retrofit instance on each load.
                Interface anInterface = Interface.retrofit.create(Interface.class);
                Call<DomesticDestinationModel> result = anInterface.getDomesticProvince(getString(R.string.locale));
                try {
                    // The blank first entry is what a spinner shows before a choice, and
                    // isValidatePassed treats it as none chosen.
                    final List<String> PROVINCES = new ArrayList<>();
                    PROVINCES.add("");
                    // A null body, from a non-2xx reply, leaves the spinners without a list, as a
                    // network failure does.
                    DomesticDestinationModel Domestic = result.execute().body();
                    if (Domestic == null)
                        return;
                    for (DomesticDestinationModel.destinationItem item : Domestic.destinations) {
                        PROVINCES.add(label(item));
                    }
                    // Stored before the adapter is set, so by the time a province can be chosen
                    // nextAction has the list to map labels to ids.
                    Session.MasterDomesticDestination = Domestic;
                    // The adapter is set on the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // One adapter instance serves both spinners.
                            TipSpinnerAdapter provinceAdapter = new TipSpinnerAdapter(getCurrentContext(), PROVINCES);
                            ddlProvinceFrom.setSpinnerAdapter(provinceAdapter);
                            ddlProvinceTo.setSpinnerAdapter(provinceAdapter);
                        }
                    });
                } catch (IOException e) {
                    // On a network error both spinners keep no list.
                    e.printStackTrace();
                }
            }

        };
        thread.start();

    }
    /**
     * Loads the international destination list like BindingProvince, but always shows label_en and
     * fills only ddlTravelTo.
     */
    private void BindingDestination() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface anInterface = Interface.retrofit.create(Interface.class);
                Call<InterDestinationModel> result = anInterface.getInterDestination(getString(R.string.locale));
                try {
                    final List<String> PROVINCES = new ArrayList<>();
                    // Blank first entry, read by validation as no destination chosen.
                    PROVINCES.add("");
                    InterDestinationModel Inter = result.execute().body();
                    // A null body leaves the spinner without a list.
                    if (Inter == null)
                        return;
                    for (InterDestinationModel.destinationItem item : Inter.destinations) {
                        PROVINCES.add(item.label_en);
                    }
                    // Kept for nextAction's label-to-id lookup.
                    Session.MasterInterDestination = Inter;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            TipSpinnerAdapter provinceAdapter = new TipSpinnerAdapter(getCurrentContext(), PROVINCES);
                            ddlTravelTo.setSpinnerAdapter(provinceAdapter);
                        }
                    });
                } catch (IOException e) {
                    // On a network error the spinner keeps no list.
                    e.printStackTrace();
                }
            }

        };
        thread.start();

    }

    /** A province's name in the app's locale. */
    private String label(DomesticDestinationModel.destinationItem item) {
        // Only the exact resource value "TH" picks label_th; any other value picks label_en.
        return getString(R.string.locale).equals("TH") ? item.label_th : item.label_en;
    }

    public void backActivity(View view) {
        finish();
    }

    public void nextAction(View view) {
        // A failed check shows its own dialog and stops here; nothing is written to Session.
        if (isValidatePassed()) {

            if (Session.IsTADomestic) { //--------------------------------------------- domestic
                // Domestic trips never take annual cover.
                Session.TABuyAnnual = "N";

                // The first item whose localized label equals the selected text wins; with no
                // match, the previous Session id and text stay.
                for (DomesticDestinationModel.destinationItem item : Session.MasterDomesticDestination.destinations) {
                    if (label(item).equals(ddlProvinceFrom.getSpn().getSelectedItem().toString())) {
                        // A non-numeric id throws NumberFormatException here.
                        Session.DomesticFromId = Integer.parseInt(item.id);
                        Session.DomesticFromText = label(item);
                        break;
                    }
                }

                for (DomesticDestinationModel.destinationItem item : Session.MasterDomesticDestination.destinations) {
                    if (label(item).equals(ddlProvinceTo.getSpn().getSelectedItem().toString())) {
                        Session.DomesticToId = Integer.parseInt(item.id);
                        Session.DomesticToText = label(item);
                        break;
                    }
                }

            } else { //-------------------------------------------------------------- international
                // Recorded as "Y" or "N" for the package request.
                Session.TABuyAnnual = chkBuyAnnual.isChecked() == true ? "Y" : "N";

                for (InterDestinationModel.destinationItem item : Session.MasterInterDestination.destinations) {
                    if (item.label_en.equals(ddlTravelTo.getSpn().getSelectedItem().toString())) {
                        // A blank id leaves the previous InterDestinationId, though the text is
                        // still updated.
                        if (StringUtils.isNotBlank(item.id)) {
                            Session.InterDestinationId = Integer.parseInt(item.id);
                        }
                        Session.InterDestinationText = item.label_en;
                        break;
                    }
                }

            }
            Log.i("result DomesticFromText", new Gson().toJson(Session.DomesticFromText));
            // Dates are kept as the shown dd/MM/yyyy text.
            Session.TATravelFromDate = txtTravelFromDate.getTvDate().getText().toString();
            Session.TATravelToDate = txtTravelToDate.getTvDate().getText().toString();
            // Step two opens on the UI thread when the packages arrive, so it reads
            // Session.Packages already set, or null if the call failed.
            getTAPackages(new Runnable() {
                public void run() {
                    startActivity(new Intent(getCurrentContext(), ta_buyinsure_scr002_page.class));
                    overridePendingTransition(R.anim.slide_from_left,R.anim.slide_from_right);
                }
            });
        }
    }

    /**
     * Builds the package request from Session values set by setDiffDate and nextAction, so it must
     * run after both; the spinners supply label text, not ids.
     */
    private void getTAPackages(final Runnable then) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                TAGetPackageDetailModel model = new TAGetPackageDetailModel();
                model.productType = "TA";
                model.packageType = Session.IsTADomestic ? "Domestic" : "Inter";
                model.dayAmount = Session.TATravelTotalDays;
                model.isYearly = Session.TABuyAnnual;

                if (Session.IsTADomestic) {
                    model.source = ddlProvinceFrom.getSpn().getSelectedItem().toString();
                    model.destination = ddlProvinceTo.getSpn().getSelectedItem().toString();
                } else {
                    // International trips send no source.
                    model.source = null;
                    model.destination = ddlTravelTo.getSpn().getSelectedItem().toString();
                }

                Interface service = Interface.retrofit.create(Interface.class);
                Call<Packages> result = service.getTAPremium(getString(R.string.locale), model);
                // request() is available before execute, so the URL is logged before the call is
                // made.
                Log.i("url : ",result.request().url().toString());
                Log.i("postData : ",new Gson().toJson(model));
                try {
                    // A non-2xx reply gives a null body, so Session.Packages becomes null.
                    Session.Packages = result.execute().body();
                } catch (IOException e) {
                    // A failed call leaves no packages, not those of an earlier query.
                    Session.Packages = null;
                    e.printStackTrace();
                }
                // Runs the callback whether the call succeeded or not.
                runOnUiThread(then);
            }

        };
        thread.start();
    }

    /**
     * Checks in order: choices made, both dates filled, departure not before today, date order,
     * day limits, then the one-year departure limit. The first failure shows its dialog and
     * returns false.
     */
    private boolean isValidatePassed() {
        if(Session.IsTADomestic){
            // Until the list has come a spinner has no item, which counts as none chosen.
            if (StringUtils.isEmpty((String) ddlProvinceFrom.getSpn().getSelectedItem())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_province_origin), ta_buyinsure_scr001_page.this);
                return false;
            }
            if (StringUtils.isEmpty((String) ddlProvinceTo.getSpn().getSelectedItem())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_province_destination), ta_buyinsure_scr001_page.this);
                return false;
            }
            if(txtTravelFromDate.getTvDate().getText().toString().equals("")){
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_select_departure), ta_buyinsure_scr001_page.this);
                return false;
            }
            if(txtTravelToDate.getTvDate().getText().toString().equals("")){
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_select_return), ta_buyinsure_scr001_page.this);
                return false;
            }
        } else {
            if (StringUtils.isEmpty((String) ddlTravelTo.getSpn().getSelectedItem())) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_no_choose_destination), ta_buyinsure_scr001_page.this);
                return false;
            }
            if(txtTravelFromDate.getTvDate().getText().toString().equals("")){
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_select_departure), ta_buyinsure_scr001_page.this);
                return false;
            }
            if(txtTravelToDate.getTvDate().getText().toString().equals("")){
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_select_return), ta_buyinsure_scr001_page.this);
                return false;
            }
        }

        // Rules for the date comparisons live in CommonServices.
        if(CommonServices.isLessthanToday(txtTravelFromDate.getTvDate().getText().toString())){
            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_date_must_more_than_today), ta_buyinsure_scr001_page.this);
            return false;
        }
        if(CommonServices.isFirstDateMorethanSecondDate(txtTravelFromDate.getTvDate().getText().toString(), txtTravelToDate.getTvDate().getText().toString())){
            DialogUtil.alertDialog(getResources().getString(R.string.ta_message_first_date_must_more_than_second), ta_buyinsure_scr001_page.this);
            return false;
        }

        if (Session.IsTADomestic) {

            // Domestic trips allow up to 90 days inclusive; 01/01/2023 to 31/03/2023 counts 90 and
            // passes, one more day fails.
            if (Integer.parseInt(Session.TATravelTotalDays) > 90) {
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_travel_to_date_over_year_ta_domestic), ta_buyinsure_scr001_page.this);
                return false;
            }
        } else {
            // Annual cover needs 365 or 366 days, as set by Date(); a passing span still meets
            // the 1 year departure limit below.
            if (chkBuyAnnual.isChecked()) {

                // annual cover passes only for a span of 365 or 366 days
                if( Integer.parseInt(Session.TATravelTotalDays) == 366 ||
                    Integer.parseInt(Session.TATravelTotalDays) == 365
                ){
                    // good
                }
                else if(Integer.parseInt(Session.TATravelTotalDays) == 366 && Integer.parseInt(Session.TATravelTotalDays) == 365){
                    // good
                }
                else{
                    // Unchecking fires the annual listener, which clears the return date and
                    // resets the label to 0 days.
                    DialogUtil.alertDialog(getResources().getString(R.string.ta_message_travel_to_date_over_halfyear), ta_buyinsure_scr001_page.this);
                    chkBuyAnnual.setChecked(false);
                    return false;
                }


            } else {
                // Without annual cover any count above 180 is rejected with the half-year message;
                // 180 passes, 181 fails.
                if (Integer.parseInt(Session.TATravelTotalDays) > 180) {

                    if( Integer.parseInt(Session.TATravelTotalDays) == 366 ||
                        Integer.parseInt(Session.TATravelTotalDays) == 365
                    ){
                        DialogUtil.alertDialog(getResources().getString(R.string.ta_message_travel_to_date_over_halfyear), ta_buyinsure_scr001_page.this);
                        return false;
                    }
                    else if(Integer.parseInt(Session.TATravelTotalDays) == 366 && Integer.parseInt(Session.TATravelTotalDays) == 365){
                        // good
                    }
                    else{
                        DialogUtil.alertDialog(getResources().getString(R.string.ta_message_travel_to_date_over_halfyear), ta_buyinsure_scr001_page.this);
                        chkBuyAnnual.setChecked(false);
                        return false;
                    }

                }
            }
        }

        // allow a departure date at most 1 year from today

        try{
            // Reassigns the shared formatter field.
            formatter = new SimpleDateFormat("dd/MM/yyyy");
            selectedDate = (Date) formatter.parse(txtTravelFromDate.getTvDate().getText().toString());
            today = new Date();
            //**************** Today with Zero Time*********
            todayWithZeroTime = formatter.parse(formatter.format(today));

            calendar = Calendar.getInstance();
            calendar.setTime(todayWithZeroTime);
            // The limit is today plus one year; after() is strict, so departure on that exact day
            // passes. From 10/05/2024, 10/05/2025 passes and 11/05/2025 fails.
            calendar.add(Calendar.YEAR, 1);
            Date dateAdd1Year = calendar.getTime();
            if( selectedDate.after(dateAdd1Year) ){
                DialogUtil.alertDialog(getResources().getString(R.string.ta_message_coverage_date_not_over_1_year), ta_buyinsure_scr001_page.this);
                return false;
            }
        } catch (ParseException e) {
            // An unparsable departure skips this limit and falls through to true.
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Registers the annual listener: checking fills the return date through Date() and locks it,
     * unchecking clears it, resets the label to 0 days and unlocks it.
     */
    protected void isChecked() {
        chkBuyAnnual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Date();
                    if(!Session.IsTADomestic){
                        txtTravelToDate.setDisable(true);
                    }
                } else {
                    txtTravelToDate.setDate(null);
                    lblTotalTravelDays.setText("0 " + getString(R.string.ta_label_form_day));
                    // The box is already unchecked here, so this causes no further change event.
                    chkBuyAnnual.setChecked(false);
                    if(!Session.IsTADomestic){txtTravelToDate.setDisable(false);}
                }
            }
        });
    }

    protected void Date() {
        try{
            // return date = departure date + 1 year - 1 day
            formatter = new SimpleDateFormat("dd/MM/yyyy");
            // A blank departure throws ParseException, caught below, so checking the box before
            // choosing a departure leaves the return date empty and locked.
            selectedDate = (Date) formatter.parse(txtTravelFromDate.getTvDate().getText().toString());

            todayWithZeroTime = selectedDate;
            calendar.setTime(selectedDate);
            // One year then back a day: 15/03/2024 gives 14/03/2025, 365 days inclusive;
            // 01/03/2023 gives 29/02/2024, 366 days, which is why validation accepts both counts.
            calendar.add(Calendar.YEAR, 1);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            dateAdd1Year = calendar.getTime();

            // Formatted in the same dd/MM/yyyy pattern that setDiffDate and validation parse.
            dateYear = formatter.format(dateAdd1Year);

            txtTravelToDate.setDate(dateYear);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump interceptor from onCreate act on this
        // screen's inflation.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns the static context set in onCreate, for adapters and intents built from other
     * threads.
     */
    public static Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When Session.IsGoHome is set, returning to this screen closes it.
        if (Session.IsGoHome){
            finish();
        }
    }

    /**
     * Inflates the validation popup and shows it at the bottom at 1000 by 550 pixels, focusable;
     * its close button dismisses it.
     */
    private void initiatePopupWindow() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.ta_validateday_popup,
                    (ViewGroup) findViewById(R.id.popup_element));
            pwindo = new PopupWindow(layout,1000, 550, true);
            pwindo.showAtLocation(layout, Gravity.BOTTOM, 0, 0);

            btnClosePopup = (Button) layout.findViewById(R.id.btn_close_popup);
            btnClosePopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pwindo.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
