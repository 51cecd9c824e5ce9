/*
 * Collects the details for a house cover quote: property type, construction material, total area
 * or width, length and floors, building and furniture funds, effective date and cover period.
 * Master lists for materials and cover periods are fetched on worker threads that onCreate waits
 * for. House types, building costs and furniture funds arrive asynchronously and fill the spinners
 * as the user types. Choices are written to static Session fields. nextAction validates them,
 * fetches package quotes, waits for the reply, then opens fire_house_buyinsure_scr002_page.
 */
package com.cylatra.tipapp.fire.module.house;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.google.gson.Gson;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.Util.LogHelper;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.builderblock.widget.TipDatePicker;
import com.cylatra.tipapp.builderblock.widget.TipEditText;
import com.cylatra.tipapp.builderblock.widget.TipSpinner;
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.fire.condo.FurnitureModel;
import com.cylatra.tipapp.service.models.fire.condo.TimeCoverModel;
import com.cylatra.tipapp.service.models.fire.house.FundFurnitureModel;
import com.cylatra.tipapp.service.models.fire.house.HouseGetPackageModel;
import com.cylatra.tipapp.service.models.fire.house.HouseMadeFromModel;
import com.cylatra.tipapp.service.models.fire.house.HousePackageModel;
import com.cylatra.tipapp.service.models.fire.house.HouseTypeItemModel;
import com.cylatra.tipapp.service.models.fire.house.HouseTypeModel;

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
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps references to the form widgets plus the strings sent to the building-cost service; most
 * chosen values go into static Session fields, so they remain readable after this activity
 * finishes.
 */
public class fire_house_buyinsure_scr001_page extends AppCompatActivity {

    /**
     * rdArea selects entry of a total area and rdSize selects entry of three dimensions;
     * selectedArea and selectedSize each uncheck the other button.
     */
    private RadioButton rdArea, rdSize;
    private RadioGroup rdgHouseMadeFrom;
    /**
     * divMortar is shown when material "1" is clicked and divWood for any other material.
     */
    private LinearLayout divMortar, divWood;
    private TipEditText txtArea, txtWidth, txtLong, txtHeight;
    private TipSpinner  ddlHouseProperty, ddlBuildingCost, ddlTimeCover;
    /**
     * Shows the furniture fund text written by getFundFurniture; nextAction strips commas and the
     * currency label from it.
     */
    private TipEditText ddlFurniture;
    private TipDatePicker txtHouseEffectiveDate;

    private Context ctx;
    /**
     * Filled by feedHouseProperty in the same order as the spinner labels after the leading blank,
     * so a label can be mapped back to its id in getHousePropertyId.
     */
    private List<HouseTypeItemModel> houseTypeItemModelList;

