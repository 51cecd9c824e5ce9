/*
 * Shows a policy's renewal details and lets the user confirm the renewal, calling the backend
 * through a Retrofit service on AsyncTask workers. On creation it reads the policy number and
 * citizen ID from the launching intent, hides the detail and payment sections, and loads the
 * renewal data, which then fills the policy fields and builds a coverage list. Pressing renew runs
 * a confirm call: code "200" opens the quotation screen with the returned policy data, code "300"
 * offers a need or not-need choice that sends a contact request, and any other code shows its
 * description. Each call sends a bearer token only when a username is set, except the contact
 * request, which always sends one. The shared static finish flag is cleared on renew, and onResume
 * closes this screen whenever that flag is true.
 */
package com.cylatra.tipapp.renew

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.analytics.FirebaseAnalytics
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.common.PageStatusCommon
import com.cylatra.tipapp.common.ProgressDialogHelper
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.constant.ConstantNotificationAdapter
import com.cylatra.tipapp.profile.model.ContactUsRequest
import com.cylatra.tipapp.profile.model.PolicyData
import com.cylatra.tipapp.renew.model.RenewalResponse
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.io.IOException

import kotlinx.android.synthetic.main.activity_renew.*

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

import retrofit2.Response

class RenewActivity : AppCompatActivity(), AnkoLogger {
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var progressDialogHelper: ProgressDialogHelper? = null

    /**
     * Both come only from the intent extras, and setUpView passes them on with non-null
     * assertions, so the launching intent must supply both.
     */
    private var policyNumber: String? = null
    private var citizenId: String? = null
    /**
     * Set first from the detail load, then replaced by the confirm result's renewal just before it
     * is handed to the quotation screen.
     */
    private var policyData: PolicyData? = null

