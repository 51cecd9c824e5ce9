/*
 * Takes a typed reference number and hands it to PaymentDetailActivity. Next trims the input and
 * shows an alert for a blank value. Otherwise it starts the detail screen with the number under
 * ConstantCommon.POLICY_NUMBER_INTENT and "paymentChannel" set to "reference". This screen is not
 * finished when the next one starts, so it stays on the back stack until Back or the shared finish
 * flag closes it.
 */
package com.cylatra.tipapp.payment.module

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.common.PageStatusCommon
import com.cylatra.tipapp.constant.ConstantCommon

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import org.jetbrains.anko.AnkoLogger

/**
 * Pay a bill by its reference (policy) number typed by the user: PaymentDetailActivity looks the
 * bill up, shows it and goes on to the 2C2P page, as it does for a scanned code.
 */
class PaymentReferenceNumberActivity : AppCompatActivity(), AnkoLogger {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_reference_number)
        setUpEvent()
        ViewPump.init(ViewPump.builder().addInterceptor(CalligraphyInterceptor(CalligraphyConfig.Builder().setDefaultFontPath(resources.getString(R.string.font)).setFontAttrId(R.attr.fontPath).build())).build())
    }

    private fun setUpEvent() {
        findViewById<ImageButton>(R.id.btnDashboardBack).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btnReferenceNumberNext).setOnClickListener {
            // trim() runs first, so "   " counts as blank and " 123 " is sent as "123".
            val referenceNumber = findViewById<EditText>(R.id.editTextReferenceNumber).text.toString().trim()
            if (referenceNumber.isBlank()) {
                DialogUtil.alertDialog(getString(R.string.pay_bill_reference_number_empty), this)
            } else {
                // The number is read at the moment Next is pressed, so every press starts a new
                // detail screen with the field's current text.
                val intent = Intent(applicationContext, PaymentDetailActivity::class.java)
                intent.putExtra(ConstantCommon.POLICY_NUMBER_INTENT, referenceNumber)
                // The key is a literal here, so it has to match the name the detail screen reads
                // it under.
                intent.putExtra("paymentChannel", "reference")
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Closes this screen when a later payment screen has flagged the flow as finished.
        if (PageStatusCommon.isFinishStatus) {
            finish()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

}
