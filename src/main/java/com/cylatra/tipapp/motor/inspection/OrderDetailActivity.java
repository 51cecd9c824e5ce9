/*
 * Lets the user search for a car inspection by one of three keys (policy number, license plate
 * plus province, or chassis number), and lists the inspection orders whose reference ids are
 * stored on the device. On create it reads the stored ids through OrderDBAdapter. If any exist, it
 * posts them to findCarInspactionList and turns each returned item into an Order row in the
 * recycler list. The search button checks the active tab's input, then asks hasCarInspectionData
 * whether data exists. On "Y" the reference id is stored if it is new, and its single order is
 * fetched and opened; any other answer shows a confirm dialog that leads to the input-information
 * screen. The field paramType (1 policy, 2 license, 3 chassis) ties together tab selection, input
 * checks, request parameters and the dialog, while newOrder switches the list loader into a mode
 * that skips duplicates.
 */
package com.cylatra.tipapp.motor.inspection;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.BuildVersionUtil;
import com.cylatra.tipapp.Util.CalendarUtil;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.Util.ValidateUtil;
import com.cylatra.tipapp.builderblock.widget.TipEditText;
import com.cylatra.tipapp.builderblock.widget.TipSpinner;
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter;
import com.cylatra.tipapp.service.adapter.OrderDBAdapter;
import com.cylatra.tipapp.service.adapter.OrderRecyclerAdapter;
import com.cylatra.tipapp.service.adapter.RecyclerTouchListener;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.Common.ProvinceModel;
import com.cylatra.tipapp.service.models.motor.Order;
import com.cylatra.tipapp.service.models.motor.request.FindCarInspectionRequest;
import com.cylatra.tipapp.service.models.motor.request.OrderRequest;
import com.cylatra.tipapp.service.models.motor.response.HasCarInspectionDataResponse;
import com.cylatra.tipapp.service.models.motor.response.InspectionResponse;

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
 * Its fields are written both from click handlers and from Retrofit callbacks, so the search state
 * lives here rather than in local variables.
 */
