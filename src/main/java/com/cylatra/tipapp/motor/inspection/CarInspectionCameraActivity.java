/*
 * Lets the user view, photograph and annotate one side of a car for an inspection order. setUpData
 * reads the order and the side's details from the intent, and locks the screen when the order or
 * side is already settled. It then shows either a photo kept in the static CarCameraImageForm list
 * or, failing that, the server copy downloaded by FeedImageCarTask. A new camera shot arrives
 * through onPhotoUriFound and is held in imageCarBitmap. Save writes that photo and the remark
 * into the shared list, keyed by the side's id, and asks CarInspectionPictureDetailActivity to
 * refresh. Refusing the permissions closes the screen.
 */
package com.cylatra.tipapp.motor.inspection;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.BuildVersionUtil;
import com.cylatra.tipapp.Util.ConvertUtil;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.service.helpers.CameraIntentHelperActivity;
import com.cylatra.tipapp.service.models.motor.CarCameraImage;
import com.cylatra.tipapp.service.models.motor.CarCameraImageForm;
import com.cylatra.tipapp.service.models.motor.CarImageDetail;
import com.cylatra.tipapp.service.models.motor.Order;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.apache.commons.lang3.StringUtils;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class CarInspectionCameraActivity extends CameraIntentHelperActivity {

    private TextView textViewOrderId;
    private TextView textViewCarlicenseNumber;
    private TextView textViewStatus;
    private EditText editTextRemark;
    private TextView textViewNameSide;


    private ImageView imageViewSide;

    private TextView textViewRemark;


    private ImageView imageCar;

    /**
     * Set only by a fresh camera capture, never by the downloaded server image, so Save attaches a
     * bitmap only when the user took a new photo here.
     */
    private Bitmap imageCarBitmap;

    private Button btnSave;

    /**
     * Order passed in the intent. Its status decides read-only mode, and its transaction id
     * becomes CarCameraImageForm.orderId whenever an entry is added.
     */
    private Order order;
    /**
     * The side being inspected; its id is the key used to match entries in the shared image list.
     */
    private CarImageDetail carImageDetail;

    private TextView textViewtransactionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_inspection_camera);
        // The permission request does not block, so binding and data setup run at once; a later
        // refusal finishes the activity.
        requestRuntimePermission();
        bindWidgets();
        setUpEvent();
        setUpData();


        // Registers the default font path with ViewPump's Calligraphy interceptor. The interceptor
        // acts on views inflated through the context wrapped in attachBaseContext.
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
        // Wrapping the base context routes view inflation through ViewPump so the font interceptor
        // can apply.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void bindWidgets() {
        textViewOrderId = findViewById(R.id.textView_transaction_id);

        textViewCarlicenseNumber = findViewById(R.id.textView_carlicense_number);

        textViewStatus = findViewById(R.id.textView_status);

        editTextRemark = findViewById(R.id.editText_remark);

        textViewNameSide = findViewById(R.id.name_side);

        imageViewSide = findViewById(R.id.image_view_image_side);

        imageCar = findViewById(R.id.image_car);

        textViewRemark = findViewById(R.id.textView_remark);

        textViewtransactionText =  findViewById(R.id.textView_transaction_text);

        btnSave = findViewById(R.id.btn_save);
    }

    private void setUpEvent() {
        imageCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the camera through the helper base class; the resulting photo comes back
                // in onPhotoUriFound.
                startCameraIntent(800.0);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(CarCameraImageForm.carCarmeraImageList != null &&
                        CarCameraImageForm.carCarmeraImageList.size() > 0){

                    boolean isUpdate = false ;

                    // Linear search by side id, and the first match wins. The remark is always
                    // overwritten, but the image is replaced only when a new photo exists, so an
                    // earlier bitmap survives a remark-only edit.
                    for (int i = 0;i < CarCameraImageForm.carCarmeraImageList.size() ;i++){
                        if(CarCameraImageForm.carCarmeraImageList.get(i).getId().equals(carImageDetail.getId())) {
                            CarCameraImageForm.carCarmeraImageList.get(i).setId(carImageDetail.getId());
                            CarCameraImageForm.carCarmeraImageList.get(i).setRemark(editTextRemark.getText().toString());
                            if(imageCarBitmap != null) {
                                CarCameraImageForm.carCarmeraImageList.get(i).setImage(imageCarBitmap);
                            }

                            isUpdate = true ;
                            break;
                        }
                    }

                    // No entry exists for this side yet, so one is appended, built from the side's
                    // id, side code and description plus the current remark. The order's
                    // transaction id is also recorded.
                    if(isUpdate == false){

                        CarCameraImageForm.orderId = order.getTransactionId();

                        CarCameraImage carCameraImage = new CarCameraImage();

                        carCameraImage.setId(carImageDetail.getId());

                        carCameraImage.setSide(carImageDetail.getSide());
                        carCameraImage.setSideDesc(carImageDetail.getSideDesc());
                        carCameraImage.setRemark(editTextRemark.getText().toString());

                        if(imageCarBitmap != null) {
                            carCameraImage.setImage(imageCarBitmap);
                        }

                        CarCameraImageForm.carCarmeraImageList.add(carCameraImage);
                    }



                    // The picture list is refreshed only when an image changed; a remark-only save
                    // skips it.
                    if(imageCarBitmap != null) {
                        CarInspectionPictureDetailActivity.refreshImageList();
                    }


                    finish();

                }else {
                    // With an empty list, a WAIT_FOR_INSPECT order and no new photo, the screen
                    // closes without adding anything. Otherwise an entry is appended as above,
                    // even when it has no photo.
                    if (order.getStatus().equals("WAIT_FOR_INSPECT") && imageCarBitmap == null) {
                        finish();
                    } else {

                        CarCameraImageForm.orderId = order.getTransactionId();

                        CarCameraImage carCameraImage = new CarCameraImage();

                        carCameraImage.setId(carImageDetail.getId());
                        carCameraImage.setSide(carImageDetail.getSide());
                        carCameraImage.setSideDesc(carImageDetail.getSideDesc());
                        carCameraImage.setRemark(editTextRemark.getText().toString());

                        if (imageCarBitmap != null) {
                            carCameraImage.setImage(imageCarBitmap);
                        }

                        CarCameraImageForm.carCarmeraImageList.add(carCameraImage);
                    }

                    if (imageCarBitmap != null) {
                        CarInspectionPictureDetailActivity.refreshImageList();
                    }

                    finish();
                }
            }
        });
    }

    private void setUpData() {
        // Both parcelable extras are dereferenced without checks, so the caller must supply the
        // order and the CAR_IMAGE_DETAIL entry.
        order = getIntent().getParcelableExtra(Order.className);

        if(StringUtils.isNotBlank(order.getTransactionText()))
            textViewtransactionText.setText(order.getTransactionText());

        carImageDetail = getIntent().getParcelableExtra("CAR_IMAGE_DETAIL");
        // The screen becomes read-only when the order is REJECTED or APPROVED, or this side is
        // WAIT_FOR_INSPECT or APPROVED. In that state the photo tap is disabled, Save is hidden
        // and the remark is locked.
        if(order.getStatus().equals("REJECTED") ||  order.getStatus().equals("APPROVED")||carImageDetail.getStatus().equals("WAIT_FOR_INSPECT") || carImageDetail.getStatus().equals("APPROVED")) {
            imageCar.setEnabled(false);
            btnSave.setVisibility(View.GONE);
            editTextRemark.setEnabled(false);
        }
        textViewOrderId.setText(order.getTransactionId());
        textViewCarlicenseNumber.setText(order.getLicenseNumberAndProvince());
        textViewStatus.setText(order.getStatusText());
        textViewNameSide.setText(carImageDetail.getSideDesc());

        // Picks the outline drawable and the remark label for the side code; any other code leaves
        // the layout's defaults in place.
        switch (carImageDetail.getSide()) {
            case "RIGHT":
                imageViewSide.setImageDrawable(BuildVersionUtil.getDrawable(getApplicationContext(), R.drawable.right_car_inspection));
                textViewRemark.setText(R.string.car_inspection_detail_image_right_label);
                break;
            case "LEFT":
                imageViewSide.setImageDrawable(BuildVersionUtil.getDrawable(getApplicationContext(), R.drawable.left_car_inspection));
                textViewRemark.setText(R.string.car_inspection_detail_image_left_label);
                break;
            case "BACK":
                imageViewSide.setImageDrawable(BuildVersionUtil.getDrawable(getApplicationContext(), R.drawable.back_car_inspection));
                textViewRemark.setText(R.string.car_inspection_detail_image_back_label);
                break;
            case "FRONT":
                imageViewSide.setImageDrawable(BuildVersionUtil.getDrawable(getApplicationContext(), R.drawable.front_car_inspection));
                textViewRemark.setText(R.string.car_inspection_detail_image_front_label);
                break;
        }

        boolean isShowImage = false;

        // A locally stored entry for this side takes priority over the server copy. Its remark,
        // and its image if it has one, are shown, and the download is skipped.
        if(CarCameraImageForm.carCarmeraImageList != null &&
                CarCameraImageForm.carCarmeraImageList.size() > 0) {
            for (CarCameraImage carCameraImage : CarCameraImageForm.carCarmeraImageList) {
                if (carCameraImage.getId().equals(carImageDetail.getId())) {
                    if (carCameraImage.getImage() != null) {
                        // Stretches the image view to fill its parent and scales the bitmap to fit
                        // exactly; onPhotoUriFound and onPostExecute repeat this.
                        imageCar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        imageCar.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageCar.setImageBitmap(carCameraImage.getImage());
                    }
                    editTextRemark.setText(carCameraImage.getRemark());

                    isShowImage = true;
                    break;
                }
            }
        }

        // With no local entry, a side that has a server image path shows the server remark and
        // downloads the image from that path appended to the fixed API base URL.
        if(isShowImage == false) {
            if (StringUtils.isNoneBlank(carImageDetail.getImage())) {

                String imageUrl = "https://mobile.insurer.example/api-3.1/" + carImageDetail.getImage();
                editTextRemark.setText(carImageDetail.getRemark());
                new FeedImageCarTask().execute(imageUrl);

            }
        }
    }


    /**
     * Closes the screen without saving anything; it takes a View so it can act as a click handler.
     */
    public void backActivity(View view) {
        finish();
    }

    private void requestRuntimePermission() {
        Nammu.init(this);
        // Granting needs no extra step; refusing camera or storage access finishes the activity.
        Nammu.askForPermission(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public void permissionGranted() {
            }

            @Override
            public void permissionRefused() {
                finish();
            }
        });

    }

    @Override
    protected void onPhotoUriFound(Uri imageFileUri, Bitmap bitmap, String pathImage) {
        super.onPhotoUriFound(imageFileUri, bitmap, pathImage);
        imageCar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        imageCar.setScaleType(ImageView.ScaleType.FIT_XY);
        imageCar.setImageBitmap(bitmap);
        imageCarBitmap = bitmap;
    }

    /**
     * Downloads the side's server image off the main thread, with a loading dialog shown from
     * start until the bitmap is displayed.
     */
    private class FeedImageCarTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showLoadinDialog(CarInspectionCameraActivity.this);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return ConvertUtil.convertImageUrlToBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            imageCar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            imageCar.setScaleType(ImageView.ScaleType.FIT_XY);
            // A null bitmap from a failed download clears the view, because setImageBitmap(null)
            // removes the drawable; the dialog is still dismissed.
            imageCar.setImageBitmap(bitmap);

            DialogUtil.dismissLoadingDialog();
        }

    }
}
