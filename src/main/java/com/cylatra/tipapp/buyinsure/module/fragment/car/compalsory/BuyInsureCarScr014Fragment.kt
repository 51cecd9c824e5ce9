/*
 * Edits the insured person's address for the car insurance purchase, backed by the shared
 * BuyInsureMO.assuredDetail. initialize fills the text fields from the first stored address, gives
 * all three location spinners one blank entry and requests the province list. The spinners form a
 * cascade: picking a province requests amphurs, picking an amphur requests districts, and picking
 * a district requests a zipcode. Each level's list arrives through its setUp callback and is
 * preselected from the stored address. The Next button checks the form, writes it into the first
 * slot of the stored address list and goes back.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory

import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter
import com.cylatra.tipapp.buyinsure.model.AssuredAddressList
import com.cylatra.tipapp.buyinsure.model.AssuredDetail
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.ConfirmBuyResponse
import com.cylatra.tipapp.buyinsure.model.GetCoverPlanResponse
import com.cylatra.tipapp.buyinsure.model.GetNewPyamentTransResponse
import com.cylatra.tipapp.buyinsure.model.GetPaymentStatusResponse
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
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.singleton_info.BuyInsureMO

import kotlinx.android.synthetic.main.fragment_buyinsure_car_scr014_page.*

import org.jetbrains.anko.AnkoLogger

class BuyInsureCarScr014Fragment : CylatraMvpFragment<BuyInsureCarContractor.Presenter>()
        , BuyInsureCarContractor.View, AnkoLogger {

    private var stepIndicatorHelperDelegate: StepIndicatorHelperDelegate? = null

    /**
     * Read again from BuyInsureMO in initialize and at the start of each spinner setup, so the
     * preselection uses the shared detail's current value.
     */
    private var assuredDetail: AssuredDetail? = null

    companion object {
        fun newInstance(): BuyInsureCarScr014Fragment {
            return BuyInsureCarScr014Fragment()
        }
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {}

    override fun bindView(view: View) {}

    override fun setupView() {
        // Fields are copied only after isValidForm passes, so moo, soi, name and road may still be
        // blank. Province, amphur and district store the spinner's displayed label, not an id.
        btnNext.setOnClickListener {
            if (isValidForm()) {
                AssuredAddressList.addressNumber = etAddressNumber.getEditTextString()
                AssuredAddressList.moo = etAddressMoo.getEditTextString()
                AssuredAddressList.soi = etAddressSoi.getEditTextString()
                AssuredAddressList.addressName = etAddressName.getEditTextString()
                AssuredAddressList.road = etAddressRoad.getEditTextString()
                AssuredAddressList.province = spnProvince.getSpn().selectedItem.toString()
                AssuredAddressList.amphur = spnAmphur.getSpn().selectedItem.toString()
                AssuredAddressList.district = spnDistrict.getSpn().selectedItem.toString()
                AssuredAddressList.zipCode = etAddressPostalcode.getEditTextString()
                AssuredAddressList.billAddressFlag = "N"
                // Replaces the first address in the shared detail, or adds it when the list is
                // empty. Every field is copied into AssuredAddressList before
                // it is stored, so the stored entry reflects the current form.
                val savedAddressList = BuyInsureMO.assuredDetail?.assuredAddressList!!
                if (savedAddressList.isEmpty()) savedAddressList.add(AssuredAddressList)
                else savedAddressList[0] = AssuredAddressList
                // Returns to the previous screen once the address is in the shared list.
                activity?.onBackPressed()
            } else {
                DialogUtil.alertDialog(getString(R.string.mo_please_compleated_form_text), context)
            }
        }
    }

    /**
     * Every check runs; it does not stop at the first failure. Any blank required value makes the
     * form invalid: address number, the three spinner labels and the postal code. Text that is
     * only whitespace counts as blank after trim. Example: with a province chosen but the amphur
     * left at position 0, spnAmphur gives "", so the result is false.
     */
    private fun isValidForm(): Boolean {
        var result = true

        if ("" == etAddressNumber.getEditTextString().trim()) result = false
        if ("" == spnProvince.getSpn().selectedItem.toString().trim()) result = false
        if ("" == spnAmphur.getSpn().selectedItem.toString().trim()) result = false
        if ("" == spnDistrict.getSpn().selectedItem.toString().trim()) result = false
        if ("" == etAddressPostalcode.getEditTextString().trim()) result = false

        return result
    }

    private lateinit var spnProvinceAdapter: TipSpinnerAdapter
    private lateinit var spnAmphurAdapter: TipSpinnerAdapter
    private lateinit var spnDistrictAdapter: TipSpinnerAdapter
    /**
     * Holds a single "" entry until real lists arrive, so selectedItem is not null when
     * isValidForm or btnNext call toString on it.
     */
    private var blankAdapter: TipSpinnerAdapter? = null

    private var fragmentDelegate: FragmentHelperDelegate? = null
    override fun initialize() {

        // Throws if BuyInsureMO.assuredDetail or its address list is null, so the shared detail
        // must be set before this screen initializes.
        assuredDetail = BuyInsureMO.assuredDetail
        assuredAddressList = assuredDetail?.assuredAddressList!!
        if (assuredAddressList.size > 0) {
            val address = assuredAddressList[0]
            // Only non-empty stored values are written, so empty ones keep the layout's defaults.
            // Province, amphur and district are not set here; their spinners are preselected when
            // each list arrives.
            if ("" != address.addressNumber) etAddressNumber.setText(address.addressNumber)
            if ("" != address.moo) etAddressMoo.setText(address.moo)
            if ("" != address.soi) etAddressSoi.setText(address.soi)
            if ("" != address.addressName) etAddressName.setText(address.addressName)
            if ("" != address.road) etAddressRoad.setText(address.road)
            if ("" != address.zipCode) etAddressPostalcode.setText(address.zipCode)
        }

        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr009))
        // Starts the location cascade. The blank adapters set below keep the spinners readable
        // until the province list is delivered.
        CarManager.getProvince(getString(R.string.locale)).subscribe(CylatraSubscriberImpl("get_province"))
        blankAdapter = TipSpinnerAdapter(context, listOf(""))
        spnProvince.setSpinnerAdapter(blankAdapter!!)
        spnAmphur.setSpinnerAdapter(blankAdapter!!)
        spnDistrict.setSpinnerAdapter(blankAdapter!!)

        // Requires a non-null fragmentManager; the !! throws otherwise.
        fragmentDelegate = fragmentManager?.let {
            FragmentHelperDelegate(
                    it,
                    R.id.fragmentContainerBuyInsure)
        }!!

    }

    override fun restoreArgument(argument: Bundle) {

    }

    override fun saveInstanceState(outState: Bundle) {

    }

    override fun getLayoutView(): Int = R.layout.fragment_buyinsure_car_scr014_page

    override fun restoreView() {

    }

    /**
     * The presenter is started in onStart and stopped in onStop, so it runs while the fragment is
     * visible.
     */
    override fun onStart() {
        super.onStart()
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    override fun createPresenter() {
        BuyInsureCarPresenter.createPresenter(this)
    }

    override fun setQuotation(result: RequestQuotationResponse) {
        throw UnsupportedOperationException("not implemented")
    }

    // C/Scr012 asks for the payment status on resume; its answer may arrive after this screen
    // opened, and only C/Scr012 acts on it.
    override fun setPaymentStatus(result: GetPaymentStatusResponse) {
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

    override fun setTermPrivacy(result: TermPrivacy) {
        TODO("not implemented")
    }

    override fun setUpCarBandSpinner(result: CarBrand) {
        throw UnsupportedOperationException("not implemented")
    }

    /**
     * Index 0 of the name list is always the blank entry, which means "nothing chosen" and fails
     * isValidForm. provinceDataList is appended on every call and never cleared, so a repeated
     * delivery adds duplicate entries.
     */
    override fun setUpProvinceSpinner(result: Province) {
        val provinceNameList = mutableListOf("")
        result.provinces.forEach {
            provinceNameList.add(it.label)
            provinceDataList.add(it)
        }
        spnProvinceAdapter = TipSpinnerAdapter(context, provinceNameList)
        spnProvince.setSpinnerAdapter(spnProvinceAdapter)

        assuredDetail = BuyInsureMO.assuredDetail
        assuredAddressList = assuredDetail?.assuredAddressList!!
        if (assuredAddressList.size > 0) {
            val address = assuredAddressList[0]
            if ("" != address.province) {
                // The stored value is looked up by label, which matches what btnNext saves from
                // selectedItem.
                val spinnerPosition = spnProvinceAdapter.getPosition(address.province)
                spnProvince.getSpn().setSelection(spinnerPosition)
            }
        }

        // The listener is attached after the preselection. Each selection turns the label into an
        // id by scanning provinceDataList; when several entries match, the last one wins. The
        // blank entry matches none, so provinceId keeps its previous value, which starts as "".
        // Example: picking a label whose entry has id "10" sets provinceId to "10" and requests
        // the amphurs for it.
        spnProvince.getSpn().onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                provinceName = spnProvince.getSpn().selectedItem.toString()
                provinceDataList.forEach {
                    if (provinceName == it.label) provinceId = it.id
                }
                CarManager.getAmphur(getString(R.string.locale), provinceId).subscribe(CylatraSubscriberImpl("get_amphur"))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
    }

    /**
     * Follows the province pattern one level down: the list starts with "" and each AmphurData is
     * kept for the label-to-id lookup. amphurDataList grows across every province loaded, so the
     * lookup also scans amphurs of earlier provinces.
     */
    override fun setUpAmphurSpinner(result: Amphur) {
        val amphurNameList = mutableListOf("")
        result.amphur.forEach {
            amphurNameList.add(it.label)
            amphurDataList.add(it)
        }
        spnAmphurAdapter = TipSpinnerAdapter(context, amphurNameList)
        spnAmphur.setSpinnerAdapter(spnAmphurAdapter)

        assuredDetail = BuyInsureMO.assuredDetail
        assuredAddressList = assuredDetail?.assuredAddressList!!
        if (assuredAddressList.size > 0) {
            val address = assuredAddressList[0]
            if ("" != address.amphur) {
                val spinnerPosition = spnAmphurAdapter.getPosition(address.amphur)
                // Only a positive position is applied. A stored amphur that is missing from this
                // province's list, or that matches the blank entry, leaves the current selection.
                if (spinnerPosition > 0) {
                    spnAmphur.getSpn().setSelection(spinnerPosition)
                }
            }
        }

        // Turns amphurName into amphurId the same way as the province listener, then requests that
        // amphur's districts.
        spnAmphur.getSpn().onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                amphurName = spnAmphur.getSpn().selectedItem.toString()
                amphurDataList.forEach {
                    if (amphurName == it.label) amphurId = it.id
                }
                CarManager.getDistrict(getString(R.string.locale), amphurId).subscribe(CylatraSubscriberImpl("get_district"))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
    }

    /**
     * State for the label-to-id lookups. Each DataList holds every entry received so far, and each
     * Name/Id pair holds the latest selection at that level.
     */
    private var provinceDataList = mutableListOf<ProvinceData>()
    private var provinceName = ""
    private var provinceId = ""

    private var amphurDataList = mutableListOf<AmphurData>()
    private var amphurName = ""
    private var amphurId = ""

    var districtDataList = mutableListOf<DistrictData>()
    var districtName = ""
    var districtId = ""

    /**
     * Replaced by the shared detail's address list in initialize and in each spinner setup. In
     * this class it is only read, to preselect stored values.
     */
    private var assuredAddressList = mutableListOf<AssuredAddressList>()

    override fun setUpDistrictSpinner(result: District) {
        val districtNameList = mutableListOf("")
        result.districts.forEach {
            districtNameList.add(it.label)
            districtDataList.add(it)
        }
        spnDistrictAdapter = TipSpinnerAdapter(context, districtNameList)
        spnDistrict.setSpinnerAdapter(spnDistrictAdapter)

        assuredDetail = BuyInsureMO.assuredDetail
        assuredAddressList = assuredDetail?.assuredAddressList!!
        if (assuredAddressList.size > 0) {
            val address = assuredAddressList[0]
            if ("" != address.district) {
                val spinnerPosition = spnDistrictAdapter.getPosition(address.district)
                if (spinnerPosition > 0) {
                    spnDistrict.getSpn().setSelection(spinnerPosition)
                }
            }
        }

        // The zipcode request uses the three selected names rather than ids. provinceName and
        // amphurName must therefore already hold the current selections from the earlier
        // listeners.
        spnDistrict.getSpn().onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                districtName = spnDistrict.getSpn().selectedItem.toString()
                districtDataList.forEach {
                    if (districtName == it.label) {
                        districtId = it.id
                    }
                }
                CarManager.getZipcode(provinceName, amphurName, districtName).subscribe(CylatraSubscriberImpl("get_zipcode"))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
    }

    /**
     * An empty zipcode leaves the postal code field unchanged, keeping a filled-in or typed value.
     */
    override fun setUpZipcodeTextView(result: Zipcode) {
        if ("" != result.zipcode)
            etAddressPostalcode.setText(result.zipcode)
    }

    override fun setConfirmBuyResult(result: ConfirmBuyResponse) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun setTipCallBackResult(result: TipCallbackResponse) {
        throw UnsupportedOperationException("not implemented")
    }

}
