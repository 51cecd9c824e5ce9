/*
 * Collects customer, vehicle and optional coordinator details for a car inspection request, checks
 * them, and posts them to a remote service through Retrofit. On creation it loads the province
 * list and then the purchase-source list into spinners. Once provinces arrive, it pre-fills the
 * licence, province or chassis from the launching intent's extras. Choosing a purchase source sets
 * shared fields that decide whether the coordinator fields are shown, validated and sent. Typing a
 * four-character branch code looks up the branch name. On a successful save the returned reference
 * id is stored locally and the inspection detail screen opens; back navigation returns to the
 * order detail screen.
 */
package com.cylatra.tipapp.motor.inspection;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.Util.EmailValidator;
import com.cylatra.tipapp.Util.ValidateUtil;
import com.cylatra.tipapp.builderblock.widget.TipEditText;
import com.cylatra.tipapp.builderblock.widget.TipSpinner;
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter;
import com.cylatra.tipapp.service.adapter.OrderDBAdapter;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.ProvinceModel;
import com.cylatra.tipapp.service.models.motor.Order;
import com.cylatra.tipapp.service.models.motor.request.CarInspectionInfoRequest;
import com.cylatra.tipapp.service.models.motor.response.BankBranchResponse;
import com.cylatra.tipapp.service.models.motor.response.CarInspectionInfoResponse;
import com.cylatra.tipapp.service.models.motor.response.PurchaseSourceResponse;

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

/**
 * The AsyncTask classes only queue Retrofit calls in doInBackground; their results come back
 * through Retrofit callbacks, which Retrofit delivers on the Android main thread, so those
 * callbacks can update views and the form fields below directly.
 */
public class CarInspectionInputInformationActivity extends AppCompatActivity {
    /**
     * Intent extras captured in onCreate; read only by setUpViewAndData to pre-fill the form.
     */
    private Bundle bundle;
    private Button btnSave;
    private Context ctx;
    /**
     * Rebuilt from the form on each valid save click and read by SendData when it posts.
     */
    private CarInspectionInfoRequest carInspectionInfoRequest;
    private TipEditText editTextCarLicense;
    private TipEditText editTextChassisNumber;
    /**
     * Branch code input; reaching exactly four characters triggers a branch name lookup.
     */
    private TipEditText editTextCoordinatorBranch;
    /**
     * Shows the looked-up branch name; made read-only in bindWidgets, so it changes only through
     * the lookup result or the clearing done by the branch watcher.
     */
    private TipEditText editTextCoordinatorBranchName;
    private TipEditText editTextCoordinatorEmail;
    private TipEditText editTextCoordinatorFirstName;
    private TipEditText editTextCoordinatorLastName;
    private TipEditText editTextCoordinatorMobileNumber;
    private TipEditText editTextEmail;
    private TipEditText editTextFirstName;
    private TipEditText editTextLastName;
    private TipEditText editTextMobileNumber;
    /**
     * True when the selected purchase source item is enabled; it controls coordinator visibility,
     * the extra checks in validateSave and whether coordinator fields go into the request.
     */
    private boolean isShowCoordinator;
    /**
     * Id of the selected purchase source, sent both with branch lookups and in the saved request.
     */
    private String purchaseSourceId;
    /**
     * Body of the purchase source call; the spinner listener scans its items to map the selected
     * label back to an id and flag.
     */
    private PurchaseSourceResponse purchaseSourceResponse;
    private TipSpinner spinnerProvince;
    private TipSpinner spinnerPurchaseSource;
    /**
     * Kept so setUpViewAndData can find the spinner position of a province label passed in the
     * extras.
     */
    private TipSpinnerAdapter spnProvinceAdapter;

