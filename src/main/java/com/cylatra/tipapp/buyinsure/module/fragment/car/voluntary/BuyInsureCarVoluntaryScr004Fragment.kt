/*
 * Collects the insured person's details, the car's plate or chassis number and the cover start
 * date for a voluntary car insurance purchase, then submits the order. On initialize it requests
 * name titles and provinces; setPrefixV and setUpProvinceSpinner fill the two spinners, and
 * preselectValue refills the form either from the logged-in User or from the shared BuyInsureMO
 * and AssuredDetail state. The payment button first runs isValidForm. confirmRequest then copies
 * the form into that shared state and into a request, and checkClaim runs a claim check off the
 * main thread, sending the confirm call only when the result code is "200". setConfirmBuyResult
 * moves to the next screen once a policy number comes back, while onResume asks for the payment
 * status, which can relax the terms check.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import com.akexorcist.library.flexystepindicator.FlexyStepIndicator
import com.google.gson.Gson
import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.BuildVersionUtil
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.Util.ValidateUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.builderblock.widget.TipDatePicker
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter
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
import com.cylatra.tipapp.buyinsure.model.Motor
import com.cylatra.tipapp.buyinsure.model.RequestGetPaymentStatus
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.ProvinceData
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.buyinsure.widget.PreselectHelper
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.login.helper.event.utility.isEmail
import com.cylatra.tipapp.login.helper.event.utility.isMobileNumber
import com.cylatra.tipapp.renew.model.NotificationRenewResponse
import com.cylatra.tipapp.service.common.CommonServices
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.service.models.Common.PrefixModel
import com.cylatra.tipapp.singleton_info.BuyInsureMO
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import retrofit2.Call
import retrofit2.Response

/**
 * Much of this screen's state is written to the BuyInsureMO, AssuredDetail, BenefitAssured and
 * Session objects rather than kept in fields, and preselectValue reads it back from there.
 */
class BuyInsureCarVoluntaryScr004Fragment : CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>(), BuyInsureCarVoluntaryContractor.View, AnkoLogger {

    /**
     * Adapter for the name-title spinner. It is assigned only in setPrefixV, so any use before
     * that response arrives hits an uninitialized lateinit.
     */
    private lateinit var spnNameTitleAdapter: TipSpinnerAdapter

    /**
     * Built in initialize from fragmentManager and used by openTerm and setConfirmBuyResult to add
     * the next fragment into R.id.fragmentContainerBuyInsure.
     */
    private lateinit var fragmentDelegate: FragmentHelperDelegate

    /**
     * Province records from setUpProvinceSpinner, used to map a selected label back to its id.
     * Each call appends to this list without clearing it.
     */
    private var provinceDataList: MutableList<ProvinceData> = mutableListOf()
    /**
     * True when the buyer says the car is new; when the plate prompt is shown, this chooses
     * chassis validation over plate validation in isValidForm.
     */
    private var newCar=false
    /**
     * Label and id of the province last picked in the spinner. provinceId keeps its old value when
     * the label matches no record, for example the blank first entry.
     */
    private var provinceName=""
    private var provinceId=""
    private var isFirstChecked = true             // Opens the terms only on the first check after being unchecked.

    private lateinit var stepIndicatorHelperDelegate: StepIndicatorHelperDelegate

    private lateinit var spnProvinceAdapter: TipSpinnerAdapter
    private var blankAdapter: TipSpinnerAdapter? = null
    /**
     * Set by setPaymentStatus once the order is reported paid. It lets isValidForm pass without
     * the terms box ticked.
     */
    var isPaymentSuccess: Boolean = false
    /**
     * Makes preselectValue copy the logged-in User's data into the form at most once per fragment
     * instance.
     */
    private var isAutoFill: Boolean = true

    /**
     * Sent as postFlag in the confirm request: "Y" while the send-policy box is ticked, "N"
     * otherwise.
     */
    private var postFlag: String = "N"

    companion object {
        fun newInstance(): BuyInsureCarVoluntaryScr004Fragment = BuyInsureCarVoluntaryScr004Fragment()
    }

