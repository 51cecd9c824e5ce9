/*
 * Shows the pictures of one inspection group for an order, lets the user add or re-take pictures
 * in a camera screen, and sends them to the server. onCreate reads the Order from the launching
 * intent, then FeedCarImageDetail fetches the group's image details in the background and fills a
 * recycler list; if there are no pictures and the order is not finished, it opens the camera
 * screen straight away. Picture state is shared with the camera screen through static fields of
 * CarCameraImageForm (currentImageId, isAdd and the decoration image list). The static
 * refreshImageDecorationList reads that state to update this screen's static list, adapter and
 * send button. SendDataCarInspection builds a request from the shared image list, encodes each
 * bitmap as Base64 and posts it; on success the dialog's OK button returns to
 * CarInspectionDetailActivity.
 */
package com.cylatra.tipapp.motor.inspection;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.BuildVersionUtil;
import com.cylatra.tipapp.Util.ConvertUtil;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.service.adapter.CarImageDetailRecycleAdapter;
import com.cylatra.tipapp.service.adapter.RecyclerTouchListener;
import com.cylatra.tipapp.service.helpers.Interface;
import com.cylatra.tipapp.service.models.motor.CarCameraImage;
import com.cylatra.tipapp.service.models.motor.CarCameraImageForm;
import com.cylatra.tipapp.service.models.motor.CarImageDetail;
import com.cylatra.tipapp.service.models.motor.Order;
import com.cylatra.tipapp.service.models.motor.request.CarImageRequest;
import com.cylatra.tipapp.service.models.motor.request.CarInspectionImageRequest;
import com.cylatra.tipapp.service.models.motor.request.CarInspectionImageSendDataRequest;
import com.cylatra.tipapp.service.models.motor.request.CarInspectionSendDataRequest;
import com.cylatra.tipapp.service.models.motor.response.CarImageDetailResponse;
import com.cylatra.tipapp.service.models.motor.response.MessageResponse;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;

public class CarInspectionOtherDetailActivity extends AppCompatActivity {

    /**
     * Parcelable order read from the launching intent in setUpData; it is passed on to every
     * activity started here and gets the server's status in FeedCarImageDetail.
     */
    private Order order;
    private TextView titleBar;
    private TextView textViewOrderId, textViewCarLicenseNumber,textViewStatus,textViewTransactionText;
    private Button btnAddImage;
    /**
     * Static so the static refreshImageDecorationList can make it visible.
     */
    private static Button btnSendData;

    private CarImageDetailResponse carImageDetailResponse;
    private MessageResponse messageResponse;
    private Interface apiService = Interface.retrofit.create(Interface.class);

    private RecyclerView recyclerDecorationView;
    /**
     * Static list backing the adapter, recreated on each onCreate; rows are appended by
     * FeedCarImageDetail and by refreshImageDecorationList in add mode.
     */
    private static List<CarImageDetail> carImageDetailDecorationList;
    private static CarImageDetailRecycleAdapter carImageDetailDecorationRecycleAdapter;
    /**
     * Filled from the server response in FeedCarImageDetail when existing pictures are returned.
     */
    private CarInspectionImageRequest carInspectionImageRequest;
    /**
     * Static so refreshImageDecorationList can set it on rows without an activity instance.
     */
    private static Drawable imageCheckIcon;

    /**
     * Counter for ids of locally added pictures: the first add gives "new1", the second "new2".
     */
    private byte id = 0;
    /**
     * Set to true only when the server has no pictures and the camera opens directly; set to false
     * when any image is WAIT_FOR_INSPECT, APPROVED or REJECTED.
     */
    private boolean isNewPicture;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters: bindWidgets must find the views before setUpData writes to
        // them, bindOrderView must create the adapter before the fetch notifies it, and setUpData
        // must read the order before FeedCarImageDetail uses its transaction id and group.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_inspection_other_detail);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        carImageDetailDecorationList = new ArrayList<>();
        carInspectionImageRequest = new CarInspectionImageRequest();
        imageCheckIcon = BuildVersionUtil.getDrawable(getApplicationContext(),R.drawable.check_mark_btn);

