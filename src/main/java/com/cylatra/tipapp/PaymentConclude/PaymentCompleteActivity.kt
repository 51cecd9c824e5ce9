/*
 * Shows the screen that follows a payment, reading the policy data, paybill response and new
 * policy number from the launching intent. The payment flow stored on the policy data picks the
 * next button's label in onCreate and, in setUpEvent, what that button does: close this screen, or
 * open PaymentConcludeActivity with the same extras. For renew and pay-bill flows, feedMessage
 * runs an AsyncTask that fetches a message word through Retrofit in the background and shows it in
 * tvContentMessage, with a progress dialog around the call. PageStatusCommon.finishStatus is
 * shared state: once it is set, onResume closes this screen.
 */
package com.cylatra.tipapp.PaymentConclude

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.cylatra.tipapp.PaymentConclude.model.WordResponse
import com.cylatra.tipapp.R
import com.cylatra.tipapp.common.PageStatusCommon
import com.cylatra.tipapp.common.ProgressDialogHelper
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.payment.model.PaybillResponse
import com.cylatra.tipapp.profile.model.PolicyData
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.singleton_info.Token

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.io.IOException

import kotlinx.android.synthetic.main.activity_insurance_payment_complete.*

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger

import retrofit2.Response

class PaymentCompleteActivity : AppCompatActivity(), AnkoLogger {