    private val callApi: Interface = Interface.retrofit.create(Interface::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renew)
        // Must run before setUpView, which reads the extras it stores to start the detail load.
        setUpIntent()
        setUpEvent()
        this.setUpView()
        ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(
                                CalligraphyInterceptor(
                                        CalligraphyConfig.Builder()
                                                .setDefaultFontPath(resources.getString(R.string.font))
                                                .setFontAttrId(R.attr.fontPath)
                                                .build()))
                        .build())
    }

    private fun setUpEvent() {
        btnDashboardBack.setOnClickListener { backActivity() }
        btnRenew.setOnClickListener {
            // Cleared before confirming so that onResume keeps this screen open until the flag is
            // set true again.
            PageStatusCommon.isFinishStatus = false
            confirm()
            }
    }

    private fun setUpIntent() {
        val intent = intent
        val b = intent.extras
        // The policy number key comes from a constant, while the citizen ID key is the literal
        // "CITIZEN ID" with a space.
        policyNumber = b?.getString(ConstantNotificationAdapter().POLICY_NUMBER_INTENT)
        citizenId = b?.getString("CITIZEN ID")
        info { "intent policy : $policyNumber" }
    }

    /**
     * Wrapping the base context lets the ViewPump interceptor apply the configured font to views
     * as they are inflated.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    private fun setUpView() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        mFirebaseAnalytics!!.logEvent("renew", null)
        // Details stay hidden until the load succeeds; only the renew button layout is shown at
        // first.
        itemPolicyDetail.visibility = View.GONE
        layoutBtnPayment.visibility = View.GONE
        layoutBtnRenew.visibility = View.VISIBLE
        layoutPayment.visibility = View.GONE
        lineBottom.visibility = View.GONE
        feedRenewalDetail(this.policyNumber!!, this.citizenId!!)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        backActivity()
    }

    private fun backActivity() {
        finish()
    }


    /**
     * Builds a non-cancelable dialog, so the user must press one of its buttons to leave it.
     */
    private fun alertConfirmDialog(message: String, resultCode: String) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.item_confirm_dialog_confirm_renew, null)
        builder.setView(dialogView)
        builder.setCancelable(false)
        val tvMessage = dialogView.findViewById<TextView>(R.id.tvMessage)
        tvMessage.setText(message)
        if ("300" == resultCode) {
            // The positive button here sends "N" and the negative button sends "Y", so the flag
            // follows the button label, not the button position.
            builder.setPositiveButton(getString(R.string.generic_button_not_need)) { _, _ ->
                sendUserProfileContactUs("N")
            }
            builder.setNegativeButton(getString(R.string.generic_button_need)) { _, _ ->
                sendUserProfileContactUs("Y")
            }
        } else {
            // Any code other than "300" gets a single OK button that only closes the dialog.
            builder.setPositiveButton(getString(R.string.generic_button_ok)) { _, _ -> }
        }
        builder.show()
    }

    override fun onResume() {
        super.onResume()
        // Lets another screen close this one through the shared static flag once the user returns
        // here.
        if (PageStatusCommon.isFinishStatus)
        finish()
    }

    private fun nextActivity() {
        val activity = Intent(applicationContext, RenewQuotationActivity::class.java)
        // Carries whatever confirm stored from result.renewal, which may be null if the response
        // had none.
        activity.putExtra("POLICY DATA", policyData)
        startActivity(activity)
    }

    private fun feedRenewalDetail(policyNumber: String, citizenCardId: String) {

        // onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so
        // the views are touched only in the outer two.
        object : AsyncTask<String, Void, Boolean>() {
            override fun onPreExecute() {
                super.onPreExecute()
                showLoading()
            }

            override fun doInBackground(vararg args: String): Boolean {
                try {
                    info { "policy number : $policyNumber" }
                    val response: Response<RenewalResponse>
                    // A non-blank username picks the overload that adds the bearer token and JSON
                    // content type; otherwise the call is made without them.
                    response = if (StringUtils.isNotBlank(User.getUsername())) {
                        callApi.renewalNotificationPolicyNo(getString(R.string.locale), policyNumber, citizenCardId, Token.getBearerToken(), "application/json").execute()
                    } else {
                        callApi.renewalNotificationPolicyNo(getString(R.string.locale), policyNumber, citizenCardId).execute()
                    }
                    info { "is success full : " + response.isSuccessful }
                    info { "url : " + response.raw().request().url() }

                    // Only a successful HTTP response stores the renewal; an IOException falls
                    // through to return false, while any other exception is not caught here.
                    if (response.isSuccessful) {
                        policyData = response.body()!!.renewal
                    }
                    return response.isSuccessful
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                return false
            }

            override fun onPostExecute(response: Boolean?) {
                super.onPostExecute(response)
                hideLoading()

                // True means only that the HTTP call succeeded; policyData can still be null,
                // which is why every field read uses a safe call.
                if (response!!) {
                    // Tags the data with the renew flow constant before it can be passed on to
                    // later screens.
                    policyData?.setPaymentActivityStatus(ConstantCommon.RENEW_FLOW)
                    tvEffectiveDate.setText(policyData?.effectiveDate)
                    tvExpiryDate.setText(policyData?.expiryDate)
                    tvExpiryTime.setText(policyData?.expiryTime)
                    tvInsureName.setText(policyData?.title + " " + policyData?.getFirstName() + " " + policyData?.lastName)

                    // FR products show the location address under the location label; every other
                    // type shows the insured address.
                    if (policyData?.productType == ConstantCommon.PRODUCT_TYPE_FR) {
                        tvLabelAddress.setText(getString(R.string.address_location_label))
                        tvAddressValue.setText(policyData?.locationAddress)
                    } else {
                        tvLabelAddress.setText(getString(R.string.insurance_address_label))
                        tvAddressValue.setText(policyData?.address)
                    }

                    // Motor and FR hide days, origin and benefit; PA and general hide days and
                    // origin but show the benefit; every other type fills days, origin and benefit
                    // without changing their visibility.
                    if (policyData?.productType == ConstantCommon.PRODUCT_TYPE_MOTOR || policyData?.productType == ConstantCommon.PRODUCT_TYPE_FR) {
                        layoutNumberOfDay.visibility = View.GONE
                        layoutFrom.visibility = View.GONE
                        layoutBenefitAssured.visibility = View.GONE
                    } else if (policyData?.productType == ConstantCommon.PRODUCT_TYPE_PA || policyData?.productType == ConstantCommon.PRODUCT_TYPE_GENERAL) {
                        layoutNumberOfDay.visibility = View.GONE
                        layoutFrom.visibility = View.GONE
                        layoutBenefitAssured.visibility = View.VISIBLE
                        tvBenefitAssured.setText(policyData?.benefitAssured)
                    } else {
                        // For example, 5 travel days gives "5" followed by two spaces and the day
                        // label.
                        tvNumberOfDay.setText(policyData?.numberOfTravelDay?.toString() + "  " + getString(R.string.day_label))
                        tvFrom.setText(policyData?.source)
                        tvBenefitAssured.setText(policyData?.benefitAssured)
                    }

                    info { " netAmount : " + policyData?.netPremium}

                    // Each coverage entry becomes one row appended in order to blockPackageDetail,
                    // and a header row is also followed by a split line; existing rows are not
                    // removed first.
                    if (policyData?.coverage != null) {
                        val inflate = LayoutInflater.from(this@RenewActivity)
                        for (i in policyData?.coverage!!) {
                            val readyView = blockPackageDetail as ViewGroup
                            // The container is passed only for layout parameters; attachToRoot is
                            // false, so the row is added explicitly below.
                            val inflatedLayout = inflate.inflate(R.layout.template_policy_detail_package_block_item, readyView, false)
                            val lblPackageDetailText = inflatedLayout.findViewById<TextView>(R.id.lblPackageDetailText)
                            val lblPackageDetailValue = inflatedLayout.findViewById<TextView>(R.id.lblPackageDetailValue)
                            lblPackageDetailText.text = i.description
                            // Blank values become empty strings, so cover "500" and unit "K" show
                            // "500 K", while a row with neither shows a single space.
                            val lblCover: String? = if (StringUtils.isNotBlank(i.cover)) i.cover else ""
                            val lblCoverunit: String? = if (StringUtils.isNotBlank(i.coverUnit)) i.coverUnit else ""
                            lblPackageDetailValue.text = "$lblCover $lblCoverunit"
                            if ("header" == i.type) {
                                // The typeface is loaded from this activity's assets with the
                                // same font path string that ViewPump is given.
                                val mContext = this@RenewActivity
                                val typeFace = Typeface.createFromAsset(mContext.assets, getString(R.string.font))
                                lblPackageDetailText.setTypeface(typeFace, Typeface.BOLD)
                            }
                            // Turns the value red only on an exact match with this fixed text;
                            // equals on a null cover is simply false.
                            if (i.cover.equals("ไม่คุ้มครอง")) {
                                lblPackageDetailValue.setTextColor(Color.RED)
                            }
                            blockPackageDetail.addView(inflatedLayout)
                            if ("header" == i.type) {
                                val split = inflate.inflate(R.layout.template_split_line, readyView, false)
                                blockPackageDetail.addView(split)
                            }
                        }
                    }
                    itemPolicyDetail.visibility = View.VISIBLE
                } else {
                    // On failure the user gets the generic error dialog and the detail section
                    // stays hidden.
                    DialogUtil.alertDialog(getString(R.string.error_default_message), this@RenewActivity)
                    itemPolicyDetail.visibility = View.GONE
                }
            }
        }.execute()
    }

    private fun confirm() {

        // Returns a RenewalResponse directly; a failed call yields a freshly constructed one,
        // which onPostExecute treats as an error unless its resultCode is non-null.
        object : AsyncTask<String, Void, RenewalResponse>() {

            override fun onPreExecute() {
                super.onPreExecute()
                showLoading()
            }

            override fun doInBackground(vararg args: String): RenewalResponse {
                try {
                    val response: Response<RenewalResponse>

                    response = if (StringUtils.isNotBlank(User.getUsername())) {
                        callApi.renewConfirmPolicyNo(getString(R.string.locale), policyNumber, citizenId, Token.getBearerToken(), "application/json").execute()
                    } else {
                        callApi.renewConfirmPolicyNo(getString(R.string.locale), policyNumber, citizenId).execute()
                    }

                    info { "is success ful : " + response.isSuccessful }
                    if (response.isSuccessful) {
                        // Only a successful response returns its body; unsuccessful responses fall
                        // through to the empty result below.
                        return response.body()!!
                    }

                } catch (e: IOException) {
                    e.printStackTrace()
                }

                return RenewalResponse()
            }

            override fun onPostExecute(result: RenewalResponse?) {
                super.onPostExecute(result)
                hideLoading()
                // A non-null resultCode is the only success test, so an error body that still
                // parses with a code goes to the dialog branch.
                if (result?.resultCode != null) {
                    policyData = result.renewal
                    val code = result.resultCode

                    // For example, "200" opens the quotation screen, "300" shows the need or
                    // not-need dialog, and "500" shows its description with an OK button.
                    when (code) {
                        "200" -> nextActivity()
                        else -> alertConfirmDialog(result.resultDesc!!, result.resultCode!!)
                    }
                } else {
                    DialogUtil.alertDialog(getString(R.string.error_default_message), this@RenewActivity)
                }

            }
        }.execute()
    }

    /**
     * Each call creates a new helper and replaces the reference, so hideLoading dismisses only the
     * most recently shown dialog.
     */
    private fun showLoading() {
        progressDialogHelper = ProgressDialogHelper(this)
        progressDialogHelper?.show()
    }

    private fun hideLoading() {
        progressDialogHelper?.dismiss()
    }

    /**
     * Sends a contact request with the user's profile, fixed tracking values and the current
     * policy number, without a loading dialog or any result shown.
     */
    private fun sendUserProfileContactUs(confirmFlag: String) {

        object : AsyncTask<String, Void, Boolean>() {

            override fun doInBackground(vararg args: String): Boolean {

                val request = ContactUsRequest()
                request.customerName  = User.getFirstName()
                request.customerLastName  = User.getLastName()
                request.customerEmail = User.getEmail()
                request.customerPhone = User.getTelNo()
                request.trackingSource = "OTHER"
                request.trackingPage = "RENEW_EXPIRY_DATE"
                request.productTypeAliasName = "OTHER"
                request.remark = "OTHER"
                request.policyNo = policyNumber

                try {
                    // Always sends the bearer token, whether or not a username is set, together
                    // with the confirm flag chosen in the dialog.
                    val response = callApi.sendUserProfileContractUs(getString(R.string.locale), "RENEW", "RENEW", confirmFlag, request, Token.getBearerToken(), "application/json").execute()
                    if (response.isSuccessful) {
                        info {"url : " + response.raw().request().url() }
                        return true
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                return false
            }

            /**
             * The result is ignored, so success and failure look the same to the user.
             */
            override fun onPostExecute(response: Boolean?) {
                super.onPostExecute(response)
            }

        }.execute()
    }


}
