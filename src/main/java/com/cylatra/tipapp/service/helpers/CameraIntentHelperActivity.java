/*
 * Keeps photoUri and maxSize between launching the camera and receiving its result. Both are saved
 * in the instance state because the system can destroy and recreate this activity while the camera
 * app is in front. Subclasses call startCameraIntent and override onPhotoUriFound. Permission
 * results are passed on to Nammu.
 */
package com.cylatra.tipapp.service.helpers;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;

import pl.tajchert.nammu.Nammu;

/**
 * Takes a photo with the camera app: startCameraIntent opens it on a new image in the media store,
 * and when the photo is taken onPhotoUriFound gets its Uri and the picture scaled down to at most
 * the given size on its longer side.
 */
public class CameraIntentHelperActivity extends AppCompatActivity {

    /**
     * Lets onActivityResult pick out the result of its own camera request; results for other codes
     * are left alone here.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1088;
    private static final String KEY_PHOTO_URI = "camera_photo_uri";
    private static final String KEY_MAX_SIZE = "camera_max_size";

    private Uri photoUri;
    private double maxSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Without this restore, photoUri would be null after a recreation and the photo taken
            // would be dropped.
            photoUri = savedInstanceState.getParcelable(KEY_PHOTO_URI);
            maxSize = savedInstanceState.getDouble(KEY_MAX_SIZE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_PHOTO_URI, photoUri);
        outState.putDouble(KEY_MAX_SIZE, maxSize);
    }

    public void startCameraIntent(double maxSizePx) {
        maxSize = maxSizePx;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "photo_" + System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The camera app writes the full-size photo into this new media-store entry; if insert
        // returns null, onActivityResult later returns early.
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is not read: with EXTRA_OUTPUT set, the photo is found through the Uri saved before
        // launch.
        if (requestCode != REQUEST_IMAGE_CAPTURE || resultCode != RESULT_OK || photoUri == null) return;
        Bitmap bitmap = decodeScaled(photoUri);
        // The path argument is the content Uri as text, not a file path.
        if (bitmap != null) onPhotoUriFound(photoUri, bitmap, photoUri.toString());
    }

    /**
     * Called with the photo taken; subclasses show or keep it.
     */
    protected void onPhotoUriFound(Uri photoUri, Bitmap bitmap, String path) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private Bitmap decodeScaled(Uri uri) {
        try (InputStream input = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            if (bitmap == null) return null;
            int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
            // A maxSize of 0 or less turns scaling off; 0 is also the value when none was set.
            if (maxSize <= 0 || longer <= maxSize) return bitmap;
            double scale = maxSize / longer;
            // For example, maxSize 1024 and a 4000x3000 photo give a scale of 0.256 and a 1024x768
            // result; the int cast truncates any fraction.
            return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
        } catch (IOException e) {
            // A stream that cannot be opened or read gives null, and then no photo is reported.
            return null;
        }
    }
}
