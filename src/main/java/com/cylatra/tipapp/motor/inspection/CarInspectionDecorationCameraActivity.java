/*
 * Lets the user attach or edit one decoration photo of an inspected car, with a name and remark,
 * and writes the result into the static list and fields of CarCameraImageForm that other
 * inspection screens read. onCreate binds the widgets, wires the image tap to the camera helper
 * and the save button, then fills the screen from the intent's Order and CarImageDetail. A
 * matching entry already in the shared decoration list takes priority; otherwise the server copy
 * is downloaded in the background. A captured photo arrives through onPhotoUriFound and is held
 * until save, where CarCameraImageForm.isAdd decides between updating an entry and appending one.
 */
package com.cylatra.tipapp.motor.inspection;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;

import com.cylatra.tipapp.R;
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

public class CarInspectionDecorationCameraActivity extends CameraIntentHelperActivity {

    private TextView textViewOrderId;
    private TextView textViewCarLicenseNumber;
    private TextView textViewStatus;
    private ImageView imageCar;
    private EditText editTextNameImageDecoration;
    private EditText editTextRemark;
    private Button btnSave;

    private Order order;
    /**
     * Photo taken in this session. It stays null when the camera was not used, and save then keeps
     * whatever image the entry already has.
     */
    private Bitmap imageCarBitmap;
    private TextView textViewTransactionText;
    /**
     * Entry being edited, read from the CAR_IMAGE_DETAIL extra. Its id is the key matched against
     * the shared decoration list.
     */
    private CarImageDetail carImageDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_car_inspection_decoration_camera);
        // Permissions are requested first. If they are refused, the callback finishes the
        // activity.
        requestRuntimePermission();
        bindWidgets();
        setUpEvent();
        // Runs after bindWidgets because it writes straight into the bound views.
        setUpData();

        // Installs the default-font interceptor globally. The wrapping done in attachBaseContext
        // is what routes this activity's inflation through it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(
                        new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                                .setDefaultFontPath(getResources().getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()
                        )
                )
                .build());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void bindWidgets() {
        textViewOrderId = (TextView) findViewById(R.id.textView_transaction_id);
        textViewCarLicenseNumber = (TextView) findViewById(R.id.textView_carlicense_number);
        textViewStatus = (TextView) findViewById(R.id.textView_status);
        editTextRemark = (EditText) findViewById(R.id.editText_remark);
        editTextNameImageDecoration = (EditText) findViewById(R.id.editText_name_image_decoration);
        textViewTransactionText = (TextView) findViewById(R.id.textView_transaction_text);
        imageCar = (ImageView) findViewById(R.id.image_car);
        btnSave = (Button) findViewById(R.id.btn_save);
    }

    private void setUpEvent(){
        imageCar.setOnClickListener((View v) -> {
            // The captured result comes back asynchronously in onPhotoUriFound, not here.
            startCameraIntent(800.0);
        });

        btnSave.setOnClickListener((View v) -> {

            // A name is required only when a new photo was taken. Saving without a photo skips the
            // check even if the name is empty.
            if((imageCarBitmap != null) & StringUtils.isBlank(editTextNameImageDecoration.getText().toString())){
                alertDialogPopup(getString(R.string.car_inspection_invalid_name_image_decoration_message));
            }else{
                // Edit mode: the entry whose id equals carImageDetail's id is overwritten in place
                // with the typed name, description and remark.
                if(!CarCameraImageForm.isAdd){
                    boolean isFound = false;

                    if(CarCameraImageForm.carCArmeraDecorationImageList != null && CarCameraImageForm.carCArmeraDecorationImageList.size() > 0){
                        for (int i = 0; i < CarCameraImageForm.carCArmeraDecorationImageList.size(); i++) {
                            if(CarCameraImageForm.carCArmeraDecorationImageList.get(i).getId().equals(carImageDetail.getId())){
                                isFound = true;
                                CarCameraImageForm.carCArmeraDecorationImageList.get(i).setId(this.carImageDetail.getId());
                                // Both side and side description receive the same typed name.
                                CarCameraImageForm.carCArmeraDecorationImageList.get(i).setSide(editTextNameImageDecoration.getText().toString());
                                CarCameraImageForm.carCArmeraDecorationImageList.get(i).setSideDesc(editTextNameImageDecoration.getText().toString());
                                CarCameraImageForm.carCArmeraDecorationImageList.get(i).setRemark(editTextRemark.getText().toString());

                                // The stored bitmap is replaced only when a new photo exists, so
                                // editing the text alone keeps the old image.
                                if(imageCarBitmap != null){
                                    CarCameraImageForm.carCArmeraDecorationImageList.get(i).setImage(imageCarBitmap);
                                }
                                this.finish();
                                // Stops at the first id match, so a duplicate id later in the list
                                // is left untouched.
                                break;

                            }
                        }
                    }

                    // When editing an entry missing from the shared list, for example one known
                    // only from the server, a new entry is created under carImageDetail's id.
                    if(!isFound){
                        CarCameraImageForm.orderId = order.getTransactionId();
                        CarCameraImage image = new CarCameraImage();
                        image.setId(carImageDetail.getId());
                        image.setSide(editTextNameImageDecoration.getText().toString());
                        image.setSideDesc(editTextNameImageDecoration.getText().toString());
                        image.setRemark(editTextRemark.getText().toString());

                        if(imageCarBitmap != null){
                            image.setImage(imageCarBitmap);
                        }

                        CarCameraImageForm.carCArmeraDecorationImageList.add(image);
                    }
                }else{
                    // Add mode: if there is no photo, nothing is appended whatever the status. An
                    // order waiting for inspection simply closes the screen.
                    if(order.getStatus().equals("WAIT_FOR_INSPECT") && imageCarBitmap == null){
                        this.finish();

                    }else if(imageCarBitmap != null){
                        CarCameraImage image = new CarCameraImage();
                        // New entries take their id from CarCameraImageForm.currentImageId and are
                        // marked with type "2".
                        image.setId(CarCameraImageForm.currentImageId);
                        image.setSide(editTextNameImageDecoration.getText().toString());
                        image.setSideDesc(editTextNameImageDecoration.getText().toString());
                        image.setRemark(editTextRemark.getText().toString());
                        image.setImage(imageCarBitmap);
                        image.setType("2");
                        // The shared form also records this order's transaction id alongside the
                        // list.
                        CarCameraImageForm.orderId = order.getTransactionId();

                        CarCameraImageForm.carCArmeraDecorationImageList.add(image);
                    }
                }

                // The picture detail screen is told to reload its decoration list only when a new
                // bitmap was taken. Text-only edits do not trigger it.
                if(imageCarBitmap != null){
                    CarInspectionPictureDetailActivity.refreshImageDecorationList();
                }
                this.finish();
            }
        });
    }

    private void setUpData(){
        // Order is dereferenced right below, so the extra must be present. In edit mode
        // carImageDetail is read at the status check without a null test, so it must be present
        // there too.
        order = getIntent().getParcelableExtra(Order.className);
        carImageDetail = getIntent().getParcelableExtra("CAR_IMAGE_DETAIL");

        if(StringUtils.isNotBlank(order.getTransactionText())){
            textViewTransactionText.setText(order.getTransactionText());
        }

        // A rejected or approved order is read-only: the camera tap, the save button and both text
        // fields are disabled.
        if(order.getStatus().equals("REJECTED") || order.getStatus().equals("APPROVED")){
            imageCar.setEnabled(false);
            btnSave.setVisibility(View.GONE);
            editTextNameImageDecoration.setEnabled(false);
            editTextRemark.setEnabled(false);

        }else if(!CarCameraImageForm.isAdd  && (carImageDetail.getStatus().equals("WAIT_FOR_INSPECT") || carImageDetail.getStatus().equals("APPROVED"))){
            imageCar.setEnabled(false);
            btnSave.setVisibility(View.GONE);
            editTextNameImageDecoration.setEnabled(false);
            editTextRemark.setEnabled(false);
        }

        textViewOrderId.setText(order.getTransactionId());
        textViewCarLicenseNumber.setText(order.getLicenseNumberAndProvince());
        textViewStatus.setText(order.getStatusText());

        boolean isFound = false;

        // Local changes win. A shared-list entry with the same id supplies the bitmap, name and
        // remark, and the server copy is then not fetched.
        if(carImageDetail != null && CarCameraImageForm.carCArmeraDecorationImageList != null && CarCameraImageForm.carCArmeraDecorationImageList.size() > 0){
            for (CarCameraImage image: CarCameraImageForm.carCArmeraDecorationImageList) {
                if(image.getId().equals(carImageDetail.getId())){
                    isFound = true;
                    if(image.getImage() != null){
                        // Stretched to fill its parent with FIT_XY, the same layout applied after
                        // a capture and after a download.
                        imageCar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        imageCar.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageCar.setImageBitmap(image.getImage());
                    }
                    editTextNameImageDecoration.setText(image.getSideDesc());
                    editTextRemark.setText(image.getRemark());

                    break;
                }
            }
        }

        // Fallback when no local entry matched: the server's name and remark are shown, and its
        // image path is appended to the fixed service base URL and loaded.
        if(!isFound && carImageDetail != null && StringUtils.isNoneBlank(carImageDetail.getImage())){
            editTextNameImageDecoration.setText(carImageDetail.getSideDesc());
            editTextRemark.setText(carImageDetail.getRemark());
            new FeedImageCarTask().execute( "https://api.example/serviceAPI/" + carImageDetail.getImage() );
        }
    }

    /**
     * Downloads a single image off the UI thread while a loading dialog is shown, then displays
     * the bitmap on the UI thread.
     */
    class FeedImageCarTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogUtil.showLoadinDialog(CarInspectionDecorationCameraActivity.this);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Only the first argument is used. What a failed download yields is decided by
            // ConvertUtil.
            return ConvertUtil.convertImageUrlToBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            imageCar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            imageCar.setScaleType(ImageView.ScaleType.FIT_XY);
            imageCar.setImageBitmap(bitmap);
            DialogUtil.dismissLoadingDialog();
        }
    }

    /**
     * Shows the message with a single OK button whose handler does nothing beyond closing the
     * dialog.
     */
    private void alertDialogPopup(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(CarInspectionDecorationCameraActivity.this);
        builder.setMessage(message);
        builder.setPositiveButton( getString(R.string.generic_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //dismiss dialog
            }
        });
        builder.show();
    }

    @Override
    protected void onPhotoUriFound(Uri photoUri, Bitmap bitmap, String imagePath) {
        super.onPhotoUriFound(photoUri, bitmap, imagePath);
        imageCar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        imageCar.setScaleType(ImageView.ScaleType.FIT_XY);
        imageCar.setImageBitmap(bitmap);
        // Setting this makes save require a name, write the image and refresh the picture list.
        imageCarBitmap = bitmap;
    }

    /**
     * Has the View-argument signature used by XML onClick handlers, and only closes this screen.
     */
    public void backActivity(View view) {
        finish();
    }

    /**
     * Asks for camera and external-storage write permission through Nammu. Granting does nothing
     * further, while refusing closes the activity.
     */
    private void requestRuntimePermission(){
        Nammu.init(this);
        Nammu.askForPermission(CarInspectionDecorationCameraActivity.this, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new PermissionCallback() {
            @Override
            public void permissionGranted() {
            }

            @Override
            public void permissionRefused() {
                finish();
            }
        });
    }
}
