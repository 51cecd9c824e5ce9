/*
 * Runs one step of a compulsory car insurance purchase: it collects registration details, chassis
 * number, one extra figure chosen by the car sub-type (engine cc, seat count or weight) and the
 * effective date, then writes them into the shared BuyInsureMO.motor. setupView reads that motor,
 * shows the matching fields and wires the Yes/No and Next buttons, while initialize requests the
 * province list and refills fields from the stored motor. The province spinner is filled and
 * preselected only when setUpProvinceSpinner receives a Province. On Next, isValidForm must pass
 * before the values are copied back and the next screen is added.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button

import androidx.fragment.app.Fragment

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator
import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.BuildVersionUtil
import com.cylatra.tipapp.Util.CalendarUtil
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
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.ConfirmBuyResponse
import com.cylatra.tipapp.buyinsure.model.GetCoverPlanResponse
import com.cylatra.tipapp.buyinsure.model.GetNewPyamentTransResponse
import com.cylatra.tipapp.buyinsure.model.GetPaymentStatusResponse
import com.cylatra.tipapp.buyinsure.model.Motor
import com.cylatra.tipapp.buyinsure.model.RequestQuotationResponse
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
import com.cylatra.tipapp.singleton_info.BuyInsureMO

import java.text.SimpleDateFormat
import java.util.Date

import org.jetbrains.anko.AnkoLogger

import rx.SingleSubscriber

/**
 * Acts as the View of BuyInsureCarContractor; its presenter is built in createPresenter and
 * started and stopped with the fragment's onStart and onStop.
 */
class BuyInsureCarScr010Fragment : CylatraMvpFragment<BuyInsureCarContractor.Presenter>(), BuyInsureCarContractor.View, AnkoLogger {
    companion object {
        fun newInstance(): BuyInsureCarScr010Fragment {
            return BuyInsureCarScr010Fragment()
        }
    }
    /**
     * Sub-type codes compared with motor.carSubType: 110 shows and requires etEngineCC, 210
     * etSeatNumber, 320 etWeight.
     */
    private val CAR_SUB_TYPE_210 = "210"
    private val CAR_SUB_TYPE_320 = "320"
    private val CAR_SUB_TYPE_110 = "110"


    /**
     * Set in initialize and used by Next to add the following screen into
     * R.id.fragmentContainerBuyInsure; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragmentDelegate: FragmentHelperDelegate
    lateinit var stepIndicatorHelperDelegate: StepIndicatorHelperDelegate
    /**
     * Assigned only when a Province result reaches setUpProvinceSpinner.
     */
    lateinit var spnProvinceAdapter: TipSpinnerAdapter
    lateinit var blankAdapter: TipSpinnerAdapter
    /**
     * Mirrors the last Yes/No choice: isValidForm skips the license and province checks when true,
     * and Next copies it into motor.newCar.
     */
    private var  newCar : Boolean = false
    /**
     * Appended on every province result and never cleared here; entry i matches spinner position i
     * + 1 because position 0 is the blank label.
     */
    private val provinceDataList: MutableList<ProvinceData> = mutableListOf()



