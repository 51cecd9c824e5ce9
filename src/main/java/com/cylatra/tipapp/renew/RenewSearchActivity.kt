/*
 * Lets the user look up policies due for renewal, either by policy number or by car licence plus
 * province, with an optional ID card number. The tab buttons set isParam and clear the inputs. The
 * search button checks the active mode, copies the inputs into the activity's fields, and has
 * feedNotification send them to the renewal search API on an AsyncTask. A "200" result holding
 * exactly one policy goes straight through confirm and nextActivity to the quotation screen, any
 * other "200" opens the notification list screen, and any other result shows alertConfirmDialog,
 * which can send a contact-us request. The province spinner is filled by feedProvince at creation,
 * and the shared PageStatusCommon.isFinishStatus flag closes the screen when it resumes.
 */
package com.cylatra.tipapp.renew

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import br.com.sapereaude.maskedEditText.MaskedEditText

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.BuildVersionUtil
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter
import com.cylatra.tipapp.common.PageStatusCommon
import com.cylatra.tipapp.profile.model.ContactUsRequest
import com.cylatra.tipapp.profile.model.PolicyData
import com.cylatra.tipapp.renew.model.NotificationRenewResponse
import com.cylatra.tipapp.renew.model.RenewalResponse
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.service.models.Common.ProvinceModel
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.io.IOException

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

import retrofit2.Call
import retrofit2.Response

class RenewSearchActivity : AppCompatActivity(), AnkoLogger {

