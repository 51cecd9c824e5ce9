/*
 * Collects the mailing address for a car compulsory-insurance purchase. The user either keeps the
 * insured's registered address or enters a new one in a form. Location spinners form a cascade:
 * the province list is requested in initialize, and choosing a province requests amphurs, an
 * amphur requests districts, and a district requests the zipcode. Each result arrives through a
 * setUp* view callback, which rebuilds that spinner and attaches the listener for the next level.
 * Pressing Next validates the form, writes the chosen addresses into the shared Address and
 * PostalAddress objects, and pushes BuyInsureCarScr012Fragment.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton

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
import com.cylatra.tipapp.buyinsure.model.Address
import com.cylatra.tipapp.buyinsure.model.AssuredAddressList
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.ConfirmBuyResponse
import com.cylatra.tipapp.buyinsure.model.GetCoverPlanResponse
import com.cylatra.tipapp.buyinsure.model.GetNewPyamentTransResponse
import com.cylatra.tipapp.buyinsure.model.GetPaymentStatusResponse
import com.cylatra.tipapp.buyinsure.model.PostalAddress
import com.cylatra.tipapp.buyinsure.model.RequestQuotationResponse
import com.cylatra.tipapp.buyinsure.model.TermPrivacy
import com.cylatra.tipapp.buyinsure.model.TipCallbackResponse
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

import org.jetbrains.anko.AnkoLogger

/**
 * Acts as the View side of BuyInsureCarContractor. Only the location-cascade callbacks and the
 * zipcode callback do work here; the car, plan, payment and quotation callbacks are left empty.
 */
