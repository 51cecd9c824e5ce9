/*
 * Runs the first step of a voluntary car insurance form, where the user picks year, brand, model,
 * sub model, usage type and a machine value from chained spinners. Each level's selection listener
 * clears what depends on it and asks CarManager for the next level. The matching view callbacks
 * rebuild the next spinner with a blank first entry, so the levels fill in that order: year,
 * brand, model, sub model, usage type, machine. An "ETC" entry at any of the first four levels
 * swaps in edit texts so the value can be typed. The shared Motor object and BuyInsureMO.motor
 * hold earlier answers, which the callbacks use to preselect entries, and the Next button writes
 * the screen back into them.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarBrandData
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarModelData
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.CarVoluntaryModel
import com.cylatra.tipapp.buyinsure.model.CarYear
import com.cylatra.tipapp.buyinsure.model.Carover
import com.cylatra.tipapp.buyinsure.model.ConfirmBuyResponse
import com.cylatra.tipapp.buyinsure.model.ExtraServiceResponse
import com.cylatra.tipapp.buyinsure.model.GetCoverPlanResponse
import com.cylatra.tipapp.buyinsure.model.GetNewPyamentTransResponse
import com.cylatra.tipapp.buyinsure.model.GetPaymentStatusResponse
import com.cylatra.tipapp.buyinsure.model.Motor
import com.cylatra.tipapp.buyinsure.model.PremiumNetAmount
import com.cylatra.tipapp.buyinsure.model.RequestQuotationCompalsoryResponse
import com.cylatra.tipapp.buyinsure.model.RequestQuotationResponse
import com.cylatra.tipapp.buyinsure.model.SumInsure
import com.cylatra.tipapp.buyinsure.model.TermPrivacy
import com.cylatra.tipapp.buyinsure.model.TipCallbackResponse
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.buyinsure.module.activity.BuyInsureCarVolintaryTipCallBackActivity
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.buyinsure.widget.PreselectHelper
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.service.models.Common.PrefixModel
import com.cylatra.tipapp.singleton_info.BuyInsureMO

import java.util.ArrayList

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger

/**
 * Presenter-backed view whose work lies in the car spinner callbacks and their listeners; the
 * callbacks it must implement for other steps are empty or pass to the base class.
 */
class BuyInsureCarVoluntaryScr001Fragment : CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>(), BuyInsureCarVoluntaryContractor.View, AnkoLogger {

    /**
     * Each adapter is replaced every time its callback runs, so it holds only the labels of the
     * latest response.
     */
    lateinit var spnCarYearAdapter: TipSpinnerAdapter
    lateinit var spnCarBrandAdapter: TipSpinnerAdapter
    lateinit var spnCarModelAdapter: TipSpinnerAdapter
    lateinit var spnSubModelAdapter: TipSpinnerAdapter
    lateinit var spnCarUsageTypeAdapter: TipSpinnerAdapter
    /**
     * One-item adapter holding only an empty string, given to the machine spinner until a machine
     * list arrives.
     */
    lateinit var blankAdapter: TipSpinnerAdapter

    lateinit var spnCarMachineAdapter: TipSpinnerAdapter

    lateinit var stepIndicatorHelperDelegate: StepIndicatorHelperDelegate
    /**
     * Assigned in setupView; the Next button uses it to add the second-step fragment.
     */
    lateinit var fragmentDelegate: FragmentHelperDelegate
    /**
     * Last sub-model response. findCarGroup reads the car group from it.
     */
    var carGroupTemp: CarSubModel? = null
    /**
     * Sub-class code written into Motor and sent with the brand, model and sub-model requests; the
     * voluntary and machine requests pass the same "V" as a literal.
     */
    val PACKAGE_TYPE = "V"
    var carBrandDataList: List<CarBrandData> = ArrayList()
    var carBrandName = ""
    /**
     * Id of the brand whose label matches the brand spinner, or "" when none matches; sent with
     * the model and sub-model requests.
     */
    var carBrandId = ""
    var carModelDataList: List<CarModelData> = ArrayList()
    /**
     * Set by the model listener from the matching label, or to "ETC" when the brand is typed; sent
     * with the sub-model and machine requests.
     */
    var carModelId: String = ""
    var carModelName = ""
    /**
     * Id of the chosen sub model, or "ETC" when brand, model or sub model is typed; sent with the
     * voluntary and machine requests.
     */
    var specId: String = ""

    /**
     * Machine entries used by setUpBuyMotorMOBean to look up Motor.overFlag by description;
     * setCarover appends to it on every call, including the blank entry that clearCarVolAndCarOver
     * feeds in.
     */
    private var carOverList: MutableList<Carover.CaroverData> = ArrayList()
    /**
     * Year the cascade was last loaded for. The brand, model and sub-model callbacks compare it
     * with the year spinner: a different year resets their selection to blank, and the same year
     * keeps or preselects the stored answer.
     */
    private var currentCarYear: String = ""


