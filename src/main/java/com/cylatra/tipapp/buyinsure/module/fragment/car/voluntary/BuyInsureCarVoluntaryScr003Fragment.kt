/*
 * Drives one step of a vehicle insurance purchase: it shows the vehicle held in the shared
 * BuyInsureMO.motor, lets the user choose a sum insured, an extra service, named drivers and the
 * rdoNot/rdoYes option, and shows a recalculated net amount. initialize requests the
 * netAmountCompalsory quotation and the sum insured list. setUpSuminsureSpinner fills its spinner
 * and then requests the extra service list. setExtraServiceResponse fills that spinner and calls
 * getPremium, and setPremium writes the returned premium to motor and to tvNetAmount. After that,
 * changing the sum insured, extra service, driver checkboxes, driver spinner or a birth date calls
 * getPremium again. btnPayment copies the choices back into BuyInsureMO.motor and opens Scr007 or
 * Scr004, based on needCompalsory, which the radio buttons and premium callbacks keep up to date.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator
import com.google.firebase.analytics.FirebaseAnalytics
import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.builderblock.widget.TipDatePicker
import com.cylatra.tipapp.builderblock.widget.TipSpinner
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter
import com.cylatra.tipapp.buyinsure.model.AssuredDetail
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.CarVoluntaryModel
import com.cylatra.tipapp.buyinsure.model.CarYear
import com.cylatra.tipapp.buyinsure.model.Carover
import com.cylatra.tipapp.buyinsure.model.Driver
import com.cylatra.tipapp.buyinsure.model.ExtraServiceData
import com.cylatra.tipapp.buyinsure.model.ExtraServiceResponse
import com.cylatra.tipapp.buyinsure.model.GetNewPyamentTransResponse
import com.cylatra.tipapp.buyinsure.model.PremiumNetAmount
import com.cylatra.tipapp.buyinsure.model.PremiumRequest
import com.cylatra.tipapp.buyinsure.model.RequestQuotationCompalsoryResponse
import com.cylatra.tipapp.buyinsure.model.RequestQuotationRequest
import com.cylatra.tipapp.buyinsure.model.RequestQuotationResponse
import com.cylatra.tipapp.buyinsure.model.SumInsure
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.service.common.CommonServices
import com.cylatra.tipapp.service.models.Common.PrefixModel
import com.cylatra.tipapp.singleton_info.BuyInsureMO
import com.cylatra.tipapp.singleton_info.MotorFirstClass
import com.cylatra.tipapp.singleton_info.MotorFlag

import java.util.Calendar

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

/**
 * Implements the View side of BuyInsureCarVoluntaryContractor for this screen, and is also the
 * OnDateSetListener for the driver birth date dialogs opened by openCalendarDialog.
 */
