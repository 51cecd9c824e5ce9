/*
 * Collects the postal address for one step of a voluntary car insurance purchase: the user either
 * keeps the insured person's existing address or enters a new one. setupView wires the step
 * indicator, the two radio buttons that hide or show the address form, and the Next button. Next
 * validates, writes the shared Address and PostalAddress objects, then opens
 * BuyInsureCarVoluntaryScr012Fragment. initialize requests provinces. The setUp callbacks then run
 * a province → amphur → district → zipcode cascade, where each selection maps its label to an id
 * and requests the next level.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.LinearLayout

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter
import com.cylatra.tipapp.buyinsure.model.Address
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.CarVoluntaryModel
import com.cylatra.tipapp.buyinsure.model.CarYear
import com.cylatra.tipapp.buyinsure.model.Carover
import com.cylatra.tipapp.buyinsure.model.PostalAddress
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.AmphurData
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.DistrictData
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.ProvinceData
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.buyinsure.widget.PreselectHelper
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.singleton_info.BuyInsureMO

import kotlinx.android.synthetic.main.fragment_buyinsure_car_voluntary_scr010_page.*

import org.jetbrains.anko.AnkoLogger

/**
 * Implements the shared voluntary-car View contract; only the location callbacks do work here, and
 * the car-data callbacks are left empty.
 */
