/*
 * Screen for viewing or editing one extra inspection photo of a car order, with a free-text name
 * and remark. onCreate asks for camera and storage permission, binds the views, wires the clicks,
 * then fills the screen from the Order and CarImageDetail intent extras. The picture comes either
 * from the camera callback onPhotoUriFound or from a background download by FeedImageCarTask.
 * Saving writes into the shared static carCArmeraDecorationImageList of CarCameraImageForm, keyed
 * by image id. The static flags isAdd, orderId and currentImageId are shared with the screens that
 * open this one.
 */
package com.cylatra.tipapp.motor.inspection;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylatra.tipapp.R;
import com.cylatra.tipapp.Util.ConvertUtil;
import com.cylatra.tipapp.Util.DialogUtil;
import com.cylatra.tipapp.service.helpers.CameraIntentHelperActivity;
import com.cylatra.tipapp.service.models.motor.CarCameraImage;
import com.cylatra.tipapp.service.models.motor.CarImageDetail;
import com.cylatra.tipapp.service.models.motor.Order;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.apache.commons.lang3.StringUtils;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

import static com.cylatra.tipapp.service.models.motor.CarCameraImageForm.carCArmeraDecorationImageList;
import static com.cylatra.tipapp.service.models.motor.CarCameraImageForm.currentImageId;
import static com.cylatra.tipapp.service.models.motor.CarCameraImageForm.isAdd;
import static com.cylatra.tipapp.service.models.motor.CarCameraImageForm.orderId;

public class CarInspectionOtherCameraActivity extends CameraIntentHelperActivity {

    private TextView textViewOrderId;
    private TextView textViewCarLicenseNumber;
    private TextView textViewStatus;
    private EditText editTextRemark;
    private EditText editTextNameImageDecoration;
    private TextView textViewtransactionText;
    private TextView titleBar;
    private TextView tvImageName;
    private TextView tvImage;
    private ImageView imageCar;
    private Button btnSave;