class BuyInsureCarVoluntaryScr003Fragment : CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>(),
        BuyInsureCarVoluntaryContractor.View, AnkoLogger, DatePickerDialog.OnDateSetListener {

    private lateinit var stepIndicatorHelperDelegate: StepIndicatorHelperDelegate
    private lateinit var fragmentDelegate: FragmentHelperDelegate
    /**
     * Last sum insured response; the sum insured spinner listener indexes result.sumInsure by
     * spinner position, so the spinner labels must stay in the same order as this list.
     */
    private var sumInsureList: SumInsure? = null
    private lateinit var spnSuminsureAdapter: TipSpinnerAdapter
    private lateinit var spnExtraServiceFlagAdapter: TipSpinnerAdapter
    /**
     * Starts at 0; the first onItemSelected of the extra service spinner only sets it to 1 without
     * requesting a premium, and every later selection calls getPremium.
     */
    private var extraFlagFirstStartPage: Int = 0
    /**
     * Same first-call guard as extraFlagFirstStartPage, for the sum insured spinner.
     */
    private var sumInsureFirstStartPage: Int = 0
    /**
     * Id of the selected sum insured entry; sent as premiumRequest.sumInsure and copied to
     * motor.sumInsureAmount when btnPayment is tapped.
     */
    private var sumInsureId: String? = null
    /**
     * Set to the second sum insured label when the list has at least two entries; here it is only
     * written to the log in getPremium.
     */
    private var sumInsureCenter: String? = null
    /**
     * Which birth date field onDateSet fills, 1 or 2; openCalendarDialog sets it before the dialog
     * is shown.
     */
    private var isDriver: Int = 0
    /**
     * True while rdoNot is unchecked; btnPayment uses it to pick Scr007 (true) or Scr004 (false)
     * and to set MotorFlag.isFastTrack.
     */
    private var needCompalsory: Boolean = false
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private lateinit var spnDriversAdapter: TipSpinnerAdapter
    /**
     * Assigned only when a premium response carries result code "01"; btnPayment proceeds only
     * while it differs from "01".
     */
    private var resultResultCode: String = ""
    /**
     * Id/label pairs from the extra service response; validateExtraService uses them to turn the
     * selected spinner label back into an id.
     */
    private var extraServiceDataList: MutableList<ExtraServiceData> = arrayListOf()

    companion object {
        // Plain factory; the fragment reads everything it needs from BuyInsureMO rather than from
        // arguments.
        fun newInstance(): BuyInsureCarVoluntaryScr003Fragment {
            return BuyInsureCarVoluntaryScr003Fragment()
        }
    }

    override fun bindView(view: View?) {

    }

    override fun createPresenter() {
        // The presenter is created through the presenter class, and this fragment passes itself as
        // the view.
        BuyInsureCarVoluntaryPresenter.createPresenter(this)
    }

    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_voluntary_scr003_page
    }

    override fun restoreArgument(bundle: Bundle?) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun restoreView() {

    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    override fun setupView() {

        // Stays null when there is no context; the btnPayment handler dereferences it with !!.
        mFirebaseAnalytics = context?.let { FirebaseAnalytics.getInstance(it) }

        //################## Flexy Step Indicator ###################
        stepIndicatorHelperDelegate =
                StepIndicatorHelperDelegate(requireView().findViewById<FlexyStepIndicator>(R.id.siStepNumber))
        // The indicator has four steps in total, and this screen sets index 1.
        stepIndicatorHelperDelegate.setTotalStepCount(4)
        stepIndicatorHelperDelegate.setCurrentStepIndex(1)

        requireView().findViewById<Button>(R.id.btnCheckCoverage).text = getString(R.string.mo_choose_package_detail_check_cover_btn_text)
        requireView().findViewById<TextView>(R.id.tvCarBrand).text = BuyInsureMO.motor?.brandName
        requireView().findViewById<TextView>(R.id.tvCarModel).text = BuyInsureMO.motor?.modelName
        requireView().findViewById<TextView>(R.id.tvCarYear).text = BuyInsureMO.motor?.modelYear

        requireView().findViewById<TextView>(R.id.tvCarYear).text = BuyInsureMO.motor?.modelYear
        requireView().findViewById<TextView>(R.id.tvCarCC).text = BuyInsureMO.motor?.engineCCText

        // Initial state: a driver's calendar icon is enabled only when that driver's checkbox is
        // checked. When driver 2 is unchecked, its birth date text is also cleared.
        val chk1 = requireView().findViewById<CheckBox>(R.id.chkDriver1).isChecked
        if (chk1) {
            requireView().findViewById<ImageView>(R.id.ivDatePickerDriver1).isEnabled = true
        } else if (!chk1) {
            requireView().findViewById<ImageView>(R.id.ivDatePickerDriver1).isEnabled = false
        }

        val chk2 = requireView().findViewById<CheckBox>(R.id.chkDriver2).isChecked
        if (chk2) {
            requireView().findViewById<ImageView>(R.id.ivDatePickerDriver2).isEnabled = true
        } else if (!chk2) {
            requireView().findViewById<ImageView>(R.id.ivDatePickerDriver2).isEnabled = false
            requireView().findViewById<TipDatePicker>(R.id.birthdateDriver2).tvDate?.text = ""
        }

        // Shows the premium already held in motor until a fresh premium response replaces it.
        requireView().findViewById<TextView>(R.id.tvNetAmount).text = CommonServices.getDecimalWithFormat(BuyInsureMO.motor?.insurePremium.toString())

        val carBrandName = BuyInsureMO.motor?.productName
        requireView().findViewById<TextView>(R.id.textViewTitle).text = carBrandName

        // Extraservice , Driver Status
        if (BuyInsureMO.extraserviceStatus == ConstantCommon.SHOW) {
            requireView().findViewById<TipSpinner>(R.id.spnExtraServiceFlag)?.visibility = View.VISIBLE
        } else if (BuyInsureMO.extraserviceStatus == ConstantCommon.HIDE) {
            requireView().findViewById<TipSpinner>(R.id.spnExtraServiceFlag)?.visibility = View.GONE
        } else if (BuyInsureMO.extraserviceStatus == ConstantCommon.SHOW_DISABLE) {
            requireView().findViewById<TipSpinner>(R.id.spnExtraServiceFlag)?.visibility = View.VISIBLE
            requireView().findViewById<TipSpinner>(R.id.spnExtraServiceFlag).spn.isEnabled = false
        }

        // Same three-way visibility rule as the extra service spinner, applied to the driver
        // spinner from driverStatus.
        if (BuyInsureMO.driverStatus == ConstantCommon.SHOW) {
            requireView().findViewById<TipSpinner>(R.id.spndriver)?.visibility = View.VISIBLE
        } else if (BuyInsureMO.driverStatus == ConstantCommon.HIDE) {
            requireView().findViewById<TipSpinner>(R.id.spndriver)?.visibility = View.GONE
        } else if (BuyInsureMO.driverStatus == ConstantCommon.SHOW_DISABLE) {
            requireView().findViewById<TipSpinner>(R.id.spndriver)?.visibility = View.VISIBLE
            requireView().findViewById<TipSpinner>(R.id.spndriver)?.spn?.isEnabled = false
        }


        // Car sub type
        when (BuyInsureMO.motor?.carSubType.toString()) {
            "110" -> {
                // Each handled code picks an index (1, 2 or 3) into usageVoluntaryTypeList and the
                // label shown beside the capacity value.
                requireView().findViewById<TextView>(R.id.tvCarType).text = resources.getStringArray(R.array.usageVoluntaryTypeList).toList()[1]
                requireView().findViewById<TextView>(R.id.tvCarCCLabel).text = getString(R.string.mo_engine_cc_label)
            }
            "210" -> {
                requireView().findViewById<TextView>(R.id.tvCarType).text = resources.getStringArray(R.array.usageVoluntaryTypeList).toList()[2]
                requireView().findViewById<TextView>(R.id.tvCarCCLabel).text = getString(R.string.mo_seat_number_label)
            }
            "320" -> {
                requireView().findViewById<TextView>(R.id.tvCarType).text = resources.getStringArray(R.array.usageVoluntaryTypeList).toList()[3]
                requireView().findViewById<TextView>(R.id.tvCarCCLabel).text = getString(R.string.mo_engine_weight_label)
            }
        }


        //################## Button #######################

        requireView().findViewById<Button>(R.id.btnTipCallBack).setOnClickListener {
            // subTypeName follows the radio choice: "V" when rdoNot is checked, "VC" otherwise. It
            // is written before Scr003_1 is added.
            if (requireView().findViewById<RadioButton>(R.id.rdoNot).isChecked) {
                BuyInsureMO.motor?.subTypeName = "V"
            } else {
                BuyInsureMO.motor?.subTypeName = "VC"
            }

            fragmentDelegate.addToActivity(
                    BuyInsureCarVoluntaryScr003_1_Fragment.newInstance()
            )
        }
        // Opens the coverage detail screen without storing the sum insured; btnCheckCoverage opens
        // the same screen but writes sumInsureAmount first.
        requireView().findViewById<Button>(R.id.btnCheckCover).setOnClickListener {
            fragmentDelegate.addToActivity(
                    BuyInsureCarVoluntaryScr002_1_Fragment.newInstance()
            )
        }
        // Copies the screen's choices into BuyInsureMO.motor, checks the named drivers, and moves
        // forward only when isNext is still true.
        requireView().findViewById<Button>(R.id.btnPayment).setOnClickListener {
            if (StringUtils.isNotBlank(requireView().findViewById<TipSpinner>(R.id.spnSuminsure).spn.selectedItem.toString())) {
                BuyInsureMO.motor?.sumInsureAmount = sumInsureId
            }

            // isNext starts false when the last premium response had code "01", so no navigation
            // happens until that code changes.
            var isNext = resultResultCode != "01"

            BuyInsureMO.motor?.engineCC = ""
            // Reads the premium back from the displayed text with commas removed, e.g. "15,645.21"
            // becomes 15645.21. When rdoYes is chosen, the display holds premium plus
            // netAmountCompalsory, so that combined sum is what gets stored.
            BuyInsureMO.motor?.insurePremium = requireView().findViewById<TextView>(R.id.tvNetAmount)?.text.toString().replace(",", "").toDouble()

            // includedMocFlag is "N" when rdoNot is checked and "Y" otherwise; the !! throws if
            // rdoNot is not in the layout.
            if (requireView().findViewById<RadioButton>(R.id.rdoNot)?.isChecked!!) {
                BuyInsureMO.motor?.includedMocFlag = "N"
            } else {
                BuyInsureMO.motor?.includedMocFlag = "Y"
            }

            //check driver
            if (BuyInsureMO.driverStatus == ConstantCommon.SHOW) {
                // Compares the selected item's text with the string resource for the "identify the
                // rider" option, so the spinner entries must match that resource exactly.
                if (requireView().findViewById<TipSpinner>(R.id.spndriver).spn.selectedItem.toString() == resources.getString(R.string.mo_Identify_the_rider_label_text)) {
                    //have driver
                    MotorFirstClass.driver = true
                    // The list is rebuilt on each tap, so tapping more than once does not add
                    // duplicate drivers.
                    BuyInsureMO.motor!!.drivers = arrayListOf()
                    val chk1 = requireView().findViewById<CheckBox>(R.id.chkDriver1).isChecked
                    val chk2 = requireView().findViewById<CheckBox>(R.id.chkDriver2).isChecked
                    // Neither checkbox ticked shows an alert, but the later checks still run, so
                    // more than one alert can open from a single tap.
                    if (!chk1 && !chk2) {
                        DialogUtil.alertDialog(getString(R.string.mo_message_error_validate_driver_message), context)
                        isNext = false
                    }
                    // driver 1
                    if (chk1) {
                        if (StringUtils.isNotBlank(requireView().findViewById<TipDatePicker>(R.id.birthdateDriver1).tvDate.text.toString())
                        ) {
                            val driver = Driver()
                            driver.birthdate = requireView().findViewById<TipDatePicker>(R.id.birthdateDriver1).tvDate?.text.toString()
                            // Birth dates are stored in the dd/MM/yyyy text that onDateSet wrote.
                            BuyInsureMO.motor!!.drivers!!.add(driver)
                        } else {
                            DialogUtil.alertDialog(getString(R.string.mo_message_please_fill_birthday_rider1), context)
                            isNext = false
                        }
                    }
                    // driver 2
                    if (chk2) {
                        if (StringUtils.isNotBlank(requireView().findViewById<TipDatePicker>(R.id.birthdateDriver2).tvDate.text.toString())
                        ) {
                            val driver = Driver()
                            driver.birthdate = requireView().findViewById<TipDatePicker>(R.id.birthdateDriver2).tvDate?.text.toString()
                            BuyInsureMO.motor?.drivers!!.add(driver)

                        } else {
                            DialogUtil.alertDialog(getString(R.string.mo_message_please_fill_birthday_rider2), context)
                            isNext = false
                        }
                    }
                } else {
                    // The "no identify" choice stores an empty drivers list.
                    BuyInsureMO.motor?.drivers = arrayListOf()
                }
            }
            if (isNext) {
                // Both branches set MotorFlag.isFastTrack and log a matching Firebase event before
                // adding the next screen.
                if (needCompalsory) {
                    MotorFlag.isFastTrack = false
                    mFirebaseAnalytics!!.logEvent("motor_normal_track", null)
                    fragmentDelegate.addToActivity(
                            BuyInsureCarVoluntaryScr007Fragment.newInstance()
                    )
                } else {
                    MotorFlag.isFastTrack = true
                    mFirebaseAnalytics!!.logEvent("motor_fast_track", null)
                    fragmentDelegate.addToActivity(
                            BuyInsureCarVoluntaryScr004Fragment.newInstance()
                    )
                }
            }
        }

        // Handle check Compulsory
        val onCompalsoryRadioGroup = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (requireView().findViewById<RadioButton>(R.id.rdoNot)?.isChecked!!) {
                requireView().findViewById<TextView>(R.id.tvNetAmount).text = CommonServices.getDecimalWithFormat(BuyInsureMO.motor?.insurePremium.toString())
                needCompalsory = false
            } else {
                val netVoluroty = BuyInsureMO.motor?.insurePremium!!
                val netCompalsory = BuyInsureMO.motor?.netAmountCompalsory!!
                val sum = netVoluroty + netCompalsory
                requireView().findViewById<TextView>(R.id.tvNetAmount).text = CommonServices.getDecimalWithFormat(sum.toString())
                needCompalsory = true
            }
        }

        // Driver
        spnDriversAdapter = TipSpinnerAdapter(context, resources.getStringArray(R.array.diverList).toList())
        requireView().findViewById<TipSpinner>(R.id.spndriver).setSpinnerAdapter(spnDriversAdapter)

        requireView().findViewById<RadioButton>(R.id.rdoNot).setOnCheckedChangeListener(onCompalsoryRadioGroup)
        requireView().findViewById<RadioButton>(R.id.rdoYes).setOnCheckedChangeListener(onCompalsoryRadioGroup)

        // Ticking driver 1 only enables its calendar icon; the premium is requested once a date is
        // picked. Unticking it also clears and unticks driver 2, then calls getPremium once.
        requireView().findViewById<CheckBox>(R.id.chkDriver1).setOnClickListener {
            if (requireView().findViewById<CheckBox>(R.id.chkDriver1).isChecked) {
                requireView().findViewById<ImageView>(R.id.ivDatePickerDriver1).isEnabled = true
            } else {
                requireView().findViewById<ImageView>(R.id.ivDatePickerDriver1).isEnabled = false
                requireView().findViewById<TipDatePicker>(R.id.birthdateDriver1).tvDate?.text = ""
                requireView().findViewById<ImageView>(R.id.ivDatePickerDriver2).isEnabled = false
                requireView().findViewById<TipDatePicker>(R.id.birthdateDriver2).tvDate?.text = ""

                // Setting isChecked in code does not run driver 2's click listener, so only the
                // getPremium call below is made.
                requireView().findViewById<CheckBox>(R.id.chkDriver2).isChecked = false

                getPremium()
            }
        }

        requireView().findViewById<CheckBox>(R.id.chkDriver2).setOnClickListener {
            if (requireView().findViewById<CheckBox>(R.id.chkDriver2).isChecked) {
                requireView().findViewById<ImageView>(R.id.ivDatePickerDriver2).isEnabled = true
            } else {
                requireView().findViewById<ImageView>(R.id.ivDatePickerDriver2).isEnabled = false
                requireView().findViewById<TipDatePicker>(R.id.birthdateDriver2).tvDate?.text = ""
                // Unticking driver 2 clears its date, so the next premium request sends an empty
                // driver2BirthDate.
                getPremium()
            }
        }

        // Select suminsure
        requireView().findViewById<TipSpinner>(R.id.spnSuminsure).spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The position maps straight to sumInsureList.sumInsure, which is why the adapter
                // labels are built in the response's order.
                sumInsureId = sumInsureList!!.sumInsure!![position].id

                if (sumInsureFirstStartPage == 1) {
                    getPremium()
                } else {
                    sumInsureFirstStartPage = 1
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // Extra service flag
        requireView().findViewById<TipSpinner>(R.id.spnExtraServiceFlag).spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Only triggers the request; the selected label is turned into an id later, in
            // validateExtraService, which getPremium calls.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

                if (extraFlagFirstStartPage == 1) {
                    getPremium()
                } else {
                    extraFlagFirstStartPage = 1
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }


        // Car birthDay driver 1
        requireView().findViewById<ImageView>(R.id.ivDatePickerDriver1).setOnClickListener {
            // Sets isDriver to 1 so that onDateSet writes into birthdateDriver1.
            openCalendarDialog(1)
        }

        // Car birthDay driver 2
        requireView().findViewById<ImageView>(R.id.ivDatePickerDriver2).setOnClickListener {
            openCalendarDialog(2)
        }

        requireView().findViewById<Button>(R.id.btnCheckCoverage).setOnClickListener {
            fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr002_1_Fragment.newInstance())
            // Stores the selected label with commas removed, whereas btnPayment stores
            // sumInsureId.
            BuyInsureMO.motor?.sumInsureAmount = requireView().findViewById<TipSpinner>(R.id.spnSuminsure).spn.selectedItem.toString().replace(",", "")
        }
    }

    /**
     * Sets the title and step, creates fragmentDelegate for the click handlers, requests the
     * prefix list, fills saved birth dates, and starts the quotation and sum insured requests.
     */
    override fun initialize() {
        RxBus.get().post(MenuTitleEvent(R.string.mo_message_car_calculate_detail_title))
        // Throws when the fragment is not attached to a fragment manager.
        fragmentDelegate = FragmentHelperDelegate(fragmentManager!!, R.id.fragmentContainerBuyInsure)
        BuyInsureMO.step = 3
        val motor = BuyInsureMO.motor
        getPrefix()

        // Requires motor and its drivers list to be non-null; the !! throws otherwise. The first
        // two saved drivers fill the two date fields.
        if (BuyInsureMO.motor?.drivers!!.size > 0) {
            requireView().findViewById<TipDatePicker>(R.id.birthdateDriver1).tvDate.text = BuyInsureMO.motor?.drivers!![0].birthdate
        }
        if (BuyInsureMO.motor?.drivers!!.size > 1) {
            requireView().findViewById<TipDatePicker>(R.id.birthdateDriver2).tvDate.text = BuyInsureMO.motor?.drivers!![1].birthdate
        }

        if (motor != null) {
            val requestQuotationRequest = RequestQuotationRequest()
            requestQuotationRequest.productType = "MO"
            requestQuotationRequest.packageType = "C"
            requestQuotationRequest.carSubType = BuyInsureMO.motor?.carSubType
            requestQuotationRequest.modelYear = BuyInsureMO.motor?.modelYear
            requestQuotationRequest.brandName = BuyInsureMO.motor?.brandName
            requestQuotationRequest.modelName = BuyInsureMO.motor?.modelName
            requestQuotationRequest.specName = BuyInsureMO.motor?.specName
            requestQuotationRequest.overFlag = BuyInsureMO.motor?.isOverFlag
            // Requests the amount that setQuotationCompalsory stores in netAmountCompalsory and
            // shows on rdoYes.
            CarManager.requestQuotationCompalsory(getString(R.string.locale), requestQuotationRequest)
                    .subscribe(CylatraSubscriberImpl("request_insurance_quotation"))

            // All six motor fields must be non-null or the !! throws before any request is made;
            // the list is handled by setUpSuminsureSpinner.
            CarManager.getSuminsure(
                    motor.modelYear!!,
                    motor.brandName!!,
                    motor.modelName!!,
                    motor.typeName!!,
                    motor.carSubType!!,
                    motor.specName!!)
                    .subscribe(CylatraSubscriberImpl("get_suminsure"))
        }
    }

    override fun setCarYear(result: CarYear) {
    }

    override fun setUpCarBandValuntarySpinner(result: CarBrand) {
    }

    override fun setCarover(result: Carover) {
    }

    override fun setUpProvinceSpinner(result: Province) {
    }

    override fun setUpCarSubMobel(result: CarSubModel) {
    }

    override fun setUpDistrictSpinner(result: District) {
    }

    override fun setUpAmphurSpinner(result: Amphur) {
    }

    override fun setUpCarModelSpinner(result: CarModel) {
    }

    override fun setUpZipcodeTextView(result: Zipcode) {
    }

    /**
     * Takes the first package's totalPremium as the premium, then shows it either alone (rdoNot
     * checked) or added to netAmountCompalsory, updating needCompalsory to match.
     */
    override fun setQuotation(result: RequestQuotationResponse) {
        dismissLoading()
        val motor = BuyInsureMO.motor!!
        motor.insurePremium = result.packages!![0].premium?.totalPremium!!.toDouble()

        if (requireView().findViewById<RadioButton?>(R.id.rdoNot)!!.isChecked) {
            requireView().findViewById<TextView>(R.id.tvNetAmount).text = CommonServices.getDecimalWithFormat(CommonServices.getDecimalWithFormat(BuyInsureMO.motor?.insurePremium.toString()))
            needCompalsory = false
        } else {
            val netVoluroty = motor.insurePremium
            val netCompalsory = BuyInsureMO.motor?.netAmountCompalsory!!
            val sum = netVoluroty + netCompalsory
            requireView().findViewById<TextView>(R.id.tvNetAmount).text = CommonServices.getDecimalWithFormat(sum.toString())
            needCompalsory = true
        }
        BuyInsureMO.motor = motor
    }

    override fun setQuotationCompalsory(result: RequestQuotationCompalsoryResponse) {
        // Uses only the first package. The rdoYes label shows the Double as-is, e.g. 645.0 shows
        // as "(645.0)".
        BuyInsureMO.motor?.netAmountCompalsory = result.packages!![0].premium!!.totalPremium!!.toDouble()
        requireView().findViewById<RadioButton>(R.id.rdoYes).text = "${getString(R.string.mo_but_act2)}(${BuyInsureMO.motor?.netAmountCompalsory})"
    }

    override fun setCarVoluntary(result: CarVoluntaryModel) {
    }

    override fun onStart() {
        super.onStart()
        // The presenter is started and stopped with the fragment's visible lifecycle.
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    /**
     * Public wrapper so getPremium can show the loading dialog through this fragment's
     * fragmentManager.
     */
    fun showLoading() {
        super.showLoading(fragmentManager)
    }

    //private function
    private fun dismissLoading() {
        super.dismissDialog()
    }

    override fun setPremium(result: PremiumNetAmount) {
        // The loading dialog goes first: dismissing it after an alert would close the alert.
        dismissLoading()
        // The premium is stored before the result code is checked, so a code "01" response still
        // overwrites it. Text that is not numeric after trimming throws NumberFormatException.
        BuyInsureMO.motor!!.insurePremium = result.premium.totalPremium!!.trim().toDouble()
        // Code "01" shows the "package not found" alert and displays the raw total without adding
        // netAmountCompalsory; any other code uses the same display rule as the radio listener.
        if (StringUtils.isNotBlank(result.premium.resultCode) && result.premium.resultCode == "01") {
            resultResultCode = result.premium.resultCode!!
            DialogUtil.alertDialog(getString(R.string.mo_message_package_not_found), context)
            requireView().findViewById<TextView>(R.id.tvNetAmount).text = CommonServices.getDecimalWithFormat(result.premium.totalPremium)
        } else {
            if (requireView().findViewById<RadioButton>(R.id.rdoNot).isChecked) {
                requireView().findViewById<TextView>(R.id.tvNetAmount).text = CommonServices.getDecimalWithFormat(CommonServices.getDecimalWithFormat(BuyInsureMO.motor?.insurePremium.toString()))
                needCompalsory = false
            } else {
                val netVoluroty = BuyInsureMO.motor?.insurePremium!!
                val netCompalsory = BuyInsureMO.motor?.netAmountCompalsory!!
                val sum = netVoluroty + netCompalsory
                requireView().findViewById<TextView>(R.id.tvNetAmount).text = CommonServices.getDecimalWithFormat(sum.toString())
                needCompalsory = true
            }
        }
    }

    override fun setPrefixV(result: PrefixModel) {
        // Starts with an empty entry, so index 0 of titleList is blank and the prefix labels
        // follow in response order.
        val title = mutableListOf("")
        result.prefixs.forEach {
            title.add(it.label)
        }

        // Stored on AssuredDetail so that later screens can read the prefix list.
        AssuredDetail.titleList = title
    }

    /**
     * Builds the extra service spinner, restores any earlier choice by label, then prices the
     * screen.
     */
    override fun setExtraServiceResponse(result: ExtraServiceResponse) {
        val labelList = arrayListOf<String>()
        result.extraService.forEach {
            labelList.add(it.label)
            val extraServiceData = ExtraServiceData()
            extraServiceData.id = it.id
            extraServiceData.label = it.label
            // The list is appended to and never cleared, so a second response adds its entries
            // after those already stored.
            extraServiceDataList.add(extraServiceData)
        }
        spnExtraServiceFlagAdapter = TipSpinnerAdapter(context, labelList)
        requireView().findViewById<TipSpinner>(R.id.spnExtraServiceFlag).setSpinnerAdapter(spnExtraServiceFlagAdapter)

        if (StringUtils.isNotBlank(BuyInsureMO.motor?.extraServiceFlag)) {
            // The earlier choice is found by its stored label (extraServiceFlagLabel), not by its
            // id.
            val i = spnExtraServiceFlagAdapter.getPosition(BuyInsureMO.motor?.extraServiceFlagLabel)
            requireView().findViewById<TipSpinner>(R.id.spnExtraServiceFlag).spn.setSelection(i)
        } else {
            requireView().findViewById<TipSpinner>(R.id.spnExtraServiceFlag).spn.setSelection(0)
        }

        // The spinner's own first onItemSelected only sets extraFlagFirstStartPage to 1, so this
        // direct call is what prices the screen once loading is done.
        getPremium()
    }

    override fun setPaymentTransactionId(result: GetNewPyamentTransResponse) {
    }

    /**
     * Fills the sum insured spinner and restores the earlier choice. It then requests the extra
     * service list, attaches the driver spinner listener, applies the starting driver layout, and
     * closes the loading dialog.
     */
    override fun setUpSuminsureSpinner(result: SumInsure) {
        sumInsureList = result
        var tempValue = ""

        val labelList = arrayListOf<String>()

        result.sumInsure.forEach {
            labelList.add(it.label)
            // The stored sumInsureAmount is matched against each entry's id; when several match,
            // the last label wins.
            if (BuyInsureMO.motor?.sumInsureAmount != null && BuyInsureMO.motor?.sumInsureAmount == it.id) {
                tempValue = it.label
            }
        }

        // second entry of the sum insured list
        if (labelList.size > 1) {
            sumInsureCenter = labelList[1]
        }


        spnSuminsureAdapter = TipSpinnerAdapter(context, labelList)
        requireView().findViewById<TipSpinner>(R.id.spnSuminsure).setSpinnerAdapter(spnSuminsureAdapter)
        info("suminsure list size : ${labelList.size}")

        // An earlier choice is restored only when its id matched a label that is still in the
        // adapter; otherwise the first entry is selected, when there is one.
        if (BuyInsureMO.motor?.sumInsureAmount != null) {
            if (StringUtils.isNotBlank(tempValue)) {
                val i = spnSuminsureAdapter.getPosition(tempValue)
                if (i != -1) {
                    requireView().findViewById<TipSpinner>(R.id.spnSuminsure).spn.setSelection(i)
                }
            }
        } else {
            if (labelList.size > 0) {
                requireView().findViewById<TipSpinner>(R.id.spnSuminsure).spn.setSelection(0)
            }
        }

        // Chains the next load step; setExtraServiceResponse then prices the screen. Throws if
        // modelYear is null.
        CarManager.getExtraFlag(getString(R.string.locale), BuyInsureMO.motor?.modelYear!!).subscribe(CylatraSubscriberImpl("extraservice"))

        requireView().findViewById<TipSpinner>(R.id.spndriver).spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // "No identify" hides both driver rows, clears their dates and checkboxes, and calls
            // getPremium. Any other choice shows both rows and leaves their values as they are.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val driverValue = requireView().findViewById<TipSpinner>(R.id.spndriver).spn.selectedItem.toString().trim()
                if (driverValue == resources.getString(R.string.mo_no_Identify_the_rider_label_text)) {
                    requireView().findViewById<LinearLayout>(R.id.layoutDriver1).visibility = View.GONE
                    requireView().findViewById<TipDatePicker>(R.id.birthdateDriver1).tvDate.text = ""
                    requireView().findViewById<CheckBox>(R.id.chkDriver1).isChecked = false

                    requireView().findViewById<LinearLayout>(R.id.layoutDriver2).visibility = View.GONE
                    requireView().findViewById<TipDatePicker>(R.id.birthdateDriver2).tvDate.text = ""
                    requireView().findViewById<CheckBox>(R.id.chkDriver2).isChecked = false

                    getPremium()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.layoutDriver1).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.layoutDriver2).visibility = View.VISIBLE
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // Applies the same visibility rule once for the current selection, without calling
        // getPremium.
        val driverValue = requireView().findViewById<TipSpinner>(R.id.spndriver).spn.selectedItem.toString()
        if (driverValue == resources.getString(R.string.mo_no_Identify_the_rider_label_text)) {
            requireView().findViewById<LinearLayout>(R.id.layoutDriver1).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layoutDriver2).visibility = View.GONE
            requireView().findViewById<TipDatePicker>(R.id.birthdateDriver1).tvDate.text = ""
            requireView().findViewById<TipDatePicker>(R.id.birthdateDriver2).tvDate.text = ""
        } else {
            requireView().findViewById<LinearLayout>(R.id.layoutDriver1).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layoutDriver2).visibility = View.VISIBLE
        }


        dismissLoading()
    }

    private fun getPrefix() {
        // The result is handled by setPrefixV; throws if typeName is null.
        CarManager.getPrefixV(getString(R.string.locale), "V", BuyInsureMO.motor?.typeName!!).subscribe(CylatraSubscriberImpl("get_prefix_v"))
    }

    private fun getPremium() {

        info("-------------------   get premium ----------------")
        info("----- sumInsureCenter  --------" + sumInsureCenter)

        // Does nothing until both spinners have a selection, so calls made before the adapters are
        // set show no loading dialog and send no request.
        if (requireView().findViewById<TipSpinner>(R.id.spnSuminsure)?.spn?.selectedItem != null) {
            if (requireView().findViewById<TipSpinner>(R.id.spnExtraServiceFlag)?.spn?.selectedItem != null) {
                showLoading()
                // Must run before the request is built, because it sets the extraServiceFlag that
                // is read below.
                validateExtraService()

                val premiumRequest = PremiumRequest()

                premiumRequest.motorType = BuyInsureMO.motor?.typeName
                premiumRequest.packageType = "V"
                premiumRequest.carSubType = BuyInsureMO.motor?.carSubType
                premiumRequest.modelYear = BuyInsureMO.motor?.modelYear
                premiumRequest.brandName = BuyInsureMO.motor?.brandName
                premiumRequest.modelName = BuyInsureMO.motor?.modelName
                premiumRequest.specName = BuyInsureMO.motor?.specName
                premiumRequest.overFlag = BuyInsureMO.motor?.isOverFlag
                premiumRequest.sumInsure = sumInsureId
                premiumRequest.extraServiceFlag = BuyInsureMO.motor?.extraServiceFlag
                // Birth dates go as the shown dd/MM/yyyy text, or empty when that driver is not
                // set; setPremium handles the response.
                premiumRequest.driver1BirthDate = requireView().findViewById<TipDatePicker>(R.id.birthdateDriver1).tvDate.text.toString()
                premiumRequest.driver2BirthDate = requireView().findViewById<TipDatePicker>(R.id.birthdateDriver2).tvDate.text.toString()

                CarManager.getPremium(premiumRequest).subscribe(CylatraSubscriberImpl("get_premuim"))
            }
        }
    }

    private fun validateExtraService() {
        // Stores the selected label and then the matching id; if no label matches,
        // extraServiceFlag keeps its previous value.
        BuyInsureMO.motor?.extraServiceFlagLabel = requireView().findViewById<TipSpinner>(R.id.spnExtraServiceFlag)?.spn?.selectedItem.toString()
        extraServiceDataList.forEach { data ->
            if (data.label == requireView().findViewById<TipSpinner>(R.id.spnExtraServiceFlag)?.spn?.selectedItem.toString()) {
                BuyInsureMO.motor?.extraServiceFlag = data.id
            }
        }
    }

    private fun openCalendarDialog(typeDriver: Int) {
        // Remembered so that onDateSet knows which driver field to fill.
        isDriver = typeDriver

        // Get Current Date
        val c = Calendar.getInstance()
        val mYear = c.get(Calendar.YEAR)
        val mMonth = c.get(Calendar.MONTH)
        val mDay = c.get(Calendar.DAY_OF_MONTH)
        val dpd = DatePickerDialog(context!!, this, mYear, mMonth, mDay)
        // drivers must be between 18 and 99 years old
        val calendarMax = Calendar.getInstance()
        // Allowed birth dates run from 99 years ago to 18 years ago, counted from today's date.
        // For today's day D in year Y, that is day D of Y−99 through day D of Y−18.
        calendarMax.add(Calendar.YEAR, -18)

        val calendarMin = Calendar.getInstance()
        calendarMin.add(Calendar.YEAR, -99)
        dpd.datePicker.maxDate = calendarMax.timeInMillis
        dpd.datePicker.minDate = calendarMin.timeInMillis
        dpd.show()
    }

    /**
     * DatePicker gives zero-based months, so the month is raised by one. Day and month are padded
     * to two digits, e.g. the fifth of March arrives as (year, 2, 5) and becomes "05/03/year". The
     * date then goes into the chosen driver field, and the screen is priced again.
     */
    override fun onDateSet(view: DatePicker?, yearFinal: Int, monthFinal: Int, dayFinal: Int) {
        var year = yearFinal
        var month = monthFinal
        val day = dayFinal
        if (month == 12) {
            month = 1
            year += 1
        } else {
            month++
        }

        var textDay = day.toString()
        var textMonth = month.toString()

        if (day < 10) {
            textDay = "0$day"
        }
        if (month < 10) {
            textMonth = "0$month"
        }

        if (isDriver == 1) {
            requireView().findViewById<TipDatePicker>(R.id.birthdateDriver1).tvDate.text = "$textDay/$textMonth/$year"
        } else if (isDriver == 2) {
            requireView().findViewById<TipDatePicker>(R.id.birthdateDriver2).tvDate.text = "$textDay/$textMonth/$year"
        }

        getPremium()
    }
}
