/*
 * Gathers five spinner choices: floor count, external wall, upper floor, roof beam and roof.
 * onCreate sends five Retrofit requests keyed by the locale string and Session.HouseMadeFromId.
 * Each callback fills its spinner with item labels and keeps the item models in a matching list.
 * Picking a floor count looks up that label's id and hides the upper-floor spinner when the id is
 * "1". nextAction validates the spinners, copies the selections into static Session fields and
 * opens the scr014 screen, and onResume closes this screen whenever Session.IsGoHome is set.
 */
package com.cylatra.tipapp.fire.module.house;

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
import com.cylatra.tipapp.builderblock.widget.TipSpinner;
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.fire.house.ExternalWall;
import com.cylatra.tipapp.service.models.fire.house.ExternalWallItemModel;
import com.cylatra.tipapp.service.models.fire.house.NumberOfFloorItemModel;
import com.cylatra.tipapp.service.models.fire.house.NumberOfFloorModel;
import com.cylatra.tipapp.service.models.fire.house.RoofBeamItemModel;
import com.cylatra.tipapp.service.models.fire.house.RoofBeamModel;
import com.cylatra.tipapp.service.models.fire.house.RoofItemModel;
import com.cylatra.tipapp.service.models.fire.house.RoofModel;
import com.cylatra.tipapp.service.models.fire.house.UpperFloorItemModel;
import com.cylatra.tipapp.service.models.fire.house.UpperFloorModel;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class fire_house_buyinsure_scr013_page extends AppCompatActivity {
    /**
     * Built from Interface.retrofit in onCreate before any feed method runs, since every feed uses
     * it to create its call.
     */
    private Interface apiService;
    /**
     * Set to this in onCreate; getCurrentContext hands it to the spinner adapters built in the
     * callbacks and to the validation dialogs.
     */
    private Context ctx;

    private TipSpinner ddlNumberFloor;
    private TipSpinner ddlExternalWall;
    private TipSpinner ddlUpperWall;
    private TipSpinner ddlRoofBeam;
    private TipSpinner ddlRoof;

    //model
    private List<NumberOfFloorItemModel> numberOfFloorItemModelList = new ArrayList<>();
    /**
     * Each list gets one response's models in response order, so a model shares its index with its
     * label in the spinner adapter. Only numberOfFloorItemModelList is read back, by
     * getNumberOfFloor, to map a label to an id.
     */
    private List<ExternalWallItemModel> externalWallItemModelList = new ArrayList<>();
    private List<UpperFloorItemModel> upperFloorItemModelList = new ArrayList<>();
    private List<RoofBeamItemModel> roofBeamItemModelList = new ArrayList<>();
    private List<RoofItemModel> roofItemModelList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_house_buyinsure_scr013_page);
        ctx = this;
        apiService = Interface.retrofit.create(Interface.class);
        // Runs before bindingData so the spinner fields are already assigned when any response
        // callback sets an adapter on them.
        getReferenceControls();
        bindingData();
        setStep();
        // Sets the default font from R.string.font and lets views override it through the fontPath
        // attribute; attachBaseContext wraps the context so these interceptors see inflated views.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build())).build());
    }

    private void setStep() {
        FlexyStepIndicator stepIndicator = (FlexyStepIndicator) findViewById(R.id.step_indicator);
        StepIndicatorHelperDelegate stepIndicatorHelperDelegate = new StepIndicatorHelperDelegate(stepIndicator);
        // Shows this screen as index 2 of a four-step indicator; the scr014_1 screen uses index 3
        // of the same count.
        stepIndicatorHelperDelegate.setTotalStepCount(4);
        stepIndicatorHelperDelegate.setCurrentStepIndex(2);
    }

    private void getReferenceControls() {
        ddlNumberFloor = (TipSpinner) findViewById(R.id.ddlNumberFloor);
        ddlExternalWall = (TipSpinner) findViewById(R.id.ddlExternalWall);
        ddlUpperWall = (TipSpinner) findViewById(R.id.ddlUpperWall);
        ddlRoofBeam = (TipSpinner) findViewById(R.id.ddlRoofBeam);
        ddlRoof = (TipSpinner) findViewById(R.id.ddlRoof);

        // Re-runs checkFloor on every selection change, so the upper-floor spinner's visibility
        // follows the chosen floor count.
        ddlNumberFloor.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                checkFloor();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * An id of exactly "1" hides the upper-floor spinner. Any other id, or the empty string
     * returned when no label matches, shows it.
     */
    private void checkFloor() {
        if (getNumberOfFloor().equals("1")) {
            ddlUpperWall.setVisibility(View.GONE);
        } else {
            ddlUpperWall.setVisibility(View.VISIBLE);
        }
    }

    private void bindingData() {
        List<String> houseType = new ArrayList<>();

        // All five requests are enqueued without waiting, so their callbacks can finish in any
        // order. Each callback touches only its own spinner and model list.
        feedNumberOfFloor();
        feedExternalWall();
        feedUpperWall();

        feedRoofBeam();
        feedRoof();


    }

    private void feedRoof() {

        // Roof options depend on the locale and the house material id in Session.
        Call<RoofModel> call = apiService.getRoof(getString(R.string.locale), Session.HouseMadeFromId);
        call.enqueue(new Callback<RoofModel>() {
            @Override
            public void onResponse(Call<RoofModel> call, Response<RoofModel> response) {
                List<String> houseType = new ArrayList<>();

                if (response.isSuccessful()) {
                    for (RoofItemModel r : response.body().getRoofItemModelList()) {
                        houseType.add(r.getLabel());
                        roofItemModelList.add(r);
                    }
                    // The adapter is replaced only on a successful response. A non-successful
                    // response or onFailure leaves the spinner with whatever adapter it had.
                    ddlRoof.setSpinnerAdapter(new TipSpinnerAdapter(getCurrentContext(), houseType));
                }

            }

            @Override
            public void onFailure(Call<RoofModel> call, Throwable t) {

            }
        });
    }

    private void feedRoofBeam() {
        // Same locale and Session.HouseMadeFromId parameters as the roof request.
        Call<RoofBeamModel> call = apiService.getRoofBeamModel(getString(R.string.locale), Session.HouseMadeFromId);
        call.enqueue(new Callback<RoofBeamModel>() {
            @Override
            public void onResponse(Call<RoofBeamModel> call, Response<RoofBeamModel> response) {
                List<String> houseType = new ArrayList<>();

                if (response.isSuccessful()) {
                    for (RoofBeamItemModel r : response.body().getRoofBeamItemModelList()) {
                        houseType.add(r.getLabel());
                        roofBeamItemModelList.add(r);
                    }
                    ddlRoofBeam.setSpinnerAdapter(new TipSpinnerAdapter(getCurrentContext(), houseType));
                }

            }

            @Override
            public void onFailure(Call<RoofBeamModel> call, Throwable t) {

            }
        });
    }

    private void feedUpperWall() {
        // The upper-floor options are loaded for every house, even if checkFloor later hides their
        // spinner.
        Call<UpperFloorModel> call = apiService.getUpperFloor(getString(R.string.locale), Session.HouseMadeFromId);
        call.enqueue(new Callback<UpperFloorModel>() {
            @Override
            public void onResponse(Call<UpperFloorModel> call, Response<UpperFloorModel> response) {
                List<String> houseType = new ArrayList<>();

                if (response.isSuccessful()) {
                    for (UpperFloorItemModel r : response.body().getUpperFloorItemModelList()) {
                        houseType.add(r.getLabel());
                        upperFloorItemModelList.add(r);
                    }
                    ddlUpperWall.setSpinnerAdapter(new TipSpinnerAdapter(getCurrentContext(), houseType));
                }
            }

            @Override
            public void onFailure(Call<UpperFloorModel> call, Throwable t) {

            }
        });
    }

    private void feedExternalWall() {
        Call<ExternalWall> call = apiService.getExternalWall(getString(R.string.locale), Session.HouseMadeFromId);
        call.enqueue(new Callback<ExternalWall>() {
            @Override
            public void onResponse(Call<ExternalWall> call, Response<ExternalWall> response) {
                List<String> houseType = new ArrayList<>();

                if (response.isSuccessful()) {
                    for (ExternalWallItemModel r : response.body().getExternalWallItemModelList()) {
                        houseType.add(r.getLabel());
                        externalWallItemModelList.add(r);
                    }
                }
                // Unlike the other feeds, this runs outside the success check, so a non-successful
                // response sets an adapter over an empty label list.
                ddlExternalWall.setSpinnerAdapter(new TipSpinnerAdapter(getCurrentContext(), houseType));

            }

            @Override
            public void onFailure(Call<ExternalWall> call, Throwable t) {

            }
        });
    }

    private void feedNumberOfFloor() {
        // This is the only request that also passes Session.HouseFloor; nextAction checks that
        // same field to pick how it stores the floor count.
        Call<NumberOfFloorModel> call = apiService.getNumberOfFloor(getString(R.string.locale), Session.HouseMadeFromId, Session.HouseFloor);
        call.enqueue(new Callback<NumberOfFloorModel>() {
            @Override
            public void onResponse(Call<NumberOfFloorModel> call, Response<NumberOfFloorModel> response) {
                List<String> houseType = new ArrayList<>();

                if (response.isSuccessful()) {
                    for (NumberOfFloorItemModel r : response.body().getNumberOfFloor()) {
                        houseType.add(r.getLabel());
                        numberOfFloorItemModelList.add(r);
                    }

                    // Setting the adapter gives the spinner a selection, which is what lets the
                    // listener from getReferenceControls call checkFloor.
                    ddlNumberFloor.setSpinnerAdapter(new TipSpinnerAdapter(getCurrentContext(), houseType));
                }

            }

            @Override
            public void onFailure(Call<NumberOfFloorModel> call, Throwable t) {

            }
        });
    }


    /**
     * Scans the models for the first whose label equals the selected item's text and returns its
     * id. For example, if the selected text matches the second model's label and that model's id
     * is "2", the result is "2". With duplicate labels, the first wins, and with no match it
     * returns "".
     */
    private String getNumberOfFloor() {
        String result = "";

        for (NumberOfFloorItemModel n : numberOfFloorItemModelList) {
            if (n.getLabel().equals(ddlNumberFloor.getSpn().getSelectedItem().toString())) {
                result = n.getId();
                break;
            }
        }

        return result;
    }

    public void backActivity(View view) {
        finish();
    }

    public void nextAction(View view) {
        if (isValidatePassed()) {
            // When Session.HouseFloor is not blank, the count comes from the spinner position, not
            // a model id. For example, the third entry has position 2 and is stored as "3".
            if (StringUtils.isNotBlank(Session.HouseFloor)) {
                Session.HouseNumberOfFloor = String.valueOf(ddlNumberFloor.getSpn().getSelectedItemPosition() + 1);
            } else {
                Session.HouseNumberOfFloor = getNumberOfFloor();
            }

            // These fields hold the displayed labels, not model ids.
            Session.HouseExternalWall = ddlExternalWall.getSpn().getSelectedItem().toString();
            Session.HouseRoofBeam = ddlRoofBeam.getSpn().getSelectedItem().toString();
            Session.HouseRoof = ddlRoof.getSpn().getSelectedItem().toString();
            // The upper-floor selection is stored only when its field is shown (more than one floor).
            if (ddlUpperWall.getVisibility() == View.VISIBLE) {
                Session.HouseUpperFloor = ddlUpperWall.getSpn().getSelectedItem().toString();
            } else {
                Session.HouseUpperFloor = null;
            }

            // Session is fully updated before the next screen starts, since that screen reads
            // these values only through Session.
            Intent intent = new Intent(this, fire_house_buyinsure_scr014_page.class);
            startActivity(intent);
            this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
        }
    }

    /**
     * Checks run in a fixed order, and the first failing one shows its own message and returns
     * false. The upper-floor spinner is checked even while hidden, so it must hold a non-blank
     * selection for every floor count.
     */
    private boolean isValidatePassed() {
        // These checks call toString() on the selected item. They reject blank labels and
        // spinners that have no selected item yet.
        if (ddlNumberFloor.getSpn().getSelectedItem() == null || StringUtils.isBlank(ddlNumberFloor.getSpn().getSelectedItem().toString())) {
            DialogUtil.alertDialog(getString(R.string.fire_house_number_floor_validate_message), getCurrentContext());
            return false;
        } else if (ddlExternalWall.getSpn().getSelectedItem() == null || StringUtils.isBlank(ddlExternalWall.getSpn().getSelectedItem().toString())) {
            DialogUtil.alertDialog(getString(R.string.fire_house_external_wall_validate_message), getCurrentContext());
            return false;
        } else if (ddlUpperWall.getSpn().getSelectedItem() == null || StringUtils.isBlank(ddlUpperWall.getSpn().getSelectedItem().toString())) {
            DialogUtil.alertDialog(getString(R.string.fire_house_upper_wall_validate_message), getCurrentContext());
            return false;
        } else if (ddlRoofBeam.getSpn().getSelectedItem() == null || StringUtils.isBlank(ddlRoofBeam.getSpn().getSelectedItem().toString())) {
            DialogUtil.alertDialog(getString(R.string.fire_house_roof_beam_validate_message), getCurrentContext());
            return false;
        } else if (ddlRoof.getSpn().getSelectedItem() == null || StringUtils.isBlank(ddlRoof.getSpn().getSelectedItem().toString())) {
            DialogUtil.alertDialog(getString(R.string.fire_house_roof_validate_message), getCurrentContext());
            return false;
        }
        return true;
    }

    public Context getCurrentContext() {
        return ctx;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation, so the Calligraphy
        // font settings apply to this screen.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session.IsGoHome makes each screen that resumes finish itself, so the flow closes screen
        // by screen while the flag stays set.
        if (Session.IsGoHome) {
            finish();
        }
    }
}