    override fun restoreArgument(bundle: Bundle?) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_voluntary_scr004_page
    }

    override fun bindView(view: View?) {

    }

    override fun restoreView() {

    }

    override fun createPresenter() {
        BuyInsureCarVoluntaryPresenter.createPresenter(this)
    }

    override fun setupView() {
        // The indicator shows four steps, with index 2 marked as current.
        stepIndicatorHelperDelegate = StepIndicatorHelperDelegate(view!!.findViewById<View>(R.id.siStepNumber) as FlexyStepIndicator)
        stepIndicatorHelperDelegate.totalStepCount = 4
        stepIndicatorHelperDelegate.currentStepIndex = 2

        // Caps input lengths at 10 characters for the mobile number, 7 for the plate and 13 for
        // the ID card.
        view!!.findViewById<TipEditText>(R.id.etMobileNumber).maxLength = 10
        view!!.findViewById<TipEditText>(R.id.etCarlicenseNumber).maxLength = 7

        view!!.findViewById<TipEditText>(R.id.etIDCard).maxLength = 13

        // The premium and start date come from the motor record filled on earlier steps; the
        // amount is formatted by CommonServices.getDecimalWithFormat.
        view!!.findViewById<TextView>(R.id.tvNetAmount).text = CommonServices.getDecimalWithFormat(BuyInsureMO.motor?.insurePremium.toString())
        view!!.findViewById<TipDatePicker>(R.id.dateEffectiveDate).tvDate.text = BuyInsureMO.motor?.effectiveDate
        // With status "HIDE" the new-or-registered prompt and the chassis field are hidden,
        // leaving plate and province. Otherwise the stored newCar value chooses between the
        // chassis field and plate-plus-province, and sets how the Yes and No buttons are colored.
        if (BuyInsureMO.carlicenseConditionStatus == "HIDE") {
            view!!.findViewById<TextView>(R.id.textViewCarRed).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.laoyoutButtonCheckCarRed).visibility = View.GONE
            view!!.findViewById<TipEditText>(R.id.etChassisNumber).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(R.id.textViewCarRed).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.laoyoutButtonCheckCarRed).visibility = View.VISIBLE
            // A null motor or a null newCar throws NullPointerException here, so an earlier step
            // must have set both.
            if (BuyInsureMO.motor?.newCar ?: throw NullPointerException()) {

                setTextAndBackgroundToBlue(view!!.findViewById(R.id.btnYes))
                setTextAndBackgroundToRedAlternative(view!!.findViewById(R.id.btnNo))
                view!!.findViewById<TipEditText>(R.id.etChassisNumber).visibility = View.VISIBLE
                view!!.findViewById<TipEditText>(R.id.etCarlicenseNumber).visibility = View.GONE
                view!!.findViewById<TipSpinner>(R.id.spnProvince).visibility = View.GONE

            } else {

                setTextAndBackgroundToBlueAlternative(view!!.findViewById(R.id.btnYes))
                setTextAndBackgroundToRed(view!!.findViewById(R.id.btnNo))
                view!!.findViewById<TipEditText>(R.id.etChassisNumber).visibility = View.GONE
                view!!.findViewById<TipEditText>(R.id.etCarlicenseNumber).visibility = View.VISIBLE
                view!!.findViewById<TipSpinner>(R.id.spnProvince).visibility = View.VISIBLE

            }
        }



        // Reading the terms saves the current form entries first; see openTerm.
        view!!.findViewById<TextView>(R.id.readTerms).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openTerm()
            }
        })

        // Confirms only after every check in isValidForm passes. By the time it is logged,
        // isValidForm has already refreshed Session.TotalDays through setDiffDate.
        view!!.findViewById<Button>(R.id.btnPayment).setOnClickListener {
            if (isValidForm()) {
                Log.i("result TotalDays", Session.TotalDays)

                confirmRequest()
            }
        }
        view!!.findViewById<CheckBox>(R.id.chkTerms).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                if (p1 && isFirstChecked) {
                    openTerm()
                    isFirstChecked = false
                } else if (p1 == false) {
                    isFirstChecked = true
                }
            }
        })

        view!!.findViewById<CheckBox>(R.id.sendPolicyCheckBox).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                if (p1) {
                    postFlag  = "Y"
                }else{
                    postFlag  = "N"
                }
            }
        })

        // registerFlag is "N" for a new car and "Y" for a registered one. The Yes and No handlers
        // below keep registerFlag, the motor's newCar and this fragment's newCar in step.
        if (BuyInsureMO.motor?.newCar ?: throw NullPointerException()) {
            BuyInsureMO.motor?.registerFlag = "N"
            newCar = true

        } else {
            BuyInsureMO.motor?.registerFlag = "Y"
        }

        // No means the car already has a plate: show plate and province and hide chassis. It
        // clears the chassis text and resets the province to the blank entry so a value entered
        // for the other choice is not carried along.
        view!!.findViewById<Button>(R.id.btnNo).setOnClickListener {

            setTextAndBackgroundToBlueAlternative(view!!.findViewById(R.id.btnYes))
            setTextAndBackgroundToBlue(view!!.findViewById(R.id.btnNo))
            view!!.findViewById<TipEditText>(R.id.etChassisNumber).visibility = View.GONE
            view!!.findViewById<TipEditText>(R.id.etCarlicenseNumber).visibility = View.VISIBLE
            view!!.findViewById<TipSpinner>(R.id.spnProvince).visibility = View.VISIBLE

            view!!.findViewById<TipSpinner>(R.id.spnProvince).spn.setSelection(0)
            view!!.findViewById<TipEditText>(R.id.etChassisNumber).setText("")

            newCar=false
            BuyInsureMO.motor?.registerFlag = "Y"
            BuyInsureMO.motor?.newCar = false

        }

        // Yes means a new car: show chassis and hide plate and province. It blanks the plate and
        // resets the province so confirmRequest sends no leftover plate.
        view!!.findViewById<Button>(R.id.btnYes).setOnClickListener {
            setTextAndBackgroundToBlue(view!!.findViewById(R.id.btnYes))
            setTextAndBackgroundToBlueAlternative(view!!.findViewById(R.id.btnNo))
            view!!.findViewById<TipEditText>(R.id.etChassisNumber).visibility = View.VISIBLE
            view!!.findViewById<TipEditText>(R.id.etCarlicenseNumber).visibility = View.GONE
            view!!.findViewById<TipSpinner>(R.id.spnProvince).visibility = View.GONE

            view!!.findViewById<TipEditText>(R.id.etCarlicenseNumber).setText("")
            view!!.findViewById<TipSpinner>(R.id.spnProvince).spn.setSelection(0)



            newCar=true
            BuyInsureMO.motor?.registerFlag="N"
            BuyInsureMO.motor?.newCar=true

        }
    }

    /**
     * Copies the current entries into the motor record and AssuredDetail, and sets
     * BuyInsureMO.assuredDetail, before adding the terms fragment. From then on preselectValue
     * fills from that stored detail instead of from User.
     */
    private fun openTerm() {
        BuyInsureMO.motor?.licenseNumber = view!!.findViewById<TipEditText>(R.id.etCarlicenseNumber).editTextString
        BuyInsureMO.motor?.provinceName=view!!.findViewById<TipSpinner>(R.id.spnProvince).spn.selectedItem.toString()
        BuyInsureMO.motor?.effectiveDate = view!!.findViewById<TipDatePicker>(R.id.dateEffectiveDate).tvDate.text.toString()

        AssuredDetail.title = view!!.findViewById<TipSpinner>(R.id.spnNameTitle).spn.selectedItem.toString()
        AssuredDetail.citizenId = view!!.findViewById<TipEditText>(R.id.etIDCard).editTextString
        AssuredDetail.firstName = view!!.findViewById<TipEditText>(R.id.etName).editTextString
        AssuredDetail.lastName = view!!.findViewById<TipEditText>(R.id.etLastName).editTextString
        AssuredDetail.mobileNumber = view!!.findViewById<TipEditText>(R.id.etMobileNumber).editTextString
        AssuredDetail.email = view!!.findViewById<TipEditText>(R.id.etEmail).editTextString
        AssuredDetail.cardType="Y"
        BuyInsureMO.assuredDetail=AssuredDetail

        fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr004_1_Fragment.newInstance())
    }

    /**
     * Gathers the form into AssuredDetail, BenefitAssured and the motor record, normalizes the
     * dates and builds a ConfirmVoluntaryRequest. It then passes the request, with the chassis,
     * province and plate, to checkClaim; nothing reaches the confirm endpoint until that check
     * answers "200".
     */
    private fun confirmRequest() {
        val mo = BuyInsureMO.motor

        AssuredDetail.title = view!!.findViewById<TipSpinner>(R.id.spnNameTitle).spn.selectedItem.toString()
        AssuredDetail.citizenId = view!!.findViewById<TipEditText>(R.id.etIDCard).editTextString
        AssuredDetail.firstName = view!!.findViewById<TipEditText>(R.id.etName).editTextString
        AssuredDetail.lastName = view!!.findViewById<TipEditText>(R.id.etLastName).editTextString
        AssuredDetail.mobileNumber = view!!.findViewById<TipEditText>(R.id.etMobileNumber).editTextString
        AssuredDetail.email = view!!.findViewById<TipEditText>(R.id.etEmail).editTextString
        AssuredDetail.cardType="Y"
        // The beneficiary is filled with the insured person's own title and names.
        BenefitAssured.firstName=view!!.findViewById<TipEditText>(R.id.etName).editTextString
        BenefitAssured.lastName=view!!.findViewById<TipEditText>(R.id.etLastName).editTextString
        BenefitAssured.title = view!!.findViewById<TipSpinner>(R.id.spnNameTitle).spn.selectedItem.toString()
        mo?.licenseNumber = view!!.findViewById<TipEditText>(R.id.etCarlicenseNumber).editTextString

        // A blank province selection keeps whatever provinceName the motor already held.
        if(view!!.findViewById<TipSpinner>(R.id.spnProvince).spn.selectedItem.toString()!=""){
            mo?.provinceName=view!!.findViewById<TipSpinner>(R.id.spnProvince).spn.selectedItem.toString()
        }
        var date = view!!.findViewById<TipDatePicker>(R.id.dateEffectiveDate).tvDate.text.toString()
        // Expects day, month and year separated by "/". With fewer than three parts, no dates or
        // chassis number are written to the motor. Each of the first three parts must parse as an
        // integer, otherwise toInt throws.
        val dateForamted: Array<String> = date.split("/").toTypedArray()
        if(dateForamted.size>2) {
            val dd: Int = dateForamted[0].trim().toInt()
            val mm: Int = dateForamted[1].trim().toInt()
            var dStr: String
            val mStr: String

            // Pads day and month to two digits: "5/3/2024" gives effective "05/03/2024" and expiry
            // "05/03/2025". A day typed as "012" parses to 12, is kept as "012" and is cut to "12"
            // by the length check below.
            dStr = if (dd < 10) {
                "0$dd"
            } else {
                dateForamted[0].trim()
            }
            if (dStr.length > 2) {
                dStr = dStr.substring(1, dStr.length)
            }
            mStr = if (mm < 10) {
                "0$mm"
            } else {
                dateForamted[1].trim()
            }
            val effectiveDate = dStr + "/" + mStr + "/" + dateForamted[2].trim()
            // Expiry Date = Effective Date + 1Year
            val expireDate = dStr + "/" + mStr + "/" + (dateForamted[2].trim().toInt() + 1).toString()
            val  dateTimePurchase= Date()
            // The purchase date is the device's current date, in the same dd/MM/yyyy form.
            val dateFormat =  SimpleDateFormat("dd/MM/yyyy")
            val purchaseDateTime=dateFormat.format(dateTimePurchase)


            mo?.effectiveDate = effectiveDate
            mo?.expiryDate = expireDate
            mo?.purchasedDate=purchaseDateTime
            // The chassis number is written only inside this date branch.
            mo?.chassisNumber = view!!.findViewById<TipEditText>(R.id.etChassisNumber).editTextString
        }

        // mo must not be null here or !! throws. A new car has no plate province, so provinceName
        // is blanked before the request is built.
        if (mo?.newCar!!) {
            mo?.provinceName=""
        }

        BuyInsureMO.motor = mo
        BuyInsureMO.assuredDetail=AssuredDetail


        // The request takes the transaction id and postFlag, plus copies of the motor, assured and
        // beneficiary data made through initInstance.
        val confirmVoluntaryRequest= ConfirmVoluntaryRequest()
        confirmVoluntaryRequest.transactionId=BuyInsureMO.transactionId
        confirmVoluntaryRequest.motor= MotoRequest().initInstance(BuyInsureMO.motor)
        confirmVoluntaryRequest.assuredDetail= AssuredDetailRequest().initInstance(AssuredDetail)
        confirmVoluntaryRequest.benefitAssured= BenefitAssuredRequest().initInstance(BenefitAssured)
        confirmVoluntaryRequest.postFlag = postFlag

        // Null chassis, province or plate values become empty strings, so checkClaim always
        // receives non-null arguments.
        val chassisNo:String? = if(confirmVoluntaryRequest.motor!!.chassisNumber!= null){
            confirmVoluntaryRequest.motor!!.chassisNumber
        }else{
            ""
        }

        val licenseProvince:String? = if(confirmVoluntaryRequest.motor!!.provinceName!= null){
            confirmVoluntaryRequest.motor!!.provinceName
        }else{
            ""
        }

        val licenseNo:String? = if(confirmVoluntaryRequest.motor!!.licenseNumber!= null){
            confirmVoluntaryRequest.motor!!.licenseNumber
        }else{
            ""
        }

        checkClaim(chassisNo!!,licenseProvince!!,licenseNo!!,confirmVoluntaryRequest)


    }

    /**
     * Stores in Session.TotalDays the whole days from today to the effective date. Today is
     * formatted and parsed back so both values fall at midnight; for example, today 01/03/2024 and
     * start 31/03/2024 give 30. TimeUnit.DAYS.convert truncates toward zero, and on ParseException
     * Session.TotalDays keeps its earlier value.
     */
    private fun setDiffDate() {
        //Convert string to date
        val datePurchase = Calendar.getInstance()

        val simpleDate = SimpleDateFormat("dd/MM/yyyy")
        var fDate: Date? = null
        var tDate: Date? = null

        try {
            val today = simpleDate.format(datePurchase.time)
            fDate =  simpleDate.parse(today)
            tDate = simpleDate.parse(view!!.findViewById<TipDatePicker>(R.id.dateEffectiveDate).tvDate.text.toString())
            val diffSec = tDate.time - fDate.time
            Session.TotalDays = TimeUnit.DAYS.convert(diffSec, TimeUnit.MILLISECONDS).toInt().toString()
            Log.i("result toDatetime", view!!.findViewById<TipDatePicker>(R.id.dateEffectiveDate).tvDate.text.toString())
            Log.i("result fromDate",  simpleDate.format(datePurchase.time))

        } catch (ex: ParseException) {
            ex.printStackTrace()
        }


    }

    /**
     * Checks run in a fixed order: title, first name, last name, ID card, mobile, email, vehicle
     * identity, start date, then terms. Each failure except the terms check shows its own message
     * in a dialog and returns false at once.
     */
    fun isValidForm(): Boolean {
        var resultFlag = true
        var msgAlert = getString(R.string.mo_please_compleated_form_text)

        // The title list starts with an empty entry (see setPrefixV), so a blank selection means
        // no title was chosen.
        if ("" == view!!.findViewById<TipSpinner>(R.id.spnNameTitle).spn.selectedItem.toString().trim()) {
            msgAlert = getString(R.string.mo_message_title)
            resultFlag = false
            DialogUtil.alertDialog(msgAlert, context)
            return resultFlag
        }

        //เช็คชื่อ
        if ("" == view!!.findViewById<TipEditText>(R.id.etName).editTextString.trim()) {
            msgAlert = getString(R.string.mo_message_firstname)
            resultFlag = false
            DialogUtil.alertDialog(msgAlert, context)
            return resultFlag
        }

        if ("" == view!!.findViewById<TipEditText>(R.id.etLastName).editTextString.trim()) {
            msgAlert = getString(R.string.mo_message_lastname)
            resultFlag = false
            DialogUtil.alertDialog(msgAlert, context)
            return resultFlag
        }

        if (!CommonServices.isValidIdCard(view!!.findViewById<TipEditText>(R.id.etIDCard).editTextString)) {
            msgAlert = getString(R.string.mo_message_id_card)
            resultFlag = false
            DialogUtil.alertDialog(msgAlert, context)
            return resultFlag
        }

        if (!isMobileNumber(view!!.findViewById<TipEditText>(R.id.etMobileNumber).editTextString)) {
            msgAlert = getString(R.string.mo_message_mobile_number)
            resultFlag = false
            DialogUtil.alertDialog(msgAlert, context)
            return resultFlag
        }

        if (!isEmail(view!!.findViewById<TipEditText>(R.id.etEmail).editTextString.trim())) {
            msgAlert = getString(R.string.mo_message_invalid_email2)
            resultFlag = false
            DialogUtil.alertDialog(msgAlert, context)
            return resultFlag
        }


        // This compares with ConstantCommon.HIDE, while setupView compares with the literal
        // "HIDE". In this branch, plate and province are always required.
        if (BuyInsureMO.carlicenseConditionStatus == ConstantCommon.HIDE) {
            if (!ValidateUtil.validateCarlicenseNumber(view!!.findViewById<TipEditText>(R.id.etCarlicenseNumber).editTextString.trim())) {
                msgAlert = getString(R.string.mo_message_car_invalid_resgistration_number)
                resultFlag = false
                DialogUtil.alertDialog(msgAlert, context)
                return resultFlag
            }

            if (StringUtils.isBlank(view!!.findViewById<TipSpinner>(R.id.spnProvince).spn.selectedItem.toString()) == true) {

                msgAlert = resources.getString(R.string.mo_message_province_car_licensenumber)
                DialogUtil.alertDialog(msgAlert, context)
                resultFlag = false
                return resultFlag
            }


        } else {

            // newCar is this fragment's own flag, taken from the stored motor in setupView and then
            // set by the Yes and No buttons.
            if (newCar) {

                // A new car needs a non-blank chassis number that ValidateUtil.validateChassis
                // accepts.
                if (StringUtils.isBlank(view!!.findViewById<TipEditText>(R.id.etChassisNumber).editTextString)||
                        ValidateUtil.validateChassis(view!!.findViewById<TipEditText>(R.id.etChassisNumber).editTextString)==false) {
                    msgAlert = resources.getString(R.string.mo_message_error_validate_chassis)
                    DialogUtil.alertDialog(msgAlert, context)
                    resultFlag = false
                    return resultFlag
                }
            } else {
                if (!ValidateUtil.validateCarlicenseNumber(view!!.findViewById<TipEditText>(R.id.etCarlicenseNumber).editTextString.trim())) {
                    msgAlert = getString(R.string.mo_message_car_invalid_resgistration_number)
                    resultFlag = false
                    DialogUtil.alertDialog(msgAlert, context)
                    return resultFlag
                }

                if (StringUtils.isBlank(view!!.findViewById<TipSpinner>(R.id.spnProvince).spn.selectedItem.toString()) == true) {
                    msgAlert = resources.getString(R.string.mo_message_province_car_licensenumber)
                    DialogUtil.alertDialog(msgAlert, context)
                    resultFlag = false
                    return resultFlag
                }
            }

        }


        //วันที่เช็ค

        if(StringUtils.isNotBlank(view!!.findViewById<TipDatePicker>(R.id.dateEffectiveDate).tvDate.text.toString()) == true) {
            // Rejected when CommonServices.isLessthanToday returns true for the text. setDiffDate
            // then refreshes Session.TotalDays, and the start date may be at most 90 days away: 90
            // passes, 91 fails.
            if (CommonServices.isLessthanToday(view!!.findViewById<TipDatePicker>(R.id.dateEffectiveDate).tvDate.text.toString())) {
                msgAlert = getString(R.string.mo_message_date_must_more_than_today)
                resultFlag = false
                DialogUtil.alertDialog(msgAlert, context)
                return resultFlag
            }

            setDiffDate()

            if (Session.TotalDays.toInt().toLong() > 90)
            {
                msgAlert = getString(R.string.mo_message_buy_before_90days)
                resultFlag = false
                DialogUtil.alertDialog(msgAlert, context)
                return resultFlag
            }


        } else {
            // An empty start date is rejected with its own message.
            msgAlert = getString(R.string.mo_message_protection_start_date_title_message)
            resultFlag = false
            DialogUtil.alertDialog(msgAlert, context)
            return resultFlag
        }

        //ยอมรับเงื่อนไข
        if (!view!!.findViewById<CheckBox>(R.id.chkTerms).isChecked && isPaymentSuccess == false) {
            msgAlert = getString(R.string.mo_message_must_accept_condition)
            resultFlag = false
        }

        if (!resultFlag) {
            DialogUtil.alertDialog(msgAlert, context)
        }

        return resultFlag
    }

    /**
     * Loading is shown before the prefix and province requests start, and setUpProvinceSpinner
     * dismisses it. fragmentDelegate needs a non-null fragmentManager, or !! throws.
     */
    override fun initialize() {

        RxBus.get().post(MenuTitleEvent(R.string.mo_assured_car_title))

        showLoading()
        // getPrefix needs BuyInsureMO.motor and its typeName to be non-null.
        getPrefix()
        blankAdapter = TipSpinnerAdapter(context, arrayOf("").toList())
        CarManager.getProvince("TH")
                .subscribe(CylatraSubscriberImpl("get_province"))

        fragmentDelegate = fragmentManager?.let { FragmentHelperDelegate(it, R.id.fragmentContainerBuyInsure) }!!



    }

    /**
     * Fills the form from one of two sources. With no stored assuredDetail, it copies the
     * logged-in User's data once, using Thai or English name fields by the locale string, and
     * fills the ID card only when cardType is set and is not "passport". With a stored
     * assuredDetail and motor, it restores the insured's fields, the plate and the start date;
     * title and province are restored by setPrefixV and setUpProvinceSpinner.
     */
    private fun preselectValue() {

        if (BuyInsureMO.assuredDetail == null) {
            if (StringUtils.isNotBlank(User.username) && isAutoFill) {
                if (getString(R.string.locale) == "TH") {
                    if (StringUtils.isNotBlank(User.prefix)) {
                        PreselectHelper.spinner(User.prefix?.trim(), view!!.findViewById<TipSpinner>(R.id.spnNameTitle), spnNameTitleAdapter)
                    }
                    if (StringUtils.isNotBlank(User.firstName)) {
                        view!!.findViewById<TipEditText>(R.id.etName).setAutoFill(User.firstName!!)
                    }
                    if (StringUtils.isNotBlank(User.lastName)) {
                        view!!.findViewById<TipEditText>(R.id.etLastName).setAutoFill(User.lastName!!)
                    }
                } else {
                    if (StringUtils.isNotBlank(User.prefixEn)) {
                        PreselectHelper.spinner(User.prefixEn?.trim(), view!!.findViewById<TipSpinner>(R.id.spnNameTitle), spnNameTitleAdapter)
                    }
                    if (StringUtils.isNotBlank(User.firstNameEn)) {
                        view!!.findViewById<TipEditText>(R.id.etName).setAutoFill(User.firstNameEn!!)
                    }
                    if (StringUtils.isNotBlank(User.lastNameEn)) {
                        view!!.findViewById<TipEditText>(R.id.etLastName).setAutoFill(User.lastNameEn!!)
                    }
                }
                PreselectHelper.editText(User.telNo, view!!.findViewById<TipEditText>(R.id.etMobileNumber))
                PreselectHelper.editText(User.email, view!!.findViewById<TipEditText>(R.id.etEmail))
                if (StringUtils.isNotBlank(User.cardType) && User.cardType != "passport") {
                    PreselectHelper.editText(User.citizenId, view!!.findViewById<TipEditText>(R.id.etIDCard))
                }
                // Cleared only after the User fill has run, so later calls skip it.
                isAutoFill = false
            }
            return
        } else if (BuyInsureMO.motor == null) {
            return
        }

        val assuredDetail = BuyInsureMO.assuredDetail!!
        PreselectHelper.editText(assuredDetail.citizenId, view!!.findViewById<TipEditText>(R.id.etIDCard))
        PreselectHelper.editText(assuredDetail.firstName, view!!.findViewById<TipEditText>(R.id.etName))
        PreselectHelper.editText(assuredDetail.lastName, view!!.findViewById<TipEditText>(R.id.etLastName))
        PreselectHelper.editText(assuredDetail.mobileNumber, view!!.findViewById<TipEditText>(R.id.etMobileNumber))
        PreselectHelper.editText(assuredDetail.email, view!!.findViewById<TipEditText>(R.id.etEmail))

        val motor = BuyInsureMO.motor!!

        PreselectHelper.editText(motor.licenseNumber, view!!.findViewById<TipEditText>(R.id.etCarlicenseNumber))
        PreselectHelper.datePicker(motor.effectiveDate, view!!.findViewById<TipDatePicker>(R.id.dateEffectiveDate))
    }

    /**
     * Builds the province spinner with a blank first entry, so index 0 means none chosen. It
     * attaches a listener that keeps provinceName and provinceId in step with the selection,
     * preselects the motor's stored province, and ends the loading dialog shown in initialize.
     */
    override fun setUpProvinceSpinner(result: Province) {
        val textList = mutableListOf<String>("")

        result.provinces?.forEach {
            textList.add(it.label)

            provinceDataList.add(it)

        }

        spnProvinceAdapter = TipSpinnerAdapter(context, textList)



        view!!.findViewById<TipSpinner>(R.id.spnProvince).spinnerAdapter = spnProvinceAdapter
        view!!.findViewById<TipSpinner>(R.id.spnProvince).spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                // Reads the label from the fragment's spinner, because the listener's view
                // parameter shadows the fragment's view.
                provinceName = this@BuyInsureCarVoluntaryScr004Fragment.view!!.findViewById<TipSpinner>(R.id.spnProvince).spn.selectedItem.toString()
                provinceDataList.forEach {


                    // A label with no matching record, such as the blank entry, leaves provinceId
                    // unchanged.
                    if (provinceName == it.label) {
                        provinceId = it.id

                    }
                }
            }

        }
        if (BuyInsureMO.motor != null) {
            PreselectHelper.spinner(BuyInsureMO.motor!!.provinceName, view!!.findViewById<TipSpinner>(R.id.spnProvince), spnProvinceAdapter)
        }



        dismissLoading()
    }

    /**
     * Callbacks of the shared View contract that this screen does not use are left empty.
     */
    override fun setUpCarBandValuntarySpinner(result: CarBrand) {
    }

    override fun setUpCarModelSpinner(result: CarModel) {
    }

    override fun setUpCarSubMobel(result: CarSubModel) {
    }

    override fun setCarYear(result: CarYear) {
    }

    override fun setUpAmphurSpinner(result: Amphur) {
    }

    override fun setUpDistrictSpinner(result: District) {
    }

    override fun setUpZipcodeTextView(result: Zipcode) {
    }

    override fun setCarover(result: Carover) {
    }

    override fun setCarVoluntary(result: CarVoluntaryModel) {
    }

    /**
     * Button style helpers: each sets a background selector and a matching text color state list.
     * setupView and the Yes and No handlers pair them to mark the chosen answer.
     */
    private fun setTextAndBackgroundToBlue(button: Button) {
        button.setBackgroundResource(R.drawable.selector_button_blue)
        button.setTextColor(BuildVersionUtil.getColorStateList(button.context, R.color.selector_button_text_blue))
    }

    private fun setTextAndBackgroundToBlueAlternative(button: Button) {
        button.setBackgroundResource(R.drawable.selector_button_blue_alternative)
        button.setTextColor(BuildVersionUtil.getColorStateList(button.context, R.color.selector_button_text_blue_alternative))
    }

    private fun setTextAndBackgroundToRed(button: Button) {
        button.setBackgroundResource(R.drawable.selector_button_red)
        button.setTextColor(BuildVersionUtil.getColorStateList(button.context, R.color.selector_button_text_red))
    }

    private fun setTextAndBackgroundToRedAlternative(button: Button) {
        button.setBackgroundResource(R.drawable.selector_button_red_alternative)
        button.setTextColor(BuildVersionUtil.getColorStateList(button.context, R.color.selector_button_text_red_alternative))
    }

    /**
     * Requests the name titles for the current locale, passing "V" and the motor's typeName.
     * BuyInsureMO.motor and its typeName must be non-null, or !! throws.
     */
    private fun getPrefix() {
        CarManager.getPrefixV(
                getString(R.string.locale),
                "V",
                BuyInsureMO.motor!!.typeName!!
        ).subscribe(CylatraSubscriberImpl("get_prefix_v"))
    }


    /**
     * policyNumber is converted to a string first, so a null value arrives as "null" and is
     * rejected like an empty one. On success the number is stored and the next screen is added; in
     * both cases the loading shown in checkClaim's success path is dismissed.
     */
    override fun setConfirmBuyResult(result: ConfirmBuyResponse) {
        val policyNumber:String = result.policyNumber.toString()
        if(policyNumber !="" && policyNumber !="null"){
            BuyInsureMO.policyNumber = policyNumber

            dismissDialog()
            fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr005Fragment.newInstance())
        }else{
            dismissDialog()
            DialogUtil.alertDialog(getString(R.string.mo_general_error_msg), context)

        }

    }

    /**
     * Titles are trimmed and listed after a blank entry, and the list is also kept in
     * AssuredDetail.titleList. The adapter must be assigned before preselectValue runs, because
     * PreselectHelper.spinner receives spnNameTitleAdapter. A non-blank AssuredDetail.title is
     * then selected again by its position.
     */
    override fun setPrefixV(result: PrefixModel) {


        val textList = mutableListOf<String>("")
        result.prefixs.forEach {
            textList.add(it.label.trim())
        }
        AssuredDetail.titleList = textList

        spnNameTitleAdapter = TipSpinnerAdapter(context, AssuredDetail.titleList)



        view!!.findViewById<TipSpinner>(R.id.spnNameTitle).spinnerAdapter = spnNameTitleAdapter
        preselectValue()
        if (StringUtils.isNotBlank(AssuredDetail.title)) {
            val sp = spnNameTitleAdapter.getPosition(AssuredDetail.title)
            view!!.findViewById<TipSpinner>(R.id.spnNameTitle).spn.setSelection(sp)
        }

    }

    /**
     * Wraps the base showLoading, passing this fragment's fragmentManager.
     */
    fun showLoading() {
        super.showLoading(fragmentManager)
    }

    private fun dismissLoading() {
        super.dismissDialog()
    }

    /**
     * Presenter start and stop follow the fragment's started lifetime; the presenter may be null,
     * hence the safe calls.
     */
    override fun onStart() {
        super.onStart()
        presenter?.start()

    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()

    }

    override fun saveInstanceState(outState: Bundle?) {
    }


    /**
     * Asks for the payment status of the current transaction every time the screen resumes, so
     * setPaymentStatus can update the payment button.
     */
    override fun onResume() {
        super.onResume()

        val orderStatus = RequestGetPaymentStatus()
        orderStatus.orderId = BuyInsureMO.transactionId

        CarManager.getPaymentStatus(orderStatus)
                .subscribe(CylatraSubscriberImpl("get_payment_status"))
    }

    /**
     * Only "Y" changes anything: the payment button gets the next label and isPaymentSuccess is
     * set. Any other status leaves an earlier true value in place.
     */
    override fun setPaymentStatus(result: GetPaymentStatusResponse) {

        if ("Y".equals(result.paymentStatus)) {
            val button = view!!.findViewById<Button>(R.id.btnPayment)
            button.setText(getString(R.string.payment_bth_next))
            isPaymentSuccess = true
        }



    }

    /**
     * Runs the claim check in an AsyncTask. Loading is shown first, the network call runs
     * synchronously on the background thread, and onPostExecute decides on the main thread whether
     * to send the voluntary confirm request.
     */
    private fun checkClaim(chassisNo:String, licenseProvince:String, licenseNo:String, confirmVoluntaryRequest: ConfirmVoluntaryRequest )
    {
        @SuppressLint("StaticFieldLeak") val task = object : AsyncTask<String, Void, NotificationRenewResponse>() {
            override fun onPreExecute() {
                super.onPreExecute()

                showLoading()

            }
            // Uses chassisNo, licenseProvince and licenseNo captured from checkClaim's arguments;
            // task.execute is called with no arguments.
            override fun doInBackground(vararg params: String): NotificationRenewResponse {
                val  service = Interface.retrofit.create(Interface::class.java)
                var call : Call<NotificationRenewResponse>
                var response: Response<NotificationRenewResponse>? = null
                try {
                    call = service.checkClaim(chassisNo,licenseProvince,licenseNo)
                    // execute blocks until the server answers, which is allowed here because
                    // doInBackground runs off the main thread. The URL and body are logged through
                    // AnkoLogger.
                    response = call.execute()
                    info("url : ${response.raw().request().url()}")
                    info("response : ${Gson().toJson(response.body())}")
                    if (response.isSuccessful) {
                        // A successful response with a null body throws here, since !! is applied.
                        return response.body()!!

                    }
                } catch (e: IOException) { e.printStackTrace()
                }
                // An IOException or a non-successful status yields a new NotificationRenewResponse
                // instead of throwing.
                return NotificationRenewResponse()
            }
            override fun onPostExecute(result: NotificationRenewResponse) {
                super.onPostExecute(result)
                dismissLoading()

                // Only resultCode "200" proceeds. Loading is shown again and stays until
                // setConfirmBuyResult dismisses it. A blank access token selects the call without
                // a token; otherwise the token and a JSON content type are passed.
                if (result.resultCode == "200"){

                    showLoading()
                    if(StringUtils.isBlank(Token.mAccessToken)){

                        CarManager.confirmBuyVoluntary(
                                getString(R.string.locale),
                                confirmVoluntaryRequest
                        ).subscribe(CylatraSubscriberImpl("confirm_buy_voluntary"))
                    }else{

                        CarManager.confirmBuyVoluntary(
                                getString(R.string.locale),
                                confirmVoluntaryRequest,
                                Token.mAccessToken!!,
                                "application/json"
                        ).subscribe(CylatraSubscriberImpl("confirm_buy_voluntary"))
                    }


                }else{
                    // Any other result shows resultDesc when it is present; a null resultDesc
                    // leaves the user with no message.
                    if(result.resultDesc !=null){
                        DialogUtil.alertDialog(result.resultDesc!!,context)
                    }
                }

            }
        }
        task.execute()
    }

}
