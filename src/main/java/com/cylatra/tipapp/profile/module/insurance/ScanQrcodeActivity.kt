/*
 * Opens the camera, scans barcodes of any format, and returns the first non-blank decoded value to
 * the calling activity as a policy number, then closes. onCreate hides the app bar and calls
 * setUpEvent. setUpEvent builds the BarcodeDetector, feeds it frames through a CameraSource, and
 * ties the camera's start and stop to the preview surface. The detector's processor cleans the
 * scanned text and finishes with result code 2. onDestroy releases the camera and the detector, so
 * it relies on setUpEvent having created both.
 */
package com.cylatra.tipapp.profile.module.insurance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.google.android.material.appbar.AppBarLayout
import com.cylatra.tipapp.R
import com.cylatra.tipapp.common.PageStatusCommon
import com.cylatra.tipapp.constant.ConstantCommon

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.io.IOException

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class ScanQrcodeActivity : AppCompatActivity(), AnkoLogger {
    private var barcodeDetector: BarcodeDetector? = null
    /**
     * Built on top of barcodeDetector, so every preview frame it captures is handed to that
     * detector; it is started and stopped by the surface callback and released in onDestroy.
     */
    private var cameraSource: CameraSource? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_scan_bar_code_qrcode)
        val appBarLayout: AppBarLayout = findViewById(R.id.appBarLayout9)
        appBarLayout.visibility = View.GONE
        setUpEvent()

        ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(
                                CalligraphyInterceptor(
                                        CalligraphyConfig.Builder()
                                                .setDefaultFontPath(resources.getString(R.string.font))
                                                .setFontAttrId(R.attr.fontPath)
                                                .build()))
                        .build()
        )

    }

    private fun setUpEvent() {
        val btnDashboardBack2 = findViewById<ImageButton>(R.id.btnDashboardBack2)!!
        btnDashboardBack2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        barcodeDetector = BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build()

        val preview: SurfaceView = findViewById(R.id.surface_view)!!

        // The detector must exist before this builder, because the camera pushes each frame into
        // it; the 1600x1024 preview size is only a request to the camera.
        cameraSource = CameraSource.Builder(this, barcodeDetector!!)
                .setRequestedPreviewSize(1600, 1024)
                .setAutoFocusEnabled(true)
                .build()
        preview.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                // The camera can render only once the surface exists, so it starts here instead of
                // in onCreate; an IOException is only printed, which leaves the preview blank.
                try {
                    cameraSource!!.start(findViewById<SurfaceView>(R.id.surface_view).holder)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }

            override fun surfaceChanged(
                    holder: SurfaceHolder,
                    format: Int,
                    width: Int,
                    height: Int
            ) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // stop, unlike release, keeps the source reusable, so a later surfaceCreated can
                // start it again.
                cameraSource!!.stop()
            }
        })
        barcodeDetector!!.setProcessor(object :
                Detector.Processor<Barcode> {
            override fun release() {
            }

            override fun receiveDetections(detections: Detector.Detections<Barcode>
            ) {
                val barcode = detections.detectedItems
                // Only the first detected item is read; frames without a barcode are ignored and
                // scanning goes on.
                if (barcode.size() != 0) {
                    var policyNumber: String = barcode.valueAt(0).displayValue

                    info { "------  barcode raw---------- : $policyNumber" }
                    // A non-blank value has at least one character, so get(0) below cannot fail;
                    // values made only of whitespace are skipped.
                    if (StringUtils.isNotBlank(policyNumber)) {
                        val firstChar = policyNumber.get(0).toString()
                        // Only one leading pipe is removed, then every line feed and carriage
                        // return anywhere; for example "|AB12\r\n" becomes "AB12", while "||AB"
                        // becomes "|AB".
                        if (firstChar == "|") {
                            policyNumber = policyNumber.substring(
                                    1,
                                    policyNumber.length
                            )

                        }
                        policyNumber = policyNumber.replace("\n", "")
                        policyNumber = policyNumber.replace("\r", "")

                        val intent = Intent()
                        intent.putExtra(ConstantCommon.POLICY_NUMBER_INTENT, policyNumber)
                        // The caller receives result code 2, with the cleaned value under
                        // ConstantCommon.POLICY_NUMBER_INTENT.
                        setResult(2, intent)
                        finish()
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // When the shared PageStatusCommon.isFinishStatus flag is set, this screen closes as soon
        // as it returns to the foreground.
        if (PageStatusCommon.isFinishStatus) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraSource!!.release()
        barcodeDetector!!.release()

    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context routes view inflation through ViewPump, where the Calligraphy
        // interceptor registered in onCreate applies the font.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }
}