class BuyInsureCarScr011Fragment : CylatraMvpFragment<BuyInsureCarContractor.Presenter>(),
        BuyInsureCarContractor.View, AnkoLogger {

    /**
     * lateinit and assigned only in initialize, so initialize must run before the Next button
     * handler can navigate.
     */
    private lateinit var fragmentDelegate: FragmentHelperDelegate
    /**
     * Drives the step indicator; setupView builds it with four steps and current index 2.
     */
    lateinit var stepIndicatorHelperDelegate: StepIndicatorHelperDelegate

    /**
     * The selected labels and ids are written by the spinner listeners. provinceName and
     * amphurName are reused later, when the district listener requests the zipcode.
     */
    private var provinceName: String = ""
    private var provinceId: String = ""
    private var amphurName: String = ""
    private var amphurId: String = ""
    private var districtName: String = ""
    private var districtId: String = ""

    /**
     * Each list holds every entry received for its level and is searched by label to turn a
     * spinner selection back into an id. New results are appended to these lists; they are not
     * replaced.
     */
    private var provinceDataList: MutableList<ProvinceData> = mutableListOf()
    private var amphurDataList: MutableList<AmphurData> = mutableListOf()
    private var districtDataList: MutableList<DistrictData> = mutableListOf()

    private var blankAdapter: TipSpinnerAdapter? = null

    /**
     * Each adapter is rebuilt every time its level's data arrives.
     */
    private lateinit var spnProvinceAdapter: TipSpinnerAdapter
    private lateinit var spnAmphurAdapter: TipSpinnerAdapter
    private lateinit var spnDistrictAdapter: TipSpinnerAdapter

    companion object {
        fun newInstance(): BuyInsureCarScr011Fragment {
            return BuyInsureCarScr011Fragment()
        }
    }

    override fun createPresenter() {
        BuyInsureCarPresenter.createPresenter(this)
    }

    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_scr011_page
    }

    override fun restoreArgument(bundle: Bundle) {
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
    }

    override fun bindView(view: View) {
    }

    override fun restoreView() {
    }

    /**
     * Wires the address-mode radio buttons and the Next button. The address form starts hidden,
     * which matches the existing-address mode.
     */
    override fun setupView() {

        stepIndicatorHelperDelegate = StepIndicatorHelperDelegate(requireView().findViewById(R.id.siStepNumber))
        stepIndicatorHelperDelegate.setTotalStepCount(4)
        stepIndicatorHelperDelegate.currentStepIndex = 2

        // Hidden at start, so only the existing-address path is visible until the new-address
        // option is chosen.
        val addressForm = requireView().findViewById<LinearLayout>(R.id.addressForm)
        addressForm.visibility = View.GONE

        // Both radio listeners read the existing-address button, not the one that fired. Whichever
        // event arrives first, the form ends up shown exactly when that button is unchecked.
        requireView().findViewById<RadioButton>(R.id.rdoExistingAddressOption).setOnCheckedChangeListener { buttonView, isChecked ->

            val option = requireView().findViewById<RadioButton>(R.id.rdoExistingAddressOption)
            if (option.isChecked) {
                requireView().findViewById<LinearLayout>(R.id.addressForm)
                        .visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.addressForm)
                        .visibility = View.VISIBLE
            }
        }

        // Duplicates the logic above so that checking the new-address button also updates the
        // form's visibility.
        requireView().findViewById<RadioButton>(R.id.rdoNewAddressOption).setOnCheckedChangeListener { buttonView, isChecked ->

            val option = requireView().findViewById<RadioButton>(R.id.rdoExistingAddressOption)
            if (option.isChecked) {
                requireView().findViewById<LinearLayout>(R.id.addressForm).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.addressForm).visibility = View.VISIBLE
            }
        }

        // Saves the address only when isValidForm passes; otherwise an alert is shown and the user
        // stays on this step.
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            if (isValidForm()) {

                // The existing-address mode selects which of the two branches fills Address and
                // PostalAddress.
                val existingAddress = requireView().findViewById<RadioButton>(R.id.rdoExistingAddressOption).isChecked
                if (existingAddress) {
                    // Both branches read the first entry of the insured's address list. Non-null
                    // assuredDetail and assuredAddressList, plus at least one entry, are
                    // preconditions here. A null list makes !! throw, and an empty list makes [0]
                    // throw.
                    Address.moo = BuyInsureMO.assuredDetail?.assuredAddressList!![0].moo
                    Address.soi = BuyInsureMO.assuredDetail?.assuredAddressList!![0].soi
                    Address.addressName = BuyInsureMO.assuredDetail?.assuredAddressList!![0].addressName
                    Address.addressNumber = BuyInsureMO.assuredDetail?.assuredAddressList!![0].addressNumber
                    Address.road = BuyInsureMO.assuredDetail?.assuredAddressList!![0].road
                    Address.province = BuyInsureMO.assuredDetail?.assuredAddressList!![0].province
                    Address.amphur = BuyInsureMO.assuredDetail?.assuredAddressList!![0].amphur
                    Address.district = BuyInsureMO.assuredDetail?.assuredAddressList!![0].district
                    Address.zipCode = BuyInsureMO.assuredDetail?.assuredAddressList!![0].zipCode
                    // With "Y" the registered address also serves as the billing address, and
                    // PostalAddress is blanked so no earlier form input carries over.
                    Address.billAddressFlag = "Y"

                    PostalAddress.addressNumber = ""
                    PostalAddress.moo = ""
                    PostalAddress.soi = ""
                    PostalAddress.addressName = ""
                    PostalAddress.road = ""
                    PostalAddress.province = ""
                    PostalAddress.amphur = ""
                    PostalAddress.district = ""
                    PostalAddress.zipCode = ""
                    PostalAddress.billAddressFlag = ""
                } else {
                    // The registered address is copied again, but flagged "N" so billing goes to
                    // the postal address entered below.
                    Address.moo = BuyInsureMO.assuredDetail?.assuredAddressList!![0].moo
                    Address.soi = BuyInsureMO.assuredDetail?.assuredAddressList!![0].soi
                    Address.addressName = BuyInsureMO.assuredDetail?.assuredAddressList!![0].addressName
                    Address.addressNumber = BuyInsureMO.assuredDetail?.assuredAddressList!![0].addressNumber
                    Address.road = BuyInsureMO.assuredDetail?.assuredAddressList!![0].road
                    Address.province = BuyInsureMO.assuredDetail?.assuredAddressList!![0].province
                    Address.amphur = BuyInsureMO.assuredDetail?.assuredAddressList!![0].amphur
                    Address.district = BuyInsureMO.assuredDetail?.assuredAddressList!![0].district
                    Address.zipCode = BuyInsureMO.assuredDetail?.assuredAddressList!![0].zipCode
                    Address.billAddressFlag = "N"

                    // The form's text fields are copied as typed; the location fields take the
                    // spinner's selected label, not the looked-up id.
                    PostalAddress.addressNumber = requireView().findViewById<TipEditText>(R.id.etAddressNumber).getEditTextString()
                    PostalAddress.moo = requireView().findViewById<TipEditText>(R.id.etAddressMoo).getEditTextString()
                    PostalAddress.soi = requireView().findViewById<TipEditText>(R.id.etAddressSoi).getEditTextString()
                    PostalAddress.addressName = requireView().findViewById<TipEditText>(R.id.etAddressName).getEditTextString()
                    PostalAddress.road = requireView().findViewById<TipEditText>(R.id.etAddressRoad).getEditTextString()
                    // selectedItem.toString() yields the label string; isValidForm has already
                    // rejected the leading blank entry.
                    PostalAddress.province = requireView().findViewById<TipSpinner>(R.id.spnProvince).spn.selectedItem.toString()
                    PostalAddress.amphur = requireView().findViewById<TipSpinner>(R.id.spnAmphur).spn.selectedItem.toString()
                    PostalAddress.district = requireView().findViewById<TipSpinner>(R.id.spnDistrict).spn.selectedItem.toString()
                    PostalAddress.zipCode = requireView().findViewById<TipEditText>(R.id.etAddressPostalcode).getEditTextString()
                    PostalAddress.billAddressFlag = "Y"
                }
                // fragmentDelegate places the next step in fragmentContainerBuyInsure.
                fragmentDelegate.addToActivity(BuyInsureCarScr012Fragment.newInstance())
            } else {
                DialogUtil.alertDialog(getString(R.string.mo_please_compleated_form_text), context)
            }
        }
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

    override fun setPaymentStatus(result: GetPaymentStatusResponse) {
    }

    /**
     * Returns false when any required new-address field is blank after trimming. Examples are an
     * address number of "   ", or a spinner still on its leading "" entry. Moo, soi, address name
     * and road are not checked, and the existing-address mode always passes.
     */
    private fun isValidForm(): Boolean {

        var isValid = true
        val address = requireView().findViewById<RadioButton>(R.id.rdoNewAddressOption)
        // findViewById may return null; this turns a missing button into an immediate exception
        // rather than a silent pass.
        val checkOption = address?: throw NullPointerException()

        if (checkOption.isChecked) {
            if ("" == requireView().findViewById<TipEditText>(R.id.etAddressNumber).getEditTextString().trim()) {
                isValid = false
            }

            if ("" == requireView().findViewById<TipSpinner>(R.id.spnProvince).spn.selectedItem.toString().trim()) {
                isValid = false
            }

            if ("" == requireView().findViewById<TipSpinner>(R.id.spnAmphur).spn.selectedItem.toString().trim()) {
                isValid = false
            }

            if ("" == requireView().findViewById<TipSpinner>(R.id.spnDistrict).spn.selectedItem.toString().trim()) {
                isValid = false
            }

            if ("" == requireView().findViewById<TipEditText>(R.id.etAddressPostalcode).getEditTextString().trim()) {
                isValid = false
            }
        }

        // isValid is never reset to true, so a single failed check is enough to block Next.
        return isValid
    }

    /**
     * Sets the menu title, starts the location cascade and prepares navigation.
     */
    override fun initialize() {
        // Posting MenuTitleEvent to RxBus lets any subscriber switch the title to this screen's
        // string.
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr011))

        // Only the request is made here; the province list is built when setUpProvinceSpinner is
        // called with the result.
        CarManager.getProvince(getString(R.string.locale)).subscribe(CylatraSubscriberImpl("get_province"))
        blankAdapter = TipSpinnerAdapter(context, listOf(""))

        // Requires fragmentManager to be non-null at this point; !! throws otherwise.
        fragmentDelegate = FragmentHelperDelegate(fragmentManager!!, R.id.fragmentContainerBuyInsure)

        preselectValue()
    }

    private fun preselectValue() {
        val assuredAddressListPreselect = AssuredAddressList
    }

    /**
     * The presenter is started and stopped together with the fragment's visible lifecycle.
     */
    override fun onStart() {
        super.onStart()
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    override fun saveInstanceState(outState: Bundle) {
    }

    override fun setTermPrivacy(result: TermPrivacy) {
    }

    override fun setQuotation(result: RequestQuotationResponse) {
    }

    override fun setTipCallBackResult(result: TipCallbackResponse) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun setConfirmBuyResult(result: ConfirmBuyResponse) {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * Fills the province spinner, attaches the listener that requests amphurs, then hands
     * PreselectHelper the province stored in PostalAddress.
     */
    override fun setUpProvinceSpinner(result: Province) {
        // Index 0 is an empty label, so the spinner can show "no choice" and isValidForm can
        // detect it.
        val provinceList: MutableList<String> = mutableListOf("")
        for (provinceData in result.provinces) {
            provinceList.add(provinceData.label)
            // The label list and provinceDataList are filled in the same loop, so each label can
            // be matched back to its ProvinceData.
            provinceDataList.add(provinceData)
        }
        spnProvinceAdapter = TipSpinnerAdapter(context, provinceList)
        requireView().findViewById<TipSpinner>(R.id.spnProvince).setSpinnerAdapter(spnProvinceAdapter)
        // Replacing the listener on every rebuild keeps a single active handler per spinner.
        requireView().findViewById<TipSpinner>(R.id.spnProvince).spn.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }

                    override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                    ) {
                        // The label is read from the spinner rather than from position. Position 0
                        // is the blank entry, which has no counterpart in provinceDataList.
                        provinceName = requireView().findViewById<TipSpinner>(R.id.spnProvince).spn.selectedItem.toString()
                        // This is a linear search by label in which the last match wins. If no
                        // label matches, as with the blank entry, provinceId keeps its previous
                        // value.
                        for (province in provinceDataList) {
                            if (provinceName == province.label) {
                                provinceId = province.id
                            }
                        }
                        // Each province change triggers a new amphur request; the reply rebuilds
                        // the amphur spinner through setUpAmphurSpinner.
                        CarManager.getAmphur(getString(R.string.locale), provinceId)
                                .subscribe(CylatraSubscriberImpl("get_amphur"))
                    }
                }

        // Passes the stored postal province together with the new adapter, so PreselectHelper can
        // select it on this spinner.
        PreselectHelper.spinner(PostalAddress.province, requireView().findViewById<TipSpinner>(R.id.spnProvince), spnProvinceAdapter!!)
    }

    /**
     * Same pattern as the province spinner, one level down: a blank first entry, then the amphur
     * labels, then a listener that requests districts.
     */
    override fun setUpAmphurSpinner(result: Amphur) {
        val amphurList: MutableList<String> = mutableListOf("")
        for (amphurData in result.amphur) {
            amphurList.add(amphurData.label)
            amphurDataList.add(amphurData)
        }
        spnAmphurAdapter = TipSpinnerAdapter(context, amphurList)
        requireView().findViewById<TipSpinner>(R.id.spnAmphur).setSpinnerAdapter(spnAmphurAdapter)
        requireView().findViewById<TipSpinner>(R.id.spnAmphur).spn.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }

                    override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                    ) {
                        // Lookup by label, where the last match wins; an unmatched label leaves
                        // amphurId unchanged.
                        amphurName = requireView().findViewById<TipSpinner>(R.id.spnAmphur).spn.selectedItem.toString()
                        for (propertySequence in amphurDataList) {
                            if (amphurName == propertySequence.label) {
                                amphurId = propertySequence.id
                            }
                        }
                        // The district request uses the amphur id; its reply arrives in
                        // setUpDistrictSpinner.
                        CarManager.getDistrict(getString(R.string.locale), amphurId)
                                .subscribe(CylatraSubscriberImpl("get_district"))
                    }
                }

        // Passes the stored postal amphur to PreselectHelper for this spinner.
        PreselectHelper.spinner(PostalAddress.amphur, requireView().findViewById<TipSpinner>(R.id.spnAmphur), spnAmphurAdapter!!)
    }

    /**
     * Last level of the cascade; here a selection requests the zipcode instead of another list.
     */
    override fun setUpDistrictSpinner(result: District) {
        val districtList: MutableList<String> = mutableListOf("")
        for (districtData in result.districts) {
            districtList.add(districtData.label)
            districtDataList.add(districtData)
        }
        spnDistrictAdapter = TipSpinnerAdapter(context, districtList)
        requireView().findViewById<TipSpinner>(R.id.spnDistrict).setSpinnerAdapter(spnDistrictAdapter)
        requireView().findViewById<TipSpinner>(R.id.spnDistrict).spn.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }

                    override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                    ) {
                        // districtId is derived by the same label search but is not part of the
                        // zipcode request below.
                        districtName = requireView().findViewById<TipSpinner>(R.id.spnDistrict).spn.selectedItem.toString()
                        for (districtData in districtDataList) {
                            if (districtName == districtData.label) {
                                districtId = districtData.id
                            }
                        }
                        // The zipcode is requested by the three selected names, not ids, so
                        // provinceName and amphurName must already hold the current selections.
                        CarManager.getZipcode(provinceName, amphurName, districtName)
                                .subscribe(CylatraSubscriberImpl("get_zipcode"))
                    }
                }
        // Passes the stored postal district to PreselectHelper for this spinner.
        PreselectHelper.spinner(PostalAddress.district, requireView().findViewById<TipSpinner>(R.id.spnDistrict), spnDistrictAdapter!!)
    }

    /**
     * Writes the returned zipcode into the postal-code field, which isValidForm then checks and
     * the Next handler copies into PostalAddress.
     */
    override fun setUpZipcodeTextView(result: Zipcode) {
        val zipCode = requireView().findViewById<TipEditText>(R.id.etAddressPostalcode)

        zipCode.setText(result.zipcode)
    }
}