    override fun showLog(): Boolean {
        return true
    }

    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_voluntary_scr001_page
    }

    /**
     * Nothing is saved or restored here; on return the screen rebuilds itself from fresh requests
     * and the values kept in Motor and BuyInsureMO.
     */
    override fun restoreArgument(bundle: Bundle) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {

    }

    override fun restoreView() {
    }

    override fun saveInstanceState(outState: Bundle) {

    }

    override fun bindView(view: View) {

    }

    override fun createPresenter() {
        BuyInsureCarVoluntaryPresenter.createPresenter(this)
    }

    override fun setupView() {
        stepIndicatorHelperDelegate = StepIndicatorHelperDelegate(view!!.findViewById(R.id.siStepNumber))
        // Four steps with index 0 marks this screen as the first one.
        stepIndicatorHelperDelegate.setTotalStepCount(4)
        stepIndicatorHelperDelegate.currentStepIndex = 0

        // Next checks that every visible field holds a value, copies the screen into Motor, and
        // then moves on.
        view!!.findViewById<Button>(R.id.btnNext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //validation
                if (isValidForm()) {
                    setUpBuyMotorMOBean()
                    // When any of year, brand, model or sub model was typed, the call-back
                    // activity starts; otherwise the second-step fragment is added to the
                    // activity's container.
                    if (isOtherData()) {
                        var intent = Intent(context, BuyInsureCarVolintaryTipCallBackActivity::class.java)
                        startActivity(intent)
                    } else {
                        fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr002Fragment.newInstance())
                    }
                }
            }
        })

        var spnList = listOf("")

        blankAdapter = TipSpinnerAdapter(context, spnList)

        // Sets the menu title for this step through RxBus.
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr001))

        // A null fragmentManager makes the let return null, and the !! then throws here.
        fragmentDelegate = fragmentManager?.let { FragmentHelperDelegate(it, R.id.fragmentContainerBuyInsure) }!!

        // The machine spinner shows a single blank item until setCarover replaces its adapter.
        view!!.findViewById<TipSpinner>(R.id.spnMachine).setSpinnerAdapter(blankAdapter)

    }


    fun isValidForm(): Boolean {
        // Failures are collected before one dialog is shown, so all six levels are checked even
        // after the first blank one.
        var isValid = true
        // Check year
        if (view!!.findViewById<TipEditText>(R.id.etYear).visibility.equals(View.VISIBLE)) {
            if (StringUtils.isBlank(view!!.findViewById<TipEditText>(R.id.etYear).editTextString)) {
                isValid = false
            }
        } else if (view!!.findViewById<TipSpinner>(R.id.spnYear).spn.selectedItem != null) {
            val value = view!!.findViewById<TipSpinner>(R.id.spnYear).spn.selectedItem.toString().trim()
            if ("" == value) {
                isValid = false
            }

        }

        // Check brand
        if (view!!.findViewById<TipEditText>(R.id.etBrand).visibility.equals(View.VISIBLE)) {
            if (StringUtils.isBlank(view!!.findViewById<TipEditText>(R.id.etBrand).editTextString)) {
                isValid = false
            }
        } else if (view!!.findViewById<TipSpinner>(R.id.spnBrand).spn.selectedItem != null) {
            val value = view!!.findViewById<TipSpinner>(R.id.spnBrand).spn.selectedItem.toString().trim()
            if ("" == value) {
                isValid = false
            }
        }

        // Check model
        if (view!!.findViewById<TipEditText>(R.id.etModel).visibility.equals(View.VISIBLE)) {
            if (StringUtils.isBlank(view!!.findViewById<TipEditText>(R.id.etModel).editTextString)) {
                isValid = false
            }
        } else if (view!!.findViewById<TipSpinner>(R.id.spnModel).spn.selectedItem != null) {
            val value = view!!.findViewById<TipSpinner>(R.id.spnModel).spn.selectedItem.toString().trim()
            if ("" == value) {
                isValid = false
            }
        }

        // Check sub spec model
        if (view!!.findViewById<TipEditText>(R.id.etSubModel).visibility.equals(View.VISIBLE)) {
            if (StringUtils.isBlank(view!!.findViewById<TipEditText>(R.id.etSubModel).editTextString)) {
                isValid = false
            }
        } else if (view!!.findViewById<TipSpinner>(R.id.spnSubModel).spn.selectedItem != null) {
            val value = view!!.findViewById<TipSpinner>(R.id.spnSubModel).spn.selectedItem.toString().trim()
            if ("" == value) {
                isValid = false
            }
        }

        // Usage type and machine have no edit text, so only the spinner text is checked. The
        // machine spinner starts on the blank adapter, so the form fails until a machine list is
        // loaded.
        if (view!!.findViewById<TipSpinner>(R.id.spnUsageType).spn.selectedItem != null) {
            val value = view!!.findViewById<TipSpinner>(R.id.spnUsageType).spn.selectedItem.toString().trim()
            if ("" == value) {
                isValid = false
            }

        }

        if (view!!.findViewById<TipSpinner>(R.id.spnMachine).spn.selectedItem != null) {
            val value = view!!.findViewById<TipSpinner>(R.id.spnMachine).spn.selectedItem.toString().trim()
            if ("" == value) {
                isValid = false
            }
        }

        if (!isValid) {
            // A single dialog covers every missing field.
            DialogUtil.alertDialog(getString(R.string.mo_please_compleated_form_text), context)
        }

        return isValid
    }


    /**
     * Copies the screen into the shared Motor object. A level whose edit text is shown (an "ETC"
     * choice) takes its text from the edit text.
     */
    private fun setUpBuyMotorMOBean() {
        // Fixed class codes for this screen: motorClass "MO" and the sub class from PACKAGE_TYPE.
        Motor.motorClass = "MO"
        Motor.subClass = PACKAGE_TYPE
        if (!view!!.findViewById<TipEditText>(R.id.etBrand).visibility.equals(View.VISIBLE)) {
            Motor.brandName = view!!.findViewById<TipSpinner>(R.id.spnBrand).spn.selectedItem.toString()
        } else {
            Motor.brandName = view!!.findViewById<TipEditText>(R.id.etBrand).editTextString
        }

        if (!view!!.findViewById<TipEditText>(R.id.etModel).visibility.equals(View.VISIBLE)) {
            Motor.modelName = view!!.findViewById<TipSpinner>(R.id.spnModel).spn.selectedItem.toString()
        } else {
            Motor.modelName = view!!.findViewById<TipEditText>(R.id.etModel).editTextString
        }

        if (!view!!.findViewById<TipEditText>(R.id.etSubModel).visibility.equals(View.VISIBLE)) {
            Motor.specName = view!!.findViewById<TipSpinner>(R.id.spnSubModel).spn.selectedItem.toString()
        } else {
            Motor.specName = view!!.findViewById<TipEditText>(R.id.etSubModel).editTextString
        }

        if (!view!!.findViewById<TipEditText>(R.id.etYear).visibility.equals(View.VISIBLE)) {
            Motor.modelYear = view!!.findViewById<TipSpinner>(R.id.spnYear).spn.selectedItem.toString()
        } else {
            Motor.modelYear = view!!.findViewById<TipEditText>(R.id.etYear).editTextString
        }

        // Engine text is copied only when the machine spinner holds a non-blank entry, so a blank
        // leaves Motor's earlier value in place.
        if (StringUtils.isNotBlank(view!!.findViewById<TipSpinner>(R.id.spnMachine).spn.selectedItem.toString())) {
            Motor.engineCCText = view!!.findViewById<TipSpinner>(R.id.spnMachine).spn.selectedItem.toString()
        }

        if (StringUtils.isNotBlank(view!!.findViewById<TipSpinner>(R.id.spnUsageType).spn.selectedItemId.toString())) {
            Motor.carSubTypeText = view!!.findViewById<TipSpinner>(R.id.spnUsageType).spn.selectedItem.toString()
        }

        // Finds Motor.overFlag by matching the trimmed machine text against each entry's
        // description. With several matches the last one's label is kept; with none, overFlag
        // keeps its earlier value.
        for (carOver in carOverList) {
            var spnMachineValue = view!!.findViewById<TipSpinner>(R.id.spnMachine).spn.selectedItem.toString()
            if (spnMachineValue.trim() == carOver.desc) {
                Motor.overFlag = carOver.label
            }
        }
        Motor.carGroup = findCarGroup()
        // Motor is stored as BuyInsureMO.motor after all its fields are set; initialize and
        // setUpCarSubMobel read it back to restore choices.
        BuyInsureMO.motor = Motor

    }

    override fun initialize() {

        // A stored year becomes currentCarYear, so the callbacks treat a matching year as
        // unchanged and preselect the stored brand and model instead of resetting them.
        if (StringUtils.isNotBlank(BuyInsureMO.motor?.modelYear)) {
            currentCarYear = BuyInsureMO.motor?.modelYear!!
        }

        // Starts the cascade with the year list request; each later level is requested from the
        // listener of the level above.
        CarManager
                .getCarYearV(getString(R.string.locale))
                .subscribe(CylatraSubscriberImpl("get_car_year"))

        view!!.findViewById<TipEditText>(R.id.etYear).editText!!.addTextChangedListener(object : TextWatcher {
            var newMicro: Long = 0

            // A typed year requests brands once it has more than three characters. For example,
            // "2019" sends a request and "201" does not, and every further keystroke sends
            // another.
            override fun afterTextChanged(s: Editable?) {
                val textNewValue = s.toString()
                if (textNewValue.length > 3) {
                    Log.v("TestYear", textNewValue)
                    CarManager
                            .getCarBrandV(getString(R.string.locale), textNewValue, PACKAGE_TYPE)
                            .subscribe(CylatraSubscriberImpl("get_car_brand"))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Strips '.', ',' and '$' and parses the rest as a Long, falling back to 0 on any
                // failure; for example "1,500" gives 1500.
                val stringMicro = s.toString().replace(".", "").replace(",", "").replace("$", "")
                try {
                    newMicro = stringMicro.toLong()
                } catch (e: Exception) {
                    newMicro = 0
                }
            }

        })
    }

    /**
     * The presenter is started and stopped along with the fragment's onStart and onStop.
     */
    override fun onStart() {
        super.onStart()
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun setCoverPlan(result: GetCoverPlanResponse) {
        super.setCoverPlan(result)
    }

    override fun setPremium(result: PremiumNetAmount) {
        super.setPremium(result)
    }

    override fun setUpSuminsureSpinner(result: SumInsure) {
        super.setUpSuminsureSpinner(result)
    }

    override fun setUpCover(result: GetCoverPlanResponse) {
        super.setUpCover(result)
    }

    /**
     * Location, payment and quotation callbacks have nothing to fill on this screen.
     */
    override fun setUpAmphurSpinner(result: Amphur) {

    }

    override fun setUpCarBandValuntarySpinner(result: CarBrand) {

        // Position 0 is a blank entry, so spinner position p maps to modelsList[p - 1]; for
        // example, position 3 is the third brand, modelsList[2].
        var spnItem: MutableList<String> = mutableListOf()
        spnItem.add("")

        var modelsList: ArrayList<CarBrandData> = ArrayList<CarBrandData>()

        for (carBrandData in result.carbrands) {
            spnItem.add(carBrandData.label)
            modelsList.add(carBrandData)
        }

        spnCarBrandAdapter = TipSpinnerAdapter(context, spnItem)
        view!!.findViewById<TipSpinner>(R.id.spnBrand).setSpinnerAdapter(spnCarBrandAdapter)

        // With a blank year neither branch runs. A changed year resets the brand to blank; the
        // same year preselects Motor.brandName in a posted task, after the new adapter has been
        // set.
        if (StringUtils.isNotBlank(view!!.findViewById<TipSpinner>(R.id.spnYear).spn.selectedItem.toString())) {
            if (currentCarYear != view!!.findViewById<TipSpinner>(R.id.spnYear).spn.selectedItem.toString()) {
                view!!.findViewById<TipSpinner>(R.id.spnBrand).spn.setSelection(0)
            } else {
                view!!.findViewById<TipSpinner>(R.id.spnBrand).post {
                    PreselectHelper.spinner(Motor.brandName
                            , view!!.findViewById<TipSpinner>(R.id.spnBrand)
                            , spnCarBrandAdapter)
                }
            }
        }

        view!!.findViewById<TipSpinner>(R.id.spnBrand).spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                // Any brand change empties usage type and machine, and the listeners that
                // showEditText left on the brand edit text are replaced with inert ones.
                clearCarVolAndCarOver()
                view!!.findViewById<TipEditText>(R.id.etBrand).editText!!.setOnTouchListener { _, _ -> false }
                view!!.findViewById<TipEditText>(R.id.etBrand).editText!!.onFocusChangeListener = View.OnFocusChangeListener { _, _ -> }
                carBrandName = view!!.findViewById<TipSpinner>(R.id.spnBrand).spn.selectedItem.toString()

                // An "ETC" brand marks model and spec as "ETC" and keeps the brand spinner visible
                // beside a brand edit text. Model and sub model become edit texts only, and no
                // model request is sent.
                if (position > 0) {
                    if (modelsList[position - 1].id == "ETC") {
                        specId = "ETC"
                        carModelId = "ETC"
                        // Show edit texts for brand, model and sub model
                        showEditText(view!!.findViewById<TipEditText>(R.id.etBrand), view!!.findViewById<TipSpinner>(R.id.spnBrand), false)
                        showEditText(view!!.findViewById<TipEditText>(R.id.etModel), view!!.findViewById<TipSpinner>(R.id.spnModel), true)
                        showEditText(view!!.findViewById<TipEditText>(R.id.etSubModel), view!!.findViewById<TipSpinner>(R.id.spnSubModel), true)

                        //set Hint
                        view!!.findViewById<TipEditText>(R.id.etBrand).setHintText(getString(R.string.mo_please_fill_brand))
                        view!!.findViewById<TipEditText>(R.id.etModel).setHintText(getString(R.string.mo_please_fill_model))
                        view!!.findViewById<TipEditText>(R.id.etSubModel).setHintText(getString(R.string.mo_please_fill_sub_model))

                        return
                    }
                }

                // Looks up the id by label. Each non-matching entry resets carBrandId to "" until
                // a match breaks out, so no match (including the blank position 0) leaves it "",
                // and the model request still goes out.
                for (carBrandData in modelsList) {
                    if (carBrandName == carBrandData.label) {
                        carBrandId = carBrandData.id
                        break
                    } else {
                        carBrandId = ""
                    }
                }

                // When the year edit text is shown, its text replaces the spinner's year.
                var year = view!!.findViewById<TipSpinner>(R.id.spnYear).spn.selectedItem.toString()
                if (view!!.findViewById<TipEditText>(R.id.etYear).visibility.equals(View.VISIBLE)) {
                    year = view!!.findViewById<TipEditText>(R.id.etYear).editTextString
                }

                CarManager
                        .getCarModelV(getString(R.string.locale), year, PACKAGE_TYPE, carBrandId, carBrandName)
                        .subscribe(CylatraSubscriberImpl("get_car_model"))
                // A listed brand hides the brand edit text and brings back the model and sub-model
                // spinners that an earlier "ETC" brand hid.
                view!!.findViewById<TipEditText>(R.id.etBrand).visibility = View.GONE
                showSpinner(view!!.findViewById<TipEditText>(R.id.etModel), view!!.findViewById<TipSpinner>(R.id.spnModel))
                showSpinner(view!!.findViewById<TipEditText>(R.id.etSubModel), view!!.findViewById<TipSpinner>(R.id.spnSubModel))
            }

        }

    }

    override fun setUpCarModelSpinner(result: CarModel) {

        var spnItem: MutableList<String> = mutableListOf()
        spnItem.add("")
        var carModelList: ArrayList<CarModelData> = ArrayList<CarModelData>()

        for (carModelData in result.carmodels) {
            spnItem.add(carModelData.label)
            carModelList.add(carModelData)
        }

        spnCarModelAdapter = TipSpinnerAdapter(context, spnItem)
        view!!.findViewById<TipSpinner>(R.id.spnModel).setSpinnerAdapter(spnCarModelAdapter)

        // Unlike the brand callback, this compares even when the year spinner is blank, so a blank
        // year that differs from currentCarYear also resets the model.
        if (currentCarYear != view!!.findViewById<TipSpinner>(R.id.spnYear).spn.selectedItem.toString()) {
            view!!.findViewById<TipSpinner>(R.id.spnModel).spn.setSelection(0)
        }

        view!!.findViewById<TipSpinner>(R.id.spnModel).spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                clearCarVolAndCarOver()

                view!!.findViewById<TipEditText>(R.id.etModel).editText!!.setOnTouchListener { _, _ -> false }
                view!!.findViewById<TipEditText>(R.id.etModel).editText!!.onFocusChangeListener = View.OnFocusChangeListener { _, _ -> }

                // Clearing focus ends any pending edit, so a focus listener set by showEditText
                // runs with hasFocus false before the model changes.
                if (activity!!.currentFocus != null) {
                    var currentFocus = activity!!.currentFocus
                    currentFocus?.clearFocus()
                }

                carModelName = view?.findViewById<TipSpinner>(R.id.spnModel)?.spn?.selectedItem.toString()

                // An "ETC" model sets specId to "ETC" and keeps the model spinner beside a model
                // edit text. The sub model becomes an edit text only; carModelId is left as it
                // was.
                if (position > 0) {
                    if (carModelList[position - 1].id == "ETC") {
                        specId = "ETC"
                        showEditText(view!!.findViewById<TipEditText>(R.id.etModel), view!!.findViewById<TipSpinner>(R.id.spnModel), false)
                        showEditText(view!!.findViewById<TipEditText>(R.id.etSubModel), view!!.findViewById<TipSpinner>(R.id.spnSubModel), true)
                        view!!.findViewById<TipEditText>(R.id.etModel).setHintText(getString(R.string.mo_please_fill_model))
                        view!!.findViewById<TipEditText>(R.id.etSubModel).setHintText(getString(R.string.mo_please_fill_sub_model))
                        return
                    }
                }

                // Same label lookup as for brands: an unmatched label, such as the blank entry,
                // leaves carModelId "".
                for (carModelData in carModelList) {
                    if (carModelName == carModelData.label) {
                        carModelId = carModelData.id
                        break
                    } else {
                        carModelId = ""
                    }

                }

                var year = view!!.findViewById<TipSpinner>(R.id.spnYear).spn.selectedItem.toString()

                if (view!!.findViewById<TipEditText>(R.id.etYear).visibility.equals(View.VISIBLE)) {
                    year = view!!.findViewById<TipEditText>(R.id.etYear).editTextString
                }

                CarManager
                        .getCarSubModelV(getString(R.string.locale), year, PACKAGE_TYPE, carBrandId, carModelId, carModelName)
                        .subscribe(CylatraSubscriberImpl("get_car_sub_model"))
                view!!.findViewById<TipEditText>(R.id.etModel).visibility = View.GONE
                showSpinner(view!!.findViewById<TipEditText>(R.id.etSubModel), view!!.findViewById<TipSpinner>(R.id.spnSubModel))
            }

        }

        // Preselects Motor.modelName in a posted task, so it runs after the new adapter and
        // listener are in place.
        view!!.findViewById<TipSpinner>(R.id.spnModel).post() { PreselectHelper.spinner(Motor.modelName, view!!.findViewById<TipSpinner>(R.id.spnModel), spnCarModelAdapter) }
    }

    override fun setUpCarSubMobel(result: CarSubModel) {
        this.carGroupTemp = result

        var spnItem: MutableList<String> = mutableListOf()
        spnItem.add("")
        // carSpecIds[p - 1] holds the id for spinner position p, since position 0 is blank.
        var carSpecIds: ArrayList<String> = ArrayList()

        for (carSpecData in result.carspecs) {
            spnItem.add(carSpecData.label)
            carSpecIds.add(carSpecData.id)
        }

        spnSubModelAdapter = TipSpinnerAdapter(context, spnItem)
        view!!.findViewById<TipSpinner>(R.id.spnSubModel).setSpinnerAdapter(spnSubModelAdapter)
        spnSubModelAdapter.notifyDataSetChanged()

        // The stored spec name is tried first; a changed year then overrides it with the blank
        // entry.
        if (StringUtils.isNotBlank(BuyInsureMO.motor?.specName)) {
            var spnPosition: Int = spnSubModelAdapter.getPosition(BuyInsureMO.motor?.specName)
            view!!.findViewById<TipSpinner>(R.id.spnSubModel).spn.setSelection(spnPosition)
        }


        if (currentCarYear != view!!.findViewById<TipSpinner>(R.id.spnYear).spn.selectedItem.toString()) {
            view!!.findViewById<TipSpinner>(R.id.spnSubModel).spn.setSelection(0)
        }

        view!!.findViewById<TipSpinner>(R.id.spnSubModel).spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                view!!.findViewById<TipEditText>(R.id.etSubModel).editText!!.setOnTouchListener { _, _ -> false }
                view!!.findViewById<TipEditText>(R.id.etSubModel).editText!!.onFocusChangeListener = View.OnFocusChangeListener { _, _ -> }

                clearCarVolAndCarOver()
                if (activity!!.currentFocus != null) {
                    var currentFocus = activity!!.currentFocus
                    currentFocus?.clearFocus()
                }
                // Position 0 sends no request but still hides the sub-model edit text. A chosen
                // spec becomes specId, and "ETC" shows an edit text beside the spinner and stops
                // there.
                if (position > 0) {
                    specId = carSpecIds[position - 1]
                    if (carSpecIds[position - 1] == "ETC") {
                        showEditText(view!!.findViewById<TipEditText>(R.id.etSubModel), view!!.findViewById<TipSpinner>(R.id.spnSubModel), false)
                        view!!.findViewById<TipEditText>(R.id.etSubModel).setHintText(getString(R.string.mo_please_fill_sub_model))
                        return
                    }

                    var year = view!!.findViewById<TipSpinner>(R.id.spnYear).spn.selectedItem.toString()
                    if (view!!.findViewById<TipEditText>(R.id.etYear).visibility.equals(View.VISIBLE)) {
                        year = view!!.findViewById<TipEditText>(R.id.etYear).editTextString
                    }
                    // Requests usage types with the labels shown in the three spinners and the car
                    // group of the selected sub model.
                    CarManager
                            .getCarVoluntary(getString(R.string.locale), year, "V", view!!.findViewById<TipSpinner>(R.id.spnBrand).spn.selectedItem.toString(), view!!.findViewById<TipSpinner>(R.id.spnModel).spn.selectedItem.toString(), view!!.findViewById<TipSpinner>(R.id.spnSubModel).spn.selectedItem.toString(), findCarGroup(), specId)
                            .subscribe(CylatraSubscriberImpl("get_car_voluntary"))
                }
                view!!.findViewById<TipEditText>(R.id.etSubModel).visibility = View.GONE
            }

        }
    }

    override fun setCarYear(result: CarYear) {
        var spnItem: MutableList<String> = mutableListOf()
        spnItem.add("")
        var carYears: ArrayList<String> = ArrayList()

        // Labels fill the spinner after the blank entry, and ids go to carYears at the same offset
        // minus one.
        for (carYear in result.carYear) {
            spnItem.add(carYear.label)
            carYears.add(carYear.id)
        }

        spnCarYearAdapter = TipSpinnerAdapter(context, spnItem)
        view!!.findViewById<TipSpinner>(R.id.spnYear).setSpinnerAdapter(spnCarYearAdapter)

        // The stored year is selected only when getPosition finds it among the labels.
        if (StringUtils.isNotBlank(Motor.modelYear)) {
            var spnPosition: Int = spnCarYearAdapter.getPosition(Motor.modelYear)
            if (spnPosition > -1) {
                view!!.findViewById<TipSpinner>(R.id.spnYear).spn.setSelection(spnPosition)
            }
        }

        view!!.findViewById<TipSpinner>(R.id.spnYear).spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                // Every year change first returns brand, model and sub model to their spinners and
                // empties usage type and machine.
                clear()

                view!!.findViewById<TipEditText>(R.id.etYear).editText!!.setOnTouchListener { _, _ -> false }
                view!!.findViewById<TipEditText>(R.id.etYear).editText!!.onFocusChangeListener = View.OnFocusChangeListener { _, _ -> }

                // An "ETC" year opens the year edit text and stops here; brands are then requested
                // by the text watcher once more than three characters are typed.
                if (position > 0) {
                    // เลือก ETC
                    if (carYears[position - 1] == "ETC") {
                        showYearEditText()
                        return
                    }
                }

                view!!.findViewById<TipSpinner>(R.id.spnYear).visibility = View.VISIBLE
                view!!.findViewById<TipEditText>(R.id.etYear).visibility = View.GONE

                // Brands are requested only for a non-blank year, so choosing the blank entry
                // leaves the brand spinner unchanged.
                if (StringUtils.isNotBlank(view!!.findViewById<TipSpinner>(R.id.spnYear).spn.selectedItem.toString()))
                    CarManager
                            .getCarBrandV(getString(R.string.locale), view!!.findViewById<TipSpinner>(R.id.spnYear).spn.selectedItem.toString(), PACKAGE_TYPE)
                            .subscribe(CylatraSubscriberImpl("get_car_brand"))
            }

        }
    }

    override fun setPaymentStatus(result: GetPaymentStatusResponse) {

    }

    override fun setUpDistrictSpinner(result: District) {
    }

    override fun setUpProvinceSpinner(result: Province) {
    }

    override fun setUpZipcodeTextView(result: Zipcode) {

    }

    override fun setPaymentTransactionId(result: GetNewPyamentTransResponse) {
    }

    /**
     * Returns the car group whose label equals the selected sub model, or "" when none matches
     * or no sub-model response has arrived yet.
     */
    fun findCarGroup(): String {
        var carGroup = ""
        // orEmpty lets this run before any sub-model response has arrived; with repeated labels
        // the last match wins.
        for (carSpecData in carGroupTemp?.carspecs.orEmpty()) {
            if (carSpecData.label == view!!.findViewById<TipSpinner>(R.id.spnSubModel).spn.selectedItem.toString()) {
                carGroup = carSpecData.carGroup
            }
        }
        return carGroup
    }

    override fun setQuotation(result: RequestQuotationResponse) {
    }

    override fun setConfirmBuyResult(result: ConfirmBuyResponse) {

    }

    override fun setQuotationCompalsory(result: RequestQuotationCompalsoryResponse) {
        super.setQuotationCompalsory(result)
    }

    override fun setTermPrivacy(result: TermPrivacy) {
        super.setTermPrivacy(result)
    }

    override fun setTipCallBackResult(result: TipCallbackResponse) {
    }

    override fun setCarover(result: Carover) {
        // This local list shadows the field and holds only descriptions for the machine spinner,
        // while each entry is also appended to the field for the overFlag lookup. There is no
        // leading blank, so the first machine appears selected.
        var carOverList: MutableList<String> = mutableListOf()
        for (carover in result.carover) {
            carOverList.add(carover.desc)
            this.carOverList.add(Carover.CaroverData(carover.id, carover.label, carover.desc))
        }

        spnCarMachineAdapter = TipSpinnerAdapter(context, carOverList)
        view!!.findViewById<TipSpinner>(R.id.spnMachine).setSpinnerAdapter(spnCarMachineAdapter)

        // Because clearCarVolAndCarOver also calls this, a year change records the new year here
        // before the brand list arrives.
        currentCarYear = view!!.findViewById<TipSpinner>(R.id.spnYear).spn.selectedItem.toString()

    }


    fun showYearEditText() {
        // The year spinner stays visible on its "ETC" entry while the emptied edit text is shown.
        view!!.findViewById<TipEditText>(R.id.etYear).visibility = View.VISIBLE
        view!!.findViewById<TipEditText>(R.id.etYear).setText("")
        view!!.findViewById<TipEditText>(R.id.etYear).setHintText(getString(R.string.mo_please_fill_year))
        // Leaving the year field empty falls back to the year list
        view!!.findViewById<TipEditText>(R.id.etYear).editText!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && StringUtils.isBlank(view!!.findViewById<TipEditText>(R.id.etYear).editTextString)) {
                view!!.findViewById<TipEditText>(R.id.etYear).visibility = View.GONE
                view!!.findViewById<TipSpinner>(R.id.spnYear).spn.setSelection(0)
            }
        }
    }


    fun showEditText(editText: TipEditText, spinner: TipSpinner, isHideSpinner: Boolean) {
        // When isHideSpinner is false, the spinner of the level where "ETC" was picked stays
        // visible; when true, the spinner is hidden for lower levels that must be typed.
        if(isHideSpinner) {
            spinner.visibility = View.GONE
        }
        editText.editText!!.setText("")
        editText.visibility = View.VISIBLE
        // While a typed level is open, tapping the usage-type spinner requests usage types from
        // the typed or selected values; setCarVoluntary removes this click listener when its list
        // arrives.
        view!!.findViewById<TipSpinner>(R.id.spnUsageType).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var year = view!!.findViewById<TipSpinner>(R.id.spnYear).spn.selectedItem.toString()
                if (view!!.findViewById<TipEditText>(R.id.etYear).visibility.equals(View.VISIBLE)) {
                    year = view!!.findViewById<TipEditText>(R.id.etYear).editTextString
                }
                var brand: String = view!!.findViewById<TipSpinner>(R.id.spnBrand).spn.selectedItem.toString()
                if (view!!.findViewById<TipEditText>(R.id.etBrand).visibility.equals(View.VISIBLE)) {
                    brand = view!!.findViewById<TipEditText>(R.id.etBrand).editTextString
                }

                var model: String = view!!.findViewById<TipSpinner>(R.id.spnModel).spn.selectedItem.toString()
                if (view!!.findViewById<TipEditText>(R.id.etModel).visibility.equals(View.VISIBLE)) {
                    model = view!!.findViewById<TipEditText>(R.id.etModel).editTextString
                }

                var subModel: String = view!!.findViewById<TipSpinner>(R.id.spnSubModel).spn.selectedItem.toString()
                if (view!!.findViewById<TipEditText>(R.id.etSubModel).visibility.equals(View.VISIBLE)) {
                    subModel = view!!.findViewById<TipEditText>(R.id.etSubModel).editTextString
                }
                CarManager
                        .getCarVoluntary(getString(R.string.locale), year, "V", brand, model, subModel, findCarGroup(), specId)
                        .subscribe(CylatraSubscriberImpl("get_car_voluntary"))
                activity!!.currentFocus?.clearFocus()
            }

        })
        // Replaces any earlier touch listener with one that does not consume the event.
        editText.editText!!.setOnTouchListener { _, _ -> false }
        // Leaving an empty field next to a visible spinner returns to the spinner
        editText.editText!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && !isHideSpinner && StringUtils.isBlank(editText.editTextString)) {
                clearEditText(editText, spinner)
            }
        }

    }

    fun clearEditText(editText: TipEditText, spinner: TipSpinner) {
        editText.visibility = View.GONE
        spinner.visibility = View.VISIBLE
        editText.editText!!.setOnTouchListener { _, _ -> false }
        editText.editText!!.onFocusChangeListener = View.OnFocusChangeListener { _, _ -> }

        // Compares against the screen's own edit texts to restore that level's hint; other edit
        // texts keep theirs.
        if (editText == view!!.findViewById<TipEditText>(R.id.etBrand)) {
            editText.setHintText(getString(R.string.mo_please_fill_brand))
        } else if (editText == view!!.findViewById<TipEditText>(R.id.etModel)) {
            editText.setHintText(getString(R.string.mo_please_fill_model))
        } else if (editText == view!!.findViewById<TipEditText>(R.id.etSubModel)) {
            editText.setHintText(getString(R.string.mo_please_fill_sub_model))
        }
    }

    fun clear() {
        // Returns brand, model and sub model to spinner mode; the year edit text is left as it is.
        clearEditText(view!!.findViewById<TipEditText>(R.id.etBrand), view!!.findViewById<TipSpinner>(R.id.spnBrand))
        clearEditText(view!!.findViewById<TipEditText>(R.id.etModel), view!!.findViewById<TipSpinner>(R.id.spnModel))
        clearEditText(view!!.findViewById<TipEditText>(R.id.etSubModel), view!!.findViewById<TipSpinner>(R.id.spnSubModel))
        clearCarVolAndCarOver()
    }

    /**
     * Feeds empty results through the normal setters so usage type and machine read as empty (an
     * empty usage list keeps only the spinner's blank entry, so nothing is auto-selected).
     */
    fun clearCarVolAndCarOver() {
        setCarVoluntary(CarVoluntaryModel(mutableListOf()))
        view!!.findViewById<TipSpinner>(R.id.spnUsageType).spn.setSelection(0)
        // A single blank machine entry makes the machine spinner read "", so validation fails
        // until a usage type is chosen again.
        setCarover(Carover(mutableListOf(Carover.CaroverData("", "", ""))))
    }


    fun showSpinner(editText: TipEditText, spinner: TipSpinner) {
        // Hides the edit text and shows the spinner, without touching either one's listeners.
        editText.visibility = View.GONE
        spinner.visibility = View.VISIBLE
    }

    /**
     * True when any of year, brand, model or sub model has its spinner hidden or its edit text
     * shown, meaning that level is typed.
     */
    fun isOtherData(): Boolean {
        // Check Car Year
        var result = view!!.findViewById<TipSpinner>(R.id.spnYear)
        // Year counts as typed when its edit text is shown, even though the year spinner stays
        // visible.
        if (result.visibility.equals(View.GONE) || view!!.findViewById<TipEditText>(R.id.etYear).visibility.equals(View.VISIBLE)) {
            return true
        }

        // Brand counts only when its spinner is hidden. An "ETC" brand keeps it visible but hides
        // the model spinner, which the next check catches.
        result = view!!.findViewById<TipSpinner>(R.id.spnBrand)
        if (result.visibility.equals(View.GONE)) {
            return true
        }

        result = view!!.findViewById<TipSpinner>(R.id.spnModel)
        if (result.visibility.equals(View.GONE)) {
            return true
        }

        result = view!!.findViewById<TipSpinner>(R.id.spnSubModel)
        // The sub model decides the result only when every earlier spinner is visible.
        return result.visibility.equals(View.GONE) || view!!.findViewById<TipEditText>(R.id.etSubModel).visibility.equals(View.VISIBLE)
    }

    override fun setCarVoluntary(result: CarVoluntaryModel) {

        // Drops the click listener that showEditText put on the usage-type spinner, so a tap no
        // longer re-requests once a list is shown.
        view!!.findViewById<TipSpinner>(R.id.spnUsageType).setOnClickListener(null)

        var spnItem: MutableList<String> = mutableListOf()
        spnItem.add("")
        for (carVoluntaryData in result.carvoluntary) {
            spnItem.add(carVoluntaryData.label)
        }

        spnCarUsageTypeAdapter = TipSpinnerAdapter(context, spnItem)
        view!!.findViewById<TipSpinner>(R.id.spnUsageType).setSpinnerAdapter(spnCarUsageTypeAdapter)
        view!!.findViewById<TipSpinner>(R.id.spnUsageType).spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                // Spinner position p maps to result.carvoluntary[p - 1]; the blank entry leaves
                // useTypeId as "".
                Motor.useTypeId = ""
                if (position > 0) {
                    Motor.useTypeId = result.carvoluntary[position - 1].id
                }

                // Codes "110", "210" and "320" set the machine hint to the engine cc, seat number
                // or engine weight label and copy the code into carSubType and voluntaryCode. Any
                // other code, blank included, uses the engine cc hint and clears both.
                when (Motor.useTypeId) {
                    "110" -> {
                        view!!.findViewById<TipSpinner>(R.id.spnMachine).setHint(R.string.mo_engine_cc_label)
                        Motor.carSubType = "110"
                        Motor.voluntaryCode = "110"
                    }
                    "210" -> {
                        view!!.findViewById<TipSpinner>(R.id.spnMachine).setHint(R.string.mo_seat_number_label)
                        Motor.carSubType = "210"
                        Motor.voluntaryCode = "210"
                    }
                    "320" -> {
                        view!!.findViewById<TipSpinner>(R.id.spnMachine).setHint(R.string.mo_engine_weight_label)
                        Motor.carSubType = "320"
                        Motor.voluntaryCode = "320"
                    }
                    else -> {
                        view!!.findViewById<TipSpinner>(R.id.spnMachine).setHint(R.string.mo_engine_cc_label)
                        Motor.carSubType = ""
                        Motor.voluntaryCode = ""
                    }
                }

                // For a real usage type, machines are requested using each level's edit text when
                // it is shown and not blank, otherwise its spinner text. For example, an empty
                // brand edit text falls back to the brand spinner's label.
                if (position > 0) {
                    var year = view!!.findViewById<TipSpinner>(R.id.spnYear).spn.selectedItem.toString()
                    if (view!!.findViewById<TipEditText>(R.id.etYear).visibility.equals(View.VISIBLE)) {
                        if(StringUtils.isNotBlank(view!!.findViewById<TipEditText>(R.id.etYear).editTextString)) {
                            year = view!!.findViewById<TipEditText>(R.id.etYear).editTextString
                        }
                    }
                    var brand: String = view!!.findViewById<TipSpinner>(R.id.spnBrand).spn.selectedItem.toString()
                    if (view!!.findViewById<TipEditText>(R.id.etBrand).visibility.equals(View.VISIBLE)) {
                        if(StringUtils.isNotBlank(view!!.findViewById<TipEditText>(R.id.etBrand).editTextString)) {
                            brand = view!!.findViewById<TipEditText>(R.id.etBrand).editTextString
                        }
                    }

                    var model: String = view!!.findViewById<TipSpinner>(R.id.spnModel).spn.selectedItem.toString()
                    if (view!!.findViewById<TipEditText>(R.id.etModel).visibility.equals(View.VISIBLE)) {
                        if(StringUtils.isNotBlank(view!!.findViewById<TipEditText>(R.id.etModel).editTextString)) {
                            model = view!!.findViewById<TipEditText>(R.id.etModel).editTextString
                        }
                    }

                    var subModel: String = view!!.findViewById<TipSpinner>(R.id.spnSubModel).spn.selectedItem.toString()
                    if (view!!.findViewById<TipEditText>(R.id.etSubModel).visibility.equals(View.VISIBLE)) {
                        if (StringUtils.isNotBlank(view!!.findViewById<TipEditText>(R.id.etSubModel).editTextString)) {
                            subModel = view!!.findViewById<TipEditText>(R.id.etSubModel).editTextString
                        }
                    }
                    CarManager
                            .getCarOver(getString(R.string.locale), year, "V", brand, model, subModel, findCarGroup(), Motor.useTypeId.toString(), carModelId, specId)
                            .subscribe(CylatraSubscriberImpl("get_car_over"))
                }
            }

        }
        // With at least one usage type, the first one is selected so its listener can request
        // machines without a tap. The empty list from clearCarVolAndCarOver keeps only the blank
        // entry.
        if (spnItem.size > 1)
            view!!.findViewById<TipSpinner>(R.id.spnUsageType).spn.setSelection(1)
    }

    override fun setExtraServiceResponse(result: ExtraServiceResponse) {
        super.setExtraServiceResponse(result)
    }

    override fun setPrefixV(result: PrefixModel) {
        super.setPrefixV(result)
    }

    companion object {
        /**
         * Takes no arguments; the screen's inputs come from Motor, BuyInsureMO and the requests
         * made in initialize.
         */
        fun newInstance(): BuyInsureCarVoluntaryScr001Fragment {
            return BuyInsureCarVoluntaryScr001Fragment()
        }
    }


}