    /**
     * Search inputs as last copied by the search button. A field is only overwritten with a
     * non-blank value, and clearText resets policyNumber, carLicense and province but not idCard.
     */
    var policyNumber: String = ""
    var idCard: String = ""
    var province: String = ""
    var carLicense: String = ""
    /**
     * Search mode: 1 for policy number, 2 for car licence plus province. The tab clicks set it,
     * and both the search validation and sendUserProfileContactUs read it.
     */
    var isParam = 1
    /**
     * Body of the last search. It is null after an unsuccessful HTTP response or an IOException,
     * and onPostExecute then falls back to the default error message and an empty result code.
     */
    var notificationResponseBody: NotificationRenewResponse? = null
    /**
     * Becomes true only when a "200" search returns one renewal group that holds one renewal. It
     * is reset to false on every successful response before the check.
     */
    var isOne: Boolean = false
    /**
     * Filled from the confirm response and handed to the quotation screen by nextActivity.
     */
    private var policyData: PolicyData? = null
    var mContext: Context? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_renew_search)

        mContext = this@RenewSearchActivity

        // Sets the starting look to match the default isParam = 1: the policy-number tab is
        // highlighted, and the licence field and province spinner are hidden.
        setUpUI()
        setUpEvent()
        // Loads the provinces on an AsyncTask. The spinner receives its adapter only when that
        // task's onPostExecute runs.
        feedProvince()
        // Registers a global ViewPump configuration whose Calligraphy interceptor applies the font
        // path from R.string.font. The ViewPumpContextWrapper installed in attachBaseContext is
        // what routes inflation through it.
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath(
                                resources.getString(R.string.font)
                            )
                            .setFontAttrId(R.attr.fontPath)
                            .build()
                    )
                )
                .build()
        )
    }

    /**
     * Puts the policy-number tab in its selected style and hides the inputs that only licence mode
     * uses.
     */
    private fun setUpUI() {
        findViewById<Button>(R.id.btnPolicyNumber)
            .background = BuildVersionUtil.getDrawable(
            applicationContext,
            R.drawable.squar_border_corners_background_button_tab_left
        )
        findViewById<Button>(R.id.btnPolicyNumber)
            .setTextColor(
                ContextCompat.getColor(
                    applicationContext, R.color.white
                )
            )
        findViewById<TipEditText>(R.id.editTextCarLicense).visibility = View.GONE
        findViewById<TipSpinner>(R.id.spinnerProvince).visibility = View.GONE
    }

    private fun setUpEvent() {
        findViewById<ImageButton>(R.id.btnDashboardBack).setOnClickListener { finish() }

        // Each tab click first resets both tabs to the unselected style and clears the inputs, so
        // only one tab looks selected. This also keeps the other mode's values out of the next
        // search.
        findViewById<Button>(R.id.btnPolicyNumber).setOnClickListener {
            setUnSelectedTab()
            clearText()
            findViewById<Button>(R.id.btnPolicyNumber)
                .background = BuildVersionUtil.getDrawable(
                applicationContext,
                R.drawable.squar_border_corners_background_button_tab_left
            )
            findViewById<Button>(R.id.btnPolicyNumber)
                .setTextColor(
                    ContextCompat.getColor(
                        applicationContext, R.color.white
                    )
                )
            findViewById<TipEditText>(R.id.editTextCarLicense).visibility = View.GONE
            findViewById<TipSpinner>(R.id.spinnerProvince).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.containerEtWidgetPolicyNumber).visibility = View.VISIBLE
            findViewById<MaskedEditText>(R.id.editTextPolicy).requestFocus()
            isParam = 1
        }

        findViewById<Button>(R.id.btnCarLicense).setOnClickListener {
            setUnSelectedTab()
            clearText()
            findViewById<Button>(R.id.btnCarLicense)
                .background = BuildVersionUtil.getDrawable(
                applicationContext,
                R.drawable.squar_border_corners_background_button_tab_right
            )
            findViewById<Button>(R.id.btnCarLicense)
                .setTextColor(
                    ContextCompat.getColor(
                        applicationContext, R.color.white
                    )
                )
            findViewById<TipEditText>(R.id.editTextCarLicense).visibility = View.VISIBLE
            findViewById<TipSpinner>(R.id.spinnerProvince).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.containerEtWidgetPolicyNumber).visibility =
                View.GONE
            findViewById<TipEditText>(R.id.editTextCarLicense).requestFocus()
            isParam = 2
        }

        // Checks only the fields of the active mode, shows a dialog and stops on the first
        // problem, and otherwise goes on to feedNotification.
        findViewById<Button>(R.id.btnSearch).setOnClickListener {
            if (isParam == 1) {
                if (StringUtils.isBlank(findViewById<MaskedEditText>(R.id.editTextPolicy).text.toString())) {
                    DialogUtil.alertDialog(
                        getString(R.string.car_inspection_search_validate_policy_number_blank),
                        mContext
                    )
                    return@setOnClickListener
                }
            } else {
                // The province list starts with an empty entry, so a selectedItem of "" means no
                // province chosen. Traced: licence and province both blank shows the licence
                // message; licence typed with province blank shows the province message; licence
                // blank with a province chosen passes.
                if (StringUtils.isBlank(findViewById<TipEditText>(R.id.editTextCarLicense).editTextString) && StringUtils.isBlank(
                        findViewById<TipSpinner>(R.id.spinnerProvince).spn.selectedItem.toString()
                    )
                ) {
                    DialogUtil.alertDialog(
                        getString(R.string.car_inspection_search_validate_car_license_blank),
                        mContext
                    )
                    return@setOnClickListener
                } else if (StringUtils.isBlank(
                        findViewById<TipSpinner>(R.id.spinnerProvince).spn.selectedItem.toString()
                    )
                ) {
                    DialogUtil.alertDialog(
                        getString(R.string.car_inspection_search_validate_province),
                        mContext
                    )
                    return@setOnClickListener
                }
            }

            // Copies whichever inputs are non-blank. Because a tab switch ran clearText, the
            // inactive mode's values stay empty; in licence mode, for example, policyNumber is
            // still "" when it is sent.
            if (StringUtils.isNotBlank(findViewById<MaskedEditText>(R.id.editTextPolicy).text.toString())) {
                policyNumber = findViewById<MaskedEditText>(R.id.editTextPolicy).text.toString()
            }

            if (StringUtils.isNotBlank(findViewById<TipEditText>(R.id.editTextCarLicense).editTextString)) {
                carLicense =
                    findViewById<TipEditText>(R.id.editTextCarLicense).editTextString
            }

            if (StringUtils.isNotBlank(
                    findViewById<TipSpinner>(R.id.spinnerProvince).spn.selectedItem.toString()
                )
            ) {
                province =
                    findViewById<TipSpinner>(R.id.spinnerProvince).spn.selectedItem.toString()
            }

            // The ID card is optional and is never cleared, so a blank entry keeps the last
            // non-blank value typed on this screen.
            if (StringUtils.isNotBlank(findViewById<TipEditText>(R.id.editTextId).editTextString)) {
                idCard = findViewById<TipEditText>(R.id.editTextId).editTextString
            }

            feedNotification()
        }
    }

    /**
     * Wraps the base context so that views inflated through it pass through the ViewPump
     * interceptors.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * Puts both tabs back in their unselected background and text colour; the click handlers then
     * restyle the chosen one.
     */
    private fun setUnSelectedTab() {
        findViewById<Button>(R.id.btnCarLicense)
            .background = BuildVersionUtil.getDrawable(
            applicationContext,
            R.drawable.squar_border_corners_button_tab_right
        )
        findViewById<Button>(R.id.btnCarLicense).setTextColor(
            ContextCompat.getColor(
                applicationContext, R.color.endeavour
            )
        )
        findViewById<Button>(R.id.btnPolicyNumber)
            .background = BuildVersionUtil.getDrawable(
            applicationContext,
            R.drawable.squar_border_corners_button_tab_left
        )
        findViewById<Button>(R.id.btnPolicyNumber).setTextColor(
            ContextCompat.getColor(
                applicationContext, R.color.endeavour
            )
        )
    }

    /**
     * Position 0 is the blank placeholder entry that feedProvince adds, so the province reads as
     * unchosen again.
     */
    private fun clearText() {
        findViewById<MaskedEditText>(R.id.editTextPolicy).setText("")
        findViewById<TipEditText>(R.id.editTextCarLicense).setText("")
        findViewById<TipSpinner>(R.id.spinnerProvince).spn.setSelection(0)
        policyNumber = ""
        carLicense = ""
        province = ""
    }

    @SuppressLint("StaticFieldLeak")
    private fun feedProvince() {
        // Fetches the provinces for "TH" synchronously on the background thread and turns them
        // into the label list the spinner shows.
        object : AsyncTask<String, Void, List<String>>() {
            override fun doInBackground(vararg params: String): List<String> {
                // The list starts with "" so the spinner's first choice is blank, which the search
                // validation treats as no province chosen.
                val resultItems = mutableListOf("")
                val apiService: Interface =
                    Interface.retrofit.create(Interface::class.java)
                val rspProvince: Call<ProvinceModel> = apiService.getProvince("TH")
                val response: Response<ProvinceModel> = try {
                    rspProvince.execute()
                } catch (e: IOException) {
                    // An IOException, an unsuccessful response or an empty body all return just
                    // [""]. The spinner then offers only the blank entry, and every licence search
                    // stops at the province check.
                    return resultItems
                }
                if (!response.isSuccessful) {
                    return resultItems
                }
                val obj: ProvinceModel? = response.body()
                if (obj == null) {
                    return resultItems
                }
                val count = obj.provinces
                count?.forEach {
                    resultItems
                        .add(it.label)
                }
                return resultItems
            }

            override fun onPreExecute() {

            }

            /**
             * Runs on the main thread, where it is allowed to set the spinner's adapter.
             */
            override fun onPostExecute(item: List<String>) {
                findViewById<TipSpinner>(R.id.spinnerProvince).setSpinnerAdapter(
                    TipSpinnerAdapter(
                        this@RenewSearchActivity, item
                    )
                )
            }
        }.execute()
    }

    @SuppressLint("StaticFieldLeak")
    private fun feedNotification() {
        // Runs the renewal search. doInBackground returns the result code, and onPostExecute picks
        // the next step from it together with isOne.
        object : AsyncTask<String, Void, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
                // The loading dialog opens before the request, and onPostExecute dismisses it on
                // every path.
                DialogUtil.showLoadinDialog(this@RenewSearchActivity)
            }

            override fun doInBackground(vararg params: String): String {
                try {
                    var apiService = Interface.retrofit.create(Interface::class.java)

                    // A logged-in user, meaning a non-blank User.username, gets the call that
                    // carries the bearer token and JSON content type. Otherwise the call without
                    // those headers is used.
                    val response = if (StringUtils.isNotBlank(User.username)) {
                        val rspNotification = apiService.searchRenew(
                            getString(R.string.locale),
                            idCard,
                            policyNumber,
                            carLicense,
                            province,
                            Token.getBearerToken(),
                            "application/json"
                        )
                        rspNotification.execute()

                    } else {
                        val rspNotification = apiService.searchRenew(
                            getString(R.string.locale),
                            idCard,
                            policyNumber,
                            carLicense,
                            province
                        )
                        rspNotification.execute()
                    }

                    info { "raw response : ${response.raw()}" }
                    if (response.isSuccessful) {
                        this@RenewSearchActivity.isOne = false
                        notificationResponseBody = response.body()


                        info { "notification body : ${Gson().toJson(notificationResponseBody)}" }
                        info { "notification body : ${notificationResponseBody!!.resultCode}" }
                        // Example: renewals = [group with renewal = [p]] sets isOne to true. A
                        // group holding [p, q], or two groups, leaves it false, and the list
                        // screen is opened instead.
                        if (notificationResponseBody!!.resultCode == "200") {
                            if(notificationResponseBody!!.renewals != null) {
                                if (notificationResponseBody!!.renewals!!.size == 1) {
                                    if(notificationResponseBody!!.renewals!!.get(0).renewal!!.size == 1) {
                                        this@RenewSearchActivity.isOne = true
                                    }
                                }
                            }
                        // Both branches return the server's result code; onPostExecute treats only
                        // "200" as success.
                        return notificationResponseBody!!.resultCode!!
                    } else {
                        return notificationResponseBody!!.resultCode!!
                    }
                } else {
                    // An unsuccessful HTTP response clears the body and returns "", which
                    // onPostExecute handles like any other non-"200" code.
                    notificationResponseBody = null
                    return ""
                }
            } catch(e: IOException) {
                notificationResponseBody = null
                return ""
            }
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            DialogUtil.dismissLoadingDialog()
            if (result == "200") {
                if (isOne) {
                    // A single match skips the list screen and is confirmed directly by its policy
                    // number and the entered ID card.
                    confirm(
                        notificationResponseBody!!.renewals!![0].renewal!![0].policyNumber!!,
                        idCard
                    )
                } else {
                    // More than one match opens the list screen, which receives the same four
                    // search values as extras.
                    val intent =
                        Intent(applicationContext, RenewNotificationActivity::class.java)
                    intent.putExtra("idCard", idCard)
                    intent.putExtra("policyNumber", policyNumber)
                    intent.putExtra("carLicense", carLicense)
                    intent.putExtra("province", province)
                    startActivity(intent)
                }
            } else {
                // A non-"200" result shows the server's description (the default message when the
                // call failed); the code decides which buttons the dialog offers.
                alertConfirmDialog(
                    notificationResponseBody?.resultDesc ?: getString(R.string.error_default_message),
                    notificationResponseBody?.resultCode ?: ""
                )
            }
        }
    }.execute()
}

    /**
     * Shows the message in a custom, non-cancelable view; the result code and login state decide
     * which buttons it has.
     */
    private fun alertConfirmDialog(message: String, resultCode: String) {
    val alertDialog = AlertDialog.Builder(this)
    val inflater = this.layoutInflater
    val customView = inflater.inflate(R.layout.item_confirm_dialog_confirm_renew, null)
    alertDialog.setView(customView)
        .setCancelable(false)

    customView.findViewById<TextView>(R.id.tvMessage).text = message

    // Only code "300" for a logged-in user offers a choice. The positive "not need" button sends
    // "N" and the negative "need" button sends "Y"; every other case gets a single OK that only
    // closes the dialog.
    if (resultCode == "300") {
        if (StringUtils.isNotBlank(User.username)) {
            alertDialog.setPositiveButton(getString(R.string.generic_button_not_need)) { _, _ ->
                sendUserProfileContactUs("N")
            }
            alertDialog.setNegativeButton(getString(R.string.generic_button_need)) { _, _ ->
                sendUserProfileContactUs("Y")
            }
        } else {
            alertDialog.setPositiveButton(getString(R.string.generic_button_ok)) { _, _ -> }
        }
    } else {
        alertDialog.setPositiveButton(getString(R.string.generic_button_ok)) { _, _ -> }
    }

    alertDialog.show()
}

    @SuppressLint("StaticFieldLeak")
    private fun sendUserProfileContactUs(confirmFlag: String) {
    object : AsyncTask<String, Void, Boolean>() {
        override fun doInBackground(vararg params: String): Boolean {
            val request = ContactUsRequest()
            request.customerName = User.firstName
            request.customerLastName = User.lastName
            request.customerEmail = User.email
            request.customerPhone = User.telNo
            request.trackingSource = "OTHER"
            request.trackingPage = "RENEW_EXPIRY_DATE"
            request.productTypeAliasName = "OTHER"
            request.remark = "OTHER"
            // policyNo follows the search mode: the policy number in mode 1, or licence and
            // province joined by one space in mode 2, such as "L P" for licence L and province P.
            if (isParam == 1) {
                request.policyNo = policyNumber
            } else {
                request.policyNo = carLicense + " " + province
            }
            try {
                val response = Interface.retrofit.create(Interface::class.java)
                    .sendUserProfileContractUs(
                        getString(R.string.locale), "RENEW", "RENEW", confirmFlag,
                        request, Token.getBearerToken(), "application/json"
                    )
                    .execute()
                // Returns true only for a successful HTTP response, which it logs by URL. An
                // unsuccessful response or an IOException returns false.
                when {
                    response.isSuccessful ->
                        info { "url : ${response.raw().request().url()}" }
                    else -> return false
                }
            } catch (e: IOException) {
                e.printStackTrace()
                return false
            }

            return true
        }

        /**
         * The Boolean result is not used, so the user gets no feedback either way.
         */
        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
        }
    }.execute()

}

    /**
     * When the shared PageStatusCommon.isFinishStatus flag is true on return, this screen closes
     * itself. nextActivity clears the flag when it opens the quotation screen.
     */
    override fun onResume() {
    super.onResume()
    if (PageStatusCommon.isFinishStatus) {
        finish()
    }
}

    @SuppressLint("StaticFieldLeak")
    private fun confirm(policyNumber: String, citizenId: String) {
    object : AsyncTask<String, Void, RenewalResponse>() {
        override fun onPreExecute() {
            super.onPreExecute()
            DialogUtil.showLoadinDialog(this@RenewSearchActivity)
        }

        override fun doInBackground(vararg params: String): RenewalResponse? {

            try {
                val apiService = Interface.retrofit.create(Interface::class.java)
                // The same login rule as the search applies: the bearer token and content type are
                // sent only when User.username is non-blank.
                val response = if (StringUtils.isNotBlank(User.username)) {
                    val rspData = when {
                        else -> apiService.renewConfirmPolicyNo(
                            getString(R.string.locale),
                            policyNumber,
                            citizenId,
                            Token.getBearerToken(),
                            "application/json"
                        )
                    }
                    rspData.execute()
                } else {
                    val rspData = when {
                        else -> apiService.renewConfirmPolicyNo(
                            getString(R.string.locale),
                            policyNumber,
                            citizenId
                        )
                    }
                    rspData.execute()
                }

                info { "is success ful : ${response.isSuccessful}" }
                // A successful response returns its body. An unsuccessful response or an
                // IOException returns a newly constructed RenewalResponse, so onPostExecute always
                // gets an object.
                return when {
                    response.isSuccessful -> {
                        response.body()!!
                    }
                    else -> RenewalResponse()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                return RenewalResponse()
            }

        }


        override fun onPostExecute(result: RenewalResponse?) {
            super.onPostExecute(result)
            DialogUtil.dismissLoadingDialog()
            // A missing result or result code shows the default error message.
            if (result == null || result.resultCode == null) {
                DialogUtil.alertDialog(
                    getString(R.string.error_default_message),
                    this@RenewSearchActivity
                )
            } else {
                policyData = result.renewal
                // Only "200" moves on to the quotation screen. Any other non-null code just closes
                // the loading dialog, with policyData already replaced.
                when (result.resultCode) {
                    "200" -> nextActivity()
                }
            }
        }
    }.execute()
}

    /**
     * Logs a "renew" analytics event, then opens the quotation screen with policyData under the
     * "POLICY DATA" key.
     */
    private fun nextActivity() {
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this@RenewSearchActivity)
    mFirebaseAnalytics!!.logEvent(
        "renew", null)
    val intent = Intent(applicationContext, RenewQuotationActivity::class.java)
        .putExtra("POLICY DATA", policyData)
    startActivity(intent)
    // Clearing the shared flag after the launch keeps onResume from closing this screen unless the
    // flag is set true again later.
    PageStatusCommon.isFinishStatus = false
}
}
