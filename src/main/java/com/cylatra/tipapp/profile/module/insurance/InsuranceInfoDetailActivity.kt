/*
 * Shows one policy's detail, coverage rows and claim history. These are loaded once from onCreate
 * by an AsyncTask that calls getPolicyDetail and then getClaimHistory with the locale, policy
 * number, citizen id and Token.bearerToken. The background step fills policyData and loadedClaims.
 * On the main thread, onPostExecute passes policyData to setUpPolicyDetail, which fills the views,
 * copies loadedClaims into the adapter's claimHistoryList and only then reveals
 * layoutPolicyDetail. Any failure ends in a single generic alert, with the detail layout left
 * hidden.
 */
package com.cylatra.tipapp.profile.module.insurance

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.common.PageStatusCommon
import com.cylatra.tipapp.common.ProgressDialogHelper
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.constant.ConstantNotificationAdapter
import com.cylatra.tipapp.profile.adapter.ClaimHistoryRecycleViewAdapter
import com.cylatra.tipapp.profile.model.ClaimHistory
import com.cylatra.tipapp.profile.model.PolicyData
import com.cylatra.tipapp.renew.RenewActivity
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.singleton_info.Token

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.io.IOException

import kotlinx.android.synthetic.main.activity_insurance_info_detail.*

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

/**
 * One policy of "my policy": its detail and coverage (userprofile/policy/{no}), its claim history
 * (userprofile/policy/{no}/claim) and the way into its renewal (RenewActivity, given the same
 * "POLICY NUMBER" and "CITIZEN ID" extras this screen is started with).
 */
class InsuranceInfoDetailActivity : AppCompatActivity(), AnkoLogger {
    private var progressDialogHelper: ProgressDialogHelper? = null

    private var policyNumber: String? = null
    private var citizenId: String? = null
    private var policyData: PolicyData? = null
    /**
     * Given to the adapter in onCreate and only changed in place with clear and addAll, so the
     * adapter keeps the same list instance.
     */
    private val claimHistoryList = mutableListOf<ClaimHistory>()
    /**
     * Filled on the background thread and copied into claimHistoryList only on the main thread, so
     * the adapter's list is never touched off the main thread.
     */
    private val loadedClaims = mutableListOf<ClaimHistory>()