        CarCameraImageForm.clearData();

        bindWidgets();
        setUpEvent();
        bindOrderView();
        setUpData();
        CarCameraImageForm.clearData();
        // Runs asynchronously, so onCreate returns with an empty list and the loading dialog
        // showing.
        new FeedCarImageDetail().execute();

        // Installs a default font from R.string.font for view inflation; attachBaseContext wraps
        // the context so the interceptor is used.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void bindWidgets(){
        textViewOrderId = findViewById(R.id.textView_transaction_id);
        textViewCarLicenseNumber = findViewById(R.id.textView_carlicense_number);
        textViewStatus = findViewById(R.id.textView_status);
        textViewTransactionText = findViewById(R.id.textView_transaction_text);
        titleBar = findViewById(R.id.txt_title);
        btnAddImage = findViewById(R.id.btnAddImageOther);
        btnSendData = findViewById(R.id.btn_send_data);
    }

    private void setUpEvent(){
        btnAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //---Add new picture---
                Intent intent = new Intent(getApplicationContext(),CarInspectionOtherCameraActivity.class);
                intent.putExtra(Order.className, order);
                // This id is what SendDataCarInspection recognises by its "new" prefix and sends
                // as an empty id.
                CarCameraImageForm.currentImageId = "new" + (int)(++id);
                // Tells refreshImageDecorationList to append the last shared image as a new row
                // instead of marking an existing one.
                CarCameraImageForm.isAdd = true;
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
            }
        });

        btnSendData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sending needs at least one picture in the shared list; a null or empty list only
                // shows an alert.
                if(CarCameraImageForm.carCArmeraDecorationImageList == null ||
                        CarCameraImageForm.carCArmeraDecorationImageList.size() == 0 ){
                    DialogUtil.alertDialog( getString(R.string.car_inspection_alert_message_no_edit_picture) ,CarInspectionOtherDetailActivity.this);
                }else{
                    new SendDataCarInspection().execute();
                }
            }
        });
    }

    private void bindOrderView(){

        //---------    Bind DECORATION ----------------------------------------------------------------
        carImageDetailDecorationRecycleAdapter = new CarImageDetailRecycleAdapter(carImageDetailDecorationList);
        recyclerDecorationView = (RecyclerView) findViewById(R.id.recycler_image_decoration_detail_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerDecorationView.setLayoutManager(mLayoutManager);
        recyclerDecorationView.setAdapter(carImageDetailDecorationRecycleAdapter);

        recyclerDecorationView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerDecorationView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position indexes the same list the adapter shows, so rows and data stay
                // aligned.
                CarImageDetail carImageDetail = carImageDetailDecorationList.get(position);

                //----Edit picture----
                CarCameraImageForm.currentImageId = carImageDetail.getId();
                CarCameraImageForm.isAdd = false;
                Intent intent = new Intent(getApplicationContext(),CarInspectionOtherCameraActivity.class);
                intent.putExtra(Order.className, order);

                // Changes the row object itself, so the default status stays on the list item as
                // well as on the extra.
                if(StringUtils.isBlank(carImageDetail.getStatus())){
                    carImageDetail.setStatus("WAIT_FOR_PHOTO");
                }

                // Passing the row as an extra requires CarImageDetail to be Parcelable or
                // Serializable.
                intent.putExtra("CAR_IMAGE_DETAIL" , carImageDetail);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    private void setUpData(){
        // Requires the launching intent to carry an Order under Order.className; every later step
        // of this screen reads it.
        order = (Order)getIntent().getParcelableExtra(Order.className);

        textViewOrderId.setText(order.getTransactionId());
        textViewCarLicenseNumber.setText(order.getLicenseNumberAndProvince());
        textViewStatus.setText(order.getStatusText());

        // When the text is blank, the view keeps whatever the layout set.
        if(StringUtils.isNotBlank(order.getTransactionText())){
            textViewTransactionText.setText(order.getTransactionText());
        }

        titleBar.setText(order.getGroupDesc());
        // The label is the add_label string followed directly by the group description, with no
        // separator added here.
        btnAddImage.setText(getString(R.string.add_label) + order.getGroupDesc());

    }

    /**
     * Updates the list in one of two modes chosen by CarCameraImageForm.isAdd, then refreshes the
     * adapter and shows the send button. It depends on onCreate having set the static list,
     * adapter, icon and button.
     */
    public static void refreshImageDecorationList() {

        if(CarCameraImageForm.isAdd){

            // In add mode the last element of the shared list is taken as the new picture, so the
            // list must not be empty; with 3 images, size is 2 and the third image is used.
            int size = CarCameraImageForm.carCArmeraDecorationImageList.size() -1;
            CarCameraImage carCameraImage = CarCameraImageForm.carCArmeraDecorationImageList.get(size);

            CarImageDetail carImageDetail = new CarImageDetail();
            carImageDetail.setId(carCameraImage.getId());
            carImageDetail.setSide(carCameraImage.getSide());
            carImageDetail.setSideDesc(carCameraImage.getSideDesc());
            // A new row gets the check icon only when a bitmap was actually captured.
            if(carCameraImage.getImage() != null){
                carImageDetail.setImageStatus(imageCheckIcon);
            }
            carImageDetailDecorationList.add(carImageDetail);
        }else{
            // Every row whose id equals currentImageId is marked, not only the first.
            for (CarImageDetail carImageDetail: carImageDetailDecorationList){
                if(CarCameraImageForm.currentImageId.equals(carImageDetail.getId())){
                    carImageDetail.setImageStatus(imageCheckIcon);
                }

            }
        }

        carImageDetailDecorationRecycleAdapter.notifyDataSetChanged();
        // Shown after any refresh, including when FeedCarImageDetail hid it because there were no
        // pictures.
        btnSendData.setVisibility(View.VISIBLE);
    }

    public class FeedCarImageDetail extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showLoadinDialog(CarInspectionOtherDetailActivity.this);

        }

        protected String doInBackground(String... strings) {
            // The call uses the locale string and the order's transaction id and group image
            // detail, which setUpData must already have loaded.
            Call<CarImageDetailResponse> call = apiService.carImageDetail(getString(R.string.locale),order.getTransactionId(),order.getGroupImageDetail());
            try {
                // A non-2xx response gives a null body here. An IOException also leaves the field
                // null.
                carImageDetailResponse = call.execute().body();
            } catch (IOException e) {
                e.printStackTrace();
                carImageDetailResponse = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // No response leaves the list empty; the loading dialog is closed here because this
            // branch returns before the final dismiss.
            if(carImageDetailResponse == null){
                DialogUtil.dismissLoadingDialog();
                DialogUtil.alertDialog(getString(R.string.error_default_message), CarInspectionOtherDetailActivity.this);
                return;
            }
            // The first image's sideDesc decides whether the server returned existing pictures. An
            // empty image list is treated as no pictures.
            if(carImageDetailResponse.images != null && !carImageDetailResponse.images.isEmpty()
                    && StringUtils.isNotBlank(carImageDetailResponse.images.get(0).sideDesc))
            {
                carInspectionImageRequest.setOrderId(carImageDetailResponse.orderId);
                carInspectionImageRequest.setLicenseNumber(carImageDetailResponse.licenseNumber);
                carInspectionImageRequest.setProvince(carImageDetailResponse.province);
                carInspectionImageRequest.setStatus(carImageDetailResponse.status);
                carInspectionImageRequest.setStatusDesc(carImageDetailResponse.statusDesc);
                carInspectionImageRequest.setDate(carImageDetailResponse.date);
                carInspectionImageRequest.setIsActiveAck(carImageDetailResponse.isActiveAck);
                carInspectionImageRequest.setInspector(carImageDetailResponse.inspector);
                carInspectionImageRequest.setPackageName(carImageDetailResponse.packageName);
                carInspectionImageRequest.setGroup(carImageDetailResponse.group);

                List<CarImageRequest> carImageRequestList = new ArrayList<>();
                // Each server item is mapped twice: into a CarImageRequest for the stored request
                // and into a CarImageDetail row for the list.
                for (CarImageDetailResponse.ImageItem imageItem : carImageDetailResponse.images){

                    //---Request---
                    CarImageRequest carImageRequest = new CarImageRequest();
                    carImageRequest.setId(imageItem.id);
                    carImageRequest.setType(imageItem.type);
                    carImageRequest.setSide(imageItem.side);
                    carImageRequest.setSideDesc(imageItem.sideDesc);
                    carImageRequest.setImage(imageItem.image);
                    carImageRequest.setRemark(imageItem.remark);
                    carImageRequest.setDate(imageItem.date);
                    carImageRequestList.add(carImageRequest);

                    CarImageDetail carImageDetail = new CarImageDetail();
                    carImageDetail.setId(imageItem.id);
                    carImageDetail.setStatus(imageItem.status);
                    carImageDetail.setType(imageItem.type);
                    carImageDetail.setSide(imageItem.side);
                    carImageDetail.setSideDesc(imageItem.sideDesc);
                    carImageDetail.setImage(imageItem.image);
                    carImageDetail.setRemark(imageItem.remark);
                    carImageDetail.setDate(imageItem.date);
                    // The status picks the row icon: WAIT_FOR_PHOTO none, WAIT_FOR_INSPECT and
                    // APPROVED the check, REJECTED the alert icon; any other status leaves the
                    // icon unset. status is dereferenced, so each item must carry one.
                    if(imageItem.status.equals("WAIT_FOR_PHOTO")){
                        carImageDetail.setImageStatus(null);
                    }else if(imageItem.status.equals("WAIT_FOR_INSPECT")){
                        isNewPicture = false;
                        carImageDetail.setImageStatus(imageCheckIcon);
                    }else if(imageItem.status.equals("APPROVED")){
                        carImageDetail.setImageStatus(imageCheckIcon);
                        isNewPicture = false;
                    }else if(imageItem.status.equals("REJECTED")){
                        carImageDetail.setImageStatus(getResources().getDrawable(R.drawable.alert_inspection_btn));
                        isNewPicture = false;
                    }

                    carImageDetailDecorationList.add(carImageDetail);

                }

                carInspectionImageRequest.setImages(carImageRequestList);

                carImageDetailDecorationRecycleAdapter.notifyDataSetChanged();

                // Header views are overwritten with the server's values; the license shows as
                // number, a space, then province.
                textViewOrderId.setText(carImageDetailResponse.orderId);
                textViewCarLicenseNumber.setText(carImageDetailResponse.licenseNumber+" "+ carImageDetailResponse.province);
                textViewStatus.setText(carImageDetailResponse.statusDesc);

                // Updating the order means every later intent from this screen carries the
                // server's status.
                order.setStatus(carImageDetailResponse.status);
                order.setStatusText(carImageDetailResponse.statusDesc);

                // A finished order (REJECTED or APPROVED) can no longer be added to or sent, so
                // both buttons are hidden.
                if(order.getStatus().equals("REJECTED") || order.getStatus().equals("APPROVED"))
                {
                    btnSendData.setVisibility(View.GONE);
                    btnAddImage.setVisibility(View.GONE);
                }
            }else{
                // Reached when there are no images or the first one has a blank sideDesc; a
                // finished order only gets an explanatory alert.
                if(order.getStatus().equals("REJECTED") || order.getStatus().equals("APPROVED")){

                    btnSendData.setVisibility(View.GONE);
                    btnAddImage.setVisibility(View.GONE);
                    DialogUtil.alertDialog(getString(R.string.car_inspection_no_picture_other), CarInspectionOtherDetailActivity.this);
                }
                else{
                    // Send stays hidden until refreshImageDecorationList shows it after a picture
                    // is taken.
                    btnSendData.setVisibility(View.GONE);
                    //--- new picture---
                    Intent intent = new Intent(getApplicationContext(), CarInspectionOtherCameraActivity.class);
                    CarCameraImageForm.isAdd = true;
                    isNewPicture = true;
                    intent.putExtra(Order.className, order);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
                }
            }
            // Closes the loading dialog for both branches above.
            DialogUtil.dismissLoadingDialog();

        }
    }

    public class SendDataCarInspection extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showLoadinDialog(CarInspectionOtherDetailActivity.this);

        }

        protected String doInBackground(String... strings) {


            CarInspectionSendDataRequest carInspectionSendDataRequest = new CarInspectionSendDataRequest();
            carInspectionSendDataRequest.setOrderId(order.getTransactionId());
            // The group is always sent as "EXTRA", whatever group the order carries.
            carInspectionSendDataRequest.setGroup("EXTRA");

            //---images---
            List<CarInspectionImageSendDataRequest> images = new ArrayList<>();

            // Built from the shared CarCameraImageForm list, not from the rows shown on screen.
            for (CarCameraImage ci :CarCameraImageForm.carCArmeraDecorationImageList){
               // An id such as "new3" (length 4, prefix "new") is sent as ""; an id of exactly
               // "new" is kept, because more than three characters are needed.
               CarInspectionImageSendDataRequest ciimg = new CarInspectionImageSendDataRequest();
               // locally added images ("new" + counter) are sent without an id
               ciimg.setId(ci.getId().length() > 3 && ci.getId().substring(0, 3).equals("new") ? "" : ci.getId() );
               // Pictures without a bitmap are sent with a null image; type is always "1".
               ciimg.setImage(ci.getImage() == null ? null : ConvertUtil.convertBitmapToBase64String(ci.getImage()));
               ciimg.setType("1");
               ciimg.setSide(ci.getSide());
               ciimg.setSideDesc(ci.getSideDesc());
               ciimg.setRemark(ci.getRemark());

               images.add(ciimg);
            }

            carInspectionSendDataRequest.setImages(images);

            // This is a blocking call on the AsyncTask worker thread. If it fails, messageResponse
            // is set to null.
            Call<MessageResponse> call = apiService.carInspectionSendData(getString(R.string.locale), carInspectionSendDataRequest, "");
            try {
                messageResponse = call.execute().body();
            } catch (IOException e) {
                e.printStackTrace();
                messageResponse = null;
                // The failure event is logged only on an IOException; a non-2xx response with a
                // null body does not log it.
                mFirebaseAnalytics.logEvent("car_inspection_send_data_fail",null);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The loading dialog is closed before either outcome's dialog appears.
            DialogUtil.dismissLoadingDialog();
            // The server's answer is shown: success on code "200", otherwise its description.
            if (messageResponse != null && "200".equals(messageResponse.responseCode)) {
                mFirebaseAnalytics.logEvent("car_inspection_send_data_sucess",null);

                // Alert
                alertDialog(getString(R.string.send_image_other_complete),CarInspectionOtherDetailActivity.this);
            } else {
                // Falls back to the generic error text when there was no response at all.
                DialogUtil.alertDialog(messageResponse != null ? messageResponse.responseDesc : getString(R.string.error_default_message), CarInspectionOtherDetailActivity.this);
            }
        }
    }

    /**
     * The View parameter matches the signature needed for an android:onClick handler; it opens the
     * detail screen with the current order and finishes this one.
     */
    public void backActivity(View v){

        Intent intentbackActivity  = new Intent(this.getApplicationContext(), CarInspectionDetailActivity.class);
        intentbackActivity.putExtra(Order.className, order);
        startActivity(intentbackActivity );
        finish();
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first; the detail screen is then started with the order,
        // including any status from the server, and finish() is called.
        super.onBackPressed();

        Intent intentBackPress = new Intent(getApplicationContext(), CarInspectionDetailActivity.class);
        intentBackPress.putExtra(Order.className, order);
        startActivity(intentBackPress);
        finish();
    }

    /**
     * Unlike DialogUtil.alertDialog, the OK button here starts CarInspectionDetailActivity with
     * the order and a slide animation; this activity itself is not finished.
     */
    public void alertDialog(String message, Context context){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(R.string.generic_button_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        //intent
                        Intent intent = new Intent(getApplicationContext(),CarInspectionDetailActivity.class);
                        intent.putExtra(Order.className, order);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
                    }
                });

        alertDialogBuilder.show();
    }

}