    /**
     * Widgets must be bound before listeners attach to them, and the province load then starts the
     * chain that later loads purchase sources.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_inspection_input_information);
        this.bundle = getIntent().getExtras();
        this.ctx = this;
        bindWidgets();
        setUpEvent();
        // Starts the load chain: FeedProvince shows the loading dialog and, when its task
        // finishes, starts FeedPurchaseSource.
        new FeedProvince().execute(new String[0]);
        // Installs the global ViewPump configuration with a Calligraphy interceptor whose default
        // font path comes from a string resource; attachBaseContext wraps the context so inflation
        // passes through it.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder().setDefaultFontPath(getResources().getString(R.string.font)).setFontAttrId(R.attr.fontPath).build())).build());
    }

    /**
     * Looks up every form view by id; later methods use these fields without checking them.
     */
    private void bindWidgets() {
        this.editTextFirstName = (TipEditText) findViewById(R.id.editText_firstname);
        this.editTextLastName = (TipEditText) findViewById(R.id.editText_lastname);
        this.editTextMobileNumber = (TipEditText) findViewById(R.id.editText_mobile_number);
        this.editTextChassisNumber = (TipEditText) findViewById(R.id.editText_chassis_number);
        this.editTextCarLicense = (TipEditText) findViewById(R.id.editText_carLicense);
        this.spinnerProvince = (TipSpinner) findViewById(R.id.spinner_province);
        this.spinnerPurchaseSource = (TipSpinner) findViewById(R.id.spinner_purchase_source);
        this.editTextEmail = (TipEditText) findViewById(R.id.editText_email);
        this.editTextCoordinatorFirstName = (TipEditText) findViewById(R.id.editText_coordinator_firstname);
        this.editTextCoordinatorLastName = (TipEditText) findViewById(R.id.editText_coordinator_lirstname);
        this.editTextCoordinatorEmail = (TipEditText) findViewById(R.id.editText_coordinator_email);
        this.editTextCoordinatorMobileNumber = (TipEditText) findViewById(R.id.editText_coordinator_mobile);
        this.editTextCoordinatorBranch = (TipEditText) findViewById(R.id.editText_coordinator_branch_number);
        this.editTextCoordinatorBranchName = (TipEditText) findViewById(R.id.editText_coordinator_branch_name);
        this.editTextCoordinatorBranchName.disableEditText();
        this.btnSave = (Button) findViewById(R.id.btn_save);
    }