class BuyInsureCarVoluntaryScr010Fragment : CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>(),
    BuyInsureCarVoluntaryContractor.View, AnkoLogger {

    companion object {
        fun newInstance(): BuyInsureCarVoluntaryScr010Fragment =
            BuyInsureCarVoluntaryScr010Fragment()
    }

    /**
     * Assigned in initialize and read only by the Next button's click handler.
     */
    lateinit var fragmentDelegate: FragmentHelperDelegate
    private lateinit var blankAdapter: TipSpinnerAdapter
    /**
     * Created in setupView from the siStepNumber view, so it cannot be used before the layout
     * exists.
     */
    private lateinit var stepIndicatorHelperDelegate: StepIndicatorHelperDelegate

    //SpinnerAddress
    private lateinit var spnProvinceAdapter: TipSpinnerAdapter
    /**
     * Each spinner adapter is replaced whenever that level's data arrives, because it wraps that
     * call's label list.
     */
    private lateinit var spnAmphurAdapter: TipSpinnerAdapter
    private lateinit var spnDistrictAdapter: TipSpinnerAdapter

    //Address location data, used to look up the id of the selected label
    private var provinceDataList = mutableListOf<ProvinceData>()
    /**
     * provinceId feeds the amphur request, while provinceName (the label) feeds the zipcode
     * request.
     */
    private var provinceName = ""
    private var provinceId = ""
    private var amphurDataList = mutableListOf<AmphurData>()
    /**
     * amphurId feeds the district request, while amphurName is sent with the zipcode request.
     */
    private var amphurName = ""
    private var amphurId = ""
    private var districtDataList = mutableListOf<DistrictData>()
    /**
     * districtName is sent with the zipcode request; lookups give empty strings until a matching
     * label is selected.
     */
    private var districtName = ""
    private var districtId = ""
    /**
     * These base-class hooks are left empty, so no selection or fetched list is saved to or
     * restored from a Bundle.
     */
    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }


    override fun saveInstanceState(outState: Bundle?) {

    }


    override fun bindView(view: View?) {

    }

    override fun restoreArgument(argument: Bundle?) {

    }

    override fun restoreView() {

    }

    override fun setupView() {
        stepIndicatorHelperDelegate = StepIndicatorHelperDelegate(siStepNumber)
        stepIndicatorHelperDelegate.setTotalStepCount(4)
        // The indicator is told the flow has four steps and this screen sits at index 2.
        stepIndicatorHelperDelegate.setCurrentStepIndex(2)

        val globalAddress: LinearLayout = addressForm as LinearLayout
        // The new-address form starts hidden and is shown only by the radio listener below.
        globalAddress.visibility = View.GONE
        // The moo field accepts at most 10 characters.
        etAddressMoo.setMaxLength(10)

        // One listener serves both radio buttons and reads rdoExistingAddressOption rather than
        // isChecked, so the result is the same whichever button fired: the form is hidden while
        // the existing option is checked and shown otherwise.
        val optionalAddressCheckedListener =
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                if (rdoExistingAddressOption.isChecked) {
                    val globalAddress: LinearLayout = addressForm as LinearLayout
                    globalAddress.visibility = View.GONE
                } else {
                    val globalAddress: LinearLayout = addressForm as LinearLayout
                    globalAddress.visibility = View.VISIBLE
                }
            }
        rdoExistingAddressOption.setOnCheckedChangeListener(optionalAddressCheckedListener)
        rdoNewAddressOption.setOnCheckedChangeListener(optionalAddressCheckedListener)
        // Nothing is written or navigated unless isValidForm passes. Both branches read the first
        // entry of BuyInsureMO.assuredDetail.assuredAddressList, so a null detail or list throws
        // at the !!, and an empty list throws at get(0).
        btnNext.setOnClickListener {
            if (isValidForm()) {
                // Existing-address path: the insured address becomes the billing address (flag
                // "Y").
                if (rdoExistingAddressOption.isChecked) {
                    Address.moo =
                            BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).moo
                    Address.soi =
                            BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).soi
                    Address.addressName =
                            BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).addressName
                    Address.addressNumber =
                        BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).addressNumber
                    Address.road =
                            BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).road
                    Address.province =
                            BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).province
                    Address.amphur =
                            BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).amphur
                    Address.district =
                            BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).district
                    Address.zipCode =
                            BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).zipCode
                    Address.billAddressFlag = "Y"

                    // Clearing PostalAddress means preselectValue and the spinner preselects show
                    // empty values if this screen is shown again.
                    PostalAddress.moo = ""
                    PostalAddress.soi = ""
                    PostalAddress.addressName = ""
                    PostalAddress.addressNumber = ""
                    PostalAddress.road = ""
                    PostalAddress.province = ""
                    PostalAddress.amphur = ""
                    PostalAddress.district = ""
                    PostalAddress.zipCode = ""
                    PostalAddress.billAddressFlag = ""
                } else {
                    Address.moo =
                            BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).moo
                    Address.soi =
                            BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).soi
                    Address.addressName =
                            BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).addressName
                    Address.addressNumber =
                        BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).addressNumber
                    Address.road =
                            BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).road
                    Address.province =
                            BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).province
                    Address.amphur =
                            BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).amphur
                    Address.district =
                            BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).district
                    Address.zipCode =
                            BuyInsureMO.assuredDetail?.assuredAddressList!!.get(0).zipCode
                    Address.billAddressFlag = "N"

                    PostalAddress.addressNumber =
                            etAddressNumber.editTextString
                    PostalAddress.moo =
                            etAddressMoo.editTextString
                    PostalAddress.soi =
                            etAddressSoi.editTextString
                    PostalAddress.addressName =
                            etAddressName.editTextString
                    PostalAddress.road =
                            etAddressRoad.editTextString
                    // Province, amphur and district are stored as the spinners' visible labels,
                    // not their ids.
                    PostalAddress.province =
                            spnProvince.spn.selectedItem.toString()
                    PostalAddress.amphur =
                            spnAmphur.spn.selectedItem.toString()
                    PostalAddress.district =
                            spnDistrict.spn.selectedItem.toString()
                    PostalAddress.zipCode =
                            etAddressPostalcode.editTextString
                    PostalAddress.billAddressFlag = "Y"
                }
                // Runs only after both shared objects are fully written, so the next screen reads
                // the values chosen here.
                fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr012Fragment.newInstance())
            }
        }
    }

    /**
     * Checks run only for the new-address option; the existing option always passes. Fields are
     * checked in order (number, province, amphur, district, postcode), and only the first empty
     * one shows its message before returning false. Moo, soi, name and road are optional. An empty
     * spinner value means the blank first entry is still selected.
     */
    fun isValidForm(): Boolean {
        if (rdoNewAddressOption.isChecked) {
            when {
                "" == etAddressNumber.editTextString -> {
                    DialogUtil.alertDialog(
                        getString(R.string.mo_error_validation_address_number_message),
                        context
                    )
                    return false
                }
                "" == spnProvince.spn.selectedItem.toString() -> {
                    DialogUtil.alertDialog(
                        getString(R.string.mo_error_validation_province_message),
                        context
                    )
                    return false
                }
                "" == spnAmphur.spn.selectedItem.toString() -> {
                    DialogUtil.alertDialog(
                        getString(R.string.mo_error_validation_amphur_message),
                        context
                    )
                    return false
                }
                "" == spnDistrict.spn.selectedItem.toString() -> {
                    DialogUtil.alertDialog(
                        getString(R.string.mo_error_validation_district_message),
                        context
                    )
                    return false
                }
                "" == etAddressPostalcode.editTextString -> {
                    DialogUtil.alertDialog(
                        getString(R.string.mo_error_validation_protal_code_message),
                        context
                    )
                    return false
                }
            }
        }
        return true
    }

    override fun initialize() {
        // Posts the title event before any data loads.
        RxBus.get().post(MenuTitleEvent(R.string.mo_vol_title_scr010_1))

        //set up spinner address
        CarManager.getProvince(getString(R.string.locale)).subscribe(CylatraSubscriberImpl("get_province"))
        blankAdapter = TipSpinnerAdapter(context, listOf(""))
        // fragmentManager!! throws if the fragment is not attached when initialize runs.
        fragmentDelegate = FragmentHelperDelegate(fragmentManager!!, R.id.fragmentContainerBuyInsure)

        preselectValue()
    }

    /**
     * Only the five free-text fields are filled from PostalAddress here. The spinners are
     * preselected in their setUp methods once their lists exist, and the postcode is filled from
     * the zipcode result.
     */
    private fun preselectValue() {
        val postalAddressMO = PostalAddress
        PreselectHelper.editText(
            postalAddressMO.addressNumber,
            this.etAddressNumber
        )
        PreselectHelper.editText(
            postalAddressMO.moo,
            this.etAddressMoo
        )
        PreselectHelper.editText(
            postalAddressMO.soi,
            this.etAddressSoi
        )
        PreselectHelper.editText(
            postalAddressMO.addressName,
            this.etAddressName
        )
        PreselectHelper.editText(
            postalAddressMO.road,
            this.etAddressRoad
        )
    }

    override fun getLayoutView(): Int = R.layout.fragment_buyinsure_car_voluntary_scr010_page


    /**
     * Hands this view to the presenter factory; any presenter assignment happens inside that call.
     */
    override fun createPresenter() {
        BuyInsureCarVoluntaryPresenter.createPresenter(this)

    }

    /**
     * Presenter start and stop follow the fragment's visible lifecycle, and the safe call skips
     * both while presenter is null.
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
     * Builds the labels with a blank entry first, so position 0 is the empty value isValidForm
     * rejects. For example, provinces A and B give ["", "A", "B"].
     */
    override fun setUpProvinceSpinner(result: Province) {
        val spinnerList = mutableListOf<String>("")
        val provinceSet = result.provinces
        provinceSet.forEach {
            spinnerList.add(it.label)
            provinceDataList.add(it)
        }
        spnProvinceAdapter = TipSpinnerAdapter(context, spinnerList)
        spnProvince.setSpinnerAdapter(spnProvinceAdapter)

        // Selecting "B" scans provinceDataList for label "B", stores its id, and requests amphurs
        // for that id. Selecting the blank entry matches nothing, so provinceId keeps its previous
        // value (or "" at first) and the request still goes out.
        spnProvince.spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                provinceName = spnProvince.spn.selectedItem.toString()
                provinceDataList.forEach {
                    if (provinceName == it.label) {
                        provinceId = it.id
                    }
                }
                CarManager.getAmphur(getString(R.string.locale), provinceId)
                    .subscribe(CylatraSubscriberImpl("get_amphur"))

            }
        }
        // The listener is attached before this preselection, so a selection made from
        // PostalAddress.province also requests the amphur list.
        PreselectHelper.spinner(
            PostalAddress.province,
            this.spnProvince,
            this.spnProvinceAdapter
        )
    }

    /**
     * Same pattern one level down: the blank entry comes first, labels go to the adapter and
     * records go to amphurDataList.
     */
    override fun setUpAmphurSpinner(result: Amphur) {
        val spinnerList = mutableListOf<String>("")
        val amphurSet = result.amphur
        amphurSet.forEach {
            spinnerList.add(it.label)
            amphurDataList.add(it)
        }
        spnAmphurAdapter = TipSpinnerAdapter(context, spinnerList)
        spnAmphur.setSpinnerAdapter(spnAmphurAdapter)

        // Maps the selected amphur label to its id and requests the districts for that id. If
        // nothing matches, the previous amphurId is reused.
        spnAmphur.spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                amphurName = spnAmphur.spn.selectedItem.toString()
                amphurDataList.forEach {
                    if (amphurName == it.label) {
                        amphurId = it.id
                    }
                }
                CarManager.getDistrict(getString(R.string.locale), amphurId)
                    .subscribe(CylatraSubscriberImpl("get_district"))
            }
        }
        // Preselects from PostalAddress.amphur after the listener is set, so the district list
        // follows from that selection.
        PreselectHelper.spinner(
            PostalAddress.amphur,
            this.spnAmphur,
            this.spnAmphurAdapter
        )
    }

    /**
     * Same pattern for districts, ending the id-based part of the cascade.
     */
    override fun setUpDistrictSpinner(result: District) {
        val spinnerList = mutableListOf<String>("")
        val districtSet = result.districts
        districtSet.forEach {
            spinnerList.add(it.label)
            districtDataList.add(it)
        }
        spnDistrictAdapter = TipSpinnerAdapter(context, spinnerList)
        spnDistrict.setSpinnerAdapter(spnDistrictAdapter)
        spnDistrict.spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // districtId is recorded, but the zipcode request uses the three stored labels
                // instead of ids. A province or amphur left from an earlier selection therefore
                // goes into this request.
                districtName = spnDistrict.spn.selectedItem.toString()
                districtDataList.forEach {
                    if (districtName == it.label) {
                        districtId = it.id
                    }
                }
                CarManager.getZipcode(provinceName, amphurName, districtName)
                    .subscribe(CylatraSubscriberImpl("get_zipcode"))
            }

        }
        PreselectHelper.spinner(
            PostalAddress.district,
            this.spnDistrict,
            this.spnDistrictAdapter
        )
    }

    /**
     * Overwrites the postcode field with the zipcode result, replacing anything the user typed
     * there.
     */
    override fun setUpZipcodeTextView(result: Zipcode) {
        etAddressPostalcode.setText(result.zipcode)
    }

    /**
     * The car-data callbacks below belong to the shared View contract and do nothing on this
     * address screen.
     */
    override fun setCarYear(result: CarYear) {

    }

    override fun setCarover(result: Carover) {

    }

    override fun setUpCarBandValuntarySpinner(result: CarBrand) {

    }

    override fun setUpCarModelSpinner(result: CarModel) {

    }

    override fun setUpCarSubMobel(result: CarSubModel) {

    }

    override fun setCarVoluntary(result: CarVoluntaryModel) {

    }


}
