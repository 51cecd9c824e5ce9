/*
 * Shows a renewal quotation for the policy passed in the intent and leads the user on to payment.
 * setUpView fills the common fields and one product-specific section from policyData, and
 * feedAddress loads the contact address in the background and replaces the displayed address. The
 * payment button picks a compulsory-insurance flag, gets an email (from the User singleton, a
 * popup, or a profile update), then confirmBuy calls the renewal confirm API off the main thread.
 * On a "200" or an accepted "500" result, nextActivity forwards the mutated policyData and the
 * confirmed email to Payment2c2pActivity. policyData is shared state: the premium toggle,
 * confirmBuy and nextActivity all write into it before it is passed on.
 */
package com.cylatra.tipapp.renew

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.cylatra.tipapp.PaymentConclude.Payment2c2pActivity
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.Util.LogHelper
import com.cylatra.tipapp.Util.NumberFormatUtil
import com.cylatra.tipapp.common.PageStatusCommon
import com.cylatra.tipapp.common.ProgressDialogHelper
import com.cylatra.tipapp.constant.ConstantCommon.EMAIL
import com.cylatra.tipapp.constant.ConstantCommon.PRODUCT_TYPE_FR
import com.cylatra.tipapp.constant.ConstantCommon.PRODUCT_TYPE_GENERAL
import com.cylatra.tipapp.constant.ConstantCommon.PRODUCT_TYPE_MARINE
import com.cylatra.tipapp.constant.ConstantCommon.PRODUCT_TYPE_MOTOR
import com.cylatra.tipapp.constant.ConstantCommon.PRODUCT_TYPE_PA
import com.cylatra.tipapp.constant.ConstantCommon.PRODUCT_TYPE_TA
import com.cylatra.tipapp.constant.ConstantCommon.RENEW_FLOW
import com.cylatra.tipapp.constant.ConstantCommon.SUB_CLASS_FIRE_HOUSE
import com.cylatra.tipapp.profile.model.PolicyData
import com.cylatra.tipapp.profile.model.ProfileResult
import com.cylatra.tipapp.renew.model.AddressContact
import com.cylatra.tipapp.renew.model.AddressContactResponse
import com.cylatra.tipapp.renew.model.RenewalResponse
import com.cylatra.tipapp.service.common.CommonServices
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.io.IOException

