/*
 * Collects the vehicle registration details in the voluntary car insurance flow: whether the car
 * is new, licence number and province, chassis number, one extra field chosen by carSubType
 * (engine CC, seat count or weight), and the protection start date. The shared state is
 * BuyInsureMO.motor. setupView and initialize read it to restyle the Yes/No buttons and prefill
 * the fields. The Next button runs isValidForm, writes the fields back into it, then adds
 * BuyInsureCarVoluntaryScr010Fragment. The province list is requested in initialize and arrives
 * through setUpProvinceSpinner, which fills spnProvince1 with a leading blank entry.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.BuildVersionUtil
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.Util.ValidateUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.CarVoluntaryModel
import com.cylatra.tipapp.buyinsure.model.CarYear
import com.cylatra.tipapp.buyinsure.model.Carover
import com.cylatra.tipapp.buyinsure.model.ConfirmBuyResponse
import com.cylatra.tipapp.buyinsure.model.ExtraServiceResponse
import com.cylatra.tipapp.buyinsure.model.GetCoverPlanResponse
import com.cylatra.tipapp.buyinsure.model.GetNewPyamentTransResponse
import com.cylatra.tipapp.buyinsure.model.GetPaymentStatusResponse
import com.cylatra.tipapp.buyinsure.model.PremiumNetAmount
import com.cylatra.tipapp.buyinsure.model.RequestQuotationCompalsoryResponse
import com.cylatra.tipapp.buyinsure.model.RequestQuotationResponse
import com.cylatra.tipapp.buyinsure.model.SumInsure
import com.cylatra.tipapp.buyinsure.model.TermPrivacy
import com.cylatra.tipapp.buyinsure.model.TipCallbackResponse
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.ProvinceData
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.buyinsure.widget.PreselectHelper
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.service.common.CommonServices
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.service.models.Common.PrefixModel
import com.cylatra.tipapp.singleton_info.BuyInsureMO

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_buyinsure_car_voluntary_scr009_page.*
import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger

class BuyInsureCarVoluntaryScr009Fragment : CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>(),BuyInsureCarVoluntaryContractor.View, AnkoLogger{

    /**
     * Codes compared with motor.carSubType: 110 shows and validates engine CC, 210 the seat count,
     * 320 the weight; any other value shows and checks none of the three.
     */
    private val CAR_SUB_TYPE_110 = "110"
    private val CAR_SUB_TYPE_210 = "210"
    private val CAR_SUB_TYPE_320 = "320"

    lateinit var stepIndicatorHelperDelegate: StepIndicatorHelperDelegate
    /**
     * Mirrors motor.newCar. It is set in initialize and by the Yes/No buttons, and when true
     * isValidForm skips the licence and province checks.
     */
    private var newCar=false
    private lateinit var fragmentDelegate:FragmentHelperDelegate
    /**
     * Rebuilt by setUpProvinceSpinner in the same order as the spinner labels, but shifted by one
     * because the spinner starts with a blank entry: spinner position 1 is provinceDataList[0].
     */
    private var provinceDataList:MutableList<ProvinceData> = ArrayList()
    private var provinceName:String=""
    private var provinceId:String=""

    /**
     * Stored spinner adapters
     */
    private lateinit var spnProvinceAdapter: TipSpinnerAdapter
    private var blankAdapter: TipSpinnerAdapter?=null

    /**
     * Each helper pairs a background drawable with its matching text colour state list, so a
     * button's fill and text change together when the Yes/No selection changes.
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

    override fun getLayoutView(): Int = R.layout.fragment_buyinsure_car_voluntary_scr009_page

    override fun bindView(view: View) {

    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun restoreArgument(bundle: Bundle?) {

    }

    override fun createPresenter() {
        // The presenter is built by BuyInsureCarVoluntaryPresenter.createPresenter with this
        // fragment as its view.
        BuyInsureCarVoluntaryPresenter.createPresenter(this)
    }

    override fun setupView(){

        // BuyInsureMO.motor must already be set before this screen is shown; the !! throws a
        // NullPointerException otherwise.
        val m = BuyInsureMO.motor!!
        val subType=m.carSubType

        // Input limits: 4 characters for engine CC, 7 for the licence number and 20 for the
        // chassis number.
        etEngineCC.setMaxLength(4)
        etLicenseNumber.setMaxLength(7)
        etChassisNumber.setMaxLength(20)

        if (null != m.licenseNumber && "" != m.licenseNumber)
        {
            etLicenseNumber.setText(m.licenseNumber)
        }

        // Only the field matching the sub type is made visible here, and no branch hides the other
        // two.
        if (subType== CAR_SUB_TYPE_110){
            etEngineCC.visibility = View.VISIBLE

        }else if (subType== CAR_SUB_TYPE_210){
            etSeatNumber.visibility = View.VISIBLE

        }else if (subType== CAR_SUB_TYPE_320){
            etWeight.visibility = View.VISIBLE

        }


        // The indicator shows 4 steps in total and is placed at step index 2.
        val sis1 = StepIndicatorHelperDelegate(siStepNumber1)
        stepIndicatorHelperDelegate = sis1

        sis1.setTotalStepCount(4)
        sis1.setCurrentStepIndex(2)



        // registerFlag is derived from newCar: a new car gets "N" and a registered car gets "Y".
        // The two buttons below keep both values in step.
        if(BuyInsureMO.motor!!.newCar)
            BuyInsureMO.motor?.registerFlag = "N"
        else BuyInsureMO.motor?.registerFlag = "Y"


        // "No" means the car is already registered. The licence and province inputs are shown
        // again, so isValidForm checks them.
        btnNo.setOnClickListener {

            setTextAndBackgroundToBlueAlternative(this.btnYes)
            setTextAndBackgroundToRed(this.btnNo)
            etLicenseNumber.visibility=View.VISIBLE
            spnProvince1.visibility=View.VISIBLE
            newCar=false
            BuyInsureMO.motor?.registerFlag = "Y"
            BuyInsureMO.motor?.newCar = false

        }

        // "Yes" marks a new car. The licence and province inputs are hidden, and any text left in
        // them is cleared from motor in the Next handler.
        btnYes.setOnClickListener {


            setTextAndBackgroundToBlue(this.btnYes)
            setTextAndBackgroundToRedAlternative(this.btnNo)
            etLicenseNumber.visibility= View.GONE
            spnProvince1.visibility= View.GONE
            newCar=true
            BuyInsureMO.motor?.registerFlag = "N"
            BuyInsureMO.motor?.newCar = true

        }

        // Nothing is written unless validation passes. Each field is copied only when its text is
        // non-empty, so a blank field leaves the value already in motor unchanged.
        btnNext.setOnClickListener {
            if (isValidForm()){
                val m = BuyInsureMO.motor
                if (etLicenseNumber?.editTextString != "" && m != null){
                    m.licenseNumber = etLicenseNumber.editTextString
                }
                // The spinner's first item is "" (see setUpProvinceSpinner), so an unselected
                // province is not copied. selectedItem is null before the adapter is set, and is
                // then treated as blank.
                if ((spnProvince1.spn.selectedItem?.toString() ?: "") != "" && m != null){
                    m.provinceName = spnProvince1.spn.selectedItem.toString()
                }
                if (etChassisNumber?.editTextString != "" && m != null){
                    m.chassisNumber = etChassisNumber.editTextString
                }
                if (etWeight?.editTextString != "" && m != null){
                    m.weight = etWeight.editTextString
                }
                if (etEngineCC?.editTextString != "" && m != null){
                    m.engineCC = etEngineCC.editTextString
                }
                if (etSeatNumber?.editTextString != "" && m != null){
                    m.seatNumber = etSeatNumber.editTextString
                }
                // The start date text is split on "/" and each part is trimmed. The dates are only
                // built when there are at least three parts. Example: "5/3/Y" gives day "05" and
                // month "03", protection "05/03/Y" and expiry "05/03/(Y+1)".
                val dateTemp = dateEffectiveDate1.tvDate.text.toString().split("/")
                var protection = ""
                var expiredate = ""
                val date = Date()
                var today = ""
                if(dateTemp.size > 2)
                {


                    val mDate = dateTemp[0].trim()
                    val  mDateint = mDate.toInt()
                    val  mMonthint = dateTemp[1].trim().toInt()
                    val newMonth = if(mMonthint < 10) "0$mMonthint" else dateTemp[1].trim()
                    var newMDate =  if(mDateint < 10) "0$mDateint" else mDate
                    // Drop the leading character when the day has more than two characters
                    if (newMDate.length > 2) {
                        // Example: a day typed as "012" parses to 12, which is not below 10, so it
                        // is kept as "012" and then cut to "12".
                        newMDate = newMDate.substring(1, newMDate.length)
                    }

                    // Expiry date is one year after the effective date
                    protection =  newMDate + "/" + newMonth + "/" + dateTemp[2].trim()
                    expiredate = newMDate + "/" + newMonth + "/" + (dateTemp[2].trim().toInt()+1).toString()

                    // purchasedDate is the current device date in the same dd/MM/yyyy pattern as
                    // the other two dates.
                    val dateFormat = SimpleDateFormat("dd/MM/yyyy")
                    val formatDate = dateFormat.format(date)

                    today = formatDate

                    if (m != null){
                        m.effectiveDate = protection
                    }
                    if (m != null){
                        m.expiryDate = expiredate
                    }
                    if (m != null){
                        m.purchasedDate = today
                    }

                }

                // For a new car the licence number and province copied above are overwritten with
                // empty strings.
                if (m!= null && m.newCar) {

                    m.licenseNumber = ""

                    m.provinceName = ""
                }

                BuyInsureMO.motor = m
                // fragmentDelegate is assigned in initialize, so initialize must have run before
                // Next is tapped.
                fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr010Fragment.newInstance())
            }
        }

    }

    override fun initialize() {

        // Posts a MenuTitleEvent carrying mo_title_scr010 on the RxBus.
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr010))

        // The delegate adds later screens into fragmentContainerBuyInsure. The !! throws if the
        // fragment has no fragmentManager at this point.
        fragmentDelegate = this.fragmentManager?.let { FragmentHelperDelegate(it, R.id.fragmentContainerBuyInsure) }!!
        // Requests the province list for "TH". A Province result is what setUpProvinceSpinner
        // turns into spinner entries.
        CarManager.getProvince("TH").subscribe(CylatraSubscriberImpl("get_province"))

        blankAdapter =  TipSpinnerAdapter(this.context, listOf(""))

        // Throws if BuyInsureMO.motor is null. Otherwise newCar starts from the saved motor state
        // so validation matches the restored button choice.
        newCar = BuyInsureMO.motor?.newCar!!
        // Restores the Yes/No styling and the licence/province visibility from the saved choice.
        // For a new car the chassis number is also prefilled here.
        if (BuyInsureMO.motor?.newCar!!)
        {

            setTextAndBackgroundToBlue(this.btnYes)
            setTextAndBackgroundToBlueAlternative(this.btnNo)
            etLicenseNumber.visibility=View.GONE
            spnProvince1.visibility=View.GONE
            etChassisNumber.setText(BuyInsureMO.motor?.chassisNumber)
        }
        else {

            setTextAndBackgroundToBlueAlternative(this.btnYes)
            setTextAndBackgroundToBlue(this.btnNo)
            etLicenseNumber.visibility=View.VISIBLE
            spnProvince1.visibility=View.VISIBLE
        }

        // Runs after the visibility setup and refills the inputs from motor.
        preselectValue()
    }

    private fun preselectValue() {

        if (BuyInsureMO.motor == null) return

        val motor = BuyInsureMO.motor!!

        PreselectHelper.editText(motor.licenseNumber, etLicenseNumber)
        PreselectHelper.editText(motor.chassisNumber, etChassisNumber)
        // Weight and seat number go through toString, which turns a null into the text "null". The
        // comparison with "null" is what keeps a missing value out of the field.
        if("null" != motor.weight.toString() && motor.weight.toString() != null)
            PreselectHelper.editText(motor.weight.toString(), etWeight)

        // engineCC is compared directly, so both null and the literal text "null" are skipped.
        if("null" != motor.engineCC && motor.engineCC != null)
            PreselectHelper.editText(motor.engineCC, etEngineCC)

        if("null" != motor.seatNumber.toString() && motor.seatNumber.toString() != null)
            PreselectHelper.editText(motor.seatNumber.toString(), etSeatNumber)

        // Pushes the saved effective date into the date picker so the date check in isValidForm
        // sees it again.
        PreselectHelper.datePicker(motor.effectiveDate, dateEffectiveDate1)
    }

    @SuppressLint("WrongConstant")
    private fun setDiffDate() {
        val c = Calendar.getInstance()
        try {
            val dateFormat = SimpleDateFormat("dd/MM/yyyy")
            // Formatting and then reparsing today drops the time of day, so both dates sit at
            // midnight and the difference counts whole days.
            val fromDate = dateFormat.parse(dateFormat.format(c.getTime()))
            val toDate = dateFormat.parse(dateEffectiveDate1.tvDate.text.toString())
            val assume = toDate.getTime() - fromDate.getTime()
            Session.VoluntaryTotalDays = TimeUnit.DAYS.convert(assume, TimeUnit.MILLISECONDS).toInt().toString()
            Log.i("result toDatetime", dateEffectiveDate1.tvDate.text.toString())
            Log.i("result fromDate", dateFormat.format(c.getTime()))
        } catch (e: ParseException) {
            e.printStackTrace()
        }

    }

    /**
     * The checks run in a fixed order: licence and province (registered cars only), chassis, the
     * sub-type field, then the start date. The first failure shows its dialog and returns false,
     * so only one message appears at a time.
     */
    private fun isValidForm(): Boolean {

        val m = BuyInsureMO.motor

        if(!newCar) {

            if (!ValidateUtil.validateCarlicenseNumber(etLicenseNumber.editTextString)) {
                DialogUtil.alertDialog(getString(R.string.mo_message_car_invalid_resgistration_number), context)
                return false
            }

            // selectedItem is null before the province adapter is set and is treated like the
            // blank first entry, so the province counts as not chosen.
            var province = spnProvince1.spn.selectedItem?.toString() ?: ""

            if ("" == province.trim()) {
                DialogUtil.alertDialog(getString(R.string.mo_error_validation_province_message), context)
                return false
            }
        }

        if (StringUtils.isBlank(etChassisNumber.editTextString) || ValidateUtil.validateChassis(etChassisNumber.editTextString) == false) {
            DialogUtil.alertDialog(resources.getString(R.string.mo_error_validate_chassis), context)
            return false
        }

        if (CAR_SUB_TYPE_110 == m?.carSubType) {

            if (!StringUtils.isNotBlank(etEngineCC.editTextString)) {
                DialogUtil.alertDialog(getString(R.string.mo_error_validate_engin_cc_message), context)
                return false
            }
            // isOverFlag picks the allowed CC range. Under "N", 2000 passes and 2001 fails; under
            // "Y", 2000 fails and 2001 passes. Any other flag value skips both range checks.
            if (BuyInsureMO.motor?.isOverFlag=="N") {
                var editTextString = etEngineCC.editTextString
                if (Integer.parseInt(editTextString.trim()) > 2000) {
                    DialogUtil.alertDialog(getString(R.string.mo_message_size_not_exceed_2000), context)
                    return false
                }
            }
            if (BuyInsureMO.motor?.isOverFlag=="Y") {
                var editTextString = etEngineCC.editTextString
                if (Integer.parseInt(editTextString.trim()) <= 2000) {
                    DialogUtil.alertDialog(getString(R.string.mo_message_size_must_least_2000), context)
                    return false
                }
            }


        } else if (CAR_SUB_TYPE_210 == m?.carSubType) {
            var seat_number =etSeatNumber.editTextString
            // toIntOrNull rejects empty or non-integer text here, so the parseInt below only sees
            // an integer.
            if(seat_number.trim().toIntOrNull() == null)
            {
                DialogUtil.alertDialog(getString(R.string.mo_error_validate_seat_number), context)
                return false
            }

            var editTextString = etSeatNumber.editTextString
            // Seat count must be at most 15. Text that is not an integer is rejected above.
            if (Integer.parseInt(editTextString.trim()) > 15) {
                DialogUtil.alertDialog(getString(R.string.mo_message_no_more_15_seats), context)
                return false
            }

        } else if (CAR_SUB_TYPE_320 == m?.carSubType) {
            if (!StringUtils.isNotBlank(etWeight.editTextString)) {

                DialogUtil.alertDialog(getString(R.string.mo_error_validate_weight), context)
                return false
            }

            var editTextString = etWeight.editTextString
            // Only a value that parses as a number is compared with the limit: 3000 passes and
            // 3000.5 fails.
            val weight = editTextString.trim().toDoubleOrNull()
            if (weight != null && weight > 3000) {
                DialogUtil.alertDialog(getString(R.string.mo_message_no_more_3000_kg), context)

                return false
            }


        }

        // Holds the effective-date text from dateEffectiveDate1, despite the variable's name.
        val expiry_date = dateEffectiveDate1.tvDate.text.toString()
        if ("" == expiry_date.trim()) {
            DialogUtil.alertDialog(getString(R.string.mo_message_protection_start_date_title_message), context)
            return false
        }else {
            // Refreshes Session.VoluntaryTotalDays, which the next check reads. A start date 90
            // days ahead passes and 91 days ahead fails; earlier dates are left to
            // CommonServices.isLessthanToday.
            setDiffDate()

            if (Integer.parseInt(Session.VoluntaryTotalDays) > 90) {
                    DialogUtil.alertDialog(getString(R.string.mo_message_buy_before_90days), context)
                    return false
            }
            if (CommonServices.isLessthanToday(dateEffectiveDate1.tvDate.text.toString()) == true) {
                DialogUtil.alertDialog(getString(R.string.mo_message_date_must_more_than_today), context)
            return false
                   }

            }



        return true
    }

    override fun setUpProvinceSpinner(result: Province) {
        // A fresh list replaces the old one, so a repeated province result does not leave
        // duplicate entries.
        provinceDataList = ArrayList()
        val spinnerList = mutableListOf("")
        for (province in result.provinces){
            spinnerList.add(province.label)
            provinceDataList.add(province)
        }
        spnProvinceAdapter = TipSpinnerAdapter(this.context, spinnerList)

        spnProvince1.setSpinnerAdapter(spnProvinceAdapter)
        // A saved province name is looked up among the labels and selected, so returning to this
        // screen keeps the earlier choice.
        if(BuyInsureMO.motor?.provinceName != "")
        {
         var index= spnProvinceAdapter.getPosition(BuyInsureMO.motor?.provinceName)
        spnProvince1.spn.setSelection(index)
        }

    }

    /**
     * This screen reacts only to province results. The location and car-data callbacks are empty,
     * and the remaining ones pass straight to the super implementation.
     */
    override fun setUpAmphurSpinner(result: Amphur) {

    }

    override fun setUpDistrictSpinner(result: District) {

    }

    override fun setUpZipcodeTextView(result: Zipcode) {

    }

    override fun setUpCarBandValuntarySpinner(result: CarBrand) {

    }

    override fun setUpCarModelSpinner(result: CarModel) {

    }

    override fun setUpCarSubMobel(result: CarSubModel) {

    }

    override fun setCarYear(result: CarYear) {

    }

    override fun setCarover(result: Carover) {

    }

    override fun setUpSuminsureSpinner(result: SumInsure) {
        super.setUpSuminsureSpinner(result)
    }

    override fun setUpCover(result: GetCoverPlanResponse) {
        super.setUpCover(result)
    }

    override fun setTermPrivacy(result: TermPrivacy) {
        super.setTermPrivacy(result)
    }

    override fun setQuotation(result: RequestQuotationResponse) {
        super.setQuotation(result)
    }

    override fun setQuotationCompalsory(result: RequestQuotationCompalsoryResponse) {
        super.setQuotationCompalsory(result)
    }

    override fun setPremium(result: PremiumNetAmount) {
        super.setPremium(result)
    }

    override fun setPrefixV(result: PrefixModel) {
        super.setPrefixV(result)
    }

    override fun setTipCallBackResult(result: TipCallbackResponse) {
        super.setTipCallBackResult(result)
    }

    override fun setPaymentTransactionId(result: GetNewPyamentTransResponse) {
        super.setPaymentTransactionId(result)
    }

    override fun setCoverPlan(result: GetCoverPlanResponse) {
        super.setCoverPlan(result)
    }

    override fun setExtraServiceResponse(result: ExtraServiceResponse) {
        super.setExtraServiceResponse(result)
    }

    override fun setConfirmBuyResult(result: ConfirmBuyResponse) {
        super.setConfirmBuyResult(result)
    }

    override fun setPaymentStatus(result: GetPaymentStatusResponse) {
        super.setPaymentStatus(result)
    }

    override fun setCarVoluntary(result: CarVoluntaryModel) {

    }

    override fun restoreView() {

    }

    override fun onStart() {
        // The presenter is started and stopped together with the fragment's onStart and onStop.
        super.onStart()
        presenter.start()

    }

    override fun onStop() {
        super.onStop()
        presenter.stop()
    }

    companion object {
        /**
         * Takes no arguments, and restoreArgument ignores its bundle, so all input comes from
         * BuyInsureMO.motor.
         */
        fun newInstance() = BuyInsureCarVoluntaryScr009Fragment()
    }


}