    private void setUpEvent() {
        // Each edit clears the shown branch name, so an old name never sits beside a changed code;
        // only a code of exactly four characters is looked up. For example, typing 0, 1, 2, 3
        // clears the name four times and then queries with purchaseSourceId and "0123"; typing a
        // fifth digit clears it again and sends no query.
        this.editTextCoordinatorBranch.getEditText().addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                Log.i("char : ", s.toString());
                CarInspectionInputInformationActivity.this.editTextCoordinatorBranchName.setText("");
                if (s.length() == 4) {
                    new FeedBankBranch().execute(new String[]{CarInspectionInputInformationActivity.this.purchaseSourceId, s.toString()});
                }
            }
        });
        // Runs the checks, then copies the form into a fresh request and sends it; if a check
        // fails, its alert has already been shown and nothing is sent.
        this.btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (CarInspectionInputInformationActivity.this.validateSave()) {
                    CarInspectionInputInformationActivity.this.carInspectionInfoRequest = new CarInspectionInfoRequest();
                    CarInspectionInputInformationActivity.this.carInspectionInfoRequest.setFirstName(CarInspectionInputInformationActivity.this.editTextFirstName.getEditTextString());
                    CarInspectionInputInformationActivity.this.carInspectionInfoRequest.setLastName(CarInspectionInputInformationActivity.this.editTextLastName.getEditTextString());
                    CarInspectionInputInformationActivity.this.carInspectionInfoRequest.setMobileNumber(CarInspectionInputInformationActivity.this.editTextMobileNumber.getEditTextString());
                    CarInspectionInputInformationActivity.this.carInspectionInfoRequest.setLicenseNo(CarInspectionInputInformationActivity.this.editTextCarLicense.getEditTextString());
                    // Uses the selected label text, which validateSave has already checked is not
                    // blank.
                    CarInspectionInputInformationActivity.this.carInspectionInfoRequest.setLicenseProvince(CarInspectionInputInformationActivity.this.spinnerProvince.getSpn().getSelectedItem().toString());
                    CarInspectionInputInformationActivity.this.carInspectionInfoRequest.setChassisNo(CarInspectionInputInformationActivity.this.editTextChassisNumber.getEditTextString());
                    CarInspectionInputInformationActivity.this.carInspectionInfoRequest.setPurchaseSource(CarInspectionInputInformationActivity.this.purchaseSourceId);
                    CarInspectionInputInformationActivity.this.carInspectionInfoRequest.setEmail(CarInspectionInputInformationActivity.this.editTextEmail.getEditTextString());
                    // Coordinator fields are copied only while the selected source enables them,
                    // so text left in hidden coordinator fields is not put into the request.
                    if (CarInspectionInputInformationActivity.this.isShowCoordinator) {
                        CarInspectionInputInformationActivity.this.carInspectionInfoRequest.setCoordinatorFirstname(CarInspectionInputInformationActivity.this.editTextCoordinatorFirstName.getEditTextString());
                        CarInspectionInputInformationActivity.this.carInspectionInfoRequest.setCoordinatorLastname(CarInspectionInputInformationActivity.this.editTextCoordinatorLastName.getEditTextString());
                        CarInspectionInputInformationActivity.this.carInspectionInfoRequest.setCoordinatorTelno(CarInspectionInputInformationActivity.this.editTextCoordinatorMobileNumber.getEditTextString());
                        CarInspectionInputInformationActivity.this.carInspectionInfoRequest.setCoordinatorEmail(CarInspectionInputInformationActivity.this.editTextCoordinatorEmail.getEditTextString());
                        CarInspectionInputInformationActivity.this.carInspectionInfoRequest.setBranchCode(CarInspectionInputInformationActivity.this.editTextCoordinatorBranch.getEditTextString());
                    }
                    new SendData().execute(new String[0]);
                }
            }
        });
        // Maps the chosen label back to its item by comparing labels; if several items share a
        // label the last one wins, and if none matches, the flag and id keep their previous
        // values.
        this.spinnerPurchaseSource.getSpn().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                for (PurchaseSourceResponse.PurchaseSourceItem purchaseSourceItem : CarInspectionInputInformationActivity.this.purchaseSourceResponse.getPurchaseSourceItemList()) {
                    if (parent.getSelectedItem().equals(purchaseSourceItem.getLabel())) {
                        CarInspectionInputInformationActivity.this.isShowCoordinator = purchaseSourceItem.isEnabled();
                        CarInspectionInputInformationActivity.this.purchaseSourceId = purchaseSourceItem.getId();
                    }
                }
                // Visibility follows the flag after the scan, so switching to a source that does
                // not enable coordinators hides all six coordinator views.
                if (CarInspectionInputInformationActivity.this.isShowCoordinator) {
                    CarInspectionInputInformationActivity.this.showCoordinator();
                } else {
                    CarInspectionInputInformationActivity.this.hideCoordinator();
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, showing that alert and
     * returning false; true means every applicable check passed. For example, with a blank first
     * name and a bad email, only the first-name alert appears.
     */
    private boolean validateSave() {
        EmailValidator emailValidator = new EmailValidator();
        if (StringUtils.isBlank(this.editTextFirstName.getEditTextString())) {
            DialogUtil.alertDialog(getString(R.string.car_inspection_validate_firstname_blank), this);
        } else if (StringUtils.isBlank(this.editTextLastName.getEditTextString())) {
            DialogUtil.alertDialog(getString(R.string.car_inspection_validate_lastname_blank), this);
        } else if (StringUtils.isBlank(this.editTextMobileNumber.getEditTextString())) {
            DialogUtil.alertDialog(getString(R.string.car_inspection_validate_mobile_blank), this);
        } else if (StringUtils.isBlank(this.editTextEmail.getEditTextString()) || !emailValidator.validate(this.editTextEmail.getEditTextString())) {
            DialogUtil.alertDialog(getString(R.string.car_inspection_validate_email), this);
        } else if (StringUtils.isNotBlank(this.editTextChassisNumber.getEditTextString()) && !ValidateUtil.validateChassis(this.editTextChassisNumber.getEditTextString())) {
            DialogUtil.alertDialog(getString(R.string.error_validate_chassis), this);
        } else if (StringUtils.isBlank(this.editTextCarLicense.getEditTextString())) {
            DialogUtil.alertDialog(getString(R.string.car_inspection_validate_carLicense_blank), this);
        } else if (StringUtils.isNotBlank(this.editTextCarLicense.getEditTextString()) && !ValidateUtil.validateCarlicenseNumber(this.editTextCarLicense.getEditTextString())) {
            DialogUtil.alertDialog(getString(R.string.car_inspection_validate_calicense_error), this);
        } else if (StringUtils.isBlank(this.spinnerProvince.getSpn().getSelectedItem().toString())) {
            DialogUtil.alertDialog(getString(R.string.car_inspection_validate_province_blank), this);
        } else if (StringUtils.isBlank(this.spinnerPurchaseSource.getSpn().getSelectedItem().toString())) {
            DialogUtil.alertDialog(getString(R.string.car_inspection_purchase_source_blank), this);
        } else if (this.isShowCoordinator) {
            if (StringUtils.isBlank(this.editTextCoordinatorFirstName.getEditTextString())) {
                DialogUtil.alertDialog(getString(R.string.car_inspection_validate_coordinator_firstname_blank), this);
            } else if (StringUtils.isBlank(this.editTextCoordinatorLastName.getEditTextString())) {
                DialogUtil.alertDialog(getString(R.string.car_inspection_validate_coordinator_lastname_blank), this);
            } else if (StringUtils.isBlank(this.editTextCoordinatorMobileNumber.getEditTextString())) {
                DialogUtil.alertDialog(getString(R.string.car_inspection_validate_coordinator_mobile_blank), this);
            } else if (StringUtils.isBlank(this.editTextCoordinatorEmail.getEditTextString()) || !emailValidator.validate(this.editTextCoordinatorEmail.getEditTextString())) {
                DialogUtil.alertDialog(getString(R.string.car_inspection_validate_coordinator_email_blank), this);
            } else if (StringUtils.isBlank(this.editTextCoordinatorBranch.getEditTextString()) || this.editTextCoordinatorBranch.getEditTextString().length() < 4) {
                DialogUtil.alertDialog(getString(R.string.car_inspection_validate_coordinator_branch_blank), this);
            } else {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Called from the province callback after the province adapter exists, so a province label
     * from the extras can be turned into a spinner position. PARAM TYPE 2 pre-fills licence and
     * province, 3 pre-fills chassis, and any other value, including the 0 read for a missing key,
     * changes nothing.
     */
    private void setUpViewAndData() {
        int param_type = this.bundle.getInt("PARAM TYPE");
        if (param_type == 2) {
            this.editTextCarLicense.setText(this.bundle.getString("CAR LICENSE NUMBER"));
            this.spinnerProvince.spn.setSelection(this.spnProvinceAdapter.getPosition(this.bundle.getString("PROVINCE")));
        } else if (param_type == 3) {
            this.editTextChassisNumber.setText(this.bundle.getString("CHASSIS NUMBER"));
        }
    }

    /**
     * Wraps the base context so view inflation passes through the ViewPump interceptors configured
     * in onCreate.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns the activity itself, stored in onCreate, for inner callbacks that need a Context.
     */
    public Context getCurrentContext() {
        return this.ctx;
    }

    /**
     * Takes a View so it has the shape of a click handler; opens the order detail screen and
     * finishes this one.
     */
    public void backActivity(View view) {
        startActivity(new Intent(getApplicationContext(), OrderDetailActivity.class));
        finish();
    }

    /**
     * super.onBackPressed finishes this activity by default; the order detail screen is then
     * started explicitly instead of relying on the back stack.
     */
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), OrderDetailActivity.class));
        finish();
    }

    /**
     * 0 is View.VISIBLE.
     */
    private void showCoordinator() {
        this.editTextCoordinatorFirstName.setVisibility(0);
        this.editTextCoordinatorLastName.setVisibility(0);
        this.editTextCoordinatorEmail.setVisibility(0);
        this.editTextCoordinatorMobileNumber.setVisibility(0);
        this.editTextCoordinatorBranch.setVisibility(0);
        this.editTextCoordinatorBranchName.setVisibility(0);
    }

    /**
     * 8 is View.GONE, so hidden coordinator views take no layout space.
     */
    private void hideCoordinator() {
        this.editTextCoordinatorFirstName.setVisibility(8);
        this.editTextCoordinatorLastName.setVisibility(8);
        this.editTextCoordinatorEmail.setVisibility(8);
        this.editTextCoordinatorMobileNumber.setVisibility(8);
        this.editTextCoordinatorBranch.setVisibility(8);
        this.editTextCoordinatorBranchName.setVisibility(8);
    }

    /**
     * Loads purchase source labels into their spinner; started from FeedProvince.onPostExecute.
     */
    private class FeedPurchaseSource extends AsyncTask<String, Void, String> {
        private FeedPurchaseSource() {
        }

        protected String doInBackground(String... params) {
            // enqueue returns at once, so doInBackground returns null before the response arrives;
            // the callback later fills purchaseSourceResponse and the spinner.
            Interface.retrofit.create(Interface.class).getPurchaseSource(CarInspectionInputInformationActivity.this.getString(R.string.locale)).enqueue(new Callback<PurchaseSourceResponse>() {
                public void onResponse(Call<PurchaseSourceResponse> call, Response<PurchaseSourceResponse> response) {
                    if (response.isSuccessful()) {
                        CarInspectionInputInformationActivity.this.purchaseSourceResponse = response.body();
                        List<String> list = new ArrayList<>();
                        Log.i("Result : ", new Gson().toJson(CarInspectionInputInformationActivity.this.purchaseSourceResponse));
                        for (PurchaseSourceResponse.PurchaseSourceItem purchaseSourceItem : CarInspectionInputInformationActivity.this.purchaseSourceResponse.getPurchaseSourceItemList()) {
                            list.add(purchaseSourceItem.getLabel());
                        }
                        // purchaseSourceResponse is assigned above before the adapter is set, so
                        // the selection listener has items to compare labels against once the
                        // spinner shows entries.
                        CarInspectionInputInformationActivity.this.spinnerPurchaseSource.setSpinnerAdapter(new TipSpinnerAdapter(CarInspectionInputInformationActivity.this.getCurrentContext(), list));
                    }
                }

                // A failed call leaves the purchase source spinner without items.
                public void onFailure(Call<PurchaseSourceResponse> call, Throwable t) {
                }
            });
            return null;
        }

        /**
         * Dismisses the loading dialog shown by FeedProvince; this runs once the call has been
         * queued, not when either list has arrived.
         */
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            DialogUtil.dismissLoadingDialog();
        }
    }

    /**
     * Looks up a bank branch name from params[0], the purchase source id, and params[1], the
     * four-character code, both supplied by the branch TextWatcher.
     */
    private class FeedBankBranch extends AsyncTask<String, Void, String> {
        private FeedBankBranch() {
        }

        protected String doInBackground(String... params) {
            Interface.retrofit.create(Interface.class).getBankBranchName(CarInspectionInputInformationActivity.this.getString(R.string.locale), params[0], params[1]).enqueue(new Callback<BankBranchResponse>() {
                public void onResponse(Call<BankBranchResponse> call, Response<BankBranchResponse> response) {
                    if (response.isSuccessful()) {
                        BankBranchResponse bankBranchResponse = response.body();
                        // A successful response with a blank name shows the branch-number error
                        // alert; the name field stays empty because the watcher already cleared
                        // it.
                        if (StringUtils.isNotBlank(bankBranchResponse.getBranchName())) {
                            CarInspectionInputInformationActivity.this.editTextCoordinatorBranchName.setText(bankBranchResponse.getBranchName());
                        } else {
                            DialogUtil.alertDialog(CarInspectionInputInformationActivity.this.getString(R.string.car_inspection_branch_number_error), CarInspectionInputInformationActivity.this.getCurrentContext());
                        }
                    }
                }

                // Failed calls leave the branch name field empty.
                public void onFailure(Call<BankBranchResponse> call, Throwable t) {
                }
            });
            return null;
        }

        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
        }
    }

    /**
     * First task of the load chain; it shows the loading dialog that FeedPurchaseSource later
     * dismisses.
     */
    private class FeedProvince extends AsyncTask<String, Void, String> {
        private FeedProvince() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showLoadinDialog(CarInspectionInputInformationActivity.this.getCurrentContext());
        }

        protected String doInBackground(String... params) {
            // Requests provinces with the fixed code "TH"; a non-success status and a transport
            // failure both show the default error alert.
            Interface.retrofit.create(Interface.class).getProvince("TH").enqueue(new Callback<ProvinceModel>() {
                public void onResponse(Call<ProvinceModel> call, Response<ProvinceModel> response) {
                    if (response.isSuccessful()) {
                        ProvinceModel provinceModel = response.body();
                        List<String> list = new ArrayList<>();
                        // The leading empty entry makes position 0 blank, so validateSave can
                        // detect an unchosen province; province labels then start at position 1.
                        list.add("");
                        for (ProvinceModel.provinceItem provinceItem : provinceModel.provinces) {
                            list.add(provinceItem.label);
                        }
                        CarInspectionInputInformationActivity.this.spnProvinceAdapter = new TipSpinnerAdapter(CarInspectionInputInformationActivity.this.getCurrentContext(), list);
                        CarInspectionInputInformationActivity.this.spinnerProvince.setSpinnerAdapter(CarInspectionInputInformationActivity.this.spnProvinceAdapter);
                        // Pre-filling waits for this point because it needs spnProvinceAdapter to
                        // look up the province position.
                        CarInspectionInputInformationActivity.this.setUpViewAndData();
                        return;
                    }
                    DialogUtil.alertDialog(CarInspectionInputInformationActivity.this.getString(R.string.error_default_message), CarInspectionInputInformationActivity.this);
                }

                public void onFailure(Call<ProvinceModel> call, Throwable t) {
                    DialogUtil.alertDialog(CarInspectionInputInformationActivity.this.getString(R.string.error_default_message), CarInspectionInputInformationActivity.this);
                }
            });
            return null;
        }

        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            // Chains the purchase source load after this task; the province response may still be
            // pending when it starts.
            new FeedPurchaseSource().execute(new String[0]);
        }
    }

    /**
     * Posts carInspectionInfoRequest and acts on the response; the loading dialog shown in
     * onPreExecute is dismissed on every path through the callback.
     */
    private class SendData extends AsyncTask<String, Void, String> {
        private SendData() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showLoadinDialog(CarInspectionInputInformationActivity.this);
        }

        protected String doInBackground(String... params) {
            // Declared final so the anonymous callback can reuse it to log the response.
            final Gson gson = new Gson();
            Log.i("Request ", gson.toJson(CarInspectionInputInformationActivity.this.carInspectionInfoRequest));
            Interface.retrofit.create(Interface.class).carinspectionSendDataInfo(CarInspectionInputInformationActivity.this.carInspectionInfoRequest).enqueue(new Callback<CarInspectionInfoResponse>() {
                public void onResponse(Call<CarInspectionInfoResponse> call, Response<CarInspectionInfoResponse> response) {
                    if (response.isSuccessful()) {
                        CarInspectionInfoResponse carInspectionInfoResponse = response.body();
                        Log.i("response : ", gson.toJson(carInspectionInfoResponse));
                        // A non-blank reference id means the request was accepted. The id is
                        // stored through OrderDBAdapter, wrapped in an Order as its transaction id
                        // and passed to the detail screen, and this activity finishes.
                        if (StringUtils.isNotBlank(carInspectionInfoResponse.getRefferenceId())) {
                            new OrderDBAdapter(CarInspectionInputInformationActivity.this.ctx).insert(carInspectionInfoResponse.getRefferenceId());
                            Order order = new Order();
                            order.setTransactionId(carInspectionInfoResponse.getRefferenceId());
                            DialogUtil.dismissLoadingDialog();
                            Intent intent = new Intent(CarInspectionInputInformationActivity.this.getApplicationContext(), CarInspectionDetailActivity.class);
                            intent.putExtra(Order.className, order);
                            CarInspectionInputInformationActivity.this.startActivity(intent);
                            CarInspectionInputInformationActivity.this.finish();
                        } else if (carInspectionInfoResponse.getParamType().equals("2")) {
                            DialogUtil.dismissLoadingDialog();
                            DialogUtil.alertDialog(CarInspectionInputInformationActivity.this.getString(R.string.car_inspection_car_license_validate_duplicate), CarInspectionInputInformationActivity.this);
                        } else if (carInspectionInfoResponse.getParamType().equals("3")) {
                            DialogUtil.dismissLoadingDialog();
                            DialogUtil.alertDialog(CarInspectionInputInformationActivity.this.getString(R.string.car_inspection_validate_duplicate), CarInspectionInputInformationActivity.this);
                        } else {
                            DialogUtil.dismissLoadingDialog();
                            DialogUtil.alertDialog(CarInspectionInputInformationActivity.this.getString(R.string.error_default_message), CarInspectionInputInformationActivity.this);
                        }
                    } else {
                        // A non-success HTTP status only closes the dialog, leaving the form as
                        // entered so it can be submitted again.
                        DialogUtil.dismissLoadingDialog();
                    }
                }

                // Transport failures are logged and the dialog closed; no alert is shown.
                public void onFailure(Call<CarInspectionInfoResponse> call, Throwable t) {
                    Log.i("session error : ", t.getMessage());
                    DialogUtil.dismissLoadingDialog();
                }
            });
            return null;
        }

        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
        }
    }
}