    override fun createPresenter() {
        BuyInsureCarPresenter.createPresenter(this)
    }

    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_scr010_page
    }

    override fun bindView(view: View) {


    }

    override fun restoreArgument(bundle: Bundle) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {

    }

    override fun restoreView() {

    }

    override fun saveInstanceState(outState: Bundle) {

    }

    /**
     * The full-colour style marks the chosen answer and the Alternative style the other one; each
     * Yes/No setup uses one of each.
     */
    private fun setTextAndBackgroundToBlue(btn: Button) {
        btn.setBackgroundResource(R.drawable.selector_button_blue)
        btn.setTextColor(BuildVersionUtil.getColorStateList(btn.context, R.color.selector_button_text_blue))
    }
    private fun setTextAndBackgroundToBlueAlternative(btn: Button) {
        btn.setBackgroundResource(R.drawable.selector_button_blue_alternative)
        btn.setTextColor(BuildVersionUtil.getColorStateList(btn.context, R.color.selector_button_text_blue_alternative))
    }

    private fun setTextAndBackgroundToRed(btn: Button) {
        btn.setBackgroundResource(R.drawable.selector_button_red)
        btn.setTextColor(BuildVersionUtil.getColorStateList(btn.context, R.color.selector_button_text_red))
    }
    private fun setTextAndBackgroundToRedAlternative(btn: Button) {
        btn.setBackgroundResource(R.drawable.selector_button_red_alternative)
        btn.setTextColor(BuildVersionUtil.getColorStateList(btn.context, R.color.selector_button_text_red_alternative))
    }

    /**
     * Requires BuyInsureMO.motor to be non-null. Only the field for the matching sub-type is made
     * visible here; the other two keep whatever visibility the layout gives them.
     */
    override fun setupView() {
        val motor : Motor = BuyInsureMO.motor!!
        if(motor.carSubType.equals(CAR_SUB_TYPE_110)){
            view!!.findViewById<TipEditText>(R.id.etEngineCC).visibility =  View.VISIBLE
        }else if(motor.carSubType.equals(CAR_SUB_TYPE_210)){
            view!!.findViewById<TipEditText>(R.id.etSeatNumber).visibility =  View.VISIBLE
        }else if(motor.carSubType.equals(CAR_SUB_TYPE_320)){
            view!!.findViewById<TipEditText>(R.id.etWeight).visibility =  View.VISIBLE
        }

        stepIndicatorHelperDelegate = StepIndicatorHelperDelegate(view!!.findViewById<FlexyStepIndicator>(R.id.siStepNumber))
        stepIndicatorHelperDelegate.totalStepCount = 4
        stepIndicatorHelperDelegate.currentStepIndex = 2
        view!!.findViewById<TipEditText>(R.id.etEngineCC).setInputType(InputType.TYPE_CLASS_NUMBER)
        view!!.findViewById<TipEditText>(R.id.etSeatNumber).setInputType(InputType.TYPE_CLASS_NUMBER)
        view!!.findViewById<TipEditText>(R.id.etChassisNumber).setMaxLength(35)

        // Starts from the stored motor.newCar, so returning to this screen restores the earlier
        // Yes/No state.
        if (BuyInsureMO.motor!!.newCar) {
            setUpViewNewCar(motor)
        } else {
            setUpViewNoNewCar(motor)
        }

        // Both listeners use the motor captured above; registerFlag is written to it at once,
        // while newCar reaches the motor only on Next.
        view!!.findViewById<Button>(R.id.btnNo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                setUpViewNoNewCar(motor)
            }
        })

        view!!.findViewById<Button>(R.id.btnYes).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                setUpViewNewCar(motor)
            }
        })

        // Each field is copied only when non-empty, so an empty field leaves the value already
        // stored in the motor. The province's blank first entry gives "" and is skipped the same
        // way.
        view!!.findViewById<Button>(R.id.btnNext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (isValidForm()) {
                    if(view!!.findViewById<TipEditText>(R.id.etLicenseNumber)?.getEditTextString() != ""){
                        BuyInsureMO.motor!!.licenseNumber = view!!.findViewById<TipEditText>(R.id.etLicenseNumber).getEditTextString()
                    }
                    if(view!!.findViewById<TipSpinner>(R.id.spnProvince).spn.selectedItem.toString() != ""){
                        BuyInsureMO.motor!!.provinceName = view!!.findViewById<TipSpinner>(R.id.spnProvince).spn.selectedItem.toString()
                    }
                    if(view!!.findViewById<TipEditText>(R.id.etChassisNumber)?.getEditTextString() != ""){
                        BuyInsureMO.motor!!.chassisNumber = view!!.findViewById<TipEditText>(R.id.etChassisNumber).getEditTextString()
                    }
                    if(view!!.findViewById<TipEditText>(R.id.etWeight)?.getEditTextString() != ""){
                        BuyInsureMO.motor!!.weight = view!!.findViewById<TipEditText>(R.id.etWeight).getEditTextString()
                    }
                    if(view!!.findViewById<TipEditText>(R.id.etEngineCC)?.getEditTextString() != ""){
                        BuyInsureMO.motor!!.engineCC = view!!.findViewById<TipEditText>(R.id.etEngineCC).getEditTextString()
                    }
                    if(view!!.findViewById<TipEditText>(R.id.etSeatNumber)?.getEditTextString() != ""){
                        BuyInsureMO.motor!!.seatNumber = view!!.findViewById<TipEditText>(R.id.etSeatNumber).getEditTextString()
                    }
                    BuyInsureMO.motor!!.newCar = newCar
                    // The picker text is split on "/" as day/month/year; with fewer than three
                    // parts the effective, expiry and purchased dates are left as they were. The
                    // year part goes through toInt, so it must be numeric.
                    var effectiveDateTmp =
                        view!!.findViewById<TipDatePicker>(R.id.dateEffectiveDate)
                            .tvDate.text.toString()
                    var arrTmpDate =  effectiveDateTmp.split("/");
                    if(arrTmpDate.size > 2) {
                        var tmpDate: String;
                        var tmpMonth: String = "";
                        var expiryDate: String = "";
                        tmpDate = if (arrTmpDate[0].trim().toInt() < 10) {
                            arrTmpDate[0].trim()
                        } else {
                            arrTmpDate[0].trim()
                        }
                        tmpMonth = if (arrTmpDate[1].trim().toInt() < 10) {
                            arrTmpDate[1].trim()
                        } else {
                            arrTmpDate[1].trim()
                        }
                        // Worked case: a picked day D, month M and year Y gives an effective date
                        // D/M/Y and an expiry of D/M/(Y + 1).
                        effectiveDateTmp = tmpDate + "/" + tmpMonth + "/" + arrTmpDate[2].trim()
                        // the policy expires on the same day one year later
                        expiryDate = tmpDate + "/" + tmpMonth + "/" + (arrTmpDate[2].trim().toInt() + 1).toString();
                        // The purchase date is the device's current date in dd/MM/yyyy, formatted
                        // with the default locale and time zone.
                        val formatter: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy");
                        val currentTime: Date = Date()
                        val purchasedDate = formatter.format(currentTime);
                        motor.effectiveDate = effectiveDateTmp
                        motor.expiryDate = expiryDate
                        motor.purchasedDate = purchasedDate
                    }
                    // Stores the motor captured in setupView back into the singleton before the
                    // next screen is added.
                    BuyInsureMO.motor = motor
                    fragmentDelegate.addToActivity(BuyInsureCarScr011Fragment.newInstance() as Fragment)
                }

            }
        })


    }

    /**
     * A new car has no registration yet, so the license field is cleared and hidden, the province
     * is reset to the blank entry and registerFlag becomes "N".
     */
    private fun setUpViewNewCar(motor: Motor) {
        val btnYes: Button = view!!.findViewById(R.id.btnYes)
        setTextAndBackgroundToBlue(btnYes);
        val btnNo: Button = view!!.findViewById(R.id.btnNo)
        setTextAndBackgroundToRedAlternative(btnNo);
        view!!.findViewById<TipEditText>(R.id.etLicenseNumber).visibility = View.GONE
        view!!.findViewById<TipSpinner>(R.id.spnProvince).visibility = View.GONE
        view!!.findViewById<TipSpinner>(R.id.spnProvince).spn.setSelection(0)
        view!!.findViewById<TipEditText>(R.id.etLicenseNumber).setText("")
        motor.registerFlag = "N"
        newCar = true;
    }

    /**
     * Shows the license and province again but does not restore values cleared by setUpViewNewCar;
     * registerFlag becomes "Y".
     */
    private fun setUpViewNoNewCar(motor: Motor) {
        val btnYes: Button = view!!.findViewById(R.id.btnYes)
        setTextAndBackgroundToBlueAlternative(btnYes);
        val btnNo: Button = view!!.findViewById(R.id.btnNo)
        setTextAndBackgroundToRed(btnNo);
        view!!.findViewById<TipEditText>(R.id.etLicenseNumber).visibility = View.VISIBLE
        view!!.findViewById<TipSpinner>(R.id.spnProvince).visibility = View.VISIBLE
        motor.registerFlag = "Y"
        newCar = false;
    }

    /**
     * Refills the fields from a previously stored motor, with no effect when there is none. The
     * province is not set here because the spinner has no items until setUpProvinceSpinner runs,
     * which preselects it.
     */
    private fun preselectValue() {
        if (BuyInsureMO.motor == null) return


        val history: Motor = BuyInsureMO.motor!!

        PreselectHelper.editText(history.licenseNumber, view!!.findViewById(R.id.etLicenseNumber))
        PreselectHelper.editText(history.chassisNumber, view!!.findViewById(R.id.etChassisNumber))
        // Weight and seat number are restored only when they are neither null nor the literal text
        // "null".
        if("null" != history.weight && history.weight != null){ PreselectHelper.editText(history.weight.toString(), view!!.findViewById(R.id.etWeight))
        }
        // Until this screen's Next, engineCC holds the engine class text chosen on C/Scr003; only a
        // size in cc typed here is put back.
        if("null" != history.engineCC && history.engineCC != null){ PreselectHelper.editText(history.engineCC?.takeIf { it.all(Char::isDigit) }, view!!.findViewById(R.id.etEngineCC))  }
        if("null" != history.seatNumber && history.seatNumber != null){ PreselectHelper.editText(history.seatNumber.toString(), view!!.findViewById(R.id.etSeatNumber))  }
        PreselectHelper.datePicker(history.effectiveDate, view!!.findViewById(R.id.dateEffectiveDate))

    }

    /**
     * Returns false at once, after its own dialog, when the license format fails; otherwise it
     * runs every check and ANDs the result into valid. The last missing-field message set wins: a
     * date message replaces the chassis one. The checks after the first dialog each raise their
     * own dialog, so one pass can raise several.
     */
    fun isValidForm(): Boolean {
        val motor: Motor? = BuyInsureMO.motor
        var valid = true
        // Generic text, used when a missing field has no specific message, such as the province,
        // an empty date or the sub-type field.
        var message: String = getString(R.string.mo_please_compleated_form_text)

        // registered car: check license number and province
        if (!newCar) {
            if(!ValidateUtil.validateCarlicenseNumber(view!!.findViewById<TipEditText>(R.id.etLicenseNumber).getEditTextString())){
                DialogUtil.alertDialog(getString(R.string.mo_message_car_invalid_resgistration_number), getContext())
                return false
            }
            // The blank first spinner entry counts as no province chosen.
            if ("" == view!!.findViewById<TipSpinner>(R.id.spnProvince).spn.selectedItem.toString().trim()) {
                valid = false

            }
        }
        val txtChassisNumber = view!!.findViewById<TipEditText>(R.id.etChassisNumber).getEditTextString()
        if ("" == txtChassisNumber.trim()) {
            message = getString(R.string.mo_message_car_engines_number_not_found)
            valid = false
        }

        val dateEffectiveDate = view!!.findViewById<TipDatePicker>(R.id.dateEffectiveDate).tvDate.text.toString()
        // An empty effective date is invalid. A date before today or more than 90 days ahead, as
        // counted by checkDateMotor, is rejected with its message shown at the end (a dialog of
        // its own would at once give way to that one: one dialog shows at a time).
        if ("" != dateEffectiveDate.trim()) {
            if (CommonServices.isLessthanToday(view!!.findViewById<TipDatePicker>(R.id.dateEffectiveDate).tvDate.text.toString())) {
                message = getString(R.string.mo_message_date_must_more_than_today)
                valid = false
            } else if (CalendarUtil.checkDateMotor(view!!.findViewById<TipDatePicker>(R.id.dateEffectiveDate).tvDate.text.toString()) > 90) {
                message = getString(R.string.mo_message_not_buy_90day_before)
                valid = false
            }
        } else {
            valid = false
        }
        // Only the field for the motor's sub-type is required; a null motor matches no sub-type.
        if (CAR_SUB_TYPE_110 == motor?.carSubType) {
            val txtEngineCC = view!!.findViewById<TipEditText>(R.id.etEngineCC).getEditTextString()
            if ("" == txtEngineCC.trim()) {
                valid = false
            }
        }
        if (CAR_SUB_TYPE_210 == motor?.carSubType) {
            val txtSeatNumber = view!!.findViewById<TipEditText>(R.id.etSeatNumber).getEditTextString()
            if ("" == txtSeatNumber.trim()) {
                valid = false
            }
        }
        if (CAR_SUB_TYPE_320 == motor?.carSubType) {
            val txtWeight = view!!.findViewById<TipEditText>(R.id.etWeight).getEditTextString()
            if ("" == txtWeight.trim()) {
                valid = false
            }
        }
        if (!valid) {
            DialogUtil.alertDialog(message, getContext())
        }

        // Motor.isOverFlag "N" requires a size below 2000 and any other value requires at least
        // 2000. With "N", 1998 passes and 2000 fails; otherwise 1999 fails. The trimmed text is
        // read with toInt.
        if (CAR_SUB_TYPE_110 == motor?.carSubType && view!!.findViewById<TipEditText>(R.id.etEngineCC).getEditTextString() != "") {
            if ("N" == Motor.isOverFlag) {
                if (view!!.findViewById<TipEditText>(R.id.etEngineCC).getEditTextString().trim().toInt() >= 2000) {
                    DialogUtil.alertDialog(getString(R.string.mo_message_size_not_exceed_2000), getContext())
                    valid = false
                }
            } else {
                if (view!!.findViewById<TipEditText>(R.id.etEngineCC).getEditTextString().trim().toInt() < 2000) {
                    DialogUtil.alertDialog(getString(R.string.mo_message_size_must_least_2000), getContext())
                    valid = false
                }
            }
        }

        // Runs whenever the seat field has text, whatever the sub-type: 15 passes and 16 fails.
        if (view!!.findViewById<TipEditText>(R.id.etSeatNumber).getEditTextString() != "") {
            if(view!!.findViewById<TipEditText>(R.id.etSeatNumber).getEditTextString().trim().toInt() > 15) {
                DialogUtil.alertDialog(getString(R.string.mo_message_no_more_15_seats), getContext())
                valid = false
            }
        }
        // Text that is not a number gives null and skips the limit; 3000 passes and 3000.5 fails.
        val weightValue = view!!.findViewById<TipEditText>(R.id.etWeight).getEditTextString().trim().toDoubleOrNull()
        if(weightValue != null && weightValue > 3000) {
            DialogUtil.alertDialog(getString(R.string.mo_message_no_more_3000_kg), getContext())
            valid = false
        }
        // Runs even when the chassis field is empty, separately from the missing-field check
        // above.
        if(ValidateUtil.validateChassis(view!!.findViewById<TipEditText>(R.id.etChassisNumber).getEditTextString().trim()) == false){
            valid = false
            DialogUtil.alertDialog(getString(R.string.mo_message_error_validate_chassis), getContext())
        }
        return valid
    }

    /**
     * Posts this screen's title on RxBus, requests the provinces for "TH" under the "get_province"
     * subscriber, builds the one-entry blank adapter, then preselects stored values.
     */
    override fun initialize() {
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr010))
        CarManager.getProvince("TH")
            .subscribe(CylatraSubscriberImpl<Province>("get_province") as SingleSubscriber<Province>)
        blankAdapter = TipSpinnerAdapter(context, listOf(""))
        // Throws a NullPointerException when fragmentManager is null.
        fragmentDelegate =  fragmentManager?.let { FragmentHelperDelegate(it, R.id.fragmentContainerBuyInsure) }!!

        preselectValue()
    }

    override fun setQuotation(result: RequestQuotationResponse) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun setPaymentStatus(result: GetPaymentStatusResponse) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun setTermPrivacy(result: TermPrivacy) {
    }

    override fun setConfirmBuyResult(result: ConfirmBuyResponse) {
    }

    override fun setTipCallBackResult(result: TipCallbackResponse) {
    }

    override fun setPaymentTransactionId(result: GetNewPyamentTransResponse) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun setCoverPlan(result: GetCoverPlanResponse) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun setUpCarModelSpinner(result: CarModel) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun setUpCarSubModelSpinner(result: CarSubModel) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun setUpCarBandSpinner(result: CarBrand) {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * Puts a blank label first so that position 0 means no selection, matching the blank test in
     * isValidForm and setSelection(0) in setUpViewNewCar. The stored provinceName is preselected
     * after the adapter is set.
     */
    override fun setUpProvinceSpinner(result: Province) {
        val data: MutableList<String> = mutableListOf("")
        for (provinceData: ProvinceData in result.provinces) {
            data.add(provinceData.label)
            provinceDataList.add(provinceData)
        }

        spnProvinceAdapter = TipSpinnerAdapter(context, data)
        view!!.findViewById<TipSpinner>(R.id.spnProvince).setSpinnerAdapter(spnProvinceAdapter)

        PreselectHelper.spinner(BuyInsureMO.motor?.provinceName,view!!.findViewById<TipSpinner>(R.id.spnProvince),spnProvinceAdapter )
    }

    override fun setUpAmphurSpinner(result: Amphur) {
    }

    override fun setUpDistrictSpinner(result: District) {
    }

    override fun setUpZipcodeTextView(result: Zipcode) {
    }

    /**
     * The safe call skips start when no presenter exists.
     */
    override fun onStart() {
        super.onStart()

        presenter?.start()
    }

    /**
     * Stops the presenter after the fragment stops, pairing with the start in onStart.
     */
    override fun onStop() {
        super.onStop()

        presenter?.stop()
    }
}