    private Order order;
    private CarImageDetail carImageDetail;
    /**
     * Stays null until onPhotoUriFound delivers a photo; the save logic treats non-null as "a new
     * photo was taken".
     */
    private Bitmap imageCarBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_inspection_other_carmary);
        requestRuntimePermission();
        bindWidgets();
        setUpEvent();
        setUpData();

        // Installs a Calligraphy interceptor whose default font path comes from the string
        // resource R.string.font.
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
        // Wrapping the base context routes view inflation through ViewPump, so the font
        // interceptor can apply.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void bindWidgets() {
        textViewOrderId = findViewById(R.id.textView_transaction_id);
        textViewCarLicenseNumber = findViewById(R.id.textView_carlicense_number);
        textViewStatus = findViewById(R.id.textView_status);
        editTextRemark = findViewById(R.id.editText_remark);
        editTextNameImageDecoration = findViewById(R.id.editText_name_image_decoration);
        textViewtransactionText = findViewById(R.id.textView_transaction_text);
        titleBar = findViewById(R.id.tvTitleBar);
        tvImageName = findViewById(R.id.tvImageName);
        tvImage = findViewById(R.id.tvImage);
        imageCar = findViewById(R.id.image_car);
        btnSave = findViewById(R.id.btn_save);
    }

    private void setUpEvent() {
        imageCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the picture starts the camera through the helper superclass; the result
                // returns in onPhotoUriFound.
                startCameraIntent(800);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name is only required when a new photo exists, for example a photo taken with
                // a blank name shows the alert and saves nothing, while a blank name without a
                // photo goes on to the save branches.
                if(imageCarBitmap != null & StringUtils.isBlank(editTextNameImageDecoration.getText().toString())){
                    DialogUtil.alertDialog(getString(R.string.car_inspection_invalid_name_image_decoration_message), CarInspectionOtherCameraActivity.this);
                }else{
                    // Edit mode: look for an entry in the shared list whose id matches the opened
                    // CarImageDetail and overwrite its name, description, remark and, if retaken,
                    // its image in place.
                    if (!isAdd) {

                        boolean isFound = false;

                        if (carCArmeraDecorationImageList != null && carCArmeraDecorationImageList.size() > 0) {
                            for (int i = 0; i < carCArmeraDecorationImageList.size(); i++) {
                                if (carCArmeraDecorationImageList.get(i).getId().equals(carImageDetail.getId())) {
                                    // Name and description both take the same text field, so the
                                    // entry's side and sideDesc always match after a save.
                                    carCArmeraDecorationImageList.get(i).setId(carImageDetail.getId());
                                    carCArmeraDecorationImageList.get(i).setSide(editTextNameImageDecoration.getText().toString());
                                    carCArmeraDecorationImageList.get(i).setSideDesc(editTextNameImageDecoration.getText().toString());
                                    carCArmeraDecorationImageList.get(i).setRemark(editTextRemark.getText().toString());
                                    if (imageCarBitmap != null) {
                                        carCArmeraDecorationImageList.get(i).setImage(imageCarBitmap);
                                    }
                                    isFound = true;
                                    break;
                                }
                            }
                        }

                        // No local entry yet for this image, so a new one is appended under
                        // currentImageId and the shared orderId is set from this order.
                        if (!isFound) {
                            orderId = order.getTransactionId();
                            CarCameraImage carCameraImage = new CarCameraImage();
                            carCameraImage.setId(currentImageId);
                            carCameraImage.setSide(editTextNameImageDecoration.getText().toString());
                            carCameraImage.setSideDesc(editTextNameImageDecoration.getText().toString());
                            carCameraImage.setRemark(editTextRemark.getText().toString());
                            if (imageCarBitmap != null) {
                                carCameraImage.setImage(imageCarBitmap);
                            }
                            carCArmeraDecorationImageList.add(carCameraImage);
                        }

                        // The detail screen's list is refreshed only when a new bitmap was added
                        // or replaced; text-only edits skip the refresh.
                        if (imageCarBitmap != null) {
                            CarInspectionOtherDetailActivity.refreshImageDecorationList();
                        }

                        finish();
                    } else {

                        // Add mode: on an order waiting for inspection with no photo taken, the
                        // screen just closes without adding anything.
                        if (order.getStatus().equals("WAIT_FOR_INSPECT") && imageCarBitmap == null) {
                            isAdd = false;
                            finish();
                        } else {
                            // In add mode an entry is appended only when a photo exists, so a name
                            // and remark without a picture are discarded.
                            if (imageCarBitmap != null) {
                                orderId = order.getTransactionId();
                                CarCameraImage carCameraImage = new CarCameraImage();
                                carCameraImage.setId(currentImageId);
                                carCameraImage.setSide(editTextNameImageDecoration.getText().toString());
                                carCameraImage.setSideDesc(editTextNameImageDecoration.getText().toString());
                                carCameraImage.setRemark(editTextRemark.getText().toString());
                                if (imageCarBitmap != null) {
                                    carCameraImage.setImage(imageCarBitmap);
                                }
                                carCArmeraDecorationImageList.add(carCameraImage);
                            }
                        }
                    }

                    if (imageCarBitmap != null) {
                        CarInspectionOtherDetailActivity.refreshImageDecorationList();
                    }

                    // Resetting isAdd makes the next opening of this screen default to edit mode
                    // unless the caller sets it again.
                    isAdd = false;

                    finish();
                }
            }
        });
    }

    private void setUpData() {
        // The order extra is read without a null check, so callers must always pass it;
        // carImageDetail may be absent in add mode.
        order = getIntent().getParcelableExtra(Order.className);
        carImageDetail = getIntent().getParcelableExtra("CAR_IMAGE_DETAIL");
        titleBar.setText(order.getGroupDesc());
        tvImageName.setText(order.getGroupDesc());
        tvImage.setText(order.getGroupDesc());

        if (StringUtils.isNotBlank(order.getTransactionText())) {
            textViewtransactionText.setText(order.getTransactionText());
        }
        // Rejected or approved orders make the whole screen read-only: no camera, no save button,
        // no text editing.
        if (order.getStatus().equals("REJECTED") || order.getStatus().equals("APPROVED")) {
            imageCar.setEnabled(false);
            btnSave.setVisibility(View.GONE);
            editTextNameImageDecoration.setEnabled(false);
            editTextRemark.setEnabled(false);
        } else if (!isAdd) {
            // carImageDetail is dereferenced here, so edit mode on an order that is not rejected
            // or approved needs that extra.
            if (carImageDetail.getStatus().equals("WAIT_FOR_INSPECT") || carImageDetail.getStatus().equals("APPROVED")) {
                imageCar.setEnabled(false);
                btnSave.setVisibility(View.GONE);
                editTextNameImageDecoration.setEnabled(false);
                editTextRemark.setEnabled(false);
            }
        }
        textViewOrderId.setText(order.getTransactionId());
        textViewCarLicenseNumber.setText(order.getLicenseNumberAndProvince());
        textViewStatus.setText(order.getStatusText());

        boolean isFound = false;

        // A locally saved entry with the same id wins over the server data, so edits not yet
        // uploaded are shown again on reopening.
        if (carImageDetail != null && carCArmeraDecorationImageList != null && carCArmeraDecorationImageList.size() > 0) {
            for (CarCameraImage carCameraImage : carCArmeraDecorationImageList) {
                if (carCameraImage.getId().equals(carImageDetail.getId())) {
                    isFound = true;
                    // An entry can lack a bitmap (text-only), in which case the placeholder image
                    // is kept while the texts are still filled in.
                    if (carCameraImage.getImage() != null) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        imageCar.setLayoutParams(params);
                        imageCar.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageCar.setImageBitmap(carCameraImage.getImage());
                    }
                    editTextNameImageDecoration.setText(carCameraImage.getSideDesc());
                    editTextRemark.setText(carCameraImage.getRemark());
                    break;
                }
            }
        }

        // Only when no local entry matched and the detail carries an image path is the server copy
        // used: texts from the detail, picture downloaded in the background.
        if (!isFound && carImageDetail != null && StringUtils.isNoneBlank(carImageDetail.getImage())) {
            editTextNameImageDecoration.setText(carImageDetail.getSideDesc());
            editTextRemark.setText(carImageDetail.getRemark());
            // The stored image path is relative and is appended to the service base address before
            // downloading.
            new CarInspectionOtherCameraActivity.FeedImageCarTask().execute("https://app.example/serviceAPI-3.1/" + carImageDetail.getImage());
        }
    }

    @Override
    protected void onPhotoUriFound(Uri imageUri, Bitmap bitmap, String path) {
        super.onPhotoUriFound(imageUri, bitmap, path);
        // The picture is stretched to fill its parent with FIT_XY, the same sizing used for local
        // and downloaded images.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageCar.setLayoutParams(params);
        imageCar.setScaleType(ImageView.ScaleType.FIT_XY);
        imageCar.setImageBitmap(bitmap);
        // Storing the bitmap here is what makes the save button validate the name and write the
        // photo into the shared list.
        imageCarBitmap = bitmap;
    }

    /**
     * Back action, likely bound from the layout; it closes without touching the shared list or the
     * isAdd flag.
     */
    public void backActivity(View view) {
        finish();
    }

    private void requestRuntimePermission(){
        // Nammu must be initialised with this activity before asking; a refusal of the requested
        // permissions closes the screen.
        Nammu.init(this);
        Nammu.askForPermission(this, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
            @Override
            public void permissionGranted() {
            }
            @Override
            public void permissionRefused() {
                finish();
            }
        });
    }

    /**
     * Downloads one image off the main thread and shows it, with a loading dialog covering the
     * wait.
     */
    private class FeedImageCarTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the download, so the dialog is visible while
            // doInBackground works.
            DialogUtil.showLoadinDialog(CarInspectionOtherCameraActivity.this);
        }

        protected Bitmap doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            return ConvertUtil.convertImageUrlToBitmap(urls[0]);
        }

        /**
         * Runs on the main thread, applies the same fill sizing as the camera path and dismisses
         * the dialog shown in onPreExecute.
         */
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageCar.setLayoutParams(params);
            imageCar.setScaleType(ImageView.ScaleType.FIT_XY);
            // The downloaded bitmap is only displayed, never stored in imageCarBitmap, so viewing
            // a server image does not count as a new photo on save.
            imageCar.setImageBitmap(result);
            DialogUtil.dismissLoadingDialog();
        }
    }
}
