/*
 * Shows the review screen for a compulsory car insurance purchase, filling its labels from the
 * shared BuyInsureMO state and sending a confirm-buy request when the user goes on. initialize
 * renders the insured person, the first address (in an English layout when the locale string is
 * "EN"), the vehicle, the cover dates and the premium. setupView wires up the rest: edit buttons
 * that open Scr013 and Scr014, a terms link and checkbox that open the terms screen, and a postal
 * checkbox that sets postFlag. onResume asks for the transaction's payment status, and a "Y"
 * answer through setPaymentStatus lets the next button pass validation without the terms check.
 * Pressing next fills BenefitAssured, stamps fixed codes on the motor, builds a ConfirmBuyRequest
 * with one or two addresses and sends it with or without the access token. setConfirmBuyResult
 * then stores the policy number and opens Scr015, or shows an error.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory

import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.google.gson.Gson
import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.buyinsure.model.Address
import com.cylatra.tipapp.buyinsure.model.AssuredAddressListRequest
import com.cylatra.tipapp.buyinsure.model.AssuredDetail
import com.cylatra.tipapp.buyinsure.model.AssuredDetailRequest
import com.cylatra.tipapp.buyinsure.model.BenefitAssured
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.ConfirmBuyResponse
import com.cylatra.tipapp.buyinsure.model.GetCoverPlanResponse
import com.cylatra.tipapp.buyinsure.model.GetNewPyamentTransResponse
import com.cylatra.tipapp.buyinsure.model.GetPaymentStatusResponse
import com.cylatra.tipapp.buyinsure.model.MotoRequest
import com.cylatra.tipapp.buyinsure.model.PostalAddress
import com.cylatra.tipapp.buyinsure.model.RequestGetPaymentStatus
import com.cylatra.tipapp.buyinsure.model.RequestQuotationResponse
import com.cylatra.tipapp.buyinsure.model.TermPrivacy
import com.cylatra.tipapp.buyinsure.model.TipCallbackResponse
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.common.ProgressDialogHelper
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.renew.model.NotificationRenewResponse
import com.cylatra.tipapp.service.common.CommonServices
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.singleton_info.BuyInsureMO
import com.cylatra.tipapp.singleton_info.ConfirmBuyRequest
import com.cylatra.tipapp.singleton_info.Token
import java.io.IOException
import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger
import retrofit2.Response

class BuyInsureCarScr012Fragment : CylatraMvpFragment<BuyInsureCarContractor.Presenter>(),
    BuyInsureCarContractor.View,
    AnkoLogger {

    private lateinit var fragmentDelegate: FragmentHelperDelegate
    /**
     * True while the terms checkbox is checked. Only the checkbox listener sets it, and
     * isValidForm reads it.
     */
    private var isCheck = false
    /**
     * Set to true by setPaymentStatus when the status is "Y". Nothing in this class resets it to
     * false, so it stays true for the life of this fragment instance.
     */
    var isPaymentSuccess = false
    private var progressHelper: ProgressDialogHelper? = null
    /**
     * Decides whether checking the terms box opens the terms screen. Unchecking resets it to true,
     * so in practice every change to checked opens the terms again.
     */
    private var isFirstChecked: Boolean = true

    override fun getLayoutView(): Int = R.layout.fragment_buyinsure_car_scr012_page

    override fun createPresenter() {
        BuyInsureCarPresenter.createPresenter(this)
    }

    companion object {
        fun newInstance(): BuyInsureCarScr012Fragment {
            return BuyInsureCarScr012Fragment()
        }
    }

    /**
     * Binding, argument restoring and state saving do nothing, so isCheck, postFlag and
     * isPaymentSuccess go back to their defaults when the fragment is recreated. All displayed
     * data is read again from BuyInsureMO in initialize.
     */
    override fun bindView(view: View) {
    }

    override fun restoreView() {
    }

    override fun restoreArgument(bundle: Bundle) {
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
    }

    override fun saveInstanceState(outState: Bundle) {
    }

    override fun setupView() {

        view!!.findViewById<Button>(R.id.btnEditAssured).setOnClickListener {
            fragmentDelegate.addToActivity(BuyInsureCarScr013Fragment.newInstance())
        }

        view!!.findViewById<Button>(R.id.btnEditAddress).setOnClickListener {
            fragmentDelegate.addToActivity(BuyInsureCarScr014Fragment.newInstance())
        }

        view!!.findViewById<Button>(R.id.btnNext).setOnClickListener {

            // BenefitAssured is a shared object that gets overwritten from the assured person's
            // title and names on every press, then attached to assuredDetail.
            BenefitAssured.title = BuyInsureMO.assuredDetail?.title
            BenefitAssured.firstName = BuyInsureMO.assuredDetail?.firstName
            BenefitAssured.lastName = BuyInsureMO.assuredDetail?.lastName
            BuyInsureMO.assuredDetail?.benefitAssured = BenefitAssured

            // Fixed codes are written onto the shared motor before it is copied into the request.
            // They remain on BuyInsureMO.motor after the press, whether or not validation passes.
            BuyInsureMO.motor?.compulsoryCode = "1.1"
            BuyInsureMO.motor?.type = "T"
            BuyInsureMO.motor?.includedMocFlag = "Y"

            BuyInsureMO.motor?.typeName = "C"
            // newCar!! throws NullPointerException if motor or its newCar flag is null. For a new
            // car the province name is blanked before sending.
            if (BuyInsureMO.motor?.newCar!!) {
                BuyInsureMO.motor?.provinceName = ""
            }

            val confirmBuyRequest = ConfirmBuyRequest()

            // A null motor has already thrown at the newCar check above. A null assuredDetail
            // throws here, and an empty address list throws at the index-0 read below.
            val motor = BuyInsureMO.motor!!
            val assuredDetail = BuyInsureMO.assuredDetail!!

            val addressList = ArrayList<AssuredAddressListRequest>()
            var addressItem = AssuredAddressListRequest()

            // The registered address as the review shows it (C/Scr014 edits it there); Address
            // holds the billing choice made in C/Scr011.
            val shownAddress = assuredDetail.assuredAddressList[0]
            addressItem.addressName = shownAddress.addressName
            addressItem.moo = shownAddress.moo
            addressItem.soi = shownAddress.soi
            addressItem.road = shownAddress.road

            addressItem.addressNumber = shownAddress.addressNumber
            addressItem.province = shownAddress.province
            addressItem.amphur = shownAddress.amphur
            addressItem.district = shownAddress.district
            addressItem.zipCode = shownAddress.zipCode
            addressItem.billAddressFlag = Address.billAddressFlag

            // The registered address always sits at index 0. With a postal address filled in, the
            // list has two entries; without one, it has exactly one.
            addressList.add(0, addressItem)

            // Postal address is sent only when the user filled one in
            if (PostalAddress.addressNumber != null && "" != PostalAddress.addressNumber) {
                addressItem = AssuredAddressListRequest()
                addressItem.addressName = PostalAddress.addressName
                addressItem.moo = PostalAddress.moo
                addressItem.soi = PostalAddress.soi
                addressItem.road = PostalAddress.road

                addressItem.addressNumber = PostalAddress.addressNumber
                addressItem.province = PostalAddress.province
                addressItem.amphur = PostalAddress.amphur
                addressItem.district = PostalAddress.district
                addressItem.zipCode = PostalAddress.zipCode
                addressItem.billAddressFlag = PostalAddress.billAddressFlag

                // Index 1 is valid here because the registered address was just added at index 0.
                addressList.add(1, addressItem)

            }

            // The request is built from assuredDetail, then its address list is replaced with the
            // one assembled above, so only these one or two entries are sent.
            val assuredDetailRequest = AssuredDetailRequest().initInstance(assuredDetail)
            assuredDetailRequest.assuredAddressList = addressList
            confirmBuyRequest.transactionId = BuyInsureMO.transactionId
            confirmBuyRequest.motor = MotoRequest().initInstance(motor)
            confirmBuyRequest.assuredDetail = assuredDetailRequest
            // postFlag holds whatever the postal checkbox last set, which is "N" if it was never
            // touched.
            confirmBuyRequest.postFlag = postFlag

            // The request is built before validation. When validation fails it is discarded, but
            // the BenefitAssured and motor changes above stay in place.
            if (isValidForm()) {

                // StringUtils.isBlank treats null, empty and whitespace-only tokens the same, so
                // any of these sends the request without an access token. Otherwise the token and
                // a JSON content type go with it. Both paths subscribe with the "confirm_buy" tag.
                if (StringUtils.isBlank(Token.mAccessToken)) {
                    CarManager.confirmBuy(getString(R.string.locale), confirmBuyRequest)
                        .subscribe(CylatraSubscriberImpl("confirm_buy"))
                } else {
                    CarManager.confirmBuy(getString(R.string.locale), confirmBuyRequest, Token.mAccessToken!!, "application/json").subscribe(
                        CylatraSubscriberImpl
                            (
                            "confirm_buy"
                        )
                    )
                }

            }
        }

        view!!.findViewById<TextView>(R.id.readTermsTv).setOnClickListener {
            openTerm()
        }

        // Checking the box opens the terms screen and marks the terms accepted. Unchecking clears
        // acceptance and re-arms the opening.
        view!!.findViewById<CheckBox>(R.id.chkTermsCheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked && isFirstChecked) {
                openTerm()
                isCheck = true
                isFirstChecked = false
            } else if (!isChecked) {
                isFirstChecked = true
                isCheck = false
            }
        }

        // The postal checkbox maps straight to "Y" or "N" in postFlag, which is read only when
        // next is pressed.
        view!!.findViewById<CheckBox>(R.id.sendPolicyCheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                postFlag = "Y"
            } else {
                postFlag = "N"
            }
        }
    }

    private fun openTerm() {

        BuyInsureMO.motor?.effectiveDate = BuyInsureMO.motor?.effectiveDate
        AssuredDetail.title = BuyInsureMO.assuredDetail?.title
        BuyInsureMO.motor?.typeName = BuyInsureMO.motor?.typeName

        // Pushes the terms screen through fragmentDelegate, so it needs initialize to have
        // assigned the delegate first.
        fragmentDelegate.addToActivity(BuyInsureCarScr012_1_Fragment.newInstance())
    }

    /**
     * Fails only when the terms are unchecked and payment has not succeeded. For example, isCheck
     * false with isPaymentSuccess true passes, and both false shows the must-accept dialog.
     */
    fun isValidForm(): Boolean {
        var isValid = true

        if (!isCheck && !isPaymentSuccess) {
            errorMsg = getString(R.string.message_must_accept_condition)
            isValid = false
        }

        if (!isValid) {
            DialogUtil.alertDialog(errorMsg, context)
        }

        return isValid
    }

    override fun initialize() {

        // Posts the screen title on the RxBus so a subscriber elsewhere can update the menu title.
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr012))

        // fragmentDelegate is lateinit. Any click handler or callback that uses it before this
        // assignment throws UninitializedPropertyAccessException.
        fragmentDelegate = FragmentHelperDelegate(
            fragmentManager!!,
            R.id.fragmentContainerBuyInsure
        )

        // moo, soi and road each become "label value \n" only when not equal to the empty string.
        // For example, soi "5" gives the soi label, a space, "5", a space and a newline, while an
        // empty soi adds nothing.
        val moo = if (BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).moo != "") {
            StringBuilder().append(getString(R.string.moo_label)).append(" ").append(
                BuyInsureMO.assuredDetail?.assuredAddressList!!.get(
                    0
                ).moo
            ).append(" \n").toString()
        } else {
            ""
        }

        val soi = if (BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).soi != "") {
            StringBuilder().append(getString(R.string.soi_label)).append(" ").append(
                BuyInsureMO.assuredDetail?.assuredAddressList!!.get(
                    0
                ).soi
            ).append(" \n").toString()
        } else {
            ""
        }

        val road = if (BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).road != "") {
            StringBuilder().append(getString(R.string.road_label)).append(" ").append(
                BuyInsureMO.assuredDetail?.assuredAddressList!!.get(
                    0
                ).road
            ).append(" \n").toString()
        } else {
            ""
        }

        view!!.findViewById<TextView>(R.id.tvInvoiceNumber).text = BuyInsureMO.transactionId
        // The full name is upper-cased, with single spaces between title, first name and last
        // name.
        view!!.findViewById<TextView>(R.id.tvAssuredName).text = StringBuilder()
            .append(BuyInsureMO.assuredDetail?.title).append(' ')
            .append(BuyInsureMO.assuredDetail?.firstName).append(' ')
            .append(BuyInsureMO.assuredDetail?.lastName)
            .toString().toUpperCase()
        // This is the default layout: number, optional moo, soi and road lines, then district,
        // amphur and province each on its own line, and a leading space before the zip code.
        view!!.findViewById<TextView>(R.id.tvAddress).text = StringBuilder()
            .append(BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).addressNumber)
            .append(" ")
            .append(
                moo
            )
            .append(soi)
            .append(road)
            .append(BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).district).append("\n")
            .append(BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).amphur).append("\n")
            .append(BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).province).append(
                "\n"
            ).append(" ")
            .append(BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).zipCode)
            .toString()

        // When the locale resource reads "EN", the default text set above is replaced with an
        // English-style layout.
        if (getString(R.string.locale) == "EN") {

            var address = StringBuilder()
                .append("")
                .append(BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).addressNumber)
                .append(" ")
                .toString()

            // Unlike the default layout's != "" checks, isNotBlank also skips parts that are only
            // whitespace.
            if (StringUtils.isNotBlank(BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).addressName)) {
                address =
                    StringBuilder()
                        .append(address)
                        .append(BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).addressName)
                        .append(" ")
                        .toString()
            }

            if (StringUtils.isNotBlank(BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).moo)) {
                address =
                    StringBuilder()
                        .append(address)
                        .append("Moo ")
                        .append(
                            BuyInsureMO.assuredDetail?.assuredAddressList!!.get(
                                0
                            ).moo
                        )
                        .append("\n")
                        .toString()
            }

            if (StringUtils.isNotBlank(BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).soi)) {
                address =
                    StringBuilder()
                        .append(address)
                        .append("Soi ")
                        .append(BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).soi)
                        .append(" \n")
                        .toString()
            }

            if (StringUtils.isNotBlank(BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).road)) {
                address =
                    StringBuilder()
                        .append(address)
                        .append(BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).road)
                        .append(" road, \n")
                        .toString()
            }

            // Worked example: number 12, blank name and soi, moo "3", road "Main" gives "12 Moo
            // 3\nMain road, \n" followed by district ",\n", amphur ",\n", province, a space and
            // the zip code.
            address = StringBuilder().append(address)
                .append(BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).district)
                .append(",\n")
                .append(BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).amphur).append(",\n")
                .append(BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).province)
                .append(" ")
                .append(BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).zipCode)
                .toString()

            view!!.findViewById<TextView>(R.id.tvAddress).text = address
        }

        view!!.findViewById<TextView>(R.id.tvBirthday).text = BuyInsureMO.assuredDetail?.birthDay
        view!!.findViewById<TextView>(R.id.tvMobileNumber).text =
            BuyInsureMO.assuredDetail?.mobileNumber
        view!!.findViewById<TextView>(R.id.tvEmail).text = BuyInsureMO.assuredDetail?.email

        view!!.findViewById<TextView>(R.id.tvCarBrand).text = BuyInsureMO.motor?.brandName
        view!!.findViewById<TextView>(R.id.tvCarModel).text = BuyInsureMO.motor?.modelName
        view!!.findViewById<TextView>(R.id.tvVINNumber).text = BuyInsureMO.motor?.chassisNumber

        view!!.findViewById<TextView>(R.id.tvProtectionStartDate).text =
            BuyInsureMO.motor?.effectiveDate
        view!!.findViewById<TextView>(R.id.tvProtectionEndDate).text =
            BuyInsureMO.motor?.expiryDate
        // The premium is turned into a string before CommonServices.getDecimalWithFormat formats
        // it for display.
        view!!.findViewById<TextView>(R.id.tvPrice).text =
            CommonServices.getDecimalWithFormat(BuyInsureMO.motor?.insurePremium.toString())
    }

    /**
     * The spinner, cover-plan and payment-transaction callbacks of the shared contract do nothing
     * on this screen, so results delivered to them are ignored.
     */
    override fun setUpProvinceSpinner(result: Province) {

    }

    override fun setUpAmphurSpinner(result: Amphur) {

    }

    override fun setUpDistrictSpinner(result: District) {

    }

    override fun setUpZipcodeTextView(result: Zipcode) {

    }

    override fun setUpCarBandSpinner(result: CarBrand) {

    }

    override fun setUpCarModelSpinner(result: CarModel) {

    }

    override fun setUpCarSubModelSpinner(result: CarSubModel) {
    }

    override fun setCoverPlan(result: GetCoverPlanResponse) {

    }

    override fun setPaymentTransactionId(result: GetNewPyamentTransResponse) {
    }

    override fun onResume() {
        super.onResume()

        // The payment status is requested on every resume, using the current transactionId as the
        // order id. Returning from another screen therefore checks again.
        val requestGetPaymentStatus = RequestGetPaymentStatus()
        requestGetPaymentStatus.orderId = BuyInsureMO.transactionId
        CarManager.getPaymentStatus(requestGetPaymentStatus)
            .subscribe(CylatraSubscriberImpl("get_payment_status"))
    }

    /**
     * The presenter's start and stop follow the fragment's onStart and onStop. A null presenter
     * skips both.
     */
    override fun onStart() {
        super.onStart()
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    override fun setTermPrivacy(result: TermPrivacy) {
    }

    override fun setPaymentStatus(result: GetPaymentStatusResponse) {
        // Only an exact "Y" changes anything: the next button is relabelled and the terms
        // requirement is lifted. Any other status leaves the current state as it is.
        if ("Y" == result.paymentStatus) {
            val btnNext = view!!.findViewById<Button>(R.id.btnNext)
            btnNext.text = getString(R.string.payment_bth_next)
            isPaymentSuccess = true
        }
    }

    override fun setConfirmBuyResult(result: ConfirmBuyResponse) {
        // toString on a null policyNumber yields the text "null", which is why that string is
        // rejected along with the empty string. For example, a null number shows the general error
        // dialog and does not navigate.
        val policyNumber = result.policyNumber.toString()

        if ("" != policyNumber && "null" != policyNumber) {
            // The policy number is stored on BuyInsureMO before the Scr015 screen is pushed, so
            // that screen can read it from the shared state.
            BuyInsureMO.policyNumber = policyNumber
            fragmentDelegate.addToActivity(BuyInsureCarScr015Fragment.newInstance())
        } else {
            DialogUtil.alertDialog(getString(R.string.general_error_msg), context)
        }
    }

    override fun setQuotation(result: RequestQuotationResponse) {

    }

    private fun checkClaim(
        chassisNo: String,
        licenseProvince: String,
        licenseno: String,
        confirmBuyRequest: ConfirmBuyRequest
    ) {
        object : AsyncTask<String, Void, NotificationRenewResponse>() {
            override fun onPreExecute() {
                super.onPreExecute()
                showLoadingDialog()
            }

            override fun doInBackground(vararg p0: String): NotificationRenewResponse {
                val call = Interface.retrofit.create(Interface::class.java)
                var response: Response<NotificationRenewResponse>
                try {
                    response = call.checkClaim(chassisNo, licenseProvince, licenseno).execute()
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "url : " + response.raw().request().url())
                    }
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "response : " + Gson().toJson(response.body()))
                    }
                    if (response.isSuccessful) {
                        return response.body()!!
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                return NotificationRenewResponse()
            }

            override fun onPostExecute(bean: NotificationRenewResponse) {
                super.onPostExecute(bean)
                dismissLoadingDialog()
                if (bean.resultCode == "200") {
                    if (StringUtils.isBlank(Token.mAccessToken)) {
                        CarManager.confirmBuy(getString(R.string.locale), confirmBuyRequest)
                            .subscribe(CylatraSubscriberImpl("confirm_buy"))
                    } else {
                        CarManager.confirmBuy(getString(R.string.locale), confirmBuyRequest, Token.mAccessToken!!, "application/json").subscribe(
                            CylatraSubscriberImpl
                                (
                                "confirm_buy"
                            )
                        )
                    }
                } else {
                    if (bean.resultDesc != null) {
                        DialogUtil.alertDialog(bean.resultDesc!!, context)
                    }
                }
            }
        }.execute()
    }

    override fun setTipCallBackResult(result: TipCallbackResponse) {

    }

    /**
     * Holds the last validation message. Only isValidForm writes it, just before showing it in a
     * dialog.
     */
    private var errorMsg = ""

    /**
     * Defaults to "N" until the postal checkbox is toggled.
     */
    private var postFlag = "N";

    private fun showLoadingDialog() {

        // context is null when the fragment is detached. In that case no dialog is created, and
        // dismissLoadingDialog does nothing because progressHelper is null.
        progressHelper = context?.let { ProgressDialogHelper(it) }
        progressHelper?.show()
    }

    private fun dismissLoadingDialog() {
        progressHelper?.dismiss()
    }
}
