/*
 * Shows one policy's bill and leads the user into payment. onCreate reads the policy number and
 * payment channel from the intent and starts feedPayBill, which loads the bill in the background.
 * On resultCode "200" it reveals the screen, asks feedAddress for the contact address of the first
 * invoice, and fills the views through setUpData, which runs again whenever stringAddress changes.
 * The payment button either calls paymentConfirmBuy directly or first asks for an email and runs
 * sendEmail, which calls paymentConfirmBuy on success; a confirmed purchase ends in startPayment
 * opening Payment2c2pPayBillActivity. Fields carry the shared state between these asynchronous
 * steps, and each server call uses the bearer-token overload only when Token.mAccessToken is not
 * blank.
 */
package com.cylatra.tipapp.payment.module

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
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

import com.google.gson.Gson
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.Util.LogHelper
import com.cylatra.tipapp.Util.NumberFormatUtil
import com.cylatra.tipapp.common.PageStatusCommon
import com.cylatra.tipapp.common.ProgressDialogHelper
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.payment.model.PaybillEmailResponse
import com.cylatra.tipapp.payment.model.PaybillResponse
import com.cylatra.tipapp.profile.model.ProfileResult
import com.cylatra.tipapp.renew.RenewAddressActivity
import com.cylatra.tipapp.renew.model.AddressContact
import com.cylatra.tipapp.renew.model.AddressContactResponse
import com.cylatra.tipapp.service.common.CommonServices
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.service.models.motor.response.MessageResult
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.io.IOException
import java.io.Serializable

import kotlinx.android.synthetic.main.activity_payment_detail.*

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * AnkoLogger supplies the info { } logging used throughout. The three AsyncTask-based loaders each
 * post their result back on the main thread, where the views are touched.
 */
class PaymentDetailActivity : AppCompatActivity(), AnkoLogger {

