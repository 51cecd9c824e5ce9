/*
 * First of four steps in condo fire cover: the user picks furniture cover, a start date and a
 * cover term, and the choices go into the shared Session for later screens. Two worker threads
 * started from onCreate fill the spinners and keep the master lists in Session. nextAction later
 * uses those lists to turn each chosen label back into its id. A text watcher on the date keeps
 * Session.CondoTotalDays current for validation. After validation a package request runs on a
 * worker thread, and the next screen opens only if an answer was stored.
 */
package com.cylatra.tipapp.fire.module.condo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate;
import com.cylatra.tipapp.builderblock.widget.TipDatePicker;
import com.cylatra.tipapp.builderblock.widget.TipSpinner;
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter;
import com.cylatra.tipapp.service.common.CommonServices;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.fire.condo.CondoGetPackageModel;
import com.cylatra.tipapp.service.models.fire.condo.CondoPackageModel;
import com.cylatra.tipapp.service.models.fire.condo.FurnitureModel;
import com.cylatra.tipapp.service.models.fire.condo.TimeCoverModel;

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

public class fire_condo_buyinsure_scr002_page extends AppCompatActivity {

    private TipSpinner ddlFurniture,ddlTimeCover;
    private TipDatePicker txtDateCover;
    /**
     * Holds this activity so dialogs and the adapters built in the worker threads' UI runnables
     * can reach it through getCurrentContext.
     */
    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_condo_buyinsure_scr002_page);
        ctx = this;
        // The controls are looked up before the binding threads start, because the threads' UI
        // updates use these fields.
        getReferenceControls();
        bindingFurniture();
        bindingTimeCover();
        setStep();
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getResources().getString(R.string.font))
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
    }

    private void setStep(){
        FlexyStepIndicator flexyStepIndicator = findViewById(R.id.flexyStepIndicator);
        StepIndicatorHelperDelegate flexyStepIndicatorHelper = new StepIndicatorHelperDelegate(flexyStepIndicator);
        // Four steps in all, with this screen shown as the first one (index 0).
        flexyStepIndicatorHelper.setTotalStepCount(4);
        flexyStepIndicatorHelper.setCurrentStepIndex(0);
    }

    private void getReferenceControls(){
        ddlFurniture = (TipSpinner)findViewById(R.id.ddlFurniture);
        ddlTimeCover = (TipSpinner)findViewById(R.id.ddlTimeCover);
        txtDateCover = (TipDatePicker)findViewById(R.id.txtDateCover);
        // Every change to the shown date text recomputes the day count, so Session.CondoTotalDays
        // follows the picker before validation reads it.
        txtDateCover.getTvDate().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setDiffDate();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    // Number of days from today up to and including the chosen cover date
    private void setDiffDate(){
        Calendar calender = Calendar.getInstance();
        try{
            // Today is formatted and parsed back with the same day-only pattern. This drops the
            // time of day, so both dates fall at midnight and their difference is a whole number
            // of days.
            DateFormat dateFormat2 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            String minYear = dateFormat2.format(calender.getTime());
            Date minDate2 = dateFormat2.parse(minYear);
            Date minDate = dateFormat2.parse(txtDateCover.getTvDate().getText().toString());
            long diff = minDate.getTime() - minDate2.getTime();
            // The conversion truncates to whole days, and one is added so that today is counted. A
            // cover date three days after today gives 3, so 4 is stored; a cover date of today
            // gives 1.
            int diffDate  = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)+1;
            Session.CondoTotalDays = String.valueOf(diffDate);
        }catch (ParseException p){
            // If the text cannot be parsed, the stored count keeps its previous value.
            p.printStackTrace();
        }
    }

    public void backActivity(View view) {
        finish();
    }

    public void nextAction(View view) {
        // Stops at the first check that fails; that check has already shown its alert.
        if(isValidatePassed()) {
            if (Session.MasterFurniture == null) {
                // Without the furniture list no label can be mapped to an id, so the click does
                // nothing.
                return;
            }
            Session.Furniture = ddlFurniture.getSpn().getSelectedItem().toString();
            // The chosen label is matched against the master list, and the first item with an
            // equal label gives the id. If nothing matches, Session.FurnitureId keeps its previous
            // value.
            for (FurnitureModel.funitureItem mMaster : Session.MasterFurniture.funds) {
                if (mMaster.label.equals(Session.Furniture)) {
                    Session.FurnitureId = mMaster.id;
                    break;
                }
            }
            Session.TimeCover = ddlTimeCover.getSpn().getSelectedItem().toString();
            // The cover term is matched the same way, against the list kept by bindingTimeCover.
            for (TimeCoverModel.timeCoverItem mMaster : Session.MasterTimeCover.timeCovers) {
                if (mMaster.label.equals(Session.TimeCover)) {
                    Session.TimeCoverId = mMaster.id;
                    break;
                }
            }
            Session.CondoEffectiveDate = txtDateCover.getTvDate().getText().toString();
            String[] temp = txtDateCover.getTvDate().getText().toString().split("/");
            // The dd/MM/yyyy text is split into day, month and year. The end date keeps the day
            // and month and adds the numeric term id to the year: a year of Y with id "2" gives
            // Y+2.
            int yearEnd = Integer.parseInt(temp[2]) + Integer.parseInt(Session.TimeCoverId);
            Session.CondoEndDate = temp[0] + "/" + temp[1] + "/" + yearEnd;

            // getPackages does not wait for the answer; the next screen is started on the UI
            // thread once Session.CondoPackages is filled.
            getPackages(new Runnable() {
                @Override
                public void run() {
                    // With no package answer the user stays on this screen.
                    if (Session.CondoPackages == null) {
                        return;
                    }
                    Intent intent = new Intent(fire_condo_buyinsure_scr002_page.this, fire_condo_buyinsure_scr003_page.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
                }
            });
        }
    }

    /**
     * The checks run in a fixed order, and only the first failure is reported.
     */
    private boolean isValidatePassed(){
        // A spinner whose list has not come (or could not be fetched) has no selection and counts
        // as blank.
        if(StringUtils.isBlank((String) ddlFurniture.getSpn().getSelectedItem())){
            DialogUtil.alertDialog(getString(R.string.fire_message_protected_furniture), getCurrentContext());
            return false;
        }else if(StringUtils.isBlank(txtDateCover.getTvDate().getText().toString())){
            DialogUtil.alertDialog(getString(R.string.fire_message_protected_date_cover), getCurrentContext());
            return false;
        }else if(Integer.parseInt(Session.CondoTotalDays) > 90){
            DialogUtil.alertDialog(getString(R.string.fire_message_protected_to_date_over_year), getCurrentContext());
            return false;
        }else if(CommonServices.isLessthanToday(txtDateCover.getTvDate().getText().toString())){
            DialogUtil.alertDialog(getString(R.string.fire_message_date_must_more_than_today), getCurrentContext());
            return false;
        }else if(StringUtils.isBlank((String) ddlTimeCover.getSpn().getSelectedItem())){
            DialogUtil.alertDialog(getString(R.string.fire_message_protected_time_cover), getCurrentContext());
            return false;
        }

        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void bindingFurniture(){
        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                Call<FurnitureModel> call = service.getFurniture(getString(R.string.locale));
                try {
                    final List<String> label = new ArrayList<>();
                    // The blank first entry makes each spinner start with an empty selection,
                    // which isValidatePassed treats as nothing chosen.
                    label.add("");
                    FurnitureModel body = call.execute().body();
                    // An error status leaves the body null; the spinner then gets no list, as
                    // after a network failure.
                    if (body == null)
                        return;
                    for (FurnitureModel.funitureItem mMaster : body.funds) {
                        label.add(mMaster.label);
                    }
                    // Kept so that nextAction can turn the chosen label back into its id.
                    Session.MasterFurniture = body;

                    // The adapter is created and attached on the UI thread when the list comes;
                    // onCreate does not wait for it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), label);
                            ddlFurniture.setSpinnerAdapter(adapter);
                        }
                    });
                }catch (IOException e){
                    // After a network failure the spinner gets no adapter and
                    // Session.MasterFurniture is left unchanged.
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    private void bindingTimeCover(){
        Thread thread = new Thread() {
            @Override
            public void run() {
                Interface service = Interface.retrofit.create(Interface.class);
                Call<TimeCoverModel> call = service.getTimeCover(getString(R.string.locale));
                try {
                    final List<String> label = new ArrayList<>();
                    // The blank entry serves the same purpose as in the furniture list.
                    label.add("");
                    TimeCoverModel body = call.execute().body();
                    // As for the furniture: an error status gives no list.
                    if (body == null)
                        return;
                    for (TimeCoverModel.timeCoverItem mMaster : body.timeCovers) {
                        label.add(mMaster.label);
                    }

                    // nextAction looks up the chosen term's id in this list.
                    Session.MasterTimeCover = body;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), label);
                            ddlTimeCover.setSpinnerAdapter(adapter);
                        }
                    });
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Asks for the packages without holding the caller; then is run on the UI thread once
     * Session.CondoPackages holds the answer (null after a failure).
     */
    private void getPackages(final Runnable then){
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The request uses fire class "FR" and sub class "C", plus the ids and date that
                // nextAction has just written to Session.
                CondoGetPackageModel mModel = new CondoGetPackageModel();
                mModel.fireClass = "FR";
                mModel.subClass = "C";
                mModel.fundFurniture = Session.FurnitureId;
                mModel.dateCover = txtDateCover.getTvDate().getText().toString();
                mModel.timeCover = Session.TimeCoverId;

                Interface service = Interface.retrofit.create(Interface.class);
                Call<CondoPackageModel> call = service.getCondoPackage(getString(R.string.locale), mModel);
                try {
                    CondoPackageModel body = call.execute().body();

                    // A failed request stores null; a null body stores null.
                    Session.CondoPackages = body;
                }catch (IOException e){
                    Session.CondoPackages = null;
                    e.printStackTrace();
                }
                // then runs after both a stored answer and an IOException, so the caller gets its
                // callback on either path and checks Session.CondoPackages itself.
                runOnUiThread(then);
            }
        };
        thread.start();
    }

    public Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the shared flag is set, this screen closes on returning to the front.
        if(Session.IsGoHome){
            finish();
        }
    }
}
