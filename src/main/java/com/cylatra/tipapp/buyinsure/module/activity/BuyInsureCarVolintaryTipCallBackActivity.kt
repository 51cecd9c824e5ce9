/*
 * Asks for a callback about a voluntary car insurance quote for the car stored in the Motor
 * singleton. The screen shows that car, prefills contact fields from User when someone is signed
 * in, and checks name, mobile and email. It then posts the request through the Retrofit Interface
 * service on an AsyncTask. On success an alert leads back to the dashboard, and any failure shows
 * nothing.
 */
package com.cylatra.tipapp.buyinsure.module.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.buyinsure.model.Motor
import com.cylatra.tipapp.buyinsure.model.TipMoOtherCallBack
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.login.helper.event.utility.isEmail
import com.cylatra.tipapp.login.helper.event.utility.isMobileNumber
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.singleton_info.User

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import kotlinx.android.synthetic.main.activity_buyinsure_car_voluntary_tip_call_back.*

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.alert
import org.jetbrains.anko.okButton
import java.io.IOException

class BuyInsureCarVolintaryTipCallBackActivity : AppCompatActivity() {

    /**
     * A new service object is created for each activity instance from the shared
     * Interface.retrofit.
     */
    private val callApi = Interface.retrofit.create(Interface::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buyinsure_car_voluntary_tip_call_back)

        // Installs a process-wide ViewPump whose Calligraphy interceptor applies the R.string.font
        // path, using the fontPath attribute.
        ViewPump.init(ViewPump.builder()
            .addInterceptor(
                CalligraphyInterceptor(
                    CalligraphyConfig.Builder()
                        .setDefaultFontPath(resources.getString(R.string.font))
                        .setFontAttrId(R.attr.fontPath)
                        .build()
                )
            )
            .build()
        )

        init()
    }

    /**
     * Wrapping the context sends view inflation through the ViewPump interceptors.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    @SuppressLint("SetTextI18n")
    fun init() {
        tvValue1.text = Motor.modelYear
        tvValue2.text = Motor.brandName
        tvValue3.text = Motor.modelName
        // A blank spec name leaves tvValue4 with whatever text the layout gives it.
        if (StringUtils.isNotBlank(Motor.specName)) {
            tvValue4.text = Motor.specName
        }
        tvValue5.text = Motor.carSubTypeText
        tvValue6.text = Motor.engineCCText

        btnSend.setOnClickListener {
            if (isValidForm()) {
                sendMoOtherContactUs()
            }

        }

        // Only these three sub-type codes change the label, and any other code keeps the layout's
        // label.
        when (Motor.carSubType) {
            "110" -> lblType.setText(R.string.mo_engine_cc_label)
            "210" -> lblType.setText(R.string.mo_seat_number_label)
            "320" -> lblType.setText(R.string.mo_engine_weight_label)
        }

        autoFill()
        btnDashboardBack.setOnClickListener { finish() }
    }

    private fun sendMoOtherContactUs() {

        object : AsyncTask<String, Void, Boolean>() {

            /**
             * Runs off the main thread and reads the EditText contents there.
             */
            override fun doInBackground(vararg params: String?): Boolean {

                val moOtherCallBack = TipMoOtherCallBack()
                if (StringUtils.isNotBlank(etName.getEditTextString())) {
                    // Example: "Ann  Lee Ray" splits into ["Ann", "", "Lee", "Ray"], and the
                    // filter drops the empty piece, so the first name is "Ann", the last name is
                    // "Lee" and "Ray" is not sent.
                    val name = etName.getEditTextString().split(" ").filter { it.isNotEmpty() }
                    moOtherCallBack.customerName = name[0]
                    if (name.size > 1) moOtherCallBack.customerLastName = name[1]
                }
                if (StringUtils.isNotBlank(etEmail.getEditTextString())) {
                    moOtherCallBack.customerEmail = etEmail.getEditTextString()
                }
                if (StringUtils.isNotBlank(etTel.getEditTextString())) {
                    moOtherCallBack.customerPhone = etTel.getEditTextString()
                }
                if (StringUtils.isNotBlank(etLineId.getEditTextString())) {
                    moOtherCallBack.customerOtherContact1 = etLineId.getEditTextString()
                }

                moOtherCallBack.carYear = Motor.modelYear
                moOtherCallBack.carBrandName = Motor.brandName
                moOtherCallBack.carModelName = Motor.modelName
                if (StringUtils.isNotBlank(Motor.specName)) {
                    moOtherCallBack.carSpecName = Motor.specName
                }
                moOtherCallBack.voluntaryCode = Motor.voluntaryCode
                moOtherCallBack.carEngineSize = Motor.engineCCText

                // The call is synchronous here. An IOException, such as a network failure, yields
                // false, and any other exception is not caught.
                val response = try {
                    callApi.sendMoOtherContractUs("MO", "V", moOtherCallBack).execute()
                } catch (e: IOException) {
                    return false
                }
                // Both branches give response.isSuccessful, so a non-2xx reply yields false.
                return if (response.isSuccessful) {
                    true
                } else response.isSuccessful

            }

            override fun onPostExecute(result: Boolean?) {
                super.onPostExecute(result)

                // The alert appears only on success and only while the activity is not finishing.
                if (result!! && !isFinishing) {
                    alert(getString(R.string.mo_label_transaction_complete)) {
                        title =
                            getString(R.string.car_inspection_message_confirm_dialog_title)
                        okButton {
                            backToRoot()
                        }
                    }.show()
                }
            }

        }.execute()

    }


    /**
     * No task flags are set, so activities below this one stay on the back stack.
     */
    fun backToRoot() {
        val intent = Intent(this, DashboardActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Checks run in order, and the first failure shows its dialog and stops the rest. The name is
     * rejected only when blank after trimming, the email is trimmed before the check and the phone
     * is not. The Line ID field is never checked.
     */
    fun isValidForm(): Boolean {

        if ("" == etName.getEditTextString().trim()) {
            DialogUtil.alertDialog(getString(R.string.mo_error_validate_fullname_message), this)
            return false
        }

        if (!isMobileNumber(etTel.getEditTextString())) {
            DialogUtil.alertDialog(getString(R.string.mo_error_validate_mobile), this)
            return false
        }
        if (!etEmail.getEditTextString().trim().isEmail()) {
            DialogUtil.alertDialog(getString(R.string.mo_message_invalid_email2), this)
            return false
        }

        return true
    }

    fun autoFill() {
        // Prefill happens only when User.username is not blank, and each field is filled only when
        // its source value is present.
        if (StringUtils.isNotBlank(User.username)) {

            // The locale resource picks the Thai name fields for "TH" and the English ones
            // otherwise.
            if (getString(R.string.locale) == "TH") {

                if (StringUtils.isNotBlank(User.firstName) && StringUtils.isNotBlank(User.lastName)) {
                    // The two joining spaces produce an empty piece when split, and doInBackground
                    // filters that piece out, so the prefilled name still parses as first and last
                    // name.
                    etName.setText(User.firstName + "  " + User.lastName)
                }
            } else {
                if (StringUtils.isNotBlank(User.firstNameEn) && StringUtils.isNotBlank(User.lastNameEn)) {
                    etName.setText(User.firstNameEn + "  " + User.lastNameEn)
                }
            }

            if (StringUtils.isNotBlank(User.telNo)) {
                etTel.setText(User.telNo)
            }

            if (StringUtils.isNotBlank(User.email)) {
                etEmail.setText(User.email)
            }
        }
    }
}