    /**
     * Set by feedPayBill only when the server's resultCode is "200" or "500". setUpData,
     * paymentConfirmBuy, startPayment and gotoEditAddress all read it, and paymentConfirmBuy
     * overwrites its transactionId.
     */
    private var payBillResponse: PaybillResponse? = null
    /**
     * Address typed into the email dialog. sendEmail and sendEmailFacebookUpdate send it, and
     * paymentConfirmBuy uses it only when the bill itself has no email.
     */
    private var email: String? = null
    /**
     * Email returned by a successful confirm-buy call; startPayment forwards it to the payment
     * screen.
     */
    private var emailFormConfirmBuy: String? = null
    private lateinit var ctx: Context
    private var policyNumber: String? = null
    private var paymentChannel: String? = null
    /**
     * The adapter holds this same list instance. It must be cleared and refilled in place, never
     * reassigned, or the adapter would keep showing the old list.
     */
    private val inVoidList = mutableListOf<Invoice>()
    private var invoiceAdapter: InvoiceAdapter? = null
    /**
     * Copied from the bill in setUpData and sent by sendEmail; it is not updated when
     * paymentConfirmBuy replaces the bill's transactionId.
     */
    private var transactionId: String? = null
    /**
     * Service used for paybill, confirm-buy and profile email calls; sendEmail and feedAddress
     * create their own instances from the same Retrofit object.
     */
    private val callApi = Interface.retrofit.create(Interface::class.java)
    private var progressDialogHelper: ProgressDialogHelper? = null
    /**
     * Request code for RenewAddressActivity; onActivityResult acts only on this code.
     */
    private val REQUEST_UPDATE_STATUS = 0
    var addressContact: AddressContact? = null
    /**
     * Text built by getStringAddress and shown in a product card's address row when cBcFlag is
     * "Y". It stays empty until feedAddress or onActivityResult sets it.
     */
    var stringAddress = ""
    /**
     * Filled by feedAddress with each contact's txID and txBrCode in the same order, then passed
     * to RenewAddressActivity.
     */
    var txID: ArrayList<String> = ArrayList()
    var txBrCode: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_detail)
        ctx = this
        // Kept hidden until feedPayBill receives resultCode "200", so no empty form shows while
        // loading or after an error.
        layoutMain.visibility = View.GONE
        policyNumber = intent.getStringExtra(ConstantCommon.POLICY_NUMBER_INTENT)
        paymentChannel = intent.getStringExtra("paymentChannel")
        LogHelper.i("policy number " , policyNumber)
        LogHelper.i("paymentChannel " , paymentChannel)
        // Must run before feedPayBill, because the paybill result calls notifyDataSetChanged on
        // this adapter.
        bindInvoiceRecycleView()
        setUpEvent()
        // The policy number extra is required: if it is missing, !! throws before any request
        // starts.
        feedPayBill(policyNumber!!)
        // Registers the default font path from resources with ViewPump. attachBaseContext wraps
        // the context, so inflation goes through this interceptor.
        ViewPump.init(
            ViewPump.builder().addInterceptor(
                CalligraphyInterceptor(
                    CalligraphyConfig.Builder().setDefaultFontPath(resources.getString(R.string.font))
                        .setFontAttrId(R.attr.fontPath)
                        .build()
                )
            ).build()
        )
    }

    private fun setUpEvent() {
        // Back finishes the screen. With the "barcode" channel it also starts
        // PaymentScanBarCodeQRCodeActivity; alertDialog and onBackPressed follow the same rule.
        btnDashboardBack.setOnClickListener {
            finish()
            if (paymentChannel == "barcode") {
                backActivity()
            }
        }
        btnPayment.setOnClickListener {
            // A bill without an email needs one from the user before confirmation. Otherwise
            // confirmation runs at once with the bill's own email.
            if (payBillResponse?.paybills?.email.isNullOrBlank()) {
                val builder = AlertDialog.Builder(ctx)
                val li = this.layoutInflater
                val promptsView: View = li.inflate(R.layout.item_input_email, null)
                val userInput = promptsView.findViewById<View>(R.id.editInputEmail) as TextView
                builder.setView(promptsView)
                builder.setCancelable(false)
                // The empty handlers only create the buttons; the real listeners are attached
                // after show().
                builder.setPositiveButton(this.getString(R.string.generic_button_ok)) { _, _ -> }
                builder.setNegativeButton(this.getString(R.string.profile_btn_cancel))
                { _, _ -> }
                val dialog = builder.create()
                dialog.show()

                // The buttons exist only once the dialog is shown. Replacing the click listener
                // stops the dialog from closing by itself, so it stays open while the input is
                // blank or invalid.
                val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                positiveButton.setOnClickListener {
                    // Invalid input is ignored without any message. A valid address is stored in
                    // email before sendEmail reads it on its background thread.
                    if (!userInput.text.toString().isBlank() && CommonServices.isValidEmailAddress(userInput.text.toString())) {
                        email = userInput.text.toString()
                        sendEmail()
                        dialog.dismiss()
                    }
                }
                val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                negativeButton.setOnClickListener{
                    dialog.dismiss()
                }

            } else {
                paymentConfirmBuy()
            }
        }
    }

    /**
     * Fills one product card from payBillResponse and rebuilds the invoice rows and net amount.
     * productType chooses the card, and for fire subClass chooses house or condo. With an
     * unmatched type or fire subClass no card is filled, but the invoices and total still are.
     */
    private fun setUpData() {
        transactionId = payBillResponse?.paybills?.transactionId
        // cBcFlag "Y" hides the transaction list and keeps the edit-address button; any other
        // value does the reverse. Each product branch then either shows stringAddress or hides its
        // address row, and with "Y" it swaps the policy label and hides the transaction-id row.
        if (payBillResponse?.paybills?.cBcFlag == "Y") {
            layoutTransactionList.visibility = View.GONE
        } else {
            btnEditAddress.visibility = View.GONE
        }
        // The motor card never shows the chassis, brand or model rows.
        if (payBillResponse?.paybills?.productType == ConstantCommon.PRODUCT_TYPE_MOTOR) {
             if (payBillResponse?.paybills?.cBcFlag == "Y") {
                 tvMotorPolicyNumberLabel.text = getString(R.string.pay_bill_cbc_label)
                 layoutMotorTransactionId.visibility = View.GONE
                 tvMotorAddress.text = stringAddress
             }
            else {
                moAddressView.visibility = View.GONE
            }
            tvMotorInsureName.text = payBillResponse?.paybills?.insuredName
            tvMotorPolicyNumber.text = payBillResponse?.paybills?.policyNumber
            tvMotortransactionId.text = payBillResponse?.paybills?.transactionId
            tvMotorPlanName.text = payBillResponse?.paybills?.packageType
            chassisNumberLayout.visibility = View.GONE
            carBrandLayout.visibility = View.GONE
            carModelLayout.visibility = View.GONE
            // Nullable strings join as the text "null". For example, licenseNo "1AB" and province
            // "X" give "1AB  X", and a null province gives "1AB  null".
            tvCarLicense.text =
                payBillResponse?.paybills?.licenseNo + "  " + payBillResponse?.paybills?.province
            tvEffectiveDate.text = payBillResponse?.paybills?.effectiveDate
            tvExpiryDate.text = payBillResponse?.paybills?.expiryDate
            motorPayBill.visibility = View.VISIBLE
        } else if (payBillResponse?.paybills?.productType == ConstantCommon.PRODUCT_TYPE_PA) {
             if (payBillResponse?.paybills?.cBcFlag == "Y") {
                 tvPaPolicyNumberLabel.text = getString(R.string.pay_bill_cbc_label)
                 layoutPaTransactionId.visibility = View.GONE
                 tvPaAddress.text = stringAddress
             }
             else {
                paAddressView.visibility = View.GONE
            }
            tvPaInsureName.text = payBillResponse?.paybills?.insuredName
            tvPaPolicyNumber.text = payBillResponse?.paybills?.policyNumber
            tvPaTransactionId.text = payBillResponse?.paybills?.transactionId
            tvPaPlanName.text = payBillResponse?.paybills?.packageType
            tvPaBenefitPerson.text = payBillResponse?.paybills?.benefitAssured
            tvPaEffectiveDate.text = payBillResponse?.paybills?.effectiveDate
            tvPaExpiryDate.text = payBillResponse?.paybills?.expiryDate
            paPayBill.visibility = View.VISIBLE
        } else if (payBillResponse?.paybills?.productType == ConstantCommon.PRODUCT_TYPE_TA) {
             if (payBillResponse?.paybills?.cBcFlag == "Y") {
                 tvTaPolicyNumberLabel.text = getString(R.string.pay_bill_cbc_label)
                 layoutTaTransactionId.visibility = View.GONE
                 tvTaAddress.text = stringAddress
             }
             else {
                taAddressView.visibility = View.GONE
            }
            tvTaInsureName.text = payBillResponse?.paybills?.insuredName
            tvTaPolicyNumber.text = payBillResponse?.paybills?.policyNumber
            tvTatransactionId.text = payBillResponse?.paybills?.transactionId
            tvTaPlanName.text = payBillResponse?.paybills?.packageType
            tvTaTravelForm.text = payBillResponse?.paybills?.source
            tvTaEffectiveDate.text = payBillResponse?.paybills?.effectiveDate
            tvTaExpiryDate.text = payBillResponse?.paybills?.expiryDate
            taPayBill.visibility = View.VISIBLE
        } else if (payBillResponse?.paybills?.productType == ConstantCommon.PRODUCT_TYPE_FR ) {
             // Fire splits on subClass into separate house and condo cards; the condo card also
             // shows addressNo.
             if (payBillResponse?.paybills?.subClass == ConstantCommon.SUB_CLASS_FIRE_HOUSE) {
                 if (payBillResponse?.paybills?.cBcFlag == "Y") {
                     tvFrHousePolicyNumberLabel.text = getString(R.string.pay_bill_cbc_label)
                     layoutFireHouseTransactionId.visibility = View.GONE
                     tvFrHouseAddress.text = stringAddress
                 }
                 else {
                    frHouseAddressView.visibility = View.GONE
                }
                tvFrHouseInsureName.text = payBillResponse?.paybills?.insuredName
                tvFrHousePolicyNumber.text = payBillResponse?.paybills?.policyNumber
                tvFrHouseTransactionId.text = payBillResponse?.paybills?.transactionId
                tvFrHousePlanName.text = payBillResponse?.paybills?.packageType
                tvFrHouseLocationAddress.text = payBillResponse?.paybills?.addressName
                tvFrHouseEffectiveDate.text = payBillResponse?.paybills?.effectiveDate
                tvFrHouseExpiryDate.text = payBillResponse?.paybills?.expiryDate
                frHousePayBill.visibility = View.VISIBLE
            } else if (payBillResponse?.paybills?.subClass == ConstantCommon.SUB_CLASS_FIRE_CONDO) {
                 if (payBillResponse?.paybills?.cBcFlag == "Y") {
                     tvFrCondoPolicyNumberLabel.text = getString(R.string.pay_bill_cbc_label)
                     layoutFrCondoTransactionId.visibility = View.GONE
                     tvFrCondoAddress.text = stringAddress
                 }
                 else {
                    frCondoAddressView.visibility = View.GONE
                }
                tvFrCondoInsureName.text = payBillResponse?.paybills?.insuredName
                tvFrCondoPolicyNumber.text = payBillResponse?.paybills?.policyNumber
                tvFrCondoTransactionId.text = payBillResponse?.paybills?.transactionId
                tvFrCondoPlanName.text = payBillResponse?.paybills?.packageType
                tvFrCondoName.text = payBillResponse?.paybills?.addressName
                tvFrCondoAddressNo.text = payBillResponse?.paybills?.addressNo
                tvCondoEffectiveDate.text = payBillResponse?.paybills?.effectiveDate
                tvCondoExpiryDate.text = payBillResponse?.paybills?.expiryDate
                frCondoPayBill.visibility = View.VISIBLE
            }
        } else if (payBillResponse?.paybills?.productType == ConstantCommon.PRODUCT_TYPE_GENERAL) {
             // General reuses the PA card's views. It sets no insured name and never hides
             // paAddressView, so those rows keep what the layout already holds.
             if (payBillResponse?.paybills?.cBcFlag == "Y") {
                 tvPaPolicyNumberLabel.text = getString(R.string.pay_bill_cbc_label)
                 layoutPaTransactionId.visibility = View.GONE
            }
            tvPaPolicyNumber.text = payBillResponse?.paybills?.policyNumber
            tvPaTransactionId.text = payBillResponse?.paybills?.transactionId
            tvPaPlanName.text = payBillResponse?.paybills?.packageType
            tvPaBenefitPerson.text = payBillResponse?.paybills?.benefitAssured
            tvPaEffectiveDate.text = payBillResponse?.paybills?.effectiveDate
            tvPaExpiryDate.text = payBillResponse?.paybills?.expiryDate
            paPayBill.visibility = View.VISIBLE
        } else if (payBillResponse?.paybills?.productType == ConstantCommon.PRODUCT_TYPE_MARINE ) {
             // Marine also uses the PA card.
             if (payBillResponse?.paybills?.cBcFlag == "Y") {
                 tvPaPolicyNumberLabel.text = getString(R.string.pay_bill_cbc_label)
                 layoutPaTransactionId.visibility = View.GONE
            }
            tvPaPolicyNumber.text = payBillResponse?.paybills?.policyNumber
            tvPaTransactionId.text = payBillResponse?.paybills?.transactionId
            tvPaPlanName.text = payBillResponse?.paybills?.packageType
            // A blank or null benefitAssured hides the whole benefit row instead of showing empty
            // text.
            if (StringUtils.isNotBlank(payBillResponse?.paybills?.benefitAssured)) {
                tvPaBenefitPerson.text = payBillResponse?.paybills?.benefitAssured
            } else {
                layoutBenefitAssured.visibility = View.GONE
            }
            tvPaEffectiveDate.text = payBillResponse?.paybills?.effectiveDate
            tvPaExpiryDate.text = payBillResponse?.paybills?.expiryDate
            paPayBill.visibility = View.VISIBLE
        } else if (payBillResponse?.paybills?.productType == ConstantCommon.PRODUCT_TYPE_GENERAL ) {
             if (payBillResponse?.paybills?.cBcFlag == "Y") {
                 tvPaPolicyNumberLabel.text = getString(R.string.pay_bill_cbc_label)
                 layoutPaTransactionId.visibility = View.GONE
            }
            tvPaPolicyNumber.text = payBillResponse?.paybills?.policyNumber
            tvPaTransactionId.text = payBillResponse?.paybills?.transactionId
            tvPaPlanName.text = payBillResponse?.paybills?.packageType
            tvPaBenefitPerson.text = payBillResponse?.paybills?.benefitAssured
            tvPaEffectiveDate.text = payBillResponse?.paybills?.effectiveDate
            tvPaExpiryDate.text = payBillResponse?.paybills?.expiryDate
            paPayBill.visibility = View.VISIBLE
        }

        // setUpData runs more than once (after paybill, after feedAddress, after
        // onActivityResult), so the list is refilled rather than appended to.
        inVoidList.clear()
        // Each row text is "invoiceNo : amount"; for example, invoiceNo "INV1" and amount 500 give
        // "INV1 : 500". The adapter is not notified here, so redrawing depends on the caller.
        payBillResponse?.paybills?.invoice?.let {
            for (item in it) {
                val invoice = Invoice()
                invoice.invoiceNo = item.invoiceNo + " : " + item.amount
                invoice.paymentStatus = item.paymentStatus
                inVoidList.add(invoice)
            }
        }
        tvNetAmount.text = NumberFormatUtil.decimalFormatCommaDigit(payBillResponse?.paybills?.totalPremium?.toDouble())
    }

    /**
     * Attaches the adapter once. Later updates only refill inVoidList.
     */
    private fun bindInvoiceRecycleView() {
        invoiceAdapter = InvoiceAdapter(inVoidList)
        val mLayoutManager: RecyclerView.LayoutManager = LinearLayoutManager(this)
        recyclerViewInvoice.layoutManager = mLayoutManager
        recyclerViewInvoice.adapter = invoiceAdapter
    }

    /**
     * A modal message whose only button closes the screen, reopening the scanner when the channel
     * is "barcode". feedPayBill uses it for its failures.
     */
    private fun alertDialog(message: String, context: Context) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(getString(R.string.payment_bth_ok)) { di, i ->
            finish()
            if (paymentChannel == "barcode") {
                backActivity()
            }
        }
        builder.show()
    }

    private fun backActivity() {
        val intent = Intent(this, PaymentScanBarCodeQRCodeActivity::class.java)
        startActivity(intent)
    }

    /**
     * Loads the bill with an AsyncTask. onPreExecute shows the loading dialog, doInBackground runs
     * the paybill call synchronously, and onPostExecute on the main thread either reveals the
     * filled screen or shows alertDialog.
     */
    private fun feedPayBill(policyNumber: String) {
        @SuppressLint("StaticFieldLeak")
        val asyncTask: AsyncTask<String, Void, Boolean> = @SuppressLint("StaticFieldLeak")
        object : AsyncTask<String, Void, Boolean>() {
            override fun onPreExecute() {
                super.onPreExecute()
                showLoadingDialog()
            }

            override fun doInBackground(vararg params: String): Boolean {
                try {
                    // Logged-in users send the bearer token and JSON content type; guests call the
                    // shorter overload.
                    val call = if (StringUtils.isNotBlank(Token.mAccessToken)) {
                        this@PaymentDetailActivity.callApi.paybill(
                            resources.getString(R.string.locale),
                            policyNumber,
                            paymentChannel,
                            Token.bearerToken,
                            "application/json"
                        )
                    } else {
                        this@PaymentDetailActivity.callApi.paybill(
                            resources.getString(R.string.locale),
                            policyNumber,
                            paymentChannel
                        )
                    }
                    val response = call.execute()
                    LogHelper.i( "url " , response.raw().request().url().toString())
                    info { "isSuccessfull " + response.isSuccessful }
                    // Both "200" and "500" are stored so onPostExecute can show the server's
                    // resultDesc for 500. Any other code, or a null body whose resultCode is then
                    // null, returns false and the generic message.
                    return if (response.body()?.resultCode == "200" || response.body()?.resultCode == "500") {
                        payBillResponse = response.body()
                        true
                    } else {
                        info { "code : " + response.code() }
                        false
                    }
                } catch (e: IOException) {
                    info { "exception : " + e.message }
                    return false
                }

            }

            override fun onPostExecute(result: Boolean?) {
                super.onPostExecute(result)
                // true means payBillResponse was just assigned. A stored "500" goes to the else
                // branch below, which needs a non-null resultDesc.
                if (result!!) {
                    if (payBillResponse != null) {
                        if (payBillResponse?.resultCode.equals("200")) {
                            layoutMain.visibility = View.VISIBLE
                            // A "200" bill must carry paybills and an invoice list. When there is
                            // at least one invoice, the first invoiceNo is used to fetch the
                            // address. That fetch is asynchronous, so setUpData below first runs
                            // with the current stringAddress and runs again when the address
                            // arrives.
                            if (payBillResponse!!.paybills!!.invoice!!.size > 0) {
                                val invoiceNo : String = payBillResponse!!.paybills!!.invoice!![0].invoiceNo!!
                                feedAddress(invoiceNo)
                            }
                            setUpData()
                            invoiceAdapter?.notifyDataSetChanged()
                            dismissLoadingDialog()
                        } else {
                            dismissLoadingDialog()
                            alertDialog(payBillResponse?.resultDesc!!, this@PaymentDetailActivity)
                        }
                    }
                } else {
                    dismissLoadingDialog()
                    alertDialog(
                        getString(R.string.payment_error_default_message),
                        this@PaymentDetailActivity
                    )
                }
            }
        }
        asyncTask.execute()
    }

    /**
     * Sends the bill to the typed email in the background, then continues to paymentConfirmBuy on
     * success or shows the generic error. Unlike feedPayBill, it shows no loading dialog.
     */
    internal fun sendEmail() {
        @SuppressLint("StaticFieldLeak")
        val asyncTask = @SuppressLint("StaticFieldLeak")
        object : AsyncTask<String, Void, Boolean>() {
            override fun doInBackground(vararg params: String): Boolean {
                try {
                    info { "transation : " + transactionId }
                    info { "email : $email" }
                    val callApi = Interface.retrofit.create(Interface::class.java)
                    val call: Call<PaybillEmailResponse>
                    call = if (StringUtils.isNotBlank(Token.mAccessToken)) {
                        callApi.paybillSendEmail(
                            transactionId,
                            email,
                            Token.bearerToken,
                            "application/json"
                        )
                    } else {
                        callApi.paybillSendEmail(
                            transactionId,
                            email
                        )
                    }
                    val response = call.execute()
                    // User.email is set on any successful HTTP response, before the body's
                    // resultCode is checked. The method returns true only for resultCode "200".
                    return if (response.isSuccessful) {
                        User.email = email
                        response.body()!!.resultCode == "200"
                    } else false
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                return false
            }

            override fun onPostExecute(result: Boolean?) {
                super.onPostExecute(result)
                // For logged-in users the profile email update is started whatever the send result
                // was, alongside the next step.
                if (StringUtils.isNotBlank(Token.mAccessToken)) {
                    sendEmailFacebookUpdate()
                }
                info { "result  " + result }
                if (result!!) {
                    paymentConfirmBuy()
                } else {
                    DialogUtil.alertDialog(getString(R.string.error_default_message), ctx)
                }
            }
        }
        asyncTask.execute()
    }

    /**
     * Saves email to the logged-in user's profile through sendEmailUpdate with flag "Y". User.id
     * must be set, or !! throws before the request. Retrofit's enqueue runs the callbacks on the
     * main thread on Android, so dialogs can be shown there. A failed response or network error
     * shows the generic error but does not stop payment.
     */
    private fun sendEmailFacebookUpdate() {
        val call = callApi.sendEmailUpdate(
            User.id!!,
            email,
            getString(R.string.locale),
            "Y",
            Token.bearerToken,
            "application/json"
        )
        LogHelper.i("URL " , call.request().toString())
        call.enqueue(object : Callback<ProfileResult> {
            override fun onResponse(
                call: Call<ProfileResult>?,
                response: Response<ProfileResult>?
            ) {
                if (response!!.isSuccessful) {
                    User.email = email
                } else {
                    DialogUtil.alertDialog(
                        getString(R.string.error_default_message),
                        this@PaymentDetailActivity
                    )
                }
            }

            override fun onFailure(call: Call<ProfileResult>?, t: Throwable?) {
                DialogUtil.alertDialog(
                    getString(R.string.error_default_message),
                    this@PaymentDetailActivity
                )
            }
        })
    }

    /**
     * Hands the current bill to Payment2c2pPayBillActivity. The transactionId is the one
     * paymentConfirmBuy last stored. The whole PaybillResponse travels as a Serializable extra, so
     * the cast throws ClassCastException if that type is not Serializable.
     */
    internal fun startPayment() {
        val myIntent = Intent(applicationContext, Payment2c2pPayBillActivity::class.java)
        myIntent.putExtra(ConstantCommon.TRANSACTION_ID, payBillResponse?.paybills?.transactionId)
        myIntent.putExtra(ConstantCommon.PACKAGE_TYPE, payBillResponse?.paybills?.packageType)
        myIntent.putExtra(ConstantCommon.NET_PREMIUM, payBillResponse?.paybills?.totalPremium)
        myIntent.putExtra(
            ConstantCommon.PAY_BILL_RESPONSE,
            payBillResponse as Serializable?
        )
        myIntent.putExtra(
            ConstantCommon.EMAIL,
            emailFormConfirmBuy
        )
        startActivity(myIntent)
    }

    /**
     * Wrapping the base context makes view inflation go through ViewPump, which applies the
     * configured font.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * When the shared flag PageStatusCommon.isFinishStatus is true on return, this screen closes
     * instead of showing again.
     */
    override fun onResume() {
        super.onResume()
        if (PageStatusCommon.isFinishStatus) {
            finish()
        }
    }

    /**
     * After the default handling finishes the activity, the "barcode" channel also reopens the
     * scanner screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (paymentChannel == "barcode") {
            backActivity()
        }
    }

    /**
     * A display row: invoiceNo holds the combined "number : amount" text built in setUpData.
     */
    inner class Invoice {
        var invoiceNo: String? = null
        var paymentStatus: String? = null
    }

    /**
     * Reads the given list on every bind and count, so changes to inVoidList appear after a notify
     * call.
     */
    class InvoiceAdapter(private val invoiceList: List<Invoice>) :
        RecyclerView.Adapter<InvoiceAdapter.MyViewHolder>() {

        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * Rows inflated from item_quotation_detail must contain tvInvoiceNo and
             * tvPaymentStatus; a missing id throws when the holder is created.
             */
            val invoiceNo = view.findViewById<TextView>(R.id.tvInvoiceNo)!!
            val paymentStatus = view.findViewById<TextView>(R.id.tvPaymentStatus)!!
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_quotation_detail, parent, false)

            return MyViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val quote = invoiceList[position]
            holder.invoiceNo.text = quote.invoiceNo
            holder.paymentStatus.text = quote.paymentStatus
        }

        override fun getItemCount(): Int {
            return invoiceList.size
        }
    }

    /**
     * Confirms the purchase in the background and decides whether payment starts. doInBackground
     * returns the server result for "200", or for "500" with a non-blank resultDesc, after copying
     * its transactionId into the bill and its email into emailFormConfirmBuy. Every other outcome,
     * including caught IOException or RuntimeException, returns an empty MessageResult whose null
     * resultCode leads to the generic error.
     */
    internal fun paymentConfirmBuy() {
        @SuppressLint("StaticFieldLeak")
        val asyncTask =
            @SuppressLint("StaticFieldLeak")
            object : AsyncTask<String, Void, MessageResult>() {
                override fun doInBackground(vararg params: String): MessageResult? {
                    try {
                        // The bill's email takes priority; the typed email is used only when the
                        // bill has none, the same test the payment button uses.
                        val email: String? =
                            if (payBillResponse?.paybills?.email.isNullOrBlank()) {
                                this@PaymentDetailActivity.email
                            } else {
                                payBillResponse?.paybills?.email
                            }

                        val call: Call<MessageResult>?
                        val response: Response<MessageResult>?
                        if (StringUtils.isBlank(Token.mAccessToken)) {
                            call = callApi.paybillConfirmBuy(
                                payBillResponse?.paybills?.transactionId,
                                getString(R.string.locale),
                                email
                            )
                            response = call?.execute()
                        } else {
                            call = callApi.paybillConfirmBuy(
                                payBillResponse?.paybills?.transactionId,
                                getString(R.string.locale),
                                email,
                                Token.bearerToken,
                                "application/json"
                            )
                            response = call?.execute()
                        }
                        // A null response or body makes !! throw NullPointerException. That is a
                        // RuntimeException, so the catch below turns it into the empty result.
                        info { "url : " + response!!.raw().request().url() }
                        val result = response!!.body()!!
                        info { "result : " + Gson().toJson(result) }
                        if (result.resultCode == "200") {
                            payBillResponse?.paybills?.transactionId = result.transactionId
                            emailFormConfirmBuy = result.email
                            info { "paybill transactionId :  " + payBillResponse?.paybills?.transactionId }
                            return result
                        } else if (result.resultCode == "500") {
                            if (StringUtils.isNotBlank(result.resultDesc)) {
                                payBillResponse?.paybills?.transactionId = result.transactionId
                                emailFormConfirmBuy = result.email
                                info { "paybill transactionId :  " + payBillResponse?.paybills?.transactionId }
                                return result
                            } else {
                                DialogUtil.alertDialog(
                                    getString(R.string.error_default_message),
                                    this@PaymentDetailActivity
                                )
                            }
                        }
                    } catch (ignore: IOException) {
                    } catch (ignore: RuntimeException) {
                    }

                    return MessageResult()
                }

                override fun onPostExecute(result: MessageResult?) {
                    super.onPostExecute(result)

                    // For "500" the server message is shown first, and payment starts on OK only
                    // if the result carries an email. "200" starts payment at once.
                    if (result != null && result.resultCode != null) {
                        when (result.resultCode) {
                            "500" -> {
                                val builder = AlertDialog.Builder(this@PaymentDetailActivity)
                                builder.setCancelable(false)
                                builder.setMessage(result.resultDesc)
                                builder.setPositiveButton(getString(R.string.generic_button_ok)) { _, _ ->
                                    if (StringUtils.isNotBlank(result.email)) {
                                        startPayment()
                                    }
                                }
                                builder.show()
                            }
                            "200" -> {
                                startPayment()
                            }
                            else -> DialogUtil.alertDialog(getString(R.string.error_default_message), this@PaymentDetailActivity)
                        }
                    } else {
                        DialogUtil.alertDialog(getString(R.string.error_default_message), this@PaymentDetailActivity)
                    }
                }
            }
        asyncTask.execute()
    }

    /**
     * Creates a new helper on every call, replacing the reference to any earlier one.
     */
    fun showLoadingDialog() {
        this.progressDialogHelper = ProgressDialogHelper(this)
        this.progressDialogHelper!!.show()
    }

    fun dismissLoadingDialog() {
        if (this.progressDialogHelper != null) {
            this.progressDialogHelper!!.dismiss()
        }
    }

    /**
     * Takes a View, the signature of a layout onClick handler. It needs a loaded bill and passes
     * its transactionId with the contact ids collected by feedAddress; the edited address returns
     * through onActivityResult.
     */
    fun gotoEditAddress(v: View) {
        val intent = Intent(this, RenewAddressActivity::class.java)
        intent.putExtra("TransactionID", payBillResponse!!.paybills!!.transactionId)
        intent.putExtra("txID", txID)
        intent.putExtra("txBrCode", txBrCode)
        startActivityForResult(intent, REQUEST_UPDATE_STATUS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result code is accepted, as long as data holds an AddressContact extra. The address
        // text is then rebuilt and setUpData runs again.
        if (requestCode == REQUEST_UPDATE_STATUS && data != null) {
            val addressContact = data.getSerializableExtra("addressContact") as? AddressContact
            info { "addressContact" + addressContact?.tProvinceName }
            if (addressContact != null) {
                stringAddress = getStringAddress(addressContact)
                setUpData()
            }
        }
    }

    /**
     * Fetches contact addresses for one invoice with type "PAYBILL", wrapped in showLoading and
     * hideLoading. Each successful run appends every contact's txID and txBrCode. The first
     * contact becomes addressContact, and its text becomes stringAddress before setUpData runs.
     */
    private fun feedAddress(inVoiceNo: String) {
        object : AsyncTask<String, Void, AddressContactResponse?>() {
            override fun onPreExecute() {
                showLoading()
            }
            override fun doInBackground(vararg params: String?): AddressContactResponse? {
                try {
                val callApi = Interface.retrofit.create(Interface::class.java)
                val call = callApi.getAddressContact(
                    getString(R.string.locale),
                    "PAYBILL",
                    "",
                    inVoiceNo,
                    ""
                )
                val responseBodyCall = call.execute()
                if (responseBodyCall.isSuccessful) {
                    info { "addressModel Response : ${Gson().toJson(responseBodyCall.body())}" }
                }
                // An error response yields a null body, the same as an IOException, so
                // onPostExecute leaves the screen unchanged.
                return responseBodyCall.body()
                } catch (e: IOException) {
                    info { "exception : " + e.message }
                    return null
                }
            }

            override fun onPostExecute(result: AddressContactResponse?) {
                hideLoading()
                if (result != null && result.addressContact != null && result.addressContact!!.size > 0) {
                    for (i in result.addressContact!!) {
                        // Every contact must carry txID and txBrCode, or !! throws on the main
                        // thread.
                        txID.add(i.txID!!)
                        txBrCode.add(i.txBrCode!!)
                    }
                    addressContact = result.addressContact!![0]
                    if (addressContact != null) {
                        stringAddress = getStringAddress(addressContact!!)
                        setUpData()
                        info { "stringAddress: $stringAddress" }
                    }
                }
            }
        }.execute()
    }

    /**
     * Joins each non-blank part, each followed by one space. The result therefore ends in a space
     * and is empty when every part is blank. With locale "TH", road, subdistrict, district and
     * province each get their label before the value. Otherwise the road label follows the road,
     * and the last three have no label. For example, no "12", tRoad "Main" and tProvinceName "P"
     * under a non-TH locale give "12 Main <road label> P ".
     */
    private fun getStringAddress(addressContact: AddressContact): String {
        var stringAddress = ""

        if (StringUtils.isNotBlank(addressContact.no)) {
            // Plain assignment: the house number always starts the text.
            stringAddress = addressContact.no + " "
        }

        if (StringUtils.isNotBlank(addressContact.moo)) {
            stringAddress += getString(R.string.ta_label_form_address_moo) + " " + addressContact.moo + " "
        }

        if (StringUtils.isNotBlank(addressContact.tAddress)) {
            stringAddress += getString(R.string.ta_label_form_address_name) + " " + addressContact.tAddress + " "
        }

        if (StringUtils.isNotBlank(addressContact.tSoi)) {
            stringAddress += getString(R.string.ta_label_form_address_soi) + " " + addressContact.tSoi + " "
        }

        if (StringUtils.isNotBlank(addressContact.tRoad)) {
            if (getString(R.string.locale) == "TH") {
                stringAddress += getString(R.string.ta_label_form_address_road) + " " + addressContact.tRoad + " "
            } else {
                stringAddress += addressContact.tRoad + " " + getString(R.string.ta_label_form_address_road) + " "
            }
        }

        if (StringUtils.isNotBlank(addressContact.tDistrictName)) {
            if (getString(R.string.locale) == "TH") {
                stringAddress += getString(R.string.ta_label_form_address_subdistrict) + " " + addressContact.tDistrictName + " "
            } else {
                stringAddress += addressContact.tDistrictName + " "
            }
        }

        if (StringUtils.isNotBlank(addressContact.tAmphurName)) {
            if (getString(R.string.locale) == "TH") {
                stringAddress += getString(R.string.ta_label_form_address_district) + " " + addressContact.tAmphurName + " "
            } else {
                stringAddress += addressContact.tAmphurName + " "
            }
        }

        if (StringUtils.isNotBlank(addressContact.tProvinceName)) {
            if (getString(R.string.locale) == "TH") {
                stringAddress += getString(R.string.ta_label_form_address_province) + " " + addressContact.tProvinceName + " "
            } else {
                stringAddress += addressContact.tProvinceName + " "
            }
        }
        return stringAddress
    }

    /**
     * Reuses the existing helper when there is one, unlike showLoadingDialog, which always creates
     * a new one.
     */
    private fun showLoading() {
        if (this.progressDialogHelper == null) {
            this.progressDialogHelper = ProgressDialogHelper(this)
        }
        this.progressDialogHelper!!.show()
    }

    /**
     * Does nothing if no loading dialog was ever created.
     */
    private fun hideLoading() {
        if (this.progressDialogHelper != null) {
            this.progressDialogHelper!!.dismiss()
        }
    }

}