    private val callApi: Interface = Interface.retrofit.create(Interface::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insurance_info_detail)
        policyNumber = intent.extras?.getString(ConstantNotificationAdapter().POLICY_NUMBER_INTENT)
        // This key is a literal, while the policy number uses ConstantNotificationAdapter's key;
        // renew() forwards both under the same keys.
        citizenId = intent.extras?.getString("CITIZEN ID")
        btnDashboardBack.setOnClickListener { finish() }
        btnRenewPolicy.setOnClickListener { renew() }
        recyclerViewClaimHistory.layoutManager = LinearLayoutManager(this)
        recyclerViewClaimHistory.adapter = ClaimHistoryRecycleViewAdapter(claimHistoryList)
        // Stays hidden until setUpPolicyDetail has filled it, so a failed load shows only the
        // alert over an empty screen.
        layoutPolicyDetail.visibility = View.GONE
        ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(
                                CalligraphyInterceptor(
                                        CalligraphyConfig.Builder()
                                                .setDefaultFontPath(resources.getString(R.string.font))
                                                .setFontAttrId(R.attr.fontPath)
                                                .build()))
                        .build())
        // The !! make a missing extra end onCreate with a NullPointerException before any request
        // is sent.
        feedPolicyDetail(policyNumber!!, citizenId!!)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onResume() {
        super.onResume()
        // The renewal and payment screens set the flag to close the flow they were opened from.
        if (PageStatusCommon.isFinishStatus)
            finish()
    }

    private fun renew() {
        // Cleared before starting RenewActivity so that only a true set during the renewal flow
        // makes onResume close this screen.
        PageStatusCommon.isFinishStatus = false
        val intent = Intent(this, RenewActivity::class.java)
        intent.putExtra(ConstantNotificationAdapter().POLICY_NUMBER_INTENT, policyNumber)
        intent.putExtra("CITIZEN ID", citizenId)
        startActivity(intent)
    }

    private fun feedPolicyDetail(policyNumber: String, citizenId: String) {

        object : AsyncTask<String, Void, Boolean>() {
            override fun onPreExecute() {
                super.onPreExecute()
                showLoading()
            }

            /**
             * Runs the two requests one after the other; execute() blocks, which is allowed
             * because doInBackground runs off the main thread.
             */
            override fun doInBackground(vararg args: String): Boolean {
                try {
                    val response = callApi.getPolicyDetail(getString(R.string.locale), policyNumber, citizenId, Token.bearerToken, "application/json").execute()
                    info { "url : " + response.raw().request().url() }
                    // A non-2xx policy reply ends the task here, and the claims are never
                    // requested.
                    if (!response.isSuccessful) {
                        return false
                    }
                    // A reply without a body or without policyData leaves policyData null; the
                    // claims are still fetched, but the task reports false.
                    policyData = response.body()?.policyData
                    val claims = callApi.getClaimHistory(getString(R.string.locale), policyNumber, citizenId, Token.bearerToken, "application/json").execute()
                    // A failed claims call is not treated as an error: the policy still shows,
                    // with the empty-history text.
                    if (claims.isSuccessful) {
                        // Each reply item is copied field by field into a new ClaimHistory; the
                        // reply's admitDate becomes admissionDate.
                        claims.body()?.claims?.forEach {
                            val claim = ClaimHistory()
                            claim.policyNo = it.policyNo
                            claim.accidentDate = it.accidentDate
                            claim.paymentDate = it.paymentDate
                            claim.claimNo = it.claimNo
                            claim.payFee = it.payFee
                            claim.payLoss = it.payLoss
                            claim.paidFee = it.paidFee
                            claim.paidLoss = it.paidLoss
                            claim.status = it.status
                            claim.fault = it.fault
                            claim.causeOfLoss = it.causeOfLoss
                            claim.admissionDate = it.admitDate
                            // The claim reply carries no product; the rows show cause of loss for
                            // motor policies.
                            claim.productType = policyData?.productType
                            loadedClaims.add(claim)
                        }
                    }
                    // Success rests on policyData alone, so the policyData!! in onPostExecute
                    // holds whenever true is returned.
                    return policyData != null
                } catch (e: IOException) {
                    // Either call can throw here. Claims copied before the throw stay in
                    // loadedClaims but are never shown, since the task reports false.
                    e.printStackTrace()
                }
                return false
            }

            override fun onPostExecute(response: Boolean?) {
                super.onPostExecute(response)
                hideLoading()
                // response is a nullable Boolean, so only an explicit true counts as success.
                if (response == true) {
                    setUpPolicyDetail(policyData!!)
                } else {
                    DialogUtil.alertDialog(getString(R.string.error_default_message), this@InsuranceInfoDetailActivity)
                }
            }
        }.execute()
    }

    private fun setUpPolicyDetail(policy: PolicyData) {
        tvPackageType.text = policy.packageType
        tvPolicyNumberValue.text = policy.policyNo
        // defaultString turns a null part into "", so with no title and names "A" and "B" the text
        // is " A B", with a leading space.
        tvInsureName.text = StringUtils.defaultString(policy.title) + " " + StringUtils.defaultString(policy.firstName) + " " + StringUtils.defaultString(policy.lastName)
        tvEffectiveDate.text = policy.effectiveDate
        tvExpiryDate.text = policy.expiryDate
        // A null productType matches neither constant, so the car licence row is hidden and the
        // insured address is shown with its own label.
        if (policy.productType == ConstantCommon.PRODUCT_TYPE_MOTOR) {
            layoutCarLicense.visibility = View.VISIBLE
            tvCarLicense.text = policy.carLicenseNo
        } else {
            layoutCarLicense.visibility = View.GONE
        }
        if (policy.productType == ConstantCommon.PRODUCT_TYPE_FR) {
            tvLabelAddress.text = getString(R.string.address_location_label)
            tvAddressValue.text = policy.locationAddress
        } else {
            tvLabelAddress.text = getString(R.string.insurance_address_label)
            tvAddressValue.text = policy.address
        }
        tvSumInsured.text = policy.sumInsured

        // Cleared first, so a second call would not add the coverage rows twice.
        blockPackageDetail.removeAllViews()
        val inflate = LayoutInflater.from(this)
        policy.coverage?.forEach {
            // Inflated with the parent but not attached, so the row takes the parent's layout
            // params and is added once by addView.
            val row = inflate.inflate(R.layout.template_policy_detail_package_block_item, blockPackageDetail, false)
            row.findViewById<TextView>(R.id.lblPackageDetailText).text = it.description
            // A null cover or unit becomes "", so cover "500" with no unit shows "500 " with a
            // trailing space.
            row.findViewById<TextView>(R.id.lblPackageDetailValue).text = StringUtils.defaultString(it.cover) + " " + StringUtils.defaultString(it.coverUnit)
            blockPackageDetail.addView(row)
        }

        claimHistoryList.clear()
        claimHistoryList.addAll(loadedClaims)
        // The adapter was set in onCreate, so the !! holds; a full notify redraws every claim row.
        recyclerViewClaimHistory.adapter!!.notifyDataSetChanged()
        // Shown both when the claims call failed and when it returned no claims.
        tvClaimHistoryEmpty.visibility = if (claimHistoryList.isEmpty()) View.VISIBLE else View.GONE
        layoutPolicyDetail.visibility = View.VISIBLE
    }

    private fun showLoading() {
        // A new helper is made on each call, and hideLoading dismisses only the latest one.
        progressDialogHelper = ProgressDialogHelper(this)
        progressDialogHelper?.show()
    }

    private fun hideLoading() {
        progressDialogHelper?.dismiss()
    }
}