public class OrderDetailActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and returned by getCurrentContext. It is used where a
     * dialog or spinner adapter needs the activity rather than the application context.
     */
    private Context ctx;

    /**
     * Body of the latest response from either list loader; each new response overwrites it.
     */
    private InspectionResponse inspectionResponse;

    private Button btnCarLicense, btnPolicyNumber,btnChassisNumber, btnSearch;
    private TipSpinner spinnerProvince;
    private TipEditText editTextCarLicense;
    private MaskedEditText editTextPolicyNumber;
    private TipEditText editTextChassisNumber;
    /**
     * Reference ids sent to findCarInspactionList. It is filled from the local store at start and
     * before a reload, and replaced by a one-element list when a new id is inserted.
     */
    private List<String> requestList;
    /**
     * Built on the application context in onCreate and queried for stored reference ids, checked
     * for one id, and given new ids.
     */
    private OrderDBAdapter orderDbAdapter;
    /**
     * Backing list of orderRecyclerAdapter, which is built on this same instance. Rows change by
     * mutating it and calling notifyDataSetChanged, so it is never reassigned.
     */
    private List<Order> orderList = new ArrayList<>();
    private OrderRecyclerAdapter orderRecyclerAdapter;
    /**
     * Answer of the latest existence check; read only inside its own callback.
     */
    private HasCarInspectionDataResponse hasCarInspectionDataResponse;
    /**
     * False at start, so the list loader shows a loading dialog and appends every item. It becomes
     * true once a new reference id is inserted; after that the loader skips the dialog and skips
     * items whose transaction id is already listed.
     */
    private boolean newOrder;
    /**
     * Active search tab: 1 policy number, 2 license plate and province, 3 chassis number. It is
     * sent as the search type in params[2] and read again by the confirm dialog. It starts at 2 to
     * match setDefaultTab.
     */
    private int paramType = 2;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Wrapper around the policy field, shown and hidden together with it.
     */
    private RelativeLayout contentEditTextPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        // Analytics instance used only by the confirm dialog to log the car_inspection event.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        ctx = OrderDetailActivity.this;

        orderDbAdapter = new OrderDBAdapter(getApplicationContext());
        newOrder = false;

        // Order matters: bindWidgets fills the view fields that the following calls dereference.
        // bindOrderView must create orderRecyclerAdapter before getOrderListSqlite starts a load
        // whose callback calls notifyDataSetChanged on it.
        bindWidgets();
        setUpEvent();
        setProvince();
        setDefaultTab();
        bindOrderView();
        getOrderListSqlite();

        // Installs a ViewPump with a Calligraphy interceptor whose default font path comes from
        // R.string.font. The wrapped base context from attachBaseContext routes inflation through
        // it.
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
     * Only starts the request; the spinner is filled later, from the response callback.
     */
    private void setProvince() {
        new FeedProvince().execute();
    }

    /**
     * Selects the license tab at start, like btnCarLicense's click handler but without resetting
     * the other buttons or clearing fields. It relies on the layout's initial state for the other
     * tabs.
     */
    private void setDefaultTab() {
        paramType = 2;
        btnCarLicense.setBackground(BuildVersionUtil.getDrawable(getApplicationContext(), R.drawable.squar_border_corners_background_button_tab_left));
        btnCarLicense.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
        editTextCarLicense.setVisibility(View.VISIBLE);
        spinnerProvince.setVisibility(View.VISIBLE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets the ViewPump interceptors see this activity's
        // inflation.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void bindWidgets() {
        btnSearch = findViewById(R.id.btn_search);
        btnCarLicense = findViewById(R.id.btn_carLicense);
        btnPolicyNumber = findViewById(R.id.btn_policy_number);
        btnChassisNumber = findViewById(R.id.btn_chassis_number);
        editTextPolicyNumber = findViewById(R.id.editText_policy_number);
        editTextCarLicense = findViewById(R.id.editText_carLicense);
        spinnerProvince = findViewById(R.id.spinner_province);
        editTextChassisNumber = findViewById(R.id.editText_chassis_number);
        contentEditTextPolicy = findViewById(R.id.content_edittext_policy);
    }

    /**
     * Wires the search button and the three tab buttons; the tab handlers set paramType, which the
     * search handler then reads.
     */
    private void setUpEvent(){

         btnSearch.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // params: [0] search value, [1] province, [2] search type
                 String[] params = {"", "", String.valueOf(paramType)};

                 // Policy tab: only a non-blank check is made, and the province slot stays empty.
                 if(paramType == 1){
                     if(StringUtils.isBlank(editTextPolicyNumber.getText().toString())){
                         DialogUtil.alertDialog(OrderDetailActivity.this.getString(R.string.car_inspection_search_validate_policy_number_blank), OrderDetailActivity.this);
                         return;
                     }
                     params[0] = editTextPolicyNumber.getText().toString();
                     params[1] = "";

                 } else if (paramType == 2){

                     // When both plate and province are blank, one combined message is shown
                     // before the single checks. For example, plate "" and province "" gives the
                     // combined message, while plate "" with a province chosen gives the
                     // plate-blank message below.
                     if((StringUtils.isBlank(editTextCarLicense.getEditTextString())
                             && (StringUtils.isBlank(spinnerProvince.getSpn().getSelectedItem().toString())))){
                         DialogUtil.alertDialog(OrderDetailActivity.this.getString(R.string.car_inspection_search_validate_car_license_province_blank), OrderDetailActivity.this);
                         return;
                     }

                     if(StringUtils.isBlank(editTextCarLicense.getEditTextString()))
                     {
                         DialogUtil.alertDialog(OrderDetailActivity.this.getString(R.string.car_inspection_search_validate_car_license_blank), OrderDetailActivity.this);
                         return;
                     }

                     // Reached only with a non-blank plate, so the format check in
                     // ValidateUtil.validateCarlicenseNumber decides.
                     if(StringUtils.isNotBlank(editTextCarLicense.getEditTextString())
                             && !ValidateUtil.validateCarlicenseNumber(editTextCarLicense.getEditTextString())){
                         DialogUtil.alertDialog(OrderDetailActivity.this.getString(R.string.car_inspection_search_validate_car_license_error), OrderDetailActivity.this);
                         return;
                     }

                     // After FeedProvince fills the spinner, entry 0 is a blank string, so leaving
                     // the spinner at its first entry fails here.
                     if(StringUtils.isBlank(spinnerProvince.getSpn().getSelectedItem().toString())){
                         DialogUtil.alertDialog(OrderDetailActivity.this.getString(R.string.car_inspection_search_validate_province), OrderDetailActivity.this);
                         return;
                     }

                     params[0] = editTextCarLicense.getEditTextString();
                     params[1] = spinnerProvince.getSpn().getSelectedItem().toString();
                 } else {

                     // Every paramType other than 1 and 2 lands in this chassis branch; it checks
                     // for blank input first, then the chassis format.
                     if(StringUtils.isBlank(editTextChassisNumber.getEditTextString())){
                         DialogUtil.alertDialog(OrderDetailActivity.this.getString(R.string.car_inspection_search_validate_chassis_number), OrderDetailActivity.this);
                         return;
                     }

                     if (StringUtils.isNotBlank(editTextChassisNumber.getEditTextString())
                             && !ValidateUtil.validateChassis(editTextChassisNumber.getEditTextString())) {
                         DialogUtil.alertDialog(OrderDetailActivity.this.getString(R.string.error_validate_chassis), OrderDetailActivity.this);
                         return;
                     }

                     params[0] = editTextChassisNumber.getEditTextString();
                     params[1] = "";
                 }
                 // params go out in the order value, province, type; FeedHasCarInspectionData
                 // reorders them to type, value, province for the service call.
                 new FeedHasCarInspectionData().execute(params);
             }
         });

         // Each tab handler follows the same sequence: set paramType, reset all buttons to the
         // unselected style, hide and clear all inputs, then style the clicked button and show its
         // input. The reset must come first or it would undo the selection styling.
         btnCarLicense.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 paramType = 2;
                 setUnSelectedTab();
                 setUnShowContentTab();
                 btnCarLicense.setBackground(BuildVersionUtil.getDrawable(getApplicationContext(), R.drawable.squar_border_corners_background_button_tab_left));
                 btnCarLicense.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
                 editTextCarLicense.setVisibility(View.VISIBLE);
                 spinnerProvince.setVisibility(View.VISIBLE);
                 // Focus moves to the newly shown field, since the previous one was just hidden.
                 editTextCarLicense.requestFocus();

             }
         });

         // The policy tab also shows its wrapper layout, because setUnShowContentTab hides both.
         btnPolicyNumber.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 paramType = 1;
                 setUnSelectedTab();
                 setUnShowContentTab();
                 btnPolicyNumber.setBackground(BuildVersionUtil.getDrawable(getApplicationContext(), R.drawable.squar_border_no_corners_background_button_tab));
                 btnPolicyNumber.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
                 editTextPolicyNumber.setVisibility(View.VISIBLE);
                 contentEditTextPolicy.setVisibility(View.VISIBLE);
                 editTextPolicyNumber.requestFocus();
             }
         });

         // Chassis tab: paramType 3 sends the search down the chassis branch.
         btnChassisNumber.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 paramType = 3;
                 setUnSelectedTab();
                 setUnShowContentTab();
                 btnChassisNumber.setBackground(BuildVersionUtil.getDrawable(getApplicationContext(), R.drawable.squar_border_corners_background_button_tab_right));
                 btnChassisNumber.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
                 editTextChassisNumber.setVisibility(View.VISIBLE);
                 editTextChassisNumber.requestFocus();
             }
         });


    }

    /**
     * Hides every tab input and clears its text, so a value typed under one tab is never submitted
     * or shown in the confirm dialog under another. The province resets to index 0, the blank
     * entry once the spinner is filled.
     */
    private void setUnShowContentTab() {
        editTextCarLicense.setVisibility(View.GONE);
        spinnerProvince.setVisibility(View.GONE);
        editTextPolicyNumber.setVisibility(View.GONE);
        contentEditTextPolicy.setVisibility(View.GONE);
        editTextChassisNumber.setVisibility(View.GONE);

        editTextCarLicense.setText("");
        editTextPolicyNumber.setText("");
        editTextChassisNumber.setText("");
        spinnerProvince.getSpn().setSelection(0);
    }

    /**
     * Gives all three tab buttons the outlined, unselected look; the click handlers then restyle
     * only the chosen one.
     */
    private void setUnSelectedTab() {
        btnCarLicense.setBackground(BuildVersionUtil.getDrawable(getApplicationContext(),R.drawable.squar_border_corners_button_tab_left));
        btnCarLicense.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.endeavour));
        btnPolicyNumber.setBackground(BuildVersionUtil.getDrawable(getApplicationContext(),R.drawable.squar_border_no_corners_button_tab));
        btnPolicyNumber.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.endeavour));
        btnChassisNumber.setBackground(BuildVersionUtil.getDrawable(getApplicationContext(),R.drawable.squar_border_corners_button_tab_right));
        btnChassisNumber.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.endeavour));
    }

    /**
     * The tap position is resolved against orderList, the adapter's own list, so the index matches
     * the row shown. A long press does nothing.
     */
    private void bindOrderView(){
        orderRecyclerAdapter = new OrderRecyclerAdapter(orderList);
        RecyclerView mRecyclerView = findViewById(R.id.recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mRecyclerView.setAdapter(orderRecyclerAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), mRecyclerView,
                new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                        Order order = orderList.get(position);
                        nextActivity(order);
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));
    }

    /**
     * Returns the activity set in onCreate, used by the dialog builder and the province spinner
     * adapter.
     */
    public Context getCurrentContext() {
        return ctx;
    }

    /**
     * Reads every stored reference id. The network load runs only when at least one exists, so a
     * null or empty result leaves the list empty and shows no dialog.
     */
    private void getOrderListSqlite() {
       requestList = orderDbAdapter.queryAllData();
      if(requestList != null && requestList.size()>0){
          new FeedCarInspactionList().execute();
      }
    }

    /**
     * True when the given reference id is already stored. The search callback uses it to decide
     * between opening the order and inserting a new id.
     */
    private boolean getOrderListSqlite(String refferenceId) {
       return orderDbAdapter.query(refferenceId);
    }

    /**
     * Public, with a View parameter, which is the shape an XML onClick attribute needs; it just
     * closes the screen.
     */
    public void backActivity(View view){
        finish();
    }

    /**
     * Shown when hasCarInspectionData answers anything other than "Y". The title echoes the search
     * value: the policy number, the plate and province joined by a space (plate "1234" and
     * province "X" give "1234 X"), or the chassis number.
     */
    private void alertConfirmDialog() {
        String title = "";
        if (paramType == 1) {
            title = editTextPolicyNumber.getText().toString();
        } else if (paramType == 2) {
            title = editTextCarLicense.getEditTextString() + " " + spinnerProvince.getSpn().getSelectedItem().toString();
        } else {
            title = editTextChassisNumber.getEditTextString();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentContext());
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated with no parent because the dialog becomes its parent through setView.
        View view = layoutInflater.inflate(R.layout.item_confirm_dialog_car_inspection, null);
        builder.setView(view);
        builder.setCancelable(true);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(title);

        // Continue passes paramType and the active tab's value to
        // CarInspectionInputInformationActivity, logs the car_inspection event with "by" naming
        // the search key, then finishes this screen.
        builder.setPositiveButton(getString(R.string.car_inspection_general_btn_continue),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent =
                                new Intent(OrderDetailActivity.this, CarInspectionInputInformationActivity.class);
                        intent.putExtra("PARAM TYPE", paramType);

                        Bundle bundle = new Bundle();
                        switch (paramType)
                        {
                            // License search carries both plate and province, matching what the
                            // search sent.
                            case 2:
                                bundle.putString("by", "license_number");
                                intent.putExtra("CAR LICENSE NUMBER", editTextCarLicense.getEditTextString());
                                intent.putExtra("PROVINCE", spinnerProvince.getSpn().getSelectedItem().toString());
                                break;

                            case 3:
                                bundle.putString("by", "chassis_number");
                                intent.putExtra("CHASSIS NUMBER", editTextChassisNumber.getEditTextString());
                                break;

                            // The default covers paramType 1; only the "by" value is set here, and
                            // no value extra goes on the intent.
                            default:
                                bundle.putString("by", "policy_number");
                                break;

                        }

                        mFirebaseAnalytics.logEvent("car_inspection", bundle);

                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
                        // Finishing removes this screen from the back stack, so Back from the next
                        // screen does not return here.
                        finish();
                    }
                });
        // Edit only closes the dialog; the inputs keep their values so the user can correct them.
        builder.setNegativeButton(getString(R.string.car_inspection_generic_button_edit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    /**
     * An order whose inspector is not "DHIP" opens CarInspectionDetailActivity, with the Order
     * passed under Order.className, and this screen finishes. For "DHIP" it shows the
     * self-inspection message and reloads the whole list from all stored ids. orderList is cleared
     * first because the loader appends.
     */
    private void nextActivity(Order order) {
        if(!order.getInspector().equals("DHIP")){
            Intent intent = new Intent(getApplicationContext(), CarInspectionDetailActivity.class);
            intent.putExtra(Order.className,order);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
            finish();
        }else {
            DialogUtil.alertDialog(getString(R.string.tip_self_inspection_message), OrderDetailActivity.this);
            orderList.clear();
            // The full id list replaces any one-element list set after an insert, so the reload
            // covers every stored order.
            requestList = orderDbAdapter.queryAllData();
            new FeedCarInspactionList().execute();
        }
    }

    /**
     * doInBackground only enqueues the call, and Retrofit on Android delivers the callback on the
     * main thread, where the spinner can be updated.
     */
    private class FeedProvince extends AsyncTask<String , Void ,String> {

        @Override
        protected String doInBackground(String... params) {
            Interface.retrofit.create(Interface.class).getProvince("TH")
                    .enqueue(new Callback<ProvinceModel>() {
                        @Override
                        public void onResponse(@NonNull Call<ProvinceModel> call, @NonNull Response<ProvinceModel> response) {
                            if (response.isSuccessful()) {
                                ProvinceModel provinceModel = response.body();
                                List<String> spinnerAdapter = new ArrayList<>();
                                // The leading blank entry stands for "no province" and is what the
                                // search checks test against.
                                spinnerAdapter.add("");
                                // When the body has no provinces, the spinner adapter is not
                                // replaced.
                                if (provinceModel.provinces != null) {
                                    for (ProvinceModel.provinceItem provinceItem : provinceModel.provinces) {
                                        spinnerAdapter.add(provinceItem.label);
                                    }
                                    TipSpinnerAdapter adapter = new TipSpinnerAdapter(getCurrentContext(), spinnerAdapter);
                                    spinnerProvince.setSpinnerAdapter(adapter);
                                }
                            } else {
                                // A non-success answer shows the generic error message.
                                DialogUtil.alertDialog(getString(R.string.error_default_message), OrderDetailActivity.this);
                            }

                        }

                        @Override
                        public void onFailure(@NonNull Call<ProvinceModel> call, @NonNull Throwable t) {
                        }
                    });
            return null;
        }
    }

    /**
     * Builds one OrderRequest per id in requestList, fetches them in one call, and appends the
     * results to orderList.
     */
    private class FeedCarInspactionList extends AsyncTask<String , Void ,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog appears only in start-up mode; once newOrder is true, loads run
            // without it.
            if(!newOrder)
            DialogUtil.showLoadinDialog(OrderDetailActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            FindCarInspectionRequest findCarInspectionRequest = new FindCarInspectionRequest();
            List<OrderRequest> orderRequestList = new ArrayList<>();
            // For example, requestList ["A", "B"] becomes two OrderRequest entries with order ids
            // "A" and "B".
            for (String order : requestList ) {
                OrderRequest orderRequest = new OrderRequest();
                orderRequest.setOrderId(order);
                orderRequestList.add(orderRequest);
            }
            findCarInspectionRequest.setOrderIdList(orderRequestList);

            // The locale string resource is sent with the request body.
            Interface.retrofit.create(Interface.class).findCarInspactionList(getString(R.string.locale),findCarInspectionRequest)
                    .enqueue(new Callback<InspectionResponse>() {

                @Override
                public void onResponse(@NonNull Call<InspectionResponse> call, @NonNull Response<InspectionResponse> response) {
                    if (response.isSuccessful()) {
                        inspectionResponse = response.body();
                        if(inspectionResponse != null){

                            // Each returned item is mapped field by field onto a new Order for the
                            // list row.
                            for (InspectionResponse.InspectionItem inspection : inspectionResponse.inspection){

                                Order order = new Order();
                                order.setTransactionId(inspection.getTransactionId());
                                order.setTransactionText(inspection.getRefDesc());
                                // Plate and province are joined by one space for display.
                                order.setLicenseNumberAndProvince(inspection.getLicenseNumber() + " " + inspection.getProvince());
                                // The transaction date arrives as a string of epoch milliseconds;
                                // Long.parseLong converts it for CalendarUtil, and a non-numeric
                                // value would throw NumberFormatException.
                                order.setTranasctionDate(CalendarUtil.convertMillisecond(Long.parseLong(inspection.getTranasctionDate())));
                                order.setIsActiveAck(inspection.getIsActiveAck());
                                order.setInspector(inspection.getInspector());
                                order.setStatus(inspection.getStatus());
                                order.setStatusText(inspection.getStatusDesc());
                                order.setRejected(inspection.isRejected());

                                String status = inspection.getStatus();
                                // The status picks the badge drawable: REJECTED red,
                                // WAIT_FOR_PHOTO and WAIT_FOR_INSPECT yellow, APPROVED green. Any
                                // other value is logged and leaves the color unset.
                                switch (status){
                                    case "REJECTED":
                                        order.setStatusColor(BuildVersionUtil.getDrawable(getApplicationContext(),R.drawable.squar_border_red_background_red));
                                        break;
                                    case "WAIT_FOR_PHOTO":
                                        order.setStatusColor(BuildVersionUtil.getDrawable(getApplicationContext(),R.drawable.squar_border_yellow_background_yellow));
                                        break;
                                    case "WAIT_FOR_INSPECT":
                                        order.setStatusColor(BuildVersionUtil.getDrawable(getApplicationContext(),R.drawable.squar_border_yellow_background_yellow));
                                        break;
                                    case "APPROVED":
                                        order.setStatusColor(BuildVersionUtil.getDrawable(getApplicationContext(),R.drawable.squar_border_green_background_green));
                                        break;
                                    default:
                                        Log.i("status not equals",inspection.getStatus());
                                }

                                // In newOrder mode an item is appended only when no listed order
                                // shares its transaction id; transactionExists stays true only if
                                // the loop finds no match. For example, with T1 listed and a
                                // response holding T1 and T2, only T2 is appended.
                                if(newOrder){
                                    // only add the order when no listed order has the same transaction id
                                    boolean transactionExists = true;
                                    for (Order dbOrder : orderList){
                                        if(dbOrder.getTransactionId().equals(inspection.getTransactionId())){
                                            transactionExists = false;
                                        }
                                    }

                                    if(transactionExists)
                                       orderList.add(order);
                                }else {
                                    orderList.add(order);
                                }
                            }

                            // The adapter is told once, after all items are appended; then the
                            // loading dialog closes.
                            orderRecyclerAdapter.notifyDataSetChanged();
                            DialogUtil.dismissLoadingDialog();
                        }
                    }else {
                        // A non-success answer closes the dialog and shows the generic error; a
                        // call failure below does the same.
                        DialogUtil.dismissLoadingDialog();
                        DialogUtil.alertDialog(getString(R.string.error_default_message), OrderDetailActivity.this);
                    }

                }

                @Override
                public void onFailure(@NonNull Call<InspectionResponse> call, @NonNull Throwable t) {
                    DialogUtil.dismissLoadingDialog();
                    DialogUtil.alertDialog(getString(R.string.error_default_message), OrderDetailActivity.this);
                }
            });
            return null;
        }
    }

    /**
     * Fetches the one order whose id is in params[0] and hands it straight to nextActivity instead
     * of adding it to the list.
     */
    private class FeedCarInspactionListForInspector extends AsyncTask<String , Void ,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Unlike the list loader, this always shows the loading dialog.
            DialogUtil.showLoadinDialog(OrderDetailActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            FindCarInspectionRequest findCarInspectionRequest = new FindCarInspectionRequest();
            List<OrderRequest> orderRequestList = new ArrayList<>();
            OrderRequest orderRequest = new OrderRequest();
            orderRequest.setOrderId(params[0]);
            orderRequestList.add(orderRequest);
            findCarInspectionRequest.setOrderIdList(orderRequestList);

            Interface.retrofit.create(Interface.class).findCarInspactionList(getString(R.string.locale),findCarInspectionRequest)
                    .enqueue(new Callback<InspectionResponse>() {

                @Override
                public void onResponse(@NonNull Call<InspectionResponse> call, @NonNull Response<InspectionResponse> response) {
                    if (response.isSuccessful()) {
                        inspectionResponse = response.body();
                        if(inspectionResponse != null){
                            // Only the first returned item is used, since the request carries a
                            // single id. No status color is set, because the order goes straight
                            // to nextActivity.
                            InspectionResponse.InspectionItem inspection = inspectionResponse.inspection.get(0);
                            Order order = new Order();
                            order.setTransactionId(inspection.getTransactionId());
                            order.setTransactionText(inspection.getRefDesc());
                            order.setLicenseNumberAndProvince(inspection.getLicenseNumber() + " " + inspection.getProvince());
                            order.setTranasctionDate(CalendarUtil.convertMillisecond(Long.parseLong(inspection.getTranasctionDate())));
                            order.setIsActiveAck(inspection.getIsActiveAck());
                            order.setInspector(inspection.getInspector());
                            order.setStatus(inspection.getStatus());
                            order.setStatusText(inspection.getStatusDesc());
                            order.setRejected(inspection.isRejected());

                           // nextActivity either leaves this screen or, for "DHIP", reloads the
                           // full list.
                           nextActivity(order);
                            DialogUtil.dismissLoadingDialog();
                        }
                    }else {
                        DialogUtil.dismissLoadingDialog();
                        DialogUtil.alertDialog(getString(R.string.error_default_message), OrderDetailActivity.this);
                    }

                }

                @Override
                public void onFailure(@NonNull Call<InspectionResponse> call, @NonNull Throwable t) {
                    DialogUtil.dismissLoadingDialog();
                    DialogUtil.alertDialog(getString(R.string.error_default_message), OrderDetailActivity.this);
                }
            });
            return null;
        }
    }

    /**
     * Asks the service whether inspection data exists for the search value. params holds [0]
     * value, [1] province and [2] type, and they are passed to the call as type, value, province.
     */
    private class FeedHasCarInspectionData extends AsyncTask<String , String ,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog shown here is closed by onPostExecute as soon as doInBackground has
            // enqueued the call, not when the answer arrives.
            DialogUtil.showLoadinDialog(OrderDetailActivity.this);
        }

        @Override
        protected String doInBackground(String... params) {
            Interface.retrofit.create(Interface.class).hasCarInspectionData(params[2],params[0],params[1])
                    .enqueue(new Callback<HasCarInspectionDataResponse>() {

                        @Override
                        public void onResponse(@NonNull Call<HasCarInspectionDataResponse> call, @NonNull Response<HasCarInspectionDataResponse> response) {
                            Log.i("Successful",String.valueOf(response.isSuccessful()));
                            if (response.isSuccessful()) {
                                hasCarInspectionDataResponse = response.body();
                                Log.i("value : ",hasCarInspectionDataResponse.getValue());

                                // "Y" means data exists. The returned reference id is then checked
                                // against the local store.
                                if(hasCarInspectionDataResponse.getValue().equals("Y"))
                                {
                                    boolean isOrderExits = getOrderListSqlite(hasCarInspectionDataResponse.getRefferenceId());
                                    // Already stored: the existing order is fetched and opened.
                                    if(isOrderExits){
                                        DialogUtil.dismissLoadingDialog();
                                        new FeedCarInspactionListForInspector().execute(hasCarInspectionDataResponse.getRefferenceId());
                                    }else {
                                        // New id: stored locally, requestList reset to this id,
                                        // and newOrder set to true so later list loads skip
                                        // duplicates and the loading dialog.
                                        orderDbAdapter.insert(hasCarInspectionDataResponse.getRefferenceId());
                                        // requestList is replaced with only the new reference id.
                                        requestList = new ArrayList<>();
                                        requestList.add(hasCarInspectionDataResponse.getRefferenceId());
                                        newOrder = true;
                                        new FeedCarInspactionListForInspector().execute(hasCarInspectionDataResponse.getRefferenceId());
                                    }
                                }else {
                                    // Any value other than "Y" leads to the confirm dialog, which
                                    // moves on to entering inspection information.
                                    alertConfirmDialog();
                                }

                            }else {
                                // A non-success answer shows the search error message rather than
                                // the generic one.
                                DialogUtil.alertDialog(getString(R.string.car_inspection_search_error_message), OrderDetailActivity.this);
                            }

                        }

                        @Override
                        public void onFailure(@NonNull Call<HasCarInspectionDataResponse> call, @NonNull Throwable t) {
                        }
                    });
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs right after the call is enqueued, so the loading dialog closes before the
            // response callback runs.
            DialogUtil.dismissLoadingDialog();
        }
    }


}
