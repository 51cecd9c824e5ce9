/*
 * Shows a list of policy renewal notices grouped under date headers, and starts renewal of the
 * policy the user taps. onResume runs feedNotification, which fetches renewals on a background
 * task, flattens them into header and detail rows, and copies them into the list the inner adapter
 * shares. Tapping a detail row runs confirm, which asks the server to confirm that policy. A "200"
 * result opens RenewQuotationActivity with the returned policy data, and any other code shows a
 * dialog. For code "300" that dialog can send a contact request through sendUserProfileContactUs.
 * The screen works in search mode when opened with search extras, and otherwise loads the
 * signed-in user's own notices.
 */
package com.cylatra.tipapp.renew

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.common.PageStatusCommon
import com.cylatra.tipapp.common.ProgressDialogHelper
import com.cylatra.tipapp.constant.ConstantNotificationAdapter
import com.cylatra.tipapp.profile.model.ContactUsRequest
import com.cylatra.tipapp.profile.model.PolicyData
import com.cylatra.tipapp.renew.holder.NotificationRenewDataHolder
import com.cylatra.tipapp.renew.holder.NotificationRenewDateHolder
import com.cylatra.tipapp.renew.model.AddressBill
import com.cylatra.tipapp.renew.model.NotificationRenewModel
import com.cylatra.tipapp.renew.model.NotificationRenewResponse
import com.cylatra.tipapp.renew.model.RenewalResponse
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.io.IOException

import kotlinx.android.synthetic.main.activity_renew_notification.*

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

import retrofit2.Call

/**
 * The activity's policyNumber field is shared: feedNotification sends it in search mode, confirm
 * overwrites it with the tapped policy, and sendUserProfileContactUs reads it.
 */
