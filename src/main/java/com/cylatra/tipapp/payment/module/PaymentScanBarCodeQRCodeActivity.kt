/*
 * Reads barcodes or QR codes with the camera and passes the first usable value to
 * PaymentDetailActivity as a policy number. setUpEvent builds a detector for all formats and a
 * CameraSource that feeds it frames, and it ties the camera to the SurfaceView: started when the
 * surface exists, stopped when it goes away. Detections arrive off the UI thread; the processor
 * posts each one to the UI thread, where the scanHandled flag lets only one value launch the
 * detail screen. onResume closes the screen when the shared finish flag is set, and onDestroy
 * releases the camera and detector.
 */
package com.cylatra.tipapp.payment.module

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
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

class PaymentScanBarCodeQRCodeActivity : AppCompatActivity(), AnkoLogger {

    private var barcodeDetector: BarcodeDetector? = null
    private var cameraSource: CameraSource? = null
    /**
     * Set on the UI thread just before the detail screen starts, so posted detections still queued
     * behind it skip the launch.
     */
    private var scanHandled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_scan_bar_code_qrcode)
        setUpEvent()
        ViewPump.init(ViewPump.builder().addInterceptor(CalligraphyInterceptor(CalligraphyConfig.Builder().setDefaultFontPath(resources.getString(R.string.font)).setFontAttrId(R.attr.fontPath).build())).build())
    }

    private fun setUpEvent() {

        findViewById<ImageButton>(R.id.btnDashboardBack).setOnClickListener{
            finish()
        }

        barcodeDetector = BarcodeDetector.Builder(this).setBarcodeFormats(
            Barcode.ALL_FORMATS).build()


        // The preview size is only a request; the camera source picks a size the device supports.
        cameraSource = CameraSource.Builder(this, barcodeDetector!!)
            .setRequestedPreviewSize(1600, 1024)
            .setAutoFocusEnabled(true)
            .build()

        findViewById<SurfaceView>(R.id.surface_view).holder.addCallback(object: SurfaceHolder.Callback {

            override fun surfaceCreated(holder: SurfaceHolder) {
                try {
                    // The camera can only draw once the surface exists, so it starts here rather
                    // than in onCreate; an IOException leaves the preview blank.
                    cameraSource!!.start(findViewById<SurfaceView>(R.id.surface_view).holder)
                } catch (ie: IOException) {
                    ie.printStackTrace()
                }

            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {

            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Stops the frames when the surface is gone; surfaceCreated starts them again if
                // it comes back.
                cameraSource!!.stop()
            }
        })

        barcodeDetector!!.setProcessor(object: Detector.Processor<Barcode> {
            override fun release() {

            }

            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                val barcodes = detections.detectedItems

                // Frames with no code are ignored, so scanning simply continues.
                if (barcodes.size() != 0) {
                    var barCodeRaw = ""
                    // The posted block runs later on the UI thread; the value is checked and used
                    // there, once it is set.
                    findViewById<TextView>(R.id.barcode_value).post {
                        // With several codes in one frame, only the first detected item is used.
                        barCodeRaw = barcodes.valueAt(0).displayValue

                    if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, "------  barcode raw---------- : $barCodeRaw")

                    if (StringUtils.isNotBlank(barCodeRaw) && !scanHandled) {

                        var removeFirstLetter:String = barCodeRaw;

                        // A leading "|" separator is not part of the policy number
                        if (barCodeRaw.substring(0,1) == "|"){
                            removeFirstLetter = barCodeRaw.substring(1, barCodeRaw.length);
                        }

                        val policyNumber = removeFirstLetter.replace("\n", "").replace("\r", "");

                        val intent = Intent(applicationContext, PaymentDetailActivity::class.java)
                        intent.putExtra(ConstantCommon.POLICY_NUMBER_INTENT, policyNumber)
                        // Tells the detail screen that the policy number came from a scan.
                        intent.putExtra("paymentChannel", "barcode")
                        scanHandled = true
                        startActivity(intent)
                        // Finishing removes the scanner from the back stack, so back from the
                        // detail screen does not return here.
                        finish()
                    }
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The flag can be set by other screens, such as the finish button on the payment history
        // detail screen, so the scanner closes on its way back.
        if (PageStatusCommon.isFinishStatus) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both fields are set in onCreate via setUpEvent, so the non-null assertions hold here;
        // releasing frees the camera for other apps.
        cameraSource!!.release()
        barcodeDetector!!.release()
    }

    override fun attachBaseContext(newBase: Context) {
        // Lets ViewPump apply the Calligraphy font when this activity's views are inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

}
