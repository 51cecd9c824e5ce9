/*
 * Runs the first of four steps in a compulsory car insurance purchase, where the user picks a
 * brand, a model, a usage type and a machine value through chained spinners. The brand list comes
 * from CarManager at setup, and choosing a brand loads the models. When models arrive, the car
 * types are fetched, which fills the usage type spinner. Choosing a usage type fetches the machine
 * list for that type. The Next button checks the four spinners, copies the choices into the shared
 * Motor object and BuyInsureMO, and then adds the next step's fragment. Each spinner tries to
 * reselect the value already stored in Motor.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory

import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.Util.LogHelper
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarBrandData
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarModelData
import com.cylatra.tipapp.buyinsure.model.CarOverCompulsory
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.CarType
import com.cylatra.tipapp.buyinsure.model.ConfirmBuyResponse
import com.cylatra.tipapp.buyinsure.model.DropDownModel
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
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.buyinsure.widget.PreselectHelper
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.singleton_info.BuyInsureMO

import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_buyinsure_car_scr003_page.*

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Brand and model results reach this view through the presenter callbacks. Car type and machine
 * lists are fetched here directly through Retrofit. Most of the other View callbacks have empty
 * bodies.
 */
class BuyInsureCarScr003Fragment : CylatraMvpFragment<BuyInsureCarContractor.Presenter>(), BuyInsureCarContractor.View, AnkoLogger {

    private lateinit var stepIndicatorHelperDelegate: StepIndicatorHelperDelegate

    private lateinit var spnCarMachineAdapter: TipSpinnerAdapter
    private lateinit var spnCarModelAdapter: TipSpinnerAdapter
    private lateinit var blankAdapter: TipSpinnerAdapter
    private lateinit var spnCarBrandAdapter: TipSpinnerAdapter
    private lateinit var spnCarYearAdapter: TipSpinnerAdapter

    /**
     * Used only by getCarType and getCarOver.
     */
    private val callApi = Interface.retrofit.create(Interface::class.java)

    /**
     * Keeps the full brand and model records so that a label chosen in a spinner can be mapped
     * back to its id.
     */
    private var carBrandDataList = mutableListOf<CarBrandData>()
    private var carModelDataList = mutableListOf<CarModelData>()

    private var carBrandName = ""
    private var carBrandId = ""
    private var carModelName = ""
    private var carModelId = ""
    /**
     * Filled by getCarOver and read by setMachine and setUpBuyMotorMOBean, which maps the chosen
     * machine description to an over flag.
     */
    private var carOver: CarOverCompulsory? = null

    private lateinit var fragmentDelegate: FragmentHelperDelegate

    /**
     * Sent as the package type with the brand, model and car type requests.
     */
    private val PACKAGE_TYPE = "C"

    override fun createPresenter() {
        BuyInsureCarPresenter.createPresenter(this)
    }

    override fun initialize() {

    }

    override fun bindView(view: View) {

    }

    override fun restoreView() {

    }

    override fun saveInstanceState(outState: Bundle) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {

    }

    override fun restoreArgument(bundle: Bundle) {

    }