    private var policyData: PolicyData? = null
    private var progressHelper: ProgressDialogHelper? = null
    private var paybillResponse: PaybillResponse? = null
    var newPolicyNumber: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insurance_payment_complete)
        // The listeners read policyData and paybillResponse only when clicked, so wiring them
        // before those fields are filled below is fine; it must still follow setContentView,
        // because the synthetic view properties come from that layout.
        setUpEvent()

        if(Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "activity status : ${policyData?.paymentActivityStatus}")
        }

        if(Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "old policy number ${policyData?.policyNo}")
        }

        // This key must match the one used when forwarding the policy data in setUpEvent, or the
        // next screen gets no policy.
        policyData = intent.getParcelableExtra("POLICY DATA")
        paybillResponse = intent.getSerializableExtra(ConstantCommon.PAY_BILL_RESPONSE) as PaybillResponse?
        newPolicyNumber = intent.getStringExtra(ConstantCommon.NEW_POLICY_NUMBER)

        // Only the my-policy and pay-bill flows change the label; any other status keeps the label
        // from the layout.
        when (policyData?.paymentActivityStatus) {
            ConstantCommon.MY_POLICY_FLOW -> {
                btnNext.text = getString(R.string.button_back_to_my_policy_label)
            }
            ConstantCommon.PAY_BILL -> {
                val cbcFlag = paybillResponse?.paybills?.cBcFlag

                // The String?.equals call is false for null, so a missing paybill response or flag
                // falls back to the back-to-payment label, just as any flag other than "Y" does.
                if(cbcFlag.equals("Y")) {
                    btnNext.text = getString(R.string.pc_btn_see_insure_label)
                } else {
                    btnNext.text = getString(R.string.button_back_to_payment_label)
                }
            }
        }

        // Only these two statuses reach feedMessage from here, so its policy-number branch is used
        // only by the renew flow.
        if(ConstantCommon.RENEW_FLOW == policyData?.paymentActivityStatus || ConstantCommon.PAY_BILL == policyData?.paymentActivityStatus) {
            if(Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "load messge ")
            }
            feedMessage()
        }

        // Registers the Calligraphy interceptor with ViewPump, whose context wrapping in
        // attachBaseContext uses it, so the default font path comes from R.string.font.
        ViewPump.init(
            ViewPump.builder()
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

    }

    private fun setUpEvent() {
        btnDashboardBack.setOnClickListener {
            finish()
        }

        btnNext.setOnClickListener {
            // Built on every click, even in branches that only finish.
            val intent = Intent(applicationContext, PaymentConcludeActivity::class.java)

            when (policyData?.paymentActivityStatus) {
                ConstantCommon.MY_POLICY_FLOW -> {
                    PageStatusCommon.finishStatus = true
                    finish()
                }
                ConstantCommon.PAY_BILL -> {
                    // With the flag set, returning to this screen from the conclude screen makes
                    // onResume finish it, and the flag is not cleared here.
                    PageStatusCommon.finishStatus = true
                    val cbcFlag = paybillResponse?.paybills?.cBcFlag

                    if(cbcFlag.equals("Y")) {
                        intent.putExtra("POLICY DATA", policyData)
                        intent.putExtra(ConstantCommon.PAY_BILL_RESPONSE, paybillResponse)
                        startActivity(intent)
                    } else {
                        finish()
                    }

                }
                // Renew and unknown flows forward only the policy data and leave the flag
                // untouched, so this screen stays on the back stack.
                ConstantCommon.RENEW_FLOW -> {
                    intent.putExtra("POLICY DATA", policyData)
                    startActivity(intent)
                }
                else -> {
                    intent.putExtra("POLICY DATA", policyData)
                    startActivity(intent)
                }
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onResume() {
        super.onResume()
        // Any earlier click that set the flag closes this screen as soon as it comes back to the
        // foreground.
        if(PageStatusCommon.finishStatus) {
            finish()
        }
    }

    private fun feedMessage() {

        // The anonymous task holds a reference to the activity for its whole run, which this
        // annotation silences.
        @SuppressLint("StaticFieldLeak")
        val task = object : AsyncTask<String, Void, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                showLoadinDialog()
            }

            // Yields the word from a successful response; a non-success response or an IOException
            // leaves it as "", which then clears the message view.
            override fun doInBackground(vararg params: String?): String {
                val service = Interface.retrofit.create(Interface::class.java)
                var word = ""
                try {
                    var resp: Response<WordResponse>? = null

                    // My-policy and renew flows look up the word by policy number, the others by transaction id
                    if (ConstantCommon.MY_POLICY_FLOW == policyData!!.paymentActivityStatus ||
                        ConstantCommon.RENEW_FLOW == policyData!!.paymentActivityStatus) {

                        // A non-blank access token selects the overload that also sends the bearer
                        // token and a JSON content type; otherwise the call goes out without them.
                        if(StringUtils.isNotBlank(Token.mAccessToken)) {
                            resp = service.getWord(getString(R.string.locale), policyData!!.policyNo, Token.bearerToken, "application/json").execute()
                        } else {
                            resp = service.getWord(getString(R.string.locale), policyData!!.policyNo).execute()
                        }
                    } else {
                        if(StringUtils.isNotBlank(Token.mAccessToken)) {
                            // The transaction id is passed through a safe call, so it may be null
                            // here.
                            resp = service.getPaybillSuccessWord(getString(R.string.locale), policyData?.transactionId, Token.bearerToken, "application/json").execute()
                        } else {
                            resp = service.getPaybillSuccessWord(getString(R.string.locale), policyData?.transactionId).execute()
                        }
                    }

                    if(Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "isSuccessful ${resp.isSuccessful}")
                    }

                    if(Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "url : ${resp.raw().request().url()}")
                    }

                    if(resp.isSuccessful) {
                        // A successful response with no body, or with a null word, also gives "".
                        word = resp.body()?.word ?: ""

                        if(Log.isLoggable(loggerTag, Log.INFO)) {
                            Log.i(loggerTag, "content message  $word")
                        }

                        return word
                    } else {
                        if(Log.isLoggable(loggerTag, Log.INFO)) {
                            Log.i(loggerTag, "response code : ${resp.code()}")
                        }
                    }

                } catch (e: IOException) {
                    e.printStackTrace()
                    if(Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "Exception = ${e.message}")
                    }
                }
                return word
            }

            override fun onPostExecute(result: String) {
                super.onPostExecute(result)
                // Runs on the main thread, so the view update is allowed here; the dialog is
                // dismissed after both success and failure responses.
                tvContentMessage.text = result
                dismissLoadingDialog()
            }

        }

        task.execute()
    }

    private fun showLoadinDialog() {
        // Each call makes a new helper and replaces the old reference, so only the latest dialog
        // can be dismissed.
        progressHelper = ProgressDialogHelper(this)
        progressHelper?.show()
    }

    private fun dismissLoadingDialog() {
        // The safe call makes this a no-op if no dialog was ever shown.
        progressHelper?.dismiss()
    }
}