class RenewNotificationActivity : AppCompatActivity() , AnkoLogger {
    private var policyData: PolicyData? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var notificationRecycleViewAdapter: NotificationRecyclerAdapter? = null
    /**
     * The adapter holds this same list object, so feedNotification fills it in place and then
     * calls notifyDataSetChanged instead of building a new adapter.
     */
    private val notificationModelList: MutableList<NotificationRenewModel> = mutableListOf()
    var policyNumber: String = ""
    var idCard: String = ""
    var province: String = ""
    var carLicense: String = ""
    /**
     * When true, feedNotification calls searchRenew with idCard, policyNumber, carLicense and
     * province instead of renewalNotification.
     */
    var isSearch: Boolean = false
    private var progressDialogHelper: ProgressDialogHelper? = null
    /**
     * Holds the renewal date of the last header row added during grouping; feedNotification resets
     * it to null on each successful load.
     */
    var oldRenewalDate: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renew_notification)

        // The "policyNumber" extra turns on search mode. All four extras are read with !!, so an
        // intent that has "policyNumber" but lacks any of the others throws here.
        if (intent.hasExtra("policyNumber")) {
            policyNumber = intent.getStringExtra("policyNumber")!!
            idCard = intent.getStringExtra("idCard")!!
            province = intent.getStringExtra("province")!!
            carLicense = intent.getStringExtra("carLicense")!!
            isSearch = true
            addNewPolicyBtn.visibility = View.GONE
        }
        setUpEvent()
        bindingNotificationList()
        // Installs a global Calligraphy interceptor whose default font path comes from
        // R.string.font; attachBaseContext below wraps the context so inflated views pass through
        // ViewPump.
        ViewPump.init(ViewPump.builder()
            .addInterceptor(
                CalligraphyInterceptor(
                    CalligraphyConfig.Builder()
                        .setDefaultFontPath(resources.getString(R.string.font))
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
            .build())
    }

    private fun bindingNotificationList() {
        // The adapter is created once over the still empty shared list; rows appear only after
        // feedNotification fills the list and notifies the adapter.
        notificationRecycleViewAdapter = NotificationRecyclerAdapter(notificationModelList, applicationContext)
        val mLayoutManager = LinearLayoutManager(applicationContext)

        recyclerViewNotification?.layoutManager = mLayoutManager

        recyclerViewNotification?.adapter = notificationRecycleViewAdapter

    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    private fun setUpEvent() {
        // In search mode this button is already hidden by onCreate, so the search screen can only
        // be opened from the user's own notice list.
        addNewPolicyBtn.setOnClickListener {
            goToSearchActivity()
        }

        btnDashboardBack.setOnClickListener {
            finish()
        }
    }


    /**
     * Renders two row kinds from one flat list: header rows that carry notificationDate, and
     * detail rows that carry one policy each.
     */
    inner class NotificationRecyclerAdapter(data: List<NotificationRenewModel>, context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>(){
        private var notificationList: List<NotificationRenewModel>? = data
        private var mContext: Context = context


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The view type comes from getItemViewType, so the HEADER value picks the date layout
            // and every other value picks the policy detail layout.
            return if (viewType == ConstantNotificationAdapter().HEADER) {
                NotificationRenewDateHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_renew_date, parent, false))
            } else {
                NotificationRenewDataHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_renew_data, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val notificationModel = notificationList?.get(position)

            // Any row whose type is not HEADER is cast to the detail holder. A row must therefore
            // be either a header or a fully built detail row.
            if (notificationModel?.type != ConstantNotificationAdapter().HEADER) {
                val holder = holder as NotificationRenewDataHolder
                holder.policyNumber.text = notificationModel?.policyNumber
                holder.planName.text = notificationModel?.planName
                if (StringUtils.isNotBlank(notificationModel?.carLicenseNo)) {
                    holder.tvCarLicense.text = notificationModel?.carLicenseNo
                    holder.licenseView.visibility = View.VISIBLE
                } else {
                    holder.licenseView.visibility = View.GONE
                }
                holder.effectiveDate.text = notificationModel?.effitivDate
                holder.expiryDate.text = notificationModel?.expireDate

                // isStatus is copied from the server's activeAck. false gives the row the tinted
                // background and true gives it a white one; a null value throws here.
                if (!notificationModel?.isStatus!!) {
                    holder.layoutItem.setBackgroundColor(Color.parseColor("#E4F2FB"))
                } else {
                    holder.layoutItem.setBackgroundColor(Color.parseColor("#ffffff"))
                }
                // Clears the shared AddressBill state before starting a new confirmation.
                // policyNumber and citizenId must be non-null, or the click throws.
                holder.layoutItem.setOnClickListener {
                    info("citizen id : ${notificationModel.citizenId}")
                    AddressBill.clear()
                    confirm(notificationModel.policyNumber!!, notificationModel.citizenId!!)
                }
            } else {
                val holder = holder as NotificationRenewDateHolder
                holder.notificationDate.text = notificationModel?.notificationDate
            }
        }

        override fun getItemCount(): Int {
            // Every row must have a non-null type, because its toInt() value is what
            // onCreateViewHolder compares with HEADER.
            return notificationList?.size!!
        }

        override fun getItemViewType(position: Int): Int {
            return notificationList!![position].type!!.toInt()

        }

    }

    private fun feedNotification() {
        // The rows, loaded and failed fields belong to this one task run; they carry the
        // background result to onPostExecute on the main thread.
        object : AsyncTask<String, Void, String>() {
            private val rows: MutableList<NotificationRenewModel> = mutableListOf()
            private var loaded = false
            private var failed = false

            override fun onPreExecute() {
                super.onPreExecute()
                showLoading()
            }

            override fun doInBackground(vararg params: String?): String {
                try {
                    val service = Interface.retrofit.create(Interface::class.java)

                    val call: Call<NotificationRenewResponse>
                    // In search mode the token and content type are sent only when User.username
                    // is not blank; otherwise the anonymous searchRenew overload is used.
                    if (isSearch) {
                        if (StringUtils.isNotBlank(User.username)) {
                            call = service.searchRenew(this@RenewNotificationActivity.getString(R.string.locale),idCard, policyNumber,
                                carLicense, province, Token.bearerToken, "application/json")
                        } else {

                            call = service.searchRenew(this@RenewNotificationActivity.getString(R.string.locale), idCard, policyNumber, carLicense, province)
                        }

                    } else {
                        call = service.renewalNotification(this@RenewNotificationActivity.getString(R.string.locale), Token.bearerToken, "application/json")
                    }

                    // Runs synchronously on the background thread. A non-2xx response leaves both
                    // loaded and failed false, so the current list stays and no error dialog is
                    // shown.
                    val response = call.execute()
                    if (response.isSuccessful) {
                        loaded = true
                        // Reset so that the first renewal date in the response always gets a
                        // header, even if it matches the last date from a previous load.
                        oldRenewalDate = null
                        val body = response.body()!!
                        info("notification body : ${Gson().toJson(body)}")
                        // Only consecutive equal dates share one header. For dates A, A, B the
                        // rows are header A, details of both A groups, header B, B details; for A,
                        // B, A a second A header is added.
                        for (date in body.renewals.orEmpty()) {
                            val notificationDate = NotificationRenewModel()
                            if (oldRenewalDate == null) {
                                notificationDate.notificationDate = date.renewalDate
                                notificationDate.type = ConstantNotificationAdapter().HEADER
                                rows.add(notificationDate)
                                oldRenewalDate = date.renewalDate
                            } else if (oldRenewalDate != date.renewalDate) {
                                notificationDate.notificationDate = date.renewalDate
                                notificationDate.type = ConstantNotificationAdapter().HEADER
                                rows.add(notificationDate)
                                oldRenewalDate = date.renewalDate
                            }
                            if (oldRenewalDate == null)
                                oldRenewalDate = date.renewalDate

                            // Each detail row copies the policy fields and is marked DETAIL. A
                            // null activeAck throws a NullPointerException, which the IOException
                            // handler does not catch.
                            for (notification in date.renewal.orEmpty()) {
                                val notificationModel = NotificationRenewModel()
                                notificationModel.policyNumber = notification.policyNumber
                                notificationModel.planName = notification.packageType
                                notificationModel.effitivDate = notification.effectiveDate
                                notificationModel.expireDate = notification.expiryDate
                                notificationModel.type = ConstantNotificationAdapter().DETAIL
                                notificationModel.isStatus = notification.activeAck!!
                                notificationModel.citizenId = notification.citizenId
                                notificationModel.carLicenseNo = notification.carLicenseNo
                                rows.add(notificationModel)
                            }
                        }
                    }
                } catch (e: IOException){
                    // Only network and IO errors set failed; the partly built rows are then
                    // dropped, because loaded is still false.
                    failed = true
                }
                // The return value is unused. The result is passed back through rows, which
                // onPostExecute copies into notificationModelList on the main thread.
                return ""
            }

            override fun onPostExecute(notificationResult: String) {
                super.onPostExecute(notificationResult)
                hideLoading()
                // The list is replaced only after a successful response, so a failed refresh keeps
                // showing the previous rows.
                if (loaded) {
                    notificationModelList.clear()
                    notificationModelList.addAll(rows)
                }
                info("data model : ${Gson().toJson(notificationModelList)}")
                notificationRecycleViewAdapter?.notifyDataSetChanged()
                if (failed) {
                    DialogUtil.alertDialog(this@RenewNotificationActivity.getString(R.string.error_default_message), this@RenewNotificationActivity)
                }
                // The empty message is shown only for a load that did not fail and left the list
                // empty. After an IO failure the error dialog is shown instead.
                if (notificationModelList.size == 0 && !failed) {
                    tvRenewHistoryEmpty.visibility = View.VISIBLE
                } else {
                    tvRenewHistoryEmpty.visibility = View.GONE
                }
            }

        }.execute()
    }

    /**
     * The list is reloaded on every resume, so rows refresh after the user returns from the search
     * or quotation screens.
     */
    override fun onResume() {
        super.onResume()
        // finish() only requests that the activity close, so feedNotification below still runs on
        // this resume.
        if (PageStatusCommon.isFinishStatus) {
            finish()
        }
        feedNotification()
    }

    private fun showLoading() {
        // A new helper is created on each call, and hideLoading dismisses only the most recently
        // created one.
        progressDialogHelper = ProgressDialogHelper(this)
        progressDialogHelper!!.show()
    }

    private fun hideLoading() {
        progressDialogHelper?.dismiss()
    }

    private fun goToSearchActivity() {
        val intent = Intent(applicationContext, RenewSearchActivity::class.java)
        startActivity(intent)
    }

    fun confirm(policyNo: String, citizenId: String) {
        // Runs the confirmation off the main thread. It returns an empty RenewalResponse on any
        // failure, so onPostExecute can tell failure apart by the null resultCode.
        object : AsyncTask<String, Void, RenewalResponse>() {

            override fun onPreExecute() {
                super.onPreExecute()
                showLoading()
            }

            override fun doInBackground(vararg params: String?): RenewalResponse {
                try {
                    val service = Interface.retrofit.create(Interface::class.java)
                    val call: Call<RenewalResponse>
                    // The token and content type are sent only when a user is signed in, meaning
                    // User.username is not blank.
                    call = if (StringUtils.isNotBlank(User.username)) {
                        service.renewConfirmPolicyNo(this@RenewNotificationActivity.getString(R.string.locale),
                            policyNo, citizenId, Token.bearerToken, "application/json")

                    } else {

                        service.renewConfirmPolicyNo(this@RenewNotificationActivity.getString(R.string.locale), policyNo, citizenId)
                    }

                    val response = call.execute()
                    info("is success ful : ${response.isSuccessful}")
                    if (response.isSuccessful) {
                        return response.body() as RenewalResponse
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // Reached after a non-2xx response or an IOException; its null resultCode leads to
                // the generic error dialog.
                return RenewalResponse()
            }

            override fun onPostExecute(result: RenewalResponse?) {
                super.onPostExecute(result)
                hideLoading()
                if (result != null && result.resultCode != null) {
                    // Saved before the branch so that nextActivity can pass policyData and
                    // sendUserProfileContactUs can send the confirmed policyNumber.
                    policyData = result.renewal
                    this@RenewNotificationActivity.policyNumber = policyNo
                    when (result.resultCode) {
                        "200" -> {
                            nextActivity()
                        }
                        else -> {
                            // resultDesc becomes the dialog message and resultCode picks the
                            // buttons; both must be non-null for non-"200" results.
                            alertConfirmDialog(result.resultDesc!!, result.resultCode!!)
                        }
                    }
                } else {
                    DialogUtil.alertDialog(this@RenewNotificationActivity.getString(R.string.error_default_message), this@RenewNotificationActivity)
                }
            }

        }.execute()
    }

    private fun nextActivity() {
        // Logs a "renew" analytics event with no parameters, then opens the quotation screen with
        // the confirmed policy data under the "POLICY DATA" key.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        mFirebaseAnalytics!!.logEvent("renew", null)
        val intent = Intent(applicationContext, RenewQuotationActivity::class.java)
        intent.putExtra("POLICY DATA", policyData)
        startActivity(intent)
        // Cleared after a new renewal starts, so returning to this screen does not make onResume
        // finish it.
        PageStatusCommon.isFinishStatus = false
    }

    /**
     * The first argument is only shown as the message text; confirm passes the server's resultDesc
     * here.
     */
    private fun alertConfirmDialog(policyNo: String, code: String) {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.item_confirm_dialog_confirm_renew, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)

        val dialogText = dialogView.findViewById<View>(R.id.tvMessage) as TextView
        dialogText.text = policyNo
        // Code "300" offers two choices: "not need" sends confirm flag "N" and "need" sends "Y".
        // Any other code shows only an OK button that just closes the dialog.
        if (code == "300") {
            dialogBuilder.setPositiveButton(getString(R.string.generic_button_not_need)) { _, _ ->
                sendUserProfileContactUs("N")
            }
            dialogBuilder.setNegativeButton(getString(R.string.generic_button_need)) { _, _ ->
                sendUserProfileContactUs("Y")
            }
        } else {
            dialogBuilder.setPositiveButton(getString(R.string.generic_button_ok)) { _, _ ->
            }
        }
        dialogBuilder.show()
    }

    /**
     * Sends the contact request in the background, with no loading dialog. Its true or false
     * result is not used, since onPostExecute does nothing beyond the base call.
     */
    private fun sendUserProfileContactUs(confirmFlag: String) {
        object : AsyncTask<String, Void, Boolean>() {

            override fun doInBackground(vararg p0: String?): Boolean {
                val trackingTypeSafety = ContactUsRequest()
                trackingTypeSafety.customerName = User.firstName
                trackingTypeSafety.customerLastName = User.lastName
                trackingTypeSafety.customerEmail = User.email
                trackingTypeSafety.customerPhone = User.telNo
                trackingTypeSafety.trackingSource = "OTHER"
                trackingTypeSafety.trackingPage = "RENEW_EXPIRY_DATE"
                trackingTypeSafety.productTypeAliasName = "OTHER"
                trackingTypeSafety.remark = "OTHER"
                // policyNumber here is the value confirm stored for the policy that was just
                // tapped, not necessarily the one the search extras gave.
                trackingTypeSafety.policyNo = policyNumber
                try {
                    val responses = Interface.retrofit.create(Interface::class.java).sendUserProfileContractUs(this@RenewNotificationActivity.getString(R.string.locale),
                        "RENEW", "RENEW", confirmFlag,
                        trackingTypeSafety, Token.bearerToken, "application/json").execute()
                    // A successful response only logs the request URL. A failure or IOException
                    // returns false, and the user sees nothing either way.
                    if (responses.isSuccessful) {
                        info("url : ${responses.raw().request().url()}")
                        return true
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                return false
            }

            override fun onPostExecute(result: Boolean?) {
                super.onPostExecute(result)
            }

        }.execute()
    }
}
