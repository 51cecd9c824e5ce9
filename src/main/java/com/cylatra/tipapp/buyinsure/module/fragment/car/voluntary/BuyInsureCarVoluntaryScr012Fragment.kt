/*
 * Shows the review screen for a voluntary car-insurance purchase, filled from the shared
 * BuyInsureMO, MotorFlag, PostalAddress and BenefitAssured state, and from it sends the purchase
 * to the server. After the framework calls initialize, the text views and terms checkboxes are set
 * up. setupView then wires the edit buttons and the next button, and onResume asks for the payment
 * status of the current transaction. Pressing next runs the checks in setupView, then sendRequest
 * builds a ConfirmVoluntaryRequest and passes it to checkClaim. That runs a claim lookup off the
 * main thread and, on result code "200", calls one of the confirm-buy endpoints.
 * setConfirmBuyResult then moves to the next screen. fragmentDelegate is only assigned in
 * initialize, so every click handler and setConfirmBuyResult rely on initialize having run first.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.buyinsure.model.AssuredAddressListRequest
import com.cylatra.tipapp.buyinsure.model.AssuredDetail
import com.cylatra.tipapp.buyinsure.model.AssuredDetailRequest
import com.cylatra.tipapp.buyinsure.model.BenefitAssured
import com.cylatra.tipapp.buyinsure.model.BenefitAssuredRequest
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.CarVoluntaryModel
import com.cylatra.tipapp.buyinsure.model.CarYear
import com.cylatra.tipapp.buyinsure.model.Carover
import com.cylatra.tipapp.buyinsure.model.ConfirmBuyResponse
import com.cylatra.tipapp.buyinsure.model.ConfirmVoluntaryRequest
import com.cylatra.tipapp.buyinsure.model.GetPaymentStatusResponse
import com.cylatra.tipapp.buyinsure.model.MotoRequest
import com.cylatra.tipapp.buyinsure.model.Address
import com.cylatra.tipapp.buyinsure.model.PostalAddress
import com.cylatra.tipapp.buyinsure.model.RequestGetPaymentStatus
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.renew.model.NotificationRenewResponse
import com.cylatra.tipapp.service.adapter.OrderDBAdapter
import com.cylatra.tipapp.service.common.CommonServices
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.singleton_info.BuyInsureMO
import com.cylatra.tipapp.singleton_info.MotorFlag
import com.cylatra.tipapp.singleton_info.Token

import java.io.IOException
import java.util.ArrayList

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger

class BuyInsureCarVoluntaryScr012Fragment: CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>(),
    BuyInsureCarVoluntaryContractor.View, AnkoLogger {

    /**
     * Premium captured in onCreate while this is still 0.0, then written back to BuyInsureMO.motor
     * by initialize when positive. For example, 12500.0 read at creation is put back into the
     * motor on each initialize, even if the shared value changed while the edit screens were open.
     */
    private var currentSumAmount: Double = 0.0
    /**
     * Assigned only in initialize; any navigation before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragmentDelegate: FragmentHelperDelegate
    /**
     * True after the terms checkbox is ticked, or always in fast-track mode; the next button needs
     * this or isPaymentSuccess to go on.
     */
    var isCheck: Boolean = false
    /**
     * Set to true by setPaymentStatus when the server reports status "Y"; it lets the next button
     * skip the terms requirement.
     */
    var isPaymentSuccess: Boolean = false
    /**
     * Written only by check(), as the moo label plus value, or empty.
     */
    var txtMoo: String = ""
    /**
     * Makes a tick open the terms screen only when the previous state was unticked; it is reset
     * whenever the box is unticked.
     */
    var isFirstChecked: Boolean = true
    /**
     * "Y" or "N", mirrored from sendPolicyCheckBox and copied into the confirm request by
     * sendRequest.
     */
    var postFlag: String = "N"

    override fun restoreView() {
    }

    /**
     * Hands this view to the presenter factory; the presenter is started and stopped in onStart
     * and onStop.
     */
    override fun createPresenter() {
        BuyInsureCarVoluntaryPresenter.createPresenter(this)
    }

    override fun getLayoutView(): Int = R.layout.fragment_buyinsure_car_voluntary_scr012_page

    companion object {
        /**
         * Takes no arguments, which fits restoreArgument doing nothing.
         */
        fun newInstance(): BuyInsureCarVoluntaryScr012Fragment {
            return BuyInsureCarVoluntaryScr012Fragment()
        }
    }

    /**
     * The location and car-lookup callbacks of the View contract have no work on this summary
     * screen, so each one ignores its result.
     */
    override fun setUpProvinceSpinner(result: Province) {
    }

    override fun setUpAmphurSpinner(result: Amphur) {
    }

    override fun setUpDistrictSpinner(result: District) {

    }

    override fun setUpZipcodeTextView(result: Zipcode) {

    }

    /**
     * Reached after checkClaim sent a confirm call, so dismissDialog closes the loading dialog
     * opened in onPostExecute. Code "200" opens Scr013 in fast-track mode and Scr012_3 otherwise;
     * any other code shows the general error and stays here.
     */
    override fun setConfirmBuyResult(result: ConfirmBuyResponse) {
        dismissDialog()
        if (result.responseCode == "200") {
            // The !! makes a null MotorFlag.isFastTrack throw here, and the same holds in
            // initialize, setupView and setPaymentStatus.
            if (MotorFlag.isFastTrack!!) {
                fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr013Fragment.newInstance())

            } else {
                fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr012_3_Fragment.newInstance())

            }
        } else {
            DialogUtil.alertDialog(getString(R.string.mo_general_error_msg), context)
            return
        }
    }

    override fun setUpCarBandValuntarySpinner(result: CarBrand) {

    }

    override fun setUpCarModelSpinner(result: CarModel) {

    }

    override fun setUpCarSubMobel(result: CarSubModel) {

    }

    override fun setCarVoluntary(result: CarVoluntaryModel) {

    }

    override fun setCarYear(result: CarYear) {

    }

    override fun setCarover(result: Carover) {

    }

    /**
     * Both branches fill the same views from the same fields. They differ only in spacing: the
     * name separator, the moo and road label gaps, and the space or line break after the English
     * addressName. Any new field has to be added to both branches.
     */
    override fun initialize() {
        // Puts back the premium captured in onCreate before it is shown in tvValueinsurePremium
        // and tvPrice.
        if (currentSumAmount > 0) {
            BuyInsureMO.motor?.insurePremium = currentSumAmount
        }
        // Posts the screen title as a MenuTitleEvent on the RxBus for whichever subscriber shows
        // the menu title.
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr012))


        if (MotorFlag.isFastTrack!!) {
            requireView().findViewById<TextView>(R.id.tvValue1).text = BuyInsureMO.transactionId
            requireView().findViewById<TextView>(R.id.tvValue2).text =
                (BuyInsureMO.assuredDetail?.title + " " +BuyInsureMO.assuredDetail?.firstName + " " + BuyInsureMO.assuredDetail?.lastName).toUpperCase()
            // Only the first entry of assuredAddressList is used; a non-null but empty list throws
            // IndexOutOfBoundsException on the [0] reads below.
            if (BuyInsureMO.assuredDetail?.assuredAddressList != null) {
                var moo = ""
                // Parts equal to the empty string are left out, so the text has no dangling label.
                if (BuyInsureMO.assuredDetail?.assuredAddressList!![0].moo != "") {
                    moo =
                        getString(R.string.mo_label_form_address_moo) + "  " + BuyInsureMO.assuredDetail?.assuredAddressList!![0].moo + " \n"
                }
                var soi = ""
                if (BuyInsureMO.assuredDetail?.assuredAddressList!![0].soi != "") {
                    soi =
                        getString(R.string.mo_label_form_address_soi) + "  " + BuyInsureMO.assuredDetail?.assuredAddressList!![0].soi + " \n"
                }
                var road = ""
                if (BuyInsureMO.assuredDetail?.assuredAddressList!![0].road != "") {
                    road =
                        getString(R.string.mo_label_form_address_road) + "  " + BuyInsureMO.assuredDetail?.assuredAddressList!![0].road + " \n"
                }

                // The default layout is the number followed by the moo, soi and road lines, then
                // district, amphur and province each on its own line, and the zip code after "\n
                // ".
                requireView().findViewById<TextView>(R.id.tvValue3).text =
                    BuyInsureMO.assuredDetail?.assuredAddressList!![0].addressNumber + " " + moo + soi + road + BuyInsureMO.assuredDetail?.assuredAddressList!![0].district + "\n" + BuyInsureMO.assuredDetail?.assuredAddressList!![0].amphur + "\n" + BuyInsureMO.assuredDetail?.assuredAddressList!![0].province + "\n " + BuyInsureMO.assuredDetail?.assuredAddressList!![0].zipCode


                // With the EN locale resource, the text above is replaced by an English-ordered
                // address. These checks use isNotBlank, so whitespace-only parts are skipped as
                // well. Example: number "12", moo "3", road "Main", district D, amphur A, province
                // P, zip 10000 gives "12 Moo 3\nMain road, \nD,\nA,\nP 10000".
                if (getString(R.string.locale) == "EN") {
                    var fullAddressEn = ""
                    fullAddressEn =
                        fullAddressEn + BuyInsureMO.assuredDetail?.assuredAddressList!![0].addressNumber + " "
                    if (StringUtils.isNotBlank(BuyInsureMO.assuredDetail?.assuredAddressList!![0].addressName)) {
                        fullAddressEn =
                            fullAddressEn + BuyInsureMO.assuredDetail?.assuredAddressList!![0].addressName + " "
                    }
                    if (StringUtils.isNotBlank(BuyInsureMO.assuredDetail?.assuredAddressList!![0].moo)) {
                        fullAddressEn =
                            fullAddressEn + "Moo" + " " + BuyInsureMO.assuredDetail?.assuredAddressList!![0].moo + "\n"
                    }
                    if (StringUtils.isNotBlank(BuyInsureMO.assuredDetail?.assuredAddressList!![0].soi)) {
                        fullAddressEn =
                            fullAddressEn + "Soi" + " " + BuyInsureMO.assuredDetail?.assuredAddressList!![0].soi + " \n"
                    }
                    if (StringUtils.isNotBlank(BuyInsureMO.assuredDetail?.assuredAddressList!![0].road)) {
                        fullAddressEn =
                            fullAddressEn + BuyInsureMO.assuredDetail?.assuredAddressList!![0].road + " " + "road, \n"
                    }
                    fullAddressEn =
                        fullAddressEn + BuyInsureMO.assuredDetail?.assuredAddressList!![0].district + ",\n" + BuyInsureMO.assuredDetail?.assuredAddressList!![0].amphur + ",\n" + BuyInsureMO.assuredDetail?.assuredAddressList!![0].province + " " + BuyInsureMO.assuredDetail?.assuredAddressList!![0].zipCode

                    requireView().findViewById<TextView>(R.id.tvValue3).text = fullAddressEn
                }
            }
            requireView().findViewById<TextView>(R.id.tvValue4).text =
                BuyInsureMO.assuredDetail?.birthDay
            requireView().findViewById<TextView>(R.id.tvValue5).text =
                BuyInsureMO.assuredDetail?.mobileNumber
            requireView().findViewById<TextView>(R.id.tvValue6).text =
                BuyInsureMO.assuredDetail?.email
            requireView().findViewById<TextView>(R.id.tvValue7).text =
                BuyInsureMO.motor?.brandName
            requireView().findViewById<TextView>(R.id.tvValue8).text =
                BuyInsureMO.motor?.modelName
            requireView().findViewById<TextView>(R.id.tvValue9).text =
                BuyInsureMO.motor?.modelYear
            // The premium and the sum insured are shown through getDecimalWithFormat with the baht
            // label appended; tvPrice below shows the same premium without the label.
            requireView().findViewById<TextView>(R.id.tvValueinsurePremium).text =
                CommonServices.getDecimalWithFormat(BuyInsureMO.motor?.insurePremium.toString()) + " " + getString(
                    R.string.mo_baht
                )
            requireView().findViewById<TextView>(R.id.tvValue10).text =
                CommonServices.getDecimalWithFormat(BuyInsureMO.motor?.sumInsureAmount.toString()) + " " + getString(
                    R.string.mo_baht
                )
            requireView().findViewById<TextView>(R.id.tvValue11).text =
                BuyInsureMO.motor?.chassisNumber
            requireView().findViewById<TextView>(R.id.tvValue12).text =
                BuyInsureMO.motor?.effectiveDate
            requireView().findViewById<TextView>(R.id.tvSec2Cover_2).text =
                BuyInsureMO.motor?.expiryDate
            requireView().findViewById<TextView>(R.id.tvPrice).text =
                CommonServices.getDecimalWithFormat((BuyInsureMO.motor?.insurePremium).toString())

        } else {
            requireView().findViewById<TextView>(R.id.tvValue1).text = BuyInsureMO.transactionId
            requireView().findViewById<TextView>(R.id.tvValue2).text = (BuyInsureMO.assuredDetail?.title + " " +BuyInsureMO.assuredDetail?.firstName + "  " + BuyInsureMO.assuredDetail?.lastName).toUpperCase()
            if (BuyInsureMO.assuredDetail?.assuredAddressList != null) {
                var moo = ""
                if (BuyInsureMO.assuredDetail?.assuredAddressList!![0].moo != "") {
                    moo =
                        getString(R.string.mo_label_form_address_moo) + " " + BuyInsureMO.assuredDetail?.assuredAddressList!![0].moo + " \n"
                }
                var soi = ""
                if (BuyInsureMO.assuredDetail?.assuredAddressList!![0].soi != "") {
                    soi =
                        getString(R.string.mo_label_form_address_soi) + "  " + BuyInsureMO.assuredDetail?.assuredAddressList!![0].soi + " \n"
                }
                var road = ""
                if (BuyInsureMO.assuredDetail?.assuredAddressList!![0].road != "") {
                    road =
                        getString(R.string.mo_label_form_address_road) + " " + BuyInsureMO.assuredDetail?.assuredAddressList!![0].road + " \n"
                }

                requireView().findViewById<TextView>(R.id.tvValue3).text =
                    BuyInsureMO.assuredDetail?.assuredAddressList!![0].addressNumber + " " + moo + soi + road + BuyInsureMO.assuredDetail?.assuredAddressList!![0].district + "\n" + BuyInsureMO.assuredDetail?.assuredAddressList!![0].amphur + "\n" + BuyInsureMO.assuredDetail?.assuredAddressList!![0].province + "\n " + BuyInsureMO.assuredDetail?.assuredAddressList!![0].zipCode


                if (getString(R.string.locale) == "EN") {
                    var fullAddressEn: String = ""
                    fullAddressEn =
                        fullAddressEn + BuyInsureMO.assuredDetail?.assuredAddressList!![0].addressNumber + " "
                    if (StringUtils.isNotBlank(BuyInsureMO.assuredDetail?.assuredAddressList!![0].addressName)) {
                        fullAddressEn =
                            fullAddressEn + BuyInsureMO.assuredDetail?.assuredAddressList!![0].addressName + " \n"
                    }
                    if (StringUtils.isNotBlank(BuyInsureMO.assuredDetail?.assuredAddressList!![0].moo)) {
                        fullAddressEn =
                            fullAddressEn + "Moo" + " " + BuyInsureMO.assuredDetail?.assuredAddressList!![0].moo + "\n"
                    }
                    if (StringUtils.isNotBlank(BuyInsureMO.assuredDetail?.assuredAddressList!![0].soi)) {
                        fullAddressEn =
                            fullAddressEn + "Soi" + " " + BuyInsureMO.assuredDetail?.assuredAddressList!![0].soi + " \n"
                    }
                    if (StringUtils.isNotBlank(BuyInsureMO.assuredDetail?.assuredAddressList!![0].road)) {
                        fullAddressEn =
                            fullAddressEn + BuyInsureMO.assuredDetail?.assuredAddressList!![0].road + " " + "road, \n"
                    }
                    fullAddressEn =
                        fullAddressEn + BuyInsureMO.assuredDetail?.assuredAddressList!![0].district + ",\n" + BuyInsureMO.assuredDetail?.assuredAddressList!![0].amphur + ",\n" + BuyInsureMO.assuredDetail?.assuredAddressList!![0].province + " " + BuyInsureMO.assuredDetail?.assuredAddressList!![0].zipCode

                    requireView().findViewById<TextView>(R.id.tvValue3).text = fullAddressEn
                }
            }
            requireView().findViewById<TextView>(R.id.tvValue4).text =
                BuyInsureMO.assuredDetail?.birthDay
            requireView().findViewById<TextView>(R.id.tvValue5).text =
                BuyInsureMO.assuredDetail?.mobileNumber
            requireView().findViewById<TextView>(R.id.tvValue6).text =
                BuyInsureMO.assuredDetail?.email
            requireView().findViewById<TextView>(R.id.tvValue7).text =
                BuyInsureMO.motor?.brandName
            requireView().findViewById<TextView>(R.id.tvValue8).text =
                BuyInsureMO.motor?.modelName
            requireView().findViewById<TextView>(R.id.tvValue9).text =
                BuyInsureMO.motor?.modelYear
            requireView().findViewById<TextView>(R.id.tvValueinsurePremium).text =
                CommonServices.getDecimalWithFormat(BuyInsureMO.motor?.insurePremium.toString()) + " " + getString(
                    R.string.mo_baht
                )
            requireView().findViewById<TextView>(R.id.tvValue10).text =
                CommonServices.getDecimalWithFormat(BuyInsureMO.motor?.sumInsureAmount.toString()) + " " + getString(
                    R.string.mo_baht
                )
            requireView().findViewById<TextView>(R.id.tvValue11).text =
                BuyInsureMO.motor?.chassisNumber
            requireView().findViewById<TextView>(R.id.tvValue12).text =
                BuyInsureMO.motor?.effectiveDate
            requireView().findViewById<TextView>(R.id.tvSec2Cover_2).text =
                BuyInsureMO.motor?.expiryDate
            requireView().findViewById<TextView>(R.id.tvPrice).text =
                CommonServices.getDecimalWithFormat((BuyInsureMO.motor?.insurePremium).toString())
        }



        // Every screen change in this class goes through this delegate, which adds fragments into
        // the buy-insure container of the parent fragment manager; fragmentManager!! throws if the
        // fragment is detached.
        fragmentDelegate = FragmentHelperDelegate(
            fragmentManager!!, R.id.fragmentContainerBuyInsure
        )


        // The read-terms link opens the terms screen at any time, whatever the checkbox state.
        requireView().findViewById<TextView>(R.id.readTermsinScr012).setOnClickListener {
            openTerm()
        }

        // Each untick-to-tick change opens the terms screen and sets isCheck; unticking clears
        // isCheck and re-arms isFirstChecked. A tick while isFirstChecked is already false changes
        // nothing.
        requireView().findViewById<CheckBox>(R.id.chkTermsinScr012).setOnCheckedChangeListener { _, isChecked ->

            if (isChecked && isFirstChecked) {
                openTerm()
                isCheck = true;
                isFirstChecked = false
            } else if (!isChecked) {
                isCheck = false;
                isFirstChecked = true
            }
        } // check is accept policy

        // The policy-by-post choice is read only when sendRequest builds the request.
        requireView().findViewById<CheckBox>(R.id.sendPolicyCheckBox).setOnCheckedChangeListener { _, isChecked ->

            if (isChecked) {
                postFlag = "Y"
            } else {
                postFlag = "N"
            }
        }
    }

    /**
     * Needs the first assured address to exist; the !! and [0] throw otherwise. A null moo gives
     * an empty txtMoo.
     */
    fun check() {
        txtMoo =
            if (BuyInsureMO.assuredDetail?.assuredAddressList!![0].moo != null) getString(R.string.mo_label_form_address_moo) + "  " + BuyInsureMO.assuredDetail?.assuredAddressList!![0].moo + " " else ""

    }

    /**
     * Builds the full purchase request from shared state and starts checkClaim. The confirm call
     * happens later, on the main thread, in checkClaim's onPostExecute. Because of that, this
     * method returns before the claim check has finished.
     */
    private fun sendRequest() {

        // Copies the assured person's name into the BenefitAssured object and attaches it to the
        // assured detail; it is also sent as benefitAssured below.
        BenefitAssured.title = BuyInsureMO.assuredDetail?.title
        BenefitAssured.firstName = BuyInsureMO.assuredDetail?.firstName
        BenefitAssured.lastName = BuyInsureMO.assuredDetail?.lastName
        BuyInsureMO.assuredDetail?.benefitAssured = BenefitAssured
        // These edits to motor are made before MotoRequest copies it, so they reach the request.
        BuyInsureMO.motor?.compulsoryCode = "1.1"

        // For a new car the province name is cleared, so the request and the claim lookup both get
        // an empty licence province. The !! throws if newCar is null.
        if (BuyInsureMO.motor?.newCar!!) {
            BuyInsureMO.motor?.provinceName = ""
        }

        val confirmVoluntaryRequest = ConfirmVoluntaryRequest()
        confirmVoluntaryRequest.transactionId = BuyInsureMO.transactionId
        confirmVoluntaryRequest.motor = MotoRequest().initInstance(BuyInsureMO.motor!!)

        // Builds the assured detail request; its address list is replaced below by the one built
        // here.
        val assuredDetailRequest = AssuredDetailRequest().initInstance(BuyInsureMO.assuredDetail!!)

        // Index 0 always holds the registered address taken from the first assuredAddressList
        // entry.
        var assuredAddressListRequest = AssuredAddressListRequest()
        var assuredAddressListRequestTmp: MutableList<AssuredAddressListRequest> = ArrayList()
        assuredAddressListRequest.addressName =
            BuyInsureMO.assuredDetail?.assuredAddressList!![0].addressName
        assuredAddressListRequest.moo = BuyInsureMO.assuredDetail?.assuredAddressList!![0].moo
        assuredAddressListRequest.soi = BuyInsureMO.assuredDetail?.assuredAddressList!![0].soi
        assuredAddressListRequest.road = BuyInsureMO.assuredDetail?.assuredAddressList!![0].road
        assuredAddressListRequest.addressNumber =
            BuyInsureMO.assuredDetail?.assuredAddressList!![0].addressNumber
        assuredAddressListRequest.province =
            BuyInsureMO.assuredDetail?.assuredAddressList!![0].province
        assuredAddressListRequest.amphur = BuyInsureMO.assuredDetail?.assuredAddressList!![0].amphur
        assuredAddressListRequest.district =
            BuyInsureMO.assuredDetail?.assuredAddressList!![0].district
        assuredAddressListRequest.zipCode = BuyInsureMO.assuredDetail?.assuredAddressList!![0].zipCode
        // The registered address is the billing one unless Scr010 took a new postal address.
        assuredAddressListRequest.billAddressFlag = Address.billAddressFlag
        // Adding at index 0 of the new empty list is a plain append.
        assuredAddressListRequestTmp.add(0, assuredAddressListRequest)
        // The postal address is sent as a second entry only when its addressNumber is neither null
        // nor empty. It carries its own billAddressFlag.
        if (PostalAddress.addressNumber != null && "" != PostalAddress.addressNumber) {
            assuredAddressListRequest = AssuredAddressListRequest()
            assuredAddressListRequest.addressName = PostalAddress.addressName
            assuredAddressListRequest.moo = PostalAddress.moo
            assuredAddressListRequest.soi = PostalAddress.soi
            assuredAddressListRequest.road = PostalAddress.road
            assuredAddressListRequest.addressNumber = PostalAddress.addressNumber
            assuredAddressListRequest.province = PostalAddress.province
            assuredAddressListRequest.amphur = PostalAddress.amphur
            assuredAddressListRequest.district = PostalAddress.district
            assuredAddressListRequest.zipCode = PostalAddress.zipCode
            assuredAddressListRequest.billAddressFlag = PostalAddress.billAddressFlag
            // Index 1 is valid because the registered address is already at index 0.
            assuredAddressListRequestTmp.add(1, assuredAddressListRequest)
        }
        assuredDetailRequest.assuredAddressList = assuredAddressListRequestTmp

        confirmVoluntaryRequest.assuredDetail = assuredDetailRequest

        confirmVoluntaryRequest.benefitAssured =
            BenefitAssuredRequest().initInstance(BenefitAssured)
        confirmVoluntaryRequest.postFlag = postFlag


        // Nulls become empty strings so the claim API always gets three non-null strings.
        val chassisNo =
            if (confirmVoluntaryRequest.motor!!.chassisNumber != null) confirmVoluntaryRequest.motor!!.chassisNumber!! else ""
        val licenseProvince =
            if (confirmVoluntaryRequest.motor!!.provinceName != null) confirmVoluntaryRequest.motor!!.provinceName!! else ""
        val licenseNo =
            if (confirmVoluntaryRequest.motor!!.licenseNumber != null) confirmVoluntaryRequest.motor!!.licenseNumber!! else ""
        checkClaim(chassisNo, licenseProvince, licenseNo, confirmVoluntaryRequest)

        // Runs right after checkClaim is started, so the transaction id is stored whenever the
        // inspection status is "Y", whatever the claim result or confirm result turns out to be.
        if (BuyInsureMO.carinspectionStatus == "Y") {
            val dbAdapter =
                OrderDBAdapter(context)
            dbAdapter.insert(BuyInsureMO.transactionId);
        }

    }

    override fun bindView(view: View) {

    }

    /**
     * The edit-driver button is made visible only when at least one driver exists; the !! throws
     * if drivers is null.
     */
    override fun setupView() {
        if (BuyInsureMO.motor?.drivers!!.size > 0) {
            requireView().findViewById<Button>(R.id.btnEditDriver).visibility = View.VISIBLE
        }
        requireView().findViewById<Button>(R.id.btnEditAssured).setOnClickListener {
            fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr012_1_Fragment.newInstance())

        }

        requireView().findViewById<Button>(R.id.btnEditAddress).setOnClickListener {
            fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr012_2_Fragment.newInstance())

        }

        requireView().findViewById<Button>(R.id.btnEditDriver).setOnClickListener {
            fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr012_4_Fragment.newInstance())

        }

        // Fast track hides the price row and the terms checkbox, turns next into a red save
        // button, and sets isCheck so no terms acceptance is needed.
        if (MotorFlag.isFastTrack!!) {
            requireView().findViewById<RelativeLayout>(R.id.revPrice).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.linearCheckBox).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btnNext).text =
                getString(R.string.mo_button_save)
            requireView().findViewById<Button>(R.id.btnNext)
                .setBackgroundResource(R.drawable.selector_button_red)
            isCheck = true
        }

        // Sends the request when allowed. Types "2Plus" and "3Plus" skip the driver checks. For
        // other types with drivers and insurerDriveFlag "Y", a blank carLicenseId is filled from
        // driver 0, and the assured birthDay must equal driver 0's birthdate exactly. For example,
        // "01/02/1990" against "01/02/1990" sends, and any other string shows the validation
        // alert.
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {



            // Blocks only when the terms are unaccepted and no payment has been confirmed.
            if (!isCheck && !isPaymentSuccess) {
                DialogUtil.alertDialog(
                    getString(R.string.mo_message_must_accept_condition),
                    context
                )
            } else {
                if (BuyInsureMO.motor?.typeName == "2Plus" || BuyInsureMO.motor?.typeName == "3Plus") {
                    sendRequest()
                } else {
                    if (BuyInsureMO.motor?.drivers != null && BuyInsureMO.motor?.drivers!!.size > 0){
                        // A null insurerDriveFlag compares as not equal to "Y", so it takes the
                        // plain send branch.
                        if (BuyInsureMO.motor?.insurerDriveFlag.equals("Y")){
                            if (StringUtils.isBlank(BuyInsureMO.assuredDetail?.carLicenseId))
                                BuyInsureMO.assuredDetail?.carLicenseId =
                                    BuyInsureMO.motor?.drivers!![0].carLicenseId
                            // The dates are compared as exact values, so matching dates written in
                            // different formats count as a mismatch.
                            if (BuyInsureMO.assuredDetail?.birthDay != BuyInsureMO.motor?.drivers!![0].birthdate) {
                                DialogUtil.alertDialog(
                                    getString(R.string.mo_message_validate_check_driver_birthdate),
                                    context
                                )
                            } else {
                                sendRequest()
                            }

                        }else{
                            sendRequest()

                        }
                    }else{
                        sendRequest()
                    }
                }
            }
        }
    }

    override fun restoreArgument(bundle: Bundle) {
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {

    }

    override fun saveInstanceState(outState: Bundle) {

    }

    /**
     * The field starts at 0.0, so this captures the premium once per instance. The !! throws if
     * motor or its premium is null at creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (currentSumAmount == 0.0) {
            currentSumAmount = BuyInsureMO.motor?.insurePremium!!
        }
    }

    /**
     * Copies the assured title into AssuredDetail.title, then opens the terms screen; this needs
     * fragmentDelegate to be set.
     */
    private fun openTerm() {
        if (BuyInsureMO.motor != null) BuyInsureMO.motor!!.effectiveDate =
            BuyInsureMO.motor!!.effectiveDate
        AssuredDetail.title = BuyInsureMO.assuredDetail?.title ?: null
        fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr004_1_Fragment.newInstance())

    }

    override fun onStart() {
        super.onStart()
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    /**
     * Runs on every resume, including when the user comes back from another screen. It requests
     * the payment status for the current transaction id and hands the response to the subscriber
     * tagged "get_payment_status".
     */
    override fun onResume() {
        super.onResume()

        val requestGetPaymentStatus = RequestGetPaymentStatus()
        requestGetPaymentStatus.orderId = BuyInsureMO.transactionId
        val subscription = CarManager.getPaymentStatus(requestGetPaymentStatus)
            .subscribe(CylatraSubscriberImpl("get_payment_status"))

    }

    /**
     * Status "Y" relabels next and sets isPaymentSuccess. The fast-track block runs afterwards, so
     * in fast-track mode the save label and red style always win over the payment label.
     */
    override fun setPaymentStatus(result: GetPaymentStatusResponse) {
        if ("Y".equals(result.paymentStatus)) {
            requireView().findViewById<Button>(R.id.btnNext).text = getString(R.string.payment_bth_next)
            isPaymentSuccess= true
        }
        if (MotorFlag.isFastTrack!!) {
            requireView().findViewById<RelativeLayout>(R.id.revPrice).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.linearCheckBox).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btnNext).text =
                getString(R.string.mo_button_save)
            requireView().findViewById<Button>(R.id.btnNext)
                .setBackgroundResource(R.drawable.selector_button_red)
            isCheck = true
        }
    }

    /**
     * Calls the claim lookup synchronously on a background thread, then chooses the confirm
     * endpoint on the main thread. The loading dialog is shown before the call and dismissed when
     * it returns. It is reopened for the confirm call and closed again in setConfirmBuyResult.
     */
    private fun checkClaim(
        chassisNo: String,
        licenseProvince: String,
        licenseNo: String,
        confirmVoluntaryRequest: ConfirmVoluntaryRequest
    ) {

        @SuppressLint("StaticFieldLeak")
        val task = object : AsyncTask<String, Void, NotificationRenewResponse>() {
            override fun onPreExecute() {
                super.onPreExecute()
                showLoading(fragmentManager)
            }

            // The params vararg is unused; the lookup uses the values captured from checkClaim's
            // parameters.
            override fun doInBackground(vararg params: String): NotificationRenewResponse? {

                val api =
                    Interface.retrofit.create(Interface::class.java)
                try {
                    val dataCall = api.checkClaim(chassisNo, licenseProvince, licenseNo).execute()
                    // Both logs are written only when the platform allows INFO for the AnkoLogger
                    // tag.
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "url : " + dataCall.raw().request().url())
                    }
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(
                            loggerTag,
                            "response : " + Gson().toJson(dataCall.body())
                        )
                    }
                    // Every path other than a successful body returns a new
                    // NotificationRenewResponse instead of null. This covers an HTTP error, an
                    // empty body and an IOException, so result!! in onPostExecute does not throw
                    // on them.
                    if (dataCall.isSuccessful) {
                        val data = dataCall.body() ?: NotificationRenewResponse()
                        return data
                    } else {
                        return NotificationRenewResponse()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                return NotificationRenewResponse()
            }

            override fun onPostExecute(result: NotificationRenewResponse?) {
                super.onPostExecute(result)
                dismissDialog()

                // Only result code "200" sends the purchase. includedMocFlag "N" uses the detail
                // endpoint; any other flag value uses confirmBuyVoluntary, and the !! throws if
                // the flag is null.
                if (result!!.resultCode == "200") {
                    showLoading(fragmentManager)
                    if (BuyInsureMO.motor?.includedMocFlag!! == "N") {
                        val subscription = CarManager
                            .confirmBuyVoluntaryDetail(
                                getString(R.string.locale),
                                confirmVoluntaryRequest
                            )
                            .subscribe(
                                CylatraSubscriberImpl("confirm_buy_voluntary_detail")
                            )
                    } else {
                        // A blank access token sends without authorisation; otherwise the bearer
                        // token and a JSON content type are passed along.
                        if (StringUtils.isBlank(Token.mAccessToken)) {
                            val subscription = CarManager
                                .confirmBuyVoluntary(
                                    getString(R.string.locale),
                                    confirmVoluntaryRequest
                                )
                                .subscribe(
                                    CylatraSubscriberImpl("confirm_buy_voluntary")
                                )
                        } else {
                            val subscription = CarManager
                                .confirmBuyVoluntary(
                                    getString(R.string.locale),
                                    confirmVoluntaryRequest,
                                    Token.bearerToken!!,
                                    "application/json"
                                )
                                .subscribe(
                                    CylatraSubscriberImpl("confirm_buy_voluntary")
                                )

                        }
                    }
                } else {
                    // For other codes, the server's resultDesc is shown when present. With no
                    // description nothing is shown, since the loading dialog is already closed.
                    if (result!!.resultDesc != null)
                        DialogUtil.alertDialog(
                            result!!.resultDesc!!,
                            context
                        )
                }
            }
        }.execute()
    }

}