    /**
     * The brand, model and machine spinners start with a one-entry blank adapter, so isValidForm
     * sees them as incomplete until real data is loaded. fragmentDelegate is created after the
     * brand request starts, but it is only used when Next is clicked.
     */
    override fun setupView() {
        stepIndicatorHelperDelegate = StepIndicatorHelperDelegate(siStepNumber)
        stepIndicatorHelperDelegate.totalStepCount = 4
        stepIndicatorHelperDelegate.currentStepIndex = 0

        btnNext.setOnClickListener {
            if (isValidForm()) {
                setUpBuyMotorMOBean()
                fragmentDelegate.addToActivity(BuyInsureCarScr004Fragment.newInstance())
            } else {
                DialogUtil.alertDialog(getString(R.string.mo_please_compleated_form_text), context)
            }
        }

        blankAdapter = TipSpinnerAdapter(context, listOf(""))
        spnCarYearAdapter = TipSpinnerAdapter(context, getDateList())

        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr003))

        CarManager.getCarBrand("", PACKAGE_TYPE)
                .subscribe(CylatraSubscriberImpl("get_car_brand"))
        fragmentDelegate = FragmentHelperDelegate(fragmentManager!!, R.id.fragmentContainerBuyInsure)

        spnBrand.setSpinnerAdapter(blankAdapter)
        spnModel.setSpinnerAdapter(blankAdapter)
        spnMachine.setSpinnerAdapter(blankAdapter)
    }

    /**
     * Each check trims the selected text and compares it with the empty string. A spinner with no
     * selected item gives null, and null does not equal the empty string, so only a selected blank
     * entry counts as incomplete.
     */
    fun isValidForm(): Boolean {
        var isComplete = true
        if ("" == spnBrand.spn.selectedItem?.toString()?.trim()) {
            isComplete = false
        }

        if ("" == spnModel.spn.selectedItem?.toString()?.trim()) {
            isComplete = false
        }

        if ("" == spnUsageType.spn.selectedItem?.toString()?.trim()) {
            isComplete = false
        }

        if ("" == spnMachine.spn.selectedItem?.toString()?.trim()) {
            isComplete = false
        }

        return isComplete
    }

    /**
     * Builds the usage type list from BuyInsureMO.carType with a blank first entry, and each label
     * must be non-null. Positions 1 to 3 therefore match the first three car type items.
     */
    private fun setUpSpnUsageType() {
        val tempList = mutableListOf<String>("")
        val carType: CarType? = BuyInsureMO.carType
        carType?.carTypeItem?.let {
            for (typeItem: DropDownModel in it) {
                tempList.add(typeItem.label!!)
            }
        }
        spnCarMachineAdapter = TipSpinnerAdapter(context, listOf(""))

        val spnCarUsageTypeAdapter = TipSpinnerAdapter(context, tempList)
        spnUsageType.setSpinnerAdapter(spnCarUsageTypeAdapter)
        spnUsageType.spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // For positions 1 to 3, the hint tells the user whether machine values are engine
                // size, seat count or weight, and getCarOver loads the list for the chosen type.
                when(spnUsageType.spn.selectedItemPosition) {
                    1 -> {
                        spnMachine.setHint(R.string.mo_engine_cc_label)
                        getCarOver()
                    }
                    2 -> {
                        spnMachine.setHint(R.string.mo_seat_number_label)
                        getCarOver()
                    }
                    3 -> {
                        spnMachine.setHint(R.string.mo_engine_weight_label)
                        getCarOver()
                    }
                    else -> {
                        // Blank or later positions get the engine CC hint and no machine fetch.
                        // The machine spinner is reset to a blank list.
                        spnMachine.setHint(R.string.mo_engine_cc_label)
                        spnCarMachineAdapter = blankAdapter
                        spnMachine.setSpinnerAdapter(spnCarMachineAdapter)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

        // post delays the preselect until the spinner has been laid out with its new adapter.
        spnUsageType.post { PreselectHelper.spinner(Motor.typeName, spnUsageType, spnCarUsageTypeAdapter) }
    }

    /**
     * The usage type label is matched against the car type items to find an id, which is stored as
     * both carSubType and voluntaryCode. The over flag is only set when that id is "110": then the
     * chosen machine text is matched to a carover entry's description and that entry's label is
     * used. For example, if the machine text equals an entry's description, that entry's label
     * becomes overFlag. If nothing matches, the earlier Motor values stay.
     */
    private fun setUpBuyMotorMOBean() {
        Motor.motorClass = "MO"
        Motor.subClass = "C"

        Motor.brandName = spnBrand.spn.selectedItem.toString()
        Motor.modelName = spnModel.spn.selectedItem.toString()
        Motor.typeName = spnUsageType.spn.selectedItem.toString()
        Motor.engineCC = spnMachine.spn.selectedItem.toString()

        BuyInsureMO.carType?.let { carType ->
            carType.carTypeItem?.let {
                for (typeItem: DropDownModel in it) {
                    if (typeItem.label == spnUsageType.spn.selectedItem.toString()) {
                        Motor.carSubType = typeItem.id
                        Motor.voluntaryCode = typeItem.id
                        if (typeItem.id == "110") {
                            carOver?.carover?.let {
                                for (carTypeMachine: DropDownModel in it) {
                                    if (spnMachine.spn.selectedItem.toString() == carTypeMachine.description) {
                                        Motor.overFlag = carTypeMachine.label
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Later steps read the collected choices through BuyInsureMO.motor.
        BuyInsureMO.motor = Motor
    }

    /**
     * The first entry is a single space, which trims to empty like the other blank entries. After
     * it come 16 years counting down from the current year Y, so the list is Y, Y-1 and so on down
     * to Y-15.
     */
    private fun getDateList(): List<String> {
        val dateList = mutableListOf<String>()
        dateList.add(" ")

        // Get Current Year
        var year = Calendar.getInstance().get(Calendar.YEAR)
        for (i in 0..15) {
            dateList.add("$year")
            year-- // Previous year
        }

        return dateList
    }

    /**
     * Turns on logging for this fragment in the base class.
     */
    override fun showLog(): Boolean = true

    /**
     * The presenter's start and stop follow the fragment's onStart and onStop.
     */
    override fun onStart() {
        super.onStart()
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    /**
     * Called with the brand result. The spinner shows the labels after a blank entry, and each
     * record is added to carBrandDataList.
     */
    override fun setUpCarBandSpinner(result: CarBrand) {
        val tempList = mutableListOf("")
        for (carBrandObj in result.carbrands) {
            tempList.add(carBrandObj.label)
            carBrandDataList.add(carBrandObj)
        }
        spnCarBrandAdapter = TipSpinnerAdapter(context, tempList)
        spnBrand.setSpinnerAdapter(spnCarBrandAdapter)

        spnBrand.spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Spaces are removed from both the chosen label and each record label before
                // comparing them, so "A B" matches "AB". Every match sends a model request with
                // the brand id and the name without spaces.
                carBrandName = spnBrand.spn.selectedItem.toString()
                carBrandName = carBrandName.replace(" ", "")

                for (data in carBrandDataList) {
                    if (carBrandName == data.label.replace(" ", "")) {
                        carBrandId = data.id

                        CarManager.getCarModel("", PACKAGE_TYPE, carBrandId, carBrandName)
                                .subscribe(CylatraSubscriberImpl("get_car_model"))
                    }
                }
            }
        }

        spnBrand.post { PreselectHelper.spinner(Motor.brandName, spnBrand, spnCarBrandAdapter) }
    }

    /**
     * Every model result also fetches the car types again, so the usage type spinner is rebuilt
     * after each brand change.
     */
    override fun setUpCarModelSpinner(result: CarModel) {
        getCarType()
        val tempList = mutableListOf("")
        for (carModelObj in result.carmodels) {
            tempList.add(carModelObj.label)
            carModelDataList.add(carModelObj)
        }
        spnCarModelAdapter = TipSpinnerAdapter(context, tempList)
        spnModel.setSpinnerAdapter(spnCarModelAdapter)

        spnModel.spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            // Finds the id by exact label match. If several records share a label, the last one
            // wins, and carModelId keeps its old value when nothing matches.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                carModelName = spnModel.spn.selectedItem.toString()

                for (data in carModelDataList) {
                    if (carModelName == data.label) {
                        carModelId = data.id
                    }
                }
            }
        }

        spnModel.post { PreselectHelper.spinner(Motor.modelName, spnModel, spnCarModelAdapter) }
    }

    override fun setUpCarSubModelSpinner(result: CarSubModel) {

    }

    override fun setTipCallBackResult(result: TipCallbackResponse) {

    }

    override fun setQuotation(result: RequestQuotationResponse) {
    }

    override fun setPaymentTransactionId(result: GetNewPyamentTransResponse) {

    }

    override fun setPaymentStatus(result: GetPaymentStatusResponse) {

    }

    override fun setConfirmBuyResult(result: ConfirmBuyResponse) {

    }

    override fun setUpProvinceSpinner(result: Province) {

    }

    override fun setUpAmphurSpinner(result: Amphur) {

    }

    override fun setUpDistrictSpinner(result: District) {

    }

    override fun setUpZipcodeTextView(result: Zipcode) {

    }

    override fun setCoverPlan(result: GetCoverPlanResponse) {

    }

    override fun setTermPrivacy(result: TermPrivacy) {
    }

    /**
     * Asks for the car types using the locale string resource and the package type. The response
     * is dropped if the fragment is no longer added or its view is gone, because setUpSpnUsageType
     * uses views. Failures and unsuccessful responses change nothing.
     */
    private fun getCarType() {
        val request = callApi.getCarType(getString(R.string.locale), PACKAGE_TYPE)
        info("get car type : ${request.request().url().toString()}")
        request.enqueue(object : Callback<CarType> {
            override fun onResponse(call: Call<CarType>?, response: Response<CarType>?) {
                if (!isAdded || view == null) return
                if (response!!.isSuccessful) {
                    // Stored in BuyInsureMO so that getCarTypeId and setUpBuyMotorMOBean can map
                    // labels to ids later.
                    BuyInsureMO.carType = response.body()
                    setUpSpnUsageType()
                }
            }

            override fun onFailure(call: Call<CarType>?, t: Throwable?) {

            }
        })
    }

    /**
     * No request is sent when getCarTypeId returns empty, which happens when the blank entry is
     * chosen or no car type label matches. The same added and view checks as in getCarType apply
     * to the response.
     */
    private fun getCarOver() {
        val typeId = getCarTypeId()
        if (typeId != "") {
            val request = callApi.getCaroverComp(getString(R.string.locale), typeId)
            LogHelper.i("url: ", request.request().url().toString())
            request.enqueue(object : Callback<CarOverCompulsory> {
                override fun onResponse(call: Call<CarOverCompulsory>?, response: Response<CarOverCompulsory>?) {
                    if (!isAdded || view == null) return
                    if (response!!.isSuccessful) {
                        carOver = response.body()
                        setMachine()
                    }
                }

                override fun onFailure(call: Call<CarOverCompulsory>?, t: Throwable?) {

                }
            })
        }
    }

    /**
     * Shows each carover description, which must be non-null, after a blank entry. It then
     * preselects the stored engine value straight away instead of posting it.
     */
    private fun setMachine() {
        val tempList = mutableListOf("")
        carOver?.carover?.let {
            for (model: DropDownModel in it) {
                tempList.add(model.description!!)
            }
        }

        spnCarMachineAdapter = TipSpinnerAdapter(context, tempList)
        spnMachine.setSpinnerAdapter(spnCarMachineAdapter)
        PreselectHelper.spinner(Motor.engineCC, spnMachine, spnCarMachineAdapter)
    }

    /**
     * Returns the id of the first car type whose label equals the chosen usage type text. The
     * empty string means there is no match.
     */
    private fun getCarTypeId(): String {
        BuyInsureMO.carType?.let { carType ->
            carType.carTypeItem?.let {
                for (typeItem: DropDownModel in it) {
                    if (typeItem.label == spnUsageType.spn.selectedItem.toString()) {
                        return typeItem.id
                    }
                }
            }
        }
        return ""
    }

    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_scr003_page
    }

    companion object {
        /**
         * Takes no arguments. Earlier choices come back through the Motor values used in the
         * preselect calls, not through a bundle.
         */
        fun newInstance(): BuyInsureCarScr003Fragment {
            return BuyInsureCarScr003Fragment()
        }
    }
}
