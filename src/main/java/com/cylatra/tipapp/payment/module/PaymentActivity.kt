/*
 * Shows a bill-payment menu whose image buttons lead to three flows: entering a reference number,
 * scanning a barcode once camera permission is granted, or viewing payment history, which first
 * needs a login when no access token is held. The English button images are swapped in when the
 * session language is "en". Before each child screen is started, the shared PageStatusCommon
 * finish flag is cleared. onResume closes this menu if the flag is set when it comes back, and
 * clears it either way. Camera permission goes through Nammu, so the system's permission result is
 * passed on to it.
 */
package com.cylatra.tipapp.payment.module

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.analytics.FirebaseAnalytics
import com.cylatra.tipapp.R
import com.cylatra.tipapp.common.PageStatusCommon
import com.cylatra.tipapp.login.module.activity.LoginActivity
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.singleton_info.Token

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.startActivity

import pl.tajchert.nammu.Nammu
import pl.tajchert.nammu.PermissionCallback

class PaymentActivity : AppCompatActivity() {

    /**
     * Nullable because it is only assigned in onCreate; the click listeners that use it with !!
     * can only fire after onCreate has returned.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        setUpImageButton()
        setUpEvent()
        // Assigned after setUpEvent has registered the listeners, which is harmless because no
        // click can arrive before onCreate finishes.
        this.mFirebaseAnalytics  = FirebaseAnalytics.getInstance(this@PaymentActivity)
        // Installs the ViewPump with a Calligraphy interceptor whose default font path comes from
        // the R.string.font resource, and sets the attribute that is read for fonts on each view.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(
                        CalligraphyInterceptor(
                                CalligraphyConfig.Builder()
                                        .setDefaultFontPath(resources.getString(R.string.font))
                                        .setFontAttrId(R.attr.fontPath)
                                        .build()
                        )
                )
                .build())
    }



    private fun setUpImageButton() {
        // Only "en" changes the images; any other value, including an unset one, keeps the
        // drawables from the layout.
        if (Session.languageResource == "en") {
            val btnPayBillHistory: ImageButton = findViewById(R.id.btnPayBillHistory)
            btnPayBillHistory.setImageResource(R.drawable.pay_bill_menu_history_payment_en)
            val btnPayBillPolicyNumber: ImageButton = findViewById(R.id.btnPayBillPolicyNumber)
            btnPayBillPolicyNumber.setImageResource(R.drawable.payment_policy_number_en)
            val btnScanBarcode: ImageButton = findViewById(R.id.btnScanBarcode)
            btnScanBarcode.setImageResource(R.drawable.pay_bill_menu_scan_barcode_en)
        }
    }

    private fun setUpEvent() {
        findViewById<ImageButton>(R.id.btnPayBillPolicyNumber).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                this@PaymentActivity.mFirebaseAnalytics!!.logEvent("paybill_fill_yourself", null);

                // Cleared so that this menu is not closed in onResume unless the flag has been set
                // again by the time it returns.
                PageStatusCommon.setFinishStatus(false)
                startActivity(Intent(applicationContext, PaymentReferenceNumberActivity::class.java))
            }
        })

        findViewById<ImageButton>(R.id.btnScanBarcode).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                this@PaymentActivity.mFirebaseAnalytics!!.logEvent("paybill_qrcode", null);

                checkCameraPermission()
            }
        })


        findViewById<ImageButton>(R.id.btnPayBillHistory).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                PageStatusCommon.setFinishStatus(false)
                // isBlank treats a null, empty or whitespace-only token as logged out, so login is
                // opened instead of the history screen.
                if (StringUtils.isBlank(Token.mAccessToken)) {
                    startActivity<LoginActivity>()
                }
                else {
                    val intent = Intent(applicationContext, PaymentHistoryActivity::class.java)
                    startActivity(intent)
                }
            }
        })


        findViewById<ImageButton>(R.id.btnDashboardBack).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    /**
     * Wrapping the base context routes layout inflation through the ViewPump interceptors, so the
     * Calligraphy font is applied to inflated views.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onResume() {
        super.onResume()
        // When the flag is set on return, this menu finishes at once.
        if (PageStatusCommon.isFinishStatus()) {
            finish()
        }

        // Reset after the check so that one set flag closes this screen at most once.
        PageStatusCommon.setFinishStatus(false)
    }


    /* ------------------------------------------------------------------------
                Request Permission
     */


    private fun checkCameraPermission() {
        // Nammu is initialised with this activity each time, just before it is asked for the
        // permission.
        Nammu.init(this)
        Nammu.askForPermission(this, Manifest.permission.CAMERA, object: PermissionCallback {
            override fun permissionGranted() {
                PageStatusCommon.setFinishStatus(false)
                startActivity(Intent(applicationContext, PaymentScanBarCodeQRCodeActivity::class.java))
            }
            // On refusal nothing happens and the menu stays open.
            override fun permissionRefused() {}
        })

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to Nammu so that it can call the PermissionCallback given in
        // checkCameraPermission.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
