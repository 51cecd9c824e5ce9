/*
 * Shows the photo slots of one car-inspection order and submits the captured pictures for it. The
 * order arrives as a parcelable intent extra. A background call then fetches the order's images,
 * splits them into a side list (type "1") and a decoration list (type "2"), marks each row by its
 * status and decides which buttons stay visible. Tapping a row or the add button opens a camera
 * screen and leaves the chosen slot id in CarCameraImageForm.currentImageId, and the static
 * refresh methods later tick the matching row. The pictures themselves are staged in
 * CarCameraImageForm's lists, which the send button checks and turns into one request posted in
 * the background.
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
import com.cylatra.tipapp.singleton_info.User;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class CarInspectionPictureDetailActivity extends AppCompatActivity {

    /**
     * Counter behind the local ids given to decoration images added on this screen, so those ids
     * read new1, new2 and so on.
     */
    private byte id = 0;

    /**
     * Last image-detail answer from the server; it stays null when the call fails or returns no
     * body.
     */
    private CarImageDetailResponse carImageDetailResponse;

    /**
     * Retrofit client for both background calls, whose calls run synchronously through execute()
     * inside doInBackground.
     */
    private Interface apiService = Interface.retrofit.create(Interface.class);
    /**
     * Static so the static refresh methods can reach the adapters; each onCreate replaces them
     * with adapters bound to the new lists.
     */
    private static CarImageDetailRecycleAdapter carImageDetailRecycleAdapter, carImageDetailDecorationRecycleAdapter;
    private static Drawable imageCheckIcon;

    /**
     * Rows shown in the two recycler views, side slots (type "1") and decoration slots (type "2").
     * They are static and recreated empty in each onCreate, so rows from an earlier screen do not
     * carry over.
     */
    private static List<CarImageDetail> carImageDetailList, carImageDetailDecorationList;
    private Order order;

    private RecyclerView recyclerDecorationView;
    /**
     * Set once any loaded image is REJECTED; together with the order status it decides whether
     * only the send button is shown.
     */
    private boolean isImageReject;

    private CarInspectionImageRequest carInspectionImageRequest;
    private CarInspectionSendDataRequest carInspectionSendDataRequest;

    private MessageResponse messageResponse;

    /**
     * Stays true until a loaded image is REJECTED, WAIT_FOR_INSPECT or APPROVED, and picks the
     * first-submission check or the resubmission check when sending.
     */
    private boolean isNewPicture = true;
    private Button btnAddImage, btnSendData;
    /**
     * Number of REJECTED images in the loaded order; a resubmission must stage exactly this many
     * pictures.
     */
    private int countReject;

    private TextView textViewOrderId, textViewCarLicenseNumber, textViewStatus, textViewTransactionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_inspection_picture_detail);
        // Reset on each create, like the lists below, because the fetch only ever sets it to true.
        isImageReject = false;
        carImageDetailList = new ArrayList<>();
        carImageDetailDecorationList = new ArrayList<>();

        carInspectionImageRequest = new CarInspectionImageRequest();
        imageCheckIcon = BuildVersionUtil.getDrawable(getApplicationContext(), R.drawable.check_mark_btn);
        // Clears the staged picture lists and the state shared with the camera screens, so nothing
        // from a previous order is sent.
        CarCameraImageForm.clearData();
        bindWidgets();
        setUpEvent();
        bindOrderView();
        // bindOrderView reads the order field only when a row is tapped, but the fetch below needs
        // it at once, so setUpData must run before the task starts.
        setUpData();
        new FeedCarImageDetail().execute();

        // initialize viewpump for custom font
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
        // Wraps the base context so the ViewPump interceptors, including the font interceptor
        // registered in onCreate, apply to views inflated by this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void bindWidgets() {
        textViewOrderId = findViewById(R.id.textView_transaction_id);
        textViewCarLicenseNumber = findViewById(R.id.textView_carlicense_number);
        textViewStatus = findViewById(R.id.textView_status);
        textViewTransactionText = findViewById(R.id.textView_transaction_text);
        btnAddImage = findViewById(R.id.btnAdd);
        btnSendData = findViewById(R.id.btn_send_data);
    }

    /**
     * Wires the two buttons: add stages a new decoration slot, and send checks the staged pictures
     * before posting them.
     */
    private void setUpEvent() {
        btnAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), CarInspectionDecorationCameraActivity.class);
                intent.putExtra(Order.className, order);
                // An empty detail marks a brand-new decoration slot rather than one loaded from
                // the server.
                intent.putExtra("CAR_IMAGE_DETAIL", new CarImageDetail());

                // Pre-increment gives the first added image the id new1 and the second new2. isAdd
                // tells refreshImageDecorationList to append a row instead of ticking an existing
                // one.
                CarCameraImageForm.currentImageId = "new" + ++id;
                CarCameraImageForm.isAdd = true;
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
            }
        });


        btnSendData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNewPicture){
                    // For a first submission, every side slot (type "1") must have a captured
                    // entry, and each entry must hold a bitmap; decoration slots are optional. A
                    // count mismatch or a single missing bitmap shows the same alert.
                    if (CarCameraImageForm.carCarmeraImageList.size() == carImageDetailList.size()){
                        boolean isFullImage = true;
                        for (CarCameraImage image : CarCameraImageForm.carCarmeraImageList){
                            if (image.getImage() == null)
                                isFullImage = false;
                        }

                        if (isFullImage){
                            requestSendData();
                            // The request is built here on the UI thread before the task reads
                            // carInspectionSendDataRequest in the background.
                            new SendDataCarInspection().execute();
                        }else{
                            DialogUtil.alertDialog(getString(R.string.car_inspection_picture_no_fully_side), CarInspectionPictureDetailActivity.this);
                        }

                    }else {
                        DialogUtil.alertDialog(getString(R.string.car_inspection_picture_no_fully_side), CarInspectionPictureDetailActivity.this);
                    }
                }else {

                    // For a resubmission the staged count from both lists must equal countReject.
                    // Example: with two rejected images, retaking both stages two pictures and
                    // sends; also retaking an approved one stages three and shows the alert.
                    if ((CarCameraImageForm.carCarmeraImageList.size()+CarCameraImageForm.carCArmeraDecorationImageList.size()) == countReject){
                        requestSendData();
                        new SendDataCarInspection().execute();
                    }else {
                        DialogUtil.alertDialog(getString(R.string.car_inspection_picture_no_edit_picture_reject), CarInspectionPictureDetailActivity.this);
                    }

                }
            }
        });
    }

    /**
     * The request is rebuilt from scratch on every send. Type "1" marks images from the main list
     * and type "2" marks decoration images, matching the type values used when the lists were
     * loaded. A staged entry with no picture goes without an image, for the server to answer.
     */
    private void requestSendData(){
        carInspectionSendDataRequest = new CarInspectionSendDataRequest();

        carInspectionSendDataRequest.setOrderId(order.getTransactionId());
        // The group sent is always the fixed value "AROUND", whatever group the image list was
        // loaded with.
        carInspectionSendDataRequest.setGroup("AROUND");

        List<CarInspectionImageSendDataRequest> images = new ArrayList<>();
        for (CarCameraImage imageRow : CarCameraImageForm.carCarmeraImageList){
            CarInspectionImageSendDataRequest imageRequest = new CarInspectionImageSendDataRequest();
            imageRequest.setId(imageRow.getId());
            // Bitmaps are encoded to Base64 strings for the request body.
            imageRequest.setImage(imageRow.getImage() == null ? null : ConvertUtil.convertBitmapToBase64String(imageRow.getImage()));
            imageRequest.setType("1");
            imageRequest.setSide(imageRow.getSide());
            imageRequest.setSideDesc(imageRow.getSideDesc());
            imageRequest.setRemark(imageRow.getRemark());
            images.add(imageRequest);
        }

        for (CarCameraImage imageRow : CarCameraImageForm.carCArmeraDecorationImageList){
            CarInspectionImageSendDataRequest imageRequest = new CarInspectionImageSendDataRequest();
            // newly added images carry a local "new..." id and are sent without one
            imageRequest.setId(imageRow.getId().length() > 3 ? imageRow.getId().substring(0,3).equals("new") ? "" : imageRow.getId() : imageRow.getId());
            imageRequest.setImage(imageRow.getImage() == null ? null : ConvertUtil.convertBitmapToBase64String(imageRow.getImage()));
            imageRequest.setType("2");
            imageRequest.setSide(imageRow.getSide());
            imageRequest.setSideDesc(imageRow.getSideDesc());
            imageRequest.setRemark(imageRow.getRemark());
            images.add(imageRequest);
        }

        carInspectionSendDataRequest.setImages(images);
    }

    /**
     * Posts the built request with the locale string and the signed-in user's name, and shows a
     * loading dialog while it runs.
     */
    private class SendDataCarInspection extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showLoadinDialog(CarInspectionPictureDetailActivity.this);
        }


        @Override
        protected String doInBackground(String... strings) {
            Call<MessageResponse> apiCall = apiService.carInspectionSendData(getString(R.string.locale), carInspectionSendDataRequest, User.INSTANCE.getUsername());

            try {
                Response<MessageResponse> apiResponse = apiCall.execute();
                // Retrofit gives a null body for an unsuccessful HTTP status, which then falls to
                // the error branch in onPostExecute; an IOException leaves the field as it was.
                messageResponse = apiResponse.body();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The server's answer is shown: the completion dialog on code "200", otherwise the
            // server's description (or the default error when there is no answer).
            DialogUtil.dismissLoadingDialog();
            if (messageResponse != null && "200".equals(messageResponse.responseCode))
                alertDialog(getString(R.string.car_inspection_send_image_complete_message), CarInspectionPictureDetailActivity.this);
            else
                DialogUtil.alertDialog(messageResponse != null ? messageResponse.responseDesc : getString(R.string.error_default_message), CarInspectionPictureDetailActivity.this);
        }
    }

    /**
     * Creates the adapters over the static lists and attaches tap listeners. The lists are still
     * empty here and fill once the fetch finishes.
     */
    private void bindOrderView(){
        carImageDetailRecycleAdapter = new CarImageDetailRecycleAdapter(carImageDetailList);

        RecyclerView recyclerView = findViewById(R.id.recycler_image_detail_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(carImageDetailRecycleAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // position indexes carImageDetailList directly, because the adapter shows that
                // list in order.
                CarImageDetail detail = carImageDetailList.get(position);
                // The id is left in the shared form so refreshImageList can find this row when the
                // camera screen reports back.
                CarCameraImageForm.currentImageId = detail.getId();

                // Side slots open CarInspectionCameraActivity, while decoration slots and added
                // slots open CarInspectionDecorationCameraActivity.
                Intent intent = new Intent(getApplicationContext(), CarInspectionCameraActivity.class);
                intent.putExtra(Order.className, order);
                intent.putExtra("CAR_IMAGE_DETAIL", detail);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        carImageDetailDecorationRecycleAdapter = new CarImageDetailRecycleAdapter(carImageDetailDecorationList);

        recyclerDecorationView = findViewById(R.id.recycler_image_decoration_detail_view);
        RecyclerView.LayoutManager mLayoutManagerDecoration = new LinearLayoutManager(getApplicationContext());

        recyclerDecorationView.setLayoutManager(mLayoutManagerDecoration);
        recyclerDecorationView.setAdapter(carImageDetailDecorationRecycleAdapter);

        recyclerDecorationView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerDecorationView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                CarImageDetail detail = carImageDetailDecorationList.get(position);
                CarCameraImageForm.currentImageId = detail.getId();
                // Rows appended by refreshImageDecorationList carry no status, so a blank status
                // is set to WAIT_FOR_PHOTO before the detail is passed on; the change lands on the
                // list's own object.
                if (StringUtils.isBlank(detail.getStatus())){
                    detail.setStatus("WAIT_FOR_PHOTO");
                }

                Intent intent = new Intent(getApplicationContext(), CarInspectionDecorationCameraActivity.class);
                intent.putExtra(Order.className, order);
                intent.putExtra("CAR_IMAGE_DETAIL", detail);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    private void setUpData(){
        // The order must be present in the intent, because the text below and the fetch both
        // dereference it.
        order = getIntent().getParcelableExtra(Order.className);

        if (StringUtils.isNotBlank(order.getTransactionText())){
            textViewTransactionText.setText(order.getTransactionText());
        }
    }

    /**
     * Loads the order's image slots by transaction id and image group, then fills both lists, the
     * header texts and the button visibility on the UI thread.
     */
    private class FeedCarImageDetail extends AsyncTask<String, Void, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showLoadinDialog(CarInspectionPictureDetailActivity.this);
        }

        @Override
        protected String doInBackground(String... strings) {
            Call<CarImageDetailResponse> apiCall = apiService.carImageDetail(getString(R.string.locale), order.getTransactionId(), order.getGroupImageDetail());
            try {
                Response<CarImageDetailResponse> apiResponse = apiCall.execute();
                carImageDetailResponse = apiResponse.body();

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // With no answer the lists stay empty and the buttons keep their layout state.
            if (carImageDetailResponse == null) {
                DialogUtil.dismissLoadingDialog();
                DialogUtil.alertDialog(getString(R.string.error_default_message), CarInspectionPictureDetailActivity.this);
                return;
            }
            // Copies the header fields, and below every image, into carInspectionImageRequest in
            // server order.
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

            List<CarImageRequest> carImageRequests = new ArrayList<>();
            for (CarImageDetailResponse.ImageItem imageItem : carImageDetailResponse.images){
                CarImageRequest carImageRequest = new CarImageRequest();
                carImageRequest.setId(imageItem.id);
                carImageRequest.setType(imageItem.type);
                carImageRequest.setSide(imageItem.side);
                carImageRequest.setSideDesc(imageItem.sideDesc);
                carImageRequest.setImage(imageItem.image);
                carImageRequest.setRemark(imageItem.remark);
                carImageRequest.setDate(imageItem.date);

                carImageRequests.add(carImageRequest);

                CarImageDetail carImageDetail = new CarImageDetail();
                carImageDetail.setId(imageItem.id);
                carImageDetail.setStatus(imageItem.status);
                carImageDetail.setType(imageItem.type);
                carImageDetail.setSide(imageItem.side);
                carImageDetail.setSideDesc(imageItem.sideDesc);
                carImageDetail.setImage(imageItem.image);
                carImageDetail.setRemark(imageItem.remark);
                carImageDetail.setDate(imageItem.date);

                // Maps each image status to its row icon and flags. WAIT_FOR_PHOTO shows no icon,
                // REJECTED shows an alert icon, and WAIT_FOR_INSPECT and APPROVED show the check
                // mark; any other status leaves the icon unset.
                switch (imageItem.status){
                    case "WAIT_FOR_PHOTO":
                        carImageDetail.setImageStatus(null);
                        break;
                    case "REJECTED":
                        carImageDetail.setImageStatus(BuildVersionUtil.getDrawable(getApplicationContext(), R.drawable.alert_inspection_btn));
                        // A rejected image means the order was sent before, so sending switches to
                        // resubmission mode and this image is counted.
                        isNewPicture = false;
                        isImageReject = true;
                        countReject++;
                        break;
                    case "WAIT_FOR_INSPECT":
                    case "APPROVED":
                        isNewPicture = false;
                        carImageDetail.setImageStatus(imageCheckIcon);
                        break;
                    default:
                        break;
                }

                // Only types "1" and "2" get a row; an image of any other type is kept in the
                // request list alone.
                if (imageItem.type.equals("1")){
                    carImageDetailList.add(carImageDetail);
                }else if (imageItem.type.equals("2")){
                    carImageDetailDecorationList.add(carImageDetail);
                }
            }

            carInspectionImageRequest.setImages(carImageRequests);

            carImageDetailRecycleAdapter.notifyDataSetChanged();
            carImageDetailDecorationRecycleAdapter.notifyDataSetChanged();

            textViewOrderId.setText(carImageDetailResponse.orderId);
            // License number and province are joined with a single space.
            textViewCarLicenseNumber.setText(carImageDetailResponse.licenseNumber+" "+carImageDetailResponse.province);
            textViewStatus.setText(carImageDetailResponse.statusDesc);

            // The updated status travels on with the order when this screen opens the detail
            // screen.
            order.setStatus(carImageDetailResponse.status);
            order.setStatusText(carImageDetailResponse.statusDesc);

            // Example: an order status of WAIT_FOR_INSPECT with one REJECTED image shows only the
            // send button, while an order status of REJECTED, or no rejected image, hides both
            // buttons. For other order statuses the buttons keep their layout visibility.
            if (carImageDetailResponse.status.equals("WAIT_FOR_INSPECT") || carImageDetailResponse.status.equals("APPROVED") || carImageDetailResponse.status.equals("REJECTED")){

                if (isImageReject && !(carImageDetailResponse.status.equals("REJECTED"))){
                    btnAddImage.setVisibility(View.GONE);
                    btnSendData.setVisibility(View.VISIBLE);
                }else {
                    btnSendData.setVisibility(View.GONE);
                    btnAddImage.setVisibility(View.GONE);
                }

            }

            DialogUtil.dismissLoadingDialog();
        }
    }

    /**
     * Ticks the side row whose id matches CarCameraImageForm.currentImageId, stopping at the first
     * match; if none matches, nothing changes. Being static, it can be invoked without a reference
     * to this activity.
     */
    public static void refreshImageList(){
        for (CarImageDetail detail : carImageDetailList){
            if (detail.getId().equals(CarCameraImageForm.currentImageId)){
                detail.setImageStatus(imageCheckIcon);
                carImageDetailRecycleAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * When isAdd is set, builds a row from the last entry of the staged decoration list, which
     * must therefore be non-empty, and ticks it only if a bitmap was taken. It then clears isAdd
     * so the next call ticks instead of appending. Otherwise every row whose id equals
     * currentImageId is ticked.
     */
    public static void refreshImageDecorationList(){
        if (CarCameraImageForm.isAdd){
            CarCameraImage imageRow = CarCameraImageForm.carCArmeraDecorationImageList.get(CarCameraImageForm.carCArmeraDecorationImageList.size()-1);
            CarImageDetail detail = new CarImageDetail();
            detail.setId(imageRow.getId());
            detail.setSide(imageRow.getSide());
            detail.setSideDesc(imageRow.getSideDesc());

            if (imageRow.getImage() != null){
                detail.setImageStatus(imageCheckIcon);
            }

            carImageDetailDecorationList.add(detail);
            CarCameraImageForm.isAdd = false;
        }else {
            for (CarImageDetail detail :  carImageDetailDecorationList){
                if (CarCameraImageForm.currentImageId.equals(detail.getId())){
                    detail.setImageStatus(imageCheckIcon);
                }
            }
        }

        carImageDetailDecorationRecycleAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a dialog that cannot be cancelled; its OK button opens the inspection detail screen
     * with the order but does not finish this activity.
     */
    public void alertDialog(String stringAlert, Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(false);
        builder.setMessage(stringAlert);
        builder.setPositiveButton(getString(R.string.car_inspection_btn_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), CarInspectionDetailActivity.class);
                        intent.putExtra(Order.className, order);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_from_right);
                    }
                });
        builder.show();
    }

    /**
     * Has the View-parameter shape of a click handler; it returns to the detail screen with the
     * order and finishes this one.
     */
    public void backActivity(View view){
        Intent intent = new Intent(getApplicationContext(), CarInspectionDetailActivity.class);
        intent.putExtra(Order.className, order);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the detail screen is started with the order
        // carrying the latest loaded status.
        super.onBackPressed();

        Intent intent = new Intent(getApplicationContext(), CarInspectionDetailActivity.class);
        intent.putExtra(Order.className, order);
        startActivity(intent);
        finish();
    }
}