import kotlinx.android.synthetic.main.activity_renew_quotation.*

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RenewQuotationActivity : AppCompatActivity(),AnkoLogger {
    /**
     * Read from the "POLICY DATA" extra and changed in place: netPremium when the compulsory box
     * toggles, transactionId after confirm, and paymentActivityStatus before payment. The whole
     * object is then forwarded to the payment screen.
     */
    private var policyData : PolicyData? = null
   private var progressDialogHelper : ProgressDialogHelper?=null
    private val callApi: Interface = Interface.retrofit.create(Interface::class.java)
    private var emailFromConfirmBuy: String? =null
    private var ctx :Context?=null
    /**
     * Snapshot of the original net premium, taken before any toggling, so unchecking the
     * compulsory box restores the base amount instead of subtracting from a changed value.
     */
    private var tempNetPremium:Double?=null
    /**
     * Request code 0 for the address edit screen; onActivityResult only handles results carrying
     * this code.
     */
    private var REQUEST_UPDATE_STATUS = 0
    var addressContact : AddressContact ?= null
    var stringAddress =""

    /**
     * Filled together by feedAddress, with one entry per returned address contact in server order,
     * and passed to RenewAddressActivity. Both stay empty if the edit screen is opened before the
     * address load finishes.
     */
    var txID : ArrayList<String> = ArrayList()
    var txBrCode : ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renew_quotation)

        // The key must match the one the caller used; nextActivity writes the same key for the
        // payment screen.
        policyData = intent.getParcelableExtra("POLICY DATA")
        ctx = this


        // Must run after setContentView and after policyData is read, because it writes straight
        // into the synthetic view references.
        setUpView()
        setUpEvent()

        // Sets the default font for views inflated through the context wrapped in
        // attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                                .setDefaultFontPath(resources.getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build())
        // Starts the background address load. Its result later overwrites the tvAddress text that
        // setUpView took from policyData.address.
        feedAddress()

    }

    private fun setUpView(){
        tempNetPremium = policyData?.netPremium?.toDouble()
        try{
            // The !! throws when netPremium is null. Only KotlinNullPointerException is caught
            // here, so the amount keeps its layout default in that case.
            tvNetAmount.text = NumberFormatUtil.decimalFormatCommaDigit(policyData?.netPremium!!.toDouble())
        }catch (e:KotlinNullPointerException){
            e.printStackTrace()
        }
        tvPolicyNumber.text = policyData?.policyNo
        tvInsureName.text = "${policyData?.firstName}  ${policyData?.lastName}"
        tvAddress.text = policyData?.address
        tvMobileNumber.text = policyData?.mobileNumber
        tvEmail.text = policyData?.email
        // The license row is hidden when the plate number is null or blank.
        if(StringUtils.isNotBlank(policyData?.carLicenseNo)){
            tvCarLicense.text = policyData?.carLicenseNo
        }else{
            viewLicenseCar.visibility = View.GONE
        }
        // Exactly one detail section is made visible, chosen by product type. PA, GENERAL and
        // MARINE share the pa_quotation_detail views. Any other type only logs and shows no detail
        // section.
        if(policyData?.productType == PRODUCT_TYPE_MOTOR){
            motor_quotation_detail.visibility = View.VISIBLE
            tvMotorQuotationPlanName.text = policyData?.packageType
            tvMotorQuotationSumInsure.text = policyData?.sumInsured
            tvMotorQuotationCarBrand.text = policyData?.carBrand
            tvMotorQuotationCarModel.text = policyData?.carModel
            tvMotorQuotationChassisNumber.text = policyData?.chassisNo
            tvMotorQuotationEffectiveDate.text = policyData?.effectiveDate
            tvMotorQuotationExpiryDate.text = policyData?.expiryDate
            info { "include moc flag   ${policyData?.includeMocFlag}" }
            // The flag is compared as the string "true", not parsed as a boolean.
            if(policyData?.includeMocFlag == "true"){
                isNeedCompulsory.visibility = View.VISIBLE
                isNeedCompulsory.text = "${getString(R.string.renew_quotation_need_compulsory)}  ${NumberFormatUtil.decimalFormatCommaDigit(policyData?.mocPremium?.toDouble())}  ${getString(R.string.baht_label)}"

                // Each click recomputes from the current state. Example: net 5000 and moc 600;
                // checking gives 5000 + 600 = 5600, shown and stored in netPremium. Unchecking
                // restores 5000 from tempNetPremium, so the next check again adds 600 to 5000.
                isNeedCompulsory.setOnClickListener {
                    if(StringUtils.isNotBlank(policyData?.netPremium)) {
                        val confirmNeedComPremium = if (isNeedCompulsory.isChecked) {
                            val totalPremium = (policyData?.netPremium!!.toDouble() + policyData?.mocPremium?.toDouble()!!)
                            tvNetAmount.text = NumberFormatUtil.decimalFormatCommaDigit(totalPremium)
                            totalPremium
                        } else {
                            tvNetAmount.text = NumberFormatUtil.decimalFormatCommaDigit(tempNetPremium)
                            tempNetPremium
                        }
                        // Stored with Double.toString (for example "5600.0"), so the payment
                        // screen receives the chosen total.
                        policyData?.netPremium = confirmNeedComPremium.toString()
                    }
                }
            }
        }else if(policyData?.productType == PRODUCT_TYPE_TA){
            ta_quotation_detail.visibility = View.VISIBLE
            tvTaQuotationPlanName.text = policyData?.packageType
            tvTaQuotationFrom.text = policyData?.source
            tvTaQuotationEffectiveDate.text = policyData?.effectiveDate
            tvTaQuotationExpiryDate.text = policyData?.expiryDate
            tvTaQuotationBenifitPerson.text = policyData?.benefitAssured

        }else if(policyData?.productType == PRODUCT_TYPE_PA){
            pa_quotation_detail.visibility = View.VISIBLE
            txtPAPlanName.text = policyData?.packageType
            txtPAEffectiveDate.text = policyData?.effectiveDate
            txtPAEndDate.text = policyData?.expiryDate
            txtPaBenifitPerson.text = policyData?.benefitAssured

        }else if(policyData?.productType == PRODUCT_TYPE_GENERAL){
            pa_quotation_detail.visibility = View.VISIBLE
            txtPAPlanName.text = policyData?.packageType
            txtPAEffectiveDate.text = policyData?.effectiveDate
            txtPAEndDate.text = policyData?.expiryDate
            txtPaBenifitPerson.text = policyData?.benefitAssured

        }else if(policyData?.productType == PRODUCT_TYPE_MARINE){
            pa_quotation_detail.visibility = View.VISIBLE
            txtPAPlanName.text = policyData?.packageType
            txtPAEffectiveDate.text = policyData?.effectiveDate
            txtPAEndDate.text = policyData?.expiryDate
            if(StringUtils.isNotBlank(policyData?.benefitAssured)){
                txtPaBenifitPerson.text = policyData?.benefitAssured
            }else{
                layoutBenefitAssured.visibility = View.GONE
            }

        }else if (policyData?.productType == PRODUCT_TYPE_FR){
            if (policyData?.subClass == SUB_CLASS_FIRE_HOUSE){
                fr_house_quotation_detail.visibility = View.VISIBLE
                txtHousePlanName.text = policyData?.packageType
                txtHouseSuminsure.text = policyData?.sumInsured
                txtHouseLocationAddress.text = policyData?.locationAddress
                txtHouseEffectiveDate.text = policyData?.effectiveDate
                txtHouseEndDate.text = policyData?.expiryDate
            }else{
                fr_condo_quotation_detail.visibility = View.VISIBLE
                txtCondoPlanName.text = policyData?.packageType
                txtCondoSuminsure.text = policyData?.sumInsured
                txtCondoName.text = policyData?.addressName
                txtRoomNumber.text = policyData?.addressNo
                txtCondoEffectiveDate.text = policyData?.effectiveDate
                txtCondoEndDate.text = policyData?.expiryDate
            }

        }else{
            info { "no product support" }
        }
    }

    private fun setUpEvent(){
        btnDashboardBack.setOnClickListener{
            finish()
        }

        btnPayment.setOnClickListener {
            // The flag sent to the API is "Y" only when compulsory cover is offered ("true") and
            // its box is checked; otherwise it is "N".
            val mockConfirm = if(policyData?.includeMocFlag == "true")  {
                if(isNeedCompulsory.isChecked)"Y" else "N"
            } else {
                "N"
            }

            // A Facebook login with no stored email, or a user with no username, is prompted for
            // an email. Otherwise the stored User.email is used, and the !! throws if it is null.
            if(StringUtils.isNotBlank(User.userFacebookId) && StringUtils.isBlank(User.email)){
                 sendPopupEmail(mockConfirm)
            }else if(StringUtils.isBlank(User.username) )  {
                sendPopupEmail(mockConfirm)
            } else {
                confirmBuy(mockConfirm,User.email!!)
            }

        }
    }

    /**
     * The OK and Cancel listeners are left empty and replaced after show(), because getButton only
     * returns the buttons once the dialog is shown. Overriding OK keeps the dialog open while the
     * email is blank or invalid.
     */
    private fun sendPopupEmail(mockFlagConfirm :String){
        val builder = AlertDialog.Builder(this)
        val layoutInflater = layoutInflater
        val dialogLayout = layoutInflater.inflate(R.layout.item_input_email,null)
        val etEmail = dialogLayout.findViewById(R.id.editInputEmail) as TextView
        builder.setView(dialogLayout)
        builder.setCancelable(false)

        builder.setPositiveButton(getString(R.string.generic_button_ok)){ dialog, which ->
        }

        builder.setNegativeButton(getString(R.string.profile_btn_cancel)){ dialog, which ->
        }

        val dialog = builder.create()
        dialog.show()

        val okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        okButton.setOnClickListener {
            // When there is no username, the email goes straight to confirmBuy and is not saved in
            // User. Otherwise the profile is updated first, and confirmBuy runs from that
            // callback.
            if(!etEmail.text.toString().isBlank()
                    && CommonServices.isValidEmailAddress(etEmail.text.toString())){
                if(StringUtils.isBlank(User.username)){
                    confirmBuy(mockFlagConfirm,etEmail.text.toString()) //not update User Class
                }else{
                    sendEmailFacebookUpdate(etEmail.text.toString(),mockFlagConfirm)
                }
                // The dialog closes as soon as the request starts; the outcome arrives later
                // through confirmBuy or sendEmailFacebookUpdate.
                dialog.dismiss()
            }
        }
        val cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        cancelButton.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Updates the profile email with flag "Y" before buying. On success it stores the email in
     * User.email, so a later payment tap skips the popup through the check in setUpEvent.
     */
    private fun sendEmailFacebookUpdate(email: String, mockFlagConfirm: String){
          val call = callApi.sendEmailUpdate(User.id!!,email,getString(R.string.locale),"Y",Token.bearerToken,"application/json")
        LogHelper.i("URL ",call.request().toString())
        call.enqueue(object : Callback<ProfileResult> {

            override fun onResponse(call: Call<ProfileResult>?, response: Response<ProfileResult>?) {
                // The !! assumes Retrofit always passes a non-null response here. A non-2xx status
                // shows the generic error and does not buy.
                if (response!!.isSuccessful) {
                    User.email = email
                    confirmBuy(mockFlagConfirm,email)
                } else {
                    DialogUtil.alertDialog(getString(R.string.error_default_message),this@RenewQuotationActivity)
                }
            }

            override fun onFailure(call: Call<ProfileResult>?, t: Throwable?) {
                DialogUtil.alertDialog(getString(R.string.error_default_message),this@RenewQuotationActivity)
            }
        })
    }

    @SuppressLint("StaticFieldLeak")
    private fun confirmBuy(confirmMocFlag: String, email: String){
        // The synchronous Retrofit execute runs in doInBackground, off the main thread.
        // onPostExecute runs on the main thread and branches on the result code.
        object : AsyncTask<String, Void, RenewalResponse>() {
            override fun onPreExecute() {
                super.onPreExecute()
            }

            override fun doInBackground(vararg params: String?): RenewalResponse? {
                // A blank or missing compulsory premium is sent as "0.00".
                val compulsoryPremium =  if(StringUtils.isBlank(policyData?.mocPremium)){"0.00"}else {policyData?.mocPremium}
                try {

                    // Logged-in users authenticate with the bearer token; guests send the email in
                    // its place.
                    val response = if(StringUtils.isNotBlank(User.username)){
                        callApi.renewConfirmBuyPolicyNo(
                                getString(R.string.locale),
                                policyData?.policyNo,
                                policyData?.includeMocFlag,
                                compulsoryPremium,
                                confirmMocFlag,
                                policyData?.citizenId,
                                Token.bearerToken,
                                "application/json"
                        ).execute()
                    }else{
                        callApi.renewConfirmBuyPolicyNo(
                                getString(R.string.locale),
                                policyData?.policyNo,
                                policyData?.includeMocFlag,
                                compulsoryPremium,
                                confirmMocFlag,
                                policyData?.citizenId,
                                email
                        ).execute()
                    }

                    // On success, transactionId and emailFromConfirmBuy are set for nextActivity.
                    // The server's email is preferred, and the email passed in is used when the
                    // server's is blank.
                    if (response?.isSuccessful == true){
                        val body = response.body()
                        policyData?.transactionId = body?.transactionId
                        emailFromConfirmBuy = if(body?.email.isNullOrBlank()){email}else{body?.email!!}
                        info { "get url : ${response.raw().request().url()}" }
                        info { "response : ${body?.email}" }
                        // The body can be null, which leads onPostExecute to the generic error.
                        return body
                    }else{
                        info { "response code : ${response?.code()}"}
                        info { "get url : ${response?.raw()?.request()?.url()}" }
                    }
                } catch (e: IOException) {
                }
                // A non-success status or an IOException returns this empty RenewalResponse. It is
                // non-null, so onPostExecute routes it by its default resultCode rather than by
                // the null branch.
                return RenewalResponse()
            }

            override fun onPostExecute(result: RenewalResponse?) {
                super.onPostExecute(result)
                if(result != null) {
                    // "500" shows the server's resultDesc, whose only button still continues to
                    // payment. "200" continues directly. Any other code shows the generic error.
                    when (result.resultCode) {
                        "500" -> {
                            alertConfirmDialog(result.resultDesc!!)
                        }
                        "200" -> {
                            nextActivity()
                        }
                        else -> {
                            DialogUtil.alertDialog(getString(R.string.error_default_message), this@RenewQuotationActivity)
                        }
                    }
                }else{
                    DialogUtil.alertDialog(getString(R.string.error_default_message), this@RenewQuotationActivity)
                }
            }
        }.execute()
    }

    /**
     * Closes this screen whenever it returns to the foreground while the shared
     * PageStatusCommon.isFinishStatus flag is true; this class never changes that flag.
     */
    override fun onResume() {
        super.onResume()
        if(PageStatusCommon.isFinishStatus){
            finish()
        }
    }

    /**
     * This screen is not finished here. It stays on the back stack, and onResume decides whether
     * to close it.
     */
    private fun nextActivity(){
        policyData?.paymentActivityStatus = RENEW_FLOW
        val intent = Intent(applicationContext, Payment2c2pActivity::class.java)
        intent.putExtra("POLICY DATA", policyData)
        intent.putExtra(EMAIL ,emailFromConfirmBuy)
        startActivity(intent)
    }

    /**
     * Wrapping the base context is what lets the ViewPump font interceptor set in onCreate apply
     * to this activity's views.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * The dialog cannot be cancelled and has only an accept button, so the user can only dismiss
     * it by continuing to payment.
     */
    private fun alertConfirmDialog(message: String){
        val builder = AlertDialog.Builder(this)
        val layoutInflater = layoutInflater
        val dialogLayout = layoutInflater.inflate(R.layout.item_confirm_dialog_confirm_renew,null)
        builder.setView(dialogLayout)
        builder.setCancelable(false)
        (dialogLayout.findViewById(R.id.tvMessage) as TextView).text = message

        builder.setPositiveButton(getString(R.string.generic_button_accept)){ dialog, which ->
            nextActivity()
        }
        builder.show()
    }

    /**
     * Takes a View parameter so it can be bound from the layout. The policy number is sent under
     * the "TransactionID" key, along with the ID lists that feedAddress collected.
     */
    fun gotoEditAddress(v : View){
        val intent = Intent(this, RenewAddressActivity::class.java)
        intent.putExtra("TransactionID", policyData!!.policyNo)
        intent.putExtra("txID", txID)
        intent.putExtra("txBrCode", txBrCode)
        startActivityForResult(intent, REQUEST_UPDATE_STATUS)
    }

    @SuppressLint("MissingSuperCall")
    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_UPDATE_STATUS) {
            if (data == null) return
            val addressContact = data.getSerializableExtra("addressContact") as? AddressContact
            info { "addressContact"+addressContact!!.tProvinceName }
            // Only the displayed text and stringAddress change. The local value shadows the
            // addressContact field, so that field and policyData.address keep their earlier
            // values.
            if (null != addressContact) {
                stringAddress = getStringAddress(addressContact)
                tvAddress.text = stringAddress
            }
        }
    }

    /**
     * The helper is created lazily and then reused, so repeated calls do not stack dialogs.
     */
    private fun showLoading(){
        if(progressDialogHelper == null){
            progressDialogHelper = ProgressDialogHelper(this)
        }
        progressDialogHelper?.show()
    }

    private fun hideLoading(){
        progressDialogHelper?.dismiss()
    }

    @SuppressLint("StaticFieldLeak")
    private fun feedAddress() {
        object: AsyncTask<String, Void, AddressContactResponse>(){
            override fun onPreExecute() {
                showLoading()
            }

            override fun doInBackground(vararg params: String?): AddressContactResponse? {

                val call = Interface.retrofit.create(Interface::class.java)
                        .getAddressContact(getString(R.string.locale),"RENEW","",policyData!!.policyNo,policyData!!.citizenId).execute()
                if (call.isSuccessful) {
                    info { "addressModel Response : ${Gson().toJson(call.body())}" }

                }
                // The body is returned even when the status is not successful, and it is then
                // usually null.
                return call.body()
            }

            override fun onPostExecute(result: AddressContactResponse?) {
                hideLoading()
                // The IDs from every contact are collected, but only the first contact is shown.
                // An empty list leaves the address from policyData in place.
                if (result!!.addressContact!!.size > 0) {
                    for (item in result.addressContact!!) {
                        txID.add(item.txID!!)
                        txBrCode.add(item.txBrCode!!)
                    }
                    addressContact = result.addressContact!!.get(0)
                    if (null != addressContact) {
                        stringAddress = getStringAddress(addressContact!!)
                        tvAddress.text = stringAddress
                        info { "stringAddress: "+ stringAddress }
                    }
                }
            }

        }.execute()
    }

    /**
     * Joins the non-blank address parts in a fixed order, each followed by a space, so the result
     * has a trailing space and is empty when every part is blank. With the TH locale a label comes
     * before the road, sub-district, district and province names. Other locales put the road label
     * after the name and drop the labels for the other three. Example, non-TH: no "12" and tRoad
     * "Main" give "12 Main " followed by the road label and a space.
     */
    private fun getStringAddress(addressContact : AddressContact):String {
        var address : String =""

        if (StringUtils.isNotBlank(addressContact.no)){
            address+= addressContact.no+" "
        }

        if (StringUtils.isNotBlank(addressContact.moo)){
            address+= getString(R.string.ta_label_form_address_moo)+" "+addressContact.moo+" "
        }

        if (StringUtils.isNotBlank(addressContact.tAddress)){
            address+= getString(R.string.ta_label_form_address_name)+" "+addressContact.tAddress+" "
        }

        if (StringUtils.isNotBlank(addressContact.tSoi)){
            address+= getString(R.string.ta_label_form_address_soi)+" "+addressContact.tSoi+" "
        }


        if (StringUtils.isNotBlank(addressContact.tRoad)){
            if (getString(R.string.locale) == "TH") {
                address += getString(R.string.ta_label_form_address_road) + " " + addressContact.tRoad+" "
            }else{
                address += addressContact.tRoad+" "+getString(R.string.ta_label_form_address_road) +" "

            }
        }

        if (StringUtils.isNotBlank(addressContact.tDistrictName)){
            if (getString(R.string.locale) == "TH") {
                address += getString(R.string.ta_label_form_address_subdistrict)+ " " + addressContact.tDistrictName + " "
            }else{
                address += addressContact.tDistrictName +" "
            }
        }

        if (StringUtils.isNotBlank(addressContact.tAmphurName)){
            if (getString(R.string.locale) == "TH") {
                address += getString(R.string.ta_label_form_address_district) + " " + addressContact.tAmphurName + " "
            }else{
                address += addressContact.tAmphurName +" "
            }
        }

        if (StringUtils.isNotBlank(addressContact.tProvinceName)){
            if (getString(R.string.locale) == "TH") {
                address += getString(R.string.ta_label_form_address_province) + " " + addressContact.tProvinceName + " "
            }else{
                address += addressContact.tProvinceName +" "
            }
        }

        return address
    }
}