    /**
     * Building-cost list currently shown in ddlBuildingCost, set in
     * FeedBuildingCost.onPostExecute; the selection listener searches it by label to find a fund
     * id.
     */
    private FurnitureModel pm;
    // The last furniture fund asked for: an earlier answer that comes after it is not shown.
    private Call<FundFurnitureModel> fundCall;
    /**
     * Furniture value cleaned in nextAction: no commas, no currency label, no surrounding spaces.
     */
    String furniture;
    /**
     * Strings passed as-is to getBuidingCost; onCreate starts the three dimensions at "0".
     * FurnitureCost holds the last fund text, or "0" / "0.00" when the fund request is rejected or
     * fails.
     */
    private String widths, length, height, area, FurnitureCost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_house_buyinsure_scr001_page);
        // Runs before this screen reads or writes any Session value, so values written later start
        // from the reset state.
        Session.ResetSession();

        ctx = this;
        houseTypeItemModelList = new ArrayList<>();

        getReferenceControls();
        setListener();
        // Waits on a worker thread; on an IO error Session.MasterHouseMadeFrom keeps its previous
        // value and bindingHouseMadeFrom may add no buttons.
        getHouseMadeFrom();
        bindingHouseMadeFrom();
        bindingTimeCover();
        feedHouseProperty();
        setStep();
        widths = "0";
        length = "0";
        height = "0";

        // Installs a font interceptor with the default font path from resources; attachBaseContext
        // wraps the context so inflated views pass through ViewPump.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    /**
     * Marks this screen as the first step (index 0) of a four-step indicator.
     */
    private void setStep() {
        FlexyStepIndicator flexyStepIndicator = findViewById(R.id.stepIndicator);
        StepIndicatorHelperDelegate helperDelegate = new StepIndicatorHelperDelegate(flexyStepIndicator);
        helperDelegate.setTotalStepCount(4);
        helperDelegate.setCurrentStepIndex(0);
    }

    /**
     * Retrofit delivers the callback on the main thread, so the spinner is updated directly in it.
     * Either way the first spinner entry is blank, which bindingBuildingCost and isValidatePassed
     * read as "no house type chosen".
     */
    private void feedHouseProperty() {
        Interface service = Interface.retrofit.create(Interface.class);
        Call<HouseTypeModel> call = service.getHouseTypeModel(getString(R.string.locale));
        call.enqueue(new Callback<HouseTypeModel>() {
            @Override
            public void onResponse(Call<HouseTypeModel> call, Response<HouseTypeModel> response) {
                if (response.isSuccessful()) {
                    List<String> dataList = new ArrayList<>();
                    dataList.add("");
                    for (HouseTypeItemModel itemModel : response.body().getHouseTypeItem()) {
                        dataList.add(itemModel.getLabel());
                        // Spinner position i + 1 holds the label of list index i because of the
                        // leading blank entry.
                        houseTypeItemModelList.add(itemModel);
                    }
                    TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), dataList);
                    ddlHouseProperty.setSpinnerAdapter(adapter);
                }
            }

            @Override
            public void onFailure(Call<HouseTypeModel> call, Throwable t) {
                // On failure only the blank entry is shown, so validation keeps asking for a house
                // type.
                List<String> dataList = new ArrayList<>();
                dataList.add("");
                ddlHouseProperty.setSpinnerAdapter(new TipSpinnerAdapter(getCurrentContext(), dataList));
            }
        });
    }

    /**
     * Multiplies the three dimension strings into area, e.g. "8", "12" and "2" give 192.0 stored
     * as "192.0", then requests building costs with those values. It is only called when all three
     * fields are non-empty, since Double.parseDouble throws on an empty string.
     */
    private void calArea() {

        widths = txtWidth.getEditTextString();
        length = txtLong.getEditTextString();
        height = txtHeight.getEditTextString();

        double area = Double.parseDouble(widths) * Double.parseDouble(length) * Double.parseDouble(height);
        LogHelper.i("calArea", String.valueOf(area));

        // this.area is the field read by FeedBuildingCost; the local area is only the computed
        // number.
        this.area = String.valueOf(area);

        new FeedBuildingCost().execute();

    }

    /* Get Reference Controls */
    private void getReferenceControls() {
        this.ddlHouseProperty = (TipSpinner) findViewById(R.id.ddlHouseProperty);
        this.ddlFurniture = (TipEditText) findViewById(R.id.ddlFurniture);
        this.ddlBuildingCost = (TipSpinner) findViewById(R.id.ddlBuildingCost);
        this.ddlTimeCover = (TipSpinner) findViewById(R.id.ddlTimeCover);
        this.divMortar = (LinearLayout) findViewById(R.id.divMortar);
        this.divWood = (LinearLayout) findViewById(R.id.divWood);
        this.rdgHouseMadeFrom = (RadioGroup) findViewById(R.id.rdgHouseMadeFrom);
        this.txtArea = (TipEditText) findViewById(R.id.txtArea);
        this.txtWidth = (TipEditText) findViewById(R.id.txtWidth);
        this.txtLong = (TipEditText) findViewById(R.id.txtLong);
        this.txtHeight = (TipEditText) findViewById(R.id.txtHeight);
        this.rdArea = (RadioButton) findViewById(R.id.rdArea);
        this.rdSize = (RadioButton) findViewById(R.id.rdSize);
        this.txtHouseEffectiveDate = (TipDatePicker) findViewById(R.id.txtHouseEffectiveDate);
    }

    /* Set Listener */
    private void setListener() {
        LogHelper.i("firehome1", "rdArea.isChecked() = " + rdArea.isChecked());
        // Applies the initial enable state from rdArea's checked state before any text watcher is
        // attached.
        setCheckArea();
        txtHouseEffectiveDate.getTvDate().addTextChangedListener(txtHouseEffectiveTextChanged);
        txtArea.getEditText().addTextChangedListener(txtAreaTextChanged);
        txtWidth.getEditText().addTextChangedListener(txtWidthTextChanged);
        txtLong.getEditText().addTextChangedListener(txtLongTextChanged);
        txtHeight.getEditText().addTextChangedListener(textHightTextChanged);
        // Choosing a building cost loads the furniture fund that belongs to it.
        ddlBuildingCost.getSpn().setOnItemSelectedListener(ddlBuildingCostListerner);
    }

    /**
     * Area mode enables only the total area field; size mode enables only width, length and
     * height.
     */
    private void setCheckArea() {
        if (rdArea.isChecked()) {
            txtArea.enableEditText();

            txtWidth.disableEditText();
            txtLong.disableEditText();
            txtHeight.disableEditText();
        } else {
            txtArea.disableEditText();

            txtWidth.enableEditText();
            txtLong.enableEditText();
            txtHeight.enableEditText();
        }
    }

    /**
     * Stores the inclusive number of days from today to the effective date. Today is formatted and
     * re-parsed to drop the time of day. If the chosen date is ten days ahead, diff is ten days
     * and HouseTotalDays becomes "11"; the same day gives "1". Text that does not parse leaves
     * HouseTotalDays unchanged.
     */
    private void setDiffDate() {
        Calendar cal = Calendar.getInstance();
        try {
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Date date1 = dateFormat.parse(dateFormat.format(cal.getTime()));
            Date date2 = dateFormat.parse(txtHouseEffectiveDate.getTvDate().getText().toString());
            long diff = date2.getTime() - date1.getTime();
            Session.HouseTotalDays = String.valueOf((int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /*Get House Made From*/
    private void getHouseMadeFrom() {
        // The blocking request runs on a separate thread because Android forbids network calls on
        // the main thread; join makes the caller wait until it ends.
        Thread data = new Thread() {
            @Override
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                Call<HouseMadeFromModel> call = service.getHouseMadeFrom(getString(R.string.locale));

                try {
                    HouseMadeFromModel responseBody = call.execute().body();
                    // Retrofit gives a null body for an unsuccessful response, so
                    // Session.MasterHouseMadeFrom can become null here.
                    Session.MasterHouseMadeFrom = responseBody;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        data.start();
        try {
            data.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /* Binding House Made From */
    private void bindingHouseMadeFrom() {
        //get the object from which I can inflate
        LayoutInflater inflater = LayoutInflater.from(getCurrentContext());
        // With no material list the group stays empty, and validation reports that no material is
        // chosen.
        if (Session.MasterHouseMadeFrom == null || Session.MasterHouseMadeFrom.materials == null) {
            return;
        }

        for (int i = 0; i < Session.MasterHouseMadeFrom.materials.size(); i++) {
            //get a view as a result of inflation
            final HouseMadeFromModel.materialsItem getData = Session.MasterHouseMadeFrom.materials.get(i);

            // Inflated with the group as parent but not attached, so the group's layout params
            // apply before addView adds it.
            View result = inflater.inflate(R.layout.template_answer, rdgHouseMadeFrom, false);
            RadioButton rdAnswerValue;
            rdAnswerValue = (RadioButton) result.findViewById(R.id.txtAnswer);
            rdAnswerValue.setText(getData.label);  //Text
            // The button id is the material id, so getCheckedRadioButtonId later returns that id
            // and getPackages sends it as material. Integer.parseInt throws if an id is not
            // numeric.
            rdAnswerValue.setId(Integer.parseInt(getData.id));  //ID
            rdAnswerValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Material "1" shows the mortar inputs, applies length limits and lets the
                    // user choose a cover period. Other materials show the wood inputs and lock
                    // the cover period to the first real entry.
                    if (getData.id.equals("1")) {
                        bindingArea();
                        divMortar.setVisibility(View.VISIBLE);
                        divWood.setVisibility(View.GONE);
                        Session.Viewmaterial = "1";
                        ddlTimeCover.getSpn().setEnabled(true);
                    } else {
                        divMortar.setVisibility(View.GONE);
                        divWood.setVisibility(View.VISIBLE);
                        Session.Viewmaterial = "";
                        // Position 1 is the first label after the blank entry that
                        // bindingTimeCover puts first.
                        ddlTimeCover.getSpn().setSelection(1);
                        ddlTimeCover.getSpn().setEnabled(false);
                    }

                    // HouseMadeFromId decides which funds nextAction uses and is sent with every
                    // building-cost request.
                    Session.HouseMadeFromId = getData.id;
                    Session.HouseMadeFromText = getData.label;

                    /* Clear Input Text Box */
                    resetInput();

                }
            });

            //Add the view to the layout at desired position
            rdgHouseMadeFrom.addView(result);
        }
    }

    /**
     * Applied only when material "1" is clicked; the limits are never set back for other
     * materials.
     */
    private void bindingArea() {
        txtArea.setMaxLength(6);
        txtWidth.setMaxLength(2);
        txtLong.setMaxLength(2);
        txtHeight.setMaxLength(1);
    }

    /* Reset Input */
    private void resetInput() {
        // Each setText fires that field's TextWatcher, so bindingBuildingCost may run while the
        // other fields still hold text.
        txtArea.setText("");
        txtWidth.setText("");
        txtLong.setText("");
        txtHeight.setText("");
    }

    /**
     * Requests building costs only once a house type is chosen; otherwise it shows an alert. Area
     * mode sends the typed area and records rdoCheck "1". Size mode sends a request only when all
     * three dimensions are filled and records rdoCheck "2".
     */
    private void bindingBuildingCost() {
        if (ddlHouseProperty.getSpn().getSelectedItem().toString().isEmpty()) {
            DialogUtil.alertDialog(getString(R.string.fire_select_type_house_message), ctx);
        } else {

            // Read before the mode branch, so an area-mode request still carries whatever
            // dimension text exists; after selectedArea those fields are empty.
            widths = txtWidth.getEditTextString();
            length = txtLong.getEditTextString();
            height = txtHeight.getEditTextString();

            if (rdArea.isChecked()) {
                txtArea.setEnabled(true);
                txtWidth.setEnabled(false);
                txtLong.setEnabled(false);
                txtHeight.setEnabled(false);

                // The typed area goes to the service unparsed.
                area = txtArea.getEditTextString();

                Session.rdoCheck = "1";

                new FeedBuildingCost().execute();

                if (!txtArea.getEditTextString().isEmpty()) {
                    txtArea.setEnabled(true);
                    txtWidth.setEnabled(false);
                    txtLong.setEnabled(false);
                    txtHeight.setEnabled(false);

                    area = txtArea.getEditTextString();
                    new FeedBuildingCost().execute();
                }
            } else {
                txtArea.setEnabled(false);
                txtWidth.setEnabled(true);
                txtLong.setEnabled(true);
                txtHeight.setEnabled(true);
                // Uses & rather than &&, so all three fields are read; the result is the same.
                if (!txtWidth.getEditTextString().isEmpty() & !txtLong.getEditTextString().isEmpty() & !txtHeight.getEditTextString().isEmpty()) {
                    calArea();
                    new FeedBuildingCost().execute();
                }
                Session.rdoCheck = "2";


            }
        }
    }

    /**
     * Every edit that leaves text sends a new request, e.g. typing "120" triggers requests with
     * "1", "12" and "120".
     */
    TextWatcher txtAreaTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (!txtArea.getEditTextString().isEmpty()) {
                bindingBuildingCost();
            }
        }

    };

    /**
     * Any non-empty dimension calls bindingBuildingCost, which itself sends a size-mode request
     * only when all three are filled.
     */
    TextWatcher txtWidthTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!txtWidth.getEditTextString().isEmpty() || !txtLong.getEditTextString().isEmpty() || !txtHeight.getEditTextString().isEmpty()) {
                bindingBuildingCost();
            }
        }

    };

    /**
     * Same rule as the width watcher.
     */
    TextWatcher txtLongTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!txtWidth.getEditTextString().isEmpty() || !txtLong.getEditTextString().isEmpty() || !txtHeight.getEditTextString().isEmpty()) {
                bindingBuildingCost();
            }
        }

    };

    /**
     * Same rule as the width watcher.
     */
    TextWatcher textHightTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!txtWidth.getEditTextString().isEmpty() || !txtLong.getEditTextString().isEmpty() || !txtHeight.getEditTextString().isEmpty()) {
                bindingBuildingCost();
            }
        }

    };

    /**
     * Recomputes HouseTotalDays whenever the shown date changes, so isValidatePassed reads a value
     * that matches the date.
     */
    TextWatcher txtHouseEffectiveTextChanged = new TextWatcher() {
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

    };

    /* Building cost: load the furniture fund of the selected item */
    AdapterView.OnItemSelectedListener ddlBuildingCostListerner = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Matches by label, so with duplicate labels the first item wins; a label with no
            // match loads nothing.
            for (FurnitureModel.funitureItem funitureItem : pm.funds) {
                if (funitureItem.label.equals(parent.getItemAtPosition(position).toString())) {
                    getFundFurniture(funitureItem.id);
                    break;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /* Go For calculate Area */
    public void selectedArea(View view) {
        // Clearing each dimension fires its watcher before the field is disabled.
        rdSize.setChecked(false);
        txtArea.enableEditText();

        txtWidth.getEditText().setText("");
        txtWidth.disableEditText();
        txtLong.getEditText().setText("");
        txtLong.disableEditText();
        txtHeight.getEditText().setText("");
        txtHeight.disableEditText();
    }

    /* Go For Size */
    public void selectedSize(View view) {
        // All four fields are cleared, and only the dimension fields stay editable.
        rdArea.setChecked(false);
        txtArea.getEditText().setText("");
        txtArea.disableEditText();
        txtWidth.getEditText().setText("");
        txtWidth.enableEditText();
        txtLong.getEditText().setText("");
        txtLong.enableEditText();
        txtHeight.getEditText().setText("");
        txtHeight.enableEditText();
    }

    public void backActivity(View view) {
        // Closes this screen without saving anything further to Session.
        finish();
    }

    /**
     * After validation it writes the chosen values to Session, derives the end date and floor
     * area, cleans the furniture value, and waits for the package quotes. Only then does it start
     * the next activity, so Session.HousePackages is set by the time that screen starts.
     */
    public void nextAction(View view) {

        if (isValidatePassed()) {

            // Only material "1" carries chosen fund values; the others have the fixed funds the
            // package detail (scr002) uses. The building fund label is replaced with its id from
            // Session.MasterBuidingCost.
            if (Session.HouseMadeFromId.equals("1")) {

                // Starts as the shown label and stays the label if no item in
                // Session.MasterBuidingCost matches it.
                Session.ViewfundBuilding = ddlBuildingCost.getSpn().getSelectedItem().toString();

                for (FurnitureModel.funitureItem fb : Session.MasterBuidingCost.funds) {
                    if (fb.label.equals(Session.ViewfundBuilding)) {
                        Session.ViewfundBuilding = fb.id;
                        break;
                    }
                }

                Session.ViewfundFurniture = String.valueOf(FurnitureCost);
            } else {
                // Material "2" gets the first fixed pair and any other material other than "1"
                // gets the second.
                Session.ViewfundBuilding = Session.HouseMadeFromId.equals("2") ? "150000" : "100000";
                Session.ViewfundFurniture = Session.HouseMadeFromId.equals("2") ? "75000" : "50000";
            }

            // If no cover period label matches, TimeCoverId keeps its earlier value.
            Session.TimeCover = ddlTimeCover.getSpn().getSelectedItem().toString();
            for (TimeCoverModel.timeCoverItem tc : Session.MasterTimeCover.timeCovers) {
                if (tc.label.equals(Session.TimeCover)) {
                    Session.TimeCoverId = tc.id;
                    break;
                }
            }

            Session.HousePropertyId = getHousePropertyId();
            Session.HousePropertyText = ddlHouseProperty.getSpn().getSelectedItem().toString();
            Session.HouseEffectiveDate = txtHouseEffectiveDate.getTvDate().getText().toString();

            /* split date into day, month and year */
            String[] dmy = Session.HouseEffectiveDate.split("/");
            // Adds TimeCoverId as whole years to the year: with TimeCoverId "3", year Y becomes Y
            // + 3 and day and month stay the same. Integer.parseInt throws if either part is not
            // numeric.
            final int getYear = Integer.parseInt(dmy[2]) + Integer.parseInt(Session.TimeCoverId);
            Session.HouseEndDate = (dmy[0] + "/" + dmy[1] + "/" + getYear);

            // In size mode calArea already put the product of the dimensions in area.
            Session.HouseSqm = area;

            Session.HouseWidth = txtWidth.getEditTextString();
            Session.HouseLong = txtLong.getEditTextString();
            Session.HouseFloor = txtHeight.getEditTextString();
            // Only material "2" records a cover date; others record an empty string.
            Session.HouseCoverDate = Session.HouseMadeFromId.equals("2") ? txtHouseEffectiveDate.getTvDate().getText().toString() : "";

            // Fallback when no area is known but all dimensions are: "5", "10" and "2" give 100.0,
            // stored as "100.0".
            if (StringUtils.isBlank(Session.HouseSqm) && StringUtils.isNotBlank(Session.HouseWidth) && StringUtils.isNotBlank(Session.HouseFloor) && StringUtils.isNotBlank(Session.HouseLong)) {
                Double houseSqm = Double.parseDouble(Session.HouseWidth) * Double.parseDouble(Session.HouseLong) * Double.parseDouble(Session.HouseFloor);
                Session.HouseSqm = houseSqm.toString();
            }

            /* Binding House Coverage */
            BindingHouseCoverage();
            // Strips thousands separators and the currency label from the displayed furniture
            // value, for example "1,500 <label>" becomes "1500". For material "1" this overwrites
            // the ViewfundFurniture value set above.
            furniture = ddlFurniture.getEditTextString().replaceAll(",", "");
            // Removes the currency label text, then trims, e.g. "1,500 <label>" gives "1500".
            furniture = furniture.replaceAll(getString(R.string.fire_label_bath),"").trim();
            if (Session.HouseMadeFromId.equals("1")) Session.ViewfundFurniture=furniture;

            // Blocks until the package request ends, whether it succeeds or fails.
            getPackages();
            startActivity(new Intent(this, fire_house_buyinsure_scr002_page.class));
            // Applies the slide animations to the switch to the next screen.
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        }
    }

    /**
     * Linear search of the loaded house types by label; returns null when the blank entry is
     * chosen or the list was never filled.
     */
    private String getHousePropertyId() {
        for (HouseTypeItemModel itemModel : houseTypeItemModelList) {
            LogHelper.i("item loop ", itemModel.getLabel());
            LogHelper.i("item select ", ddlHouseProperty.getSpn().getSelectedItem().toString());
            if (itemModel.getLabel().equals(ddlHouseProperty.getSpn().getSelectedItem().toString())) {
                LogHelper.i("get id", itemModel.getId());
                return itemModel.getId();
            }
        }
        return null;
    }

    /**
     * Checks run in order and the first failure shows its alert and returns false. The area and
     * furniture checks apply only when the checked button's text equals the first material's
     * label.
     */
    private boolean isValidatePassed() {
        String labelMadeFrom = "";
        if (Session.MasterHouseMadeFrom != null && Session.MasterHouseMadeFrom.materials != null)
            labelMadeFrom = Session.MasterHouseMadeFrom.materials.get(0).label;

        // The blank first entry means no house type has been chosen.
        if (ddlHouseProperty.getSpn().getSelectedItem().toString().equals("")) {
            DialogUtil.alertDialog(getString(R.string.fire_select_type_house_message), getCurrentContext());
            return false;
        } else if (findViewById(rdgHouseMadeFrom.getCheckedRadioButtonId()) == null) {
            DialogUtil.alertDialog(getString(R.string.fire_select_construction_material_message), getCurrentContext());
            return false;
        } else if (((RadioButton) findViewById(rdgHouseMadeFrom.getCheckedRadioButtonId())).getText().equals(labelMadeFrom)) {

            if (!rdArea.isChecked()) {

                if (!rdSize.isChecked()) {
                    // Neither entry mode chosen: it returns false without showing an alert.
                    return false;
                }

                if (txtWidth.getEditTextString().equals("") || txtLong.getEditTextString().equals("") || txtHeight.getEditTextString().equals("")) {
                    DialogUtil.alertDialog(getString(R.string.fire_select_fill_in_the_area_message), getCurrentContext());
                    return false;
                }

            } else {

                /* Area is null */
                if (txtArea.getEditTextString().equals("")) {
                    DialogUtil.alertDialog(getString(R.string.fire_select_fill_in_the_area_message), getCurrentContext());
                    return false;
                }

            }


        }

        // A furniture value is required only for the first material.
        if (((RadioButton) findViewById(rdgHouseMadeFrom.getCheckedRadioButtonId())).getText().equals(labelMadeFrom)) {

            if (StringUtils.isBlank(this.ddlFurniture.getEditTextString())) {
                DialogUtil.alertDialog(getString(R.string.fire_message_protected_furniture_value), getCurrentContext());
                return false;
            }
        }

        if (StringUtils.isBlank(this.txtHouseEffectiveDate.getTvDate().getText())) {
            DialogUtil.alertDialog(getString(R.string.fire_message_protected_date_cover), getCurrentContext());
            return false;
        }

        if (CommonServices.isLessthanToday(txtHouseEffectiveDate.getTvDate().getText().toString())) {
            DialogUtil.alertDialog(getString(R.string.fire_message_date_must_more_than_today), getCurrentContext());
            return false;
        }

        // HouseTotalDays comes from setDiffDate: a date 89 days ahead gives "90" and passes, while
        // 90 days ahead gives "91" and fails.
        if (Integer.parseInt(Session.HouseTotalDays) > 90) {
            DialogUtil.alertDialog(getString(R.string.fire_message_protected_to_date_over_year), getCurrentContext());
            return false;
        }

        // A blank cover period means the leading empty entry is still selected.
        if (StringUtils.isBlank(ddlTimeCover.getSpn().getSelectedItem().toString())) {
            DialogUtil.alertDialog(getString(R.string.fire_message_protected_time_cover), getCurrentContext());
            return false;
        }

        return true;
    }

    /**
     * Builds the package request with fixed class "FR" and subclass "H" plus the form and Session
     * values. It posts from a worker thread and joins it, so nextAction waits for the reply.
     * totalSqm takes the raw area field, not Session.HouseSqm.
     */
    private void getPackages() {
        Thread data = new Thread() {
            @Override
            public void run() {

                HouseGetPackageModel v = new HouseGetPackageModel();
                v.fireClass = "FR";
                v.subClass = "H";
                v.typeOfProperty = Session.HousePropertyId;
                // The checked button's id is the material id set in bindingHouseMadeFrom, e.g.
                // "2".
                v.material = String.valueOf(findViewById(rdgHouseMadeFrom.getCheckedRadioButtonId()).getId());
                v.totalSqm = txtArea.getEditTextString();
                v.wide = txtWidth.getEditTextString();
                v.longInMeter = txtLong.getEditTextString();
                v.floor = txtHeight.getEditTextString();
                // Uses the same rule as Session.HouseCoverDate in nextAction.
                v.coverDate = Session.HouseMadeFromId.equals("2") ? txtHouseEffectiveDate.getTvDate().getText().toString() : "";
                v.fundBuilding = Session.ViewfundBuilding;
                v.fundFurniture = Session.ViewfundFurniture;
                v.dateCover = txtHouseEffectiveDate.getTvDate().getText().toString();
                v.timeCover = Session.TimeCoverId;

                LogHelper.i("post data", new Gson().toJson(v));

                Interface service = Interface.retrofit.create(Interface.class);
                Call<HousePackageModel> call = service.getHousePackage(getString(R.string.locale), v);

                try {
                    LogHelper.i("url fire", call.request().url().toString());
                    HousePackageModel responseBody = call.execute().body();
                    // Null when the response is unsuccessful; an IO error leaves the previous
                    // value.
                    Session.HousePackages = responseBody;
                    LogHelper.i("HousePackages", new Gson().toJson(Session.HousePackages));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        data.start();
        try {
            data.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump interceptor set in onCreate apply to views
        // inflated later.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /* Get Current Context */
    private Context getCurrentContext() {
        return ctx;
    }

    /*  Time Cover */
    private void bindingTimeCover() {

        // Blocks the caller until the request ends. The list always starts with a blank entry, and
        // the adapter is set even on failure, leaving only that blank. Session.MasterTimeCover is
        // replaced only when a body arrives.
        Thread data = new Thread() {
            @Override
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                Call<TimeCoverModel> call = service.getTimeCover(getString(R.string.locale));
                List<String> timeCovers = new ArrayList<>();
                timeCovers.add("");
                try {
                    TimeCoverModel responseBody = call.execute().body();
                    if (responseBody != null) {
                        for (TimeCoverModel.timeCoverItem tc : responseBody.timeCovers) {
                            timeCovers.add(tc.label);
                        }

                        Session.MasterTimeCover = responseBody;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                TipSpinnerAdapter dataAdapter = new TipSpinnerAdapter(getCurrentContext(), timeCovers);
                ddlTimeCover.setSpinnerAdapter(dataAdapter);
            }
        };

        data.start();
        try {
            data.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes this screen on return whenever Session.IsGoHome is set.
        if (Session.IsGoHome) {
            finish();
        }
    }

    private void BindingHouseCoverage() {
        // Copies the fixed product and package type and the material id into Session. This
        // replaces Viewmaterial, which a radio click had set to "1" or "".
        Session.ViewproductType = "FR";
        Session.ViewpackageType = "H";
        Session.ViewproductCode = Session.ViewDetailProductName;
        Session.Viewmaterial = Session.HouseMadeFromId;
    }


    /**
     * Loads building-cost choices off the UI thread and stores them in
     * Session.MasterBuidingCost. The adapter and its list pm are applied in onPostExecute on the UI
     * thread, so the selection listener reads the list the spinner shows. It returns null when the
     * body is missing or the request fails, which leaves the spinner as it was.
     */
    private class FeedBuildingCost extends AsyncTask<String, Void, TipSpinnerAdapter> {
        /**
         * Holds the response between doInBackground and onPostExecute so that onPostExecute can
         * publish it to pm.
         */
        private FurnitureModel costs;

        @Override
        protected TipSpinnerAdapter doInBackground(String... params) {
            Interface service = Interface.retrofit.create(Interface.class);

            // May be null when no house type matches; it is still sent.
            String houseTypeId = getHousePropertyId();
            // Reads area, widths, length and height when the task runs, not when it was created.
            Call<FurnitureModel> call = service.getBuidingCost(getString(R.string.locale), houseTypeId, Session.HouseMadeFromId, area, widths, length, height);
            try {
                LogHelper.i("url : ", call.request().url().toString());
                List<String> buidingcosts = new ArrayList<>();
                costs = call.execute().body();
                LogHelper.i("result ", new Gson().toJson(costs));
                // A missing body falls through to return null.
                if (costs != null) {
                    for (FurnitureModel.funitureItem fb : costs.funds) {
                        buidingcosts.add(fb.label);
                    }
                    Session.MasterBuidingCost = costs;
                    return new TipSpinnerAdapter(getCurrentContext(), buidingcosts);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(TipSpinnerAdapter dataAdapter) {
            if (dataAdapter != null) {
                pm = costs;
                ddlBuildingCost.setSpinnerAdapter(dataAdapter);
                // This list has no leading blank, so position 1 is its second label. Changing the
                // selection fires ddlBuildingCostListerner, which loads the matching furniture
                // fund.
                ddlBuildingCost.getSpn().setSelection(1);
            }
        }

    }


    /**
     * Requests the furniture fund for a building-cost id and writes the result to ddlFurniture and
     * FurnitureCost. A rejected response shows "0", a failed request "0.00".
     */
    private void getFundFurniture(final String id) {
        Interface service = Interface.retrofit.create(Interface.class);
        Call<FundFurnitureModel> call = service.getFundFurniture(id);
        // Recorded before enqueue, and each callback compares its call with fundCall. Both run on
        // the main thread, so a reply from an older call is dropped.
        fundCall = call;
        call.enqueue(new Callback<FundFurnitureModel>() {
            @Override
            public void onResponse(Call<FundFurnitureModel> call, Response<FundFurnitureModel> response) {
                if (call != fundCall) return;
                if (response.isSuccessful()) {
                    FundFurnitureModel fundFurnitureModel = response.body();
                    // The fund text is shown as returned; nextAction later removes commas and the
                    // currency label.
                    String result = fundFurnitureModel.getFundFurniture();
                    ddlFurniture.setText(result);
                    FurnitureCost = result;
                } else {
                    ddlFurniture.setText("0");
                    FurnitureCost = "0";
                }

            }

            @Override
            public void onFailure(Call<FundFurnitureModel> call, Throwable t) {
                if (call != fundCall) return;
                // A failed request differs from a rejected one only in showing "0.00" rather than
                // "0".
                ddlFurniture.setText("0.00");
                FurnitureCost="0.00";
            }
        });
    }

}
