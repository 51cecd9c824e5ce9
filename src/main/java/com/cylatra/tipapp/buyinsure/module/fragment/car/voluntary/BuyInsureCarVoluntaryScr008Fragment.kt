/*
 * Collects the insured person's address on one step of the voluntary car insurance flow and hands
 * it on to the next screen. Province, amphur and district spinners form a cascade. initialize
 * requests provinces, and each selection requests the next level's list. The district choice
 * requests a zipcode, which fills the postal code field. Fields are prefilled either from the
 * shared AssuredAddressList object (earlier entries) or from the User profile; the isPreSelect and
 * isAutoFill flags carry that intent into the asynchronous spinner callbacks until the district
 * level clears them. btnNext validates the form, copies the fields into AssuredAddressList, stores
 * it on BuyInsureMO.assuredDetail and opens Scr009.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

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
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.CarVoluntaryModel
import com.cylatra.tipapp.buyinsure.model.CarYear
import com.cylatra.tipapp.buyinsure.model.Carover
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
import com.cylatra.tipapp.singleton_info.User

import kotlinx.android.synthetic.main.fragment_buyinsure_car_voluntary_scr008_page.*

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger

/**
 * Acts as the View of BuyInsureCarVoluntaryContractor. Of the callbacks it implements, only the
 * location ones do anything here; the car-related ones are empty.
 */
class BuyInsureCarVoluntaryScr008Fragment : CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>(),
    BuyInsureCarVoluntaryContractor.View, AnkoLogger {
    private lateinit var fragmentDelegate: FragmentHelperDelegate
    private lateinit var stepIndicatorHelperDelegate: StepIndicatorHelperDelegate

    private lateinit var spnAmphurAdapter: TipSpinnerAdapter
    private lateinit var spnDistrictAdapter: TipSpinnerAdapter
    private lateinit var spnProvinceAdapter: TipSpinnerAdapter
    private var blankAdapter: TipSpinnerAdapter? = null
    /**
     * Set at the end of preselectValue. While true, each spinner setup reapplies the matching
     * value stored in AssuredAddressList. setUpDistrictSpinner clears it once the last level has
     * been applied.
     */
    private var isPreSelect: Boolean = false
    /**
     * Set only when the profile autofill ran. It makes each spinner setup select the profile's
     * location, and setUpDistrictSpinner clears it.
     */
    private var isAutoFill: Boolean = false

    /**
     * Keeps the full records so that a selected label can be mapped back to its id; the spinner
     * itself holds only labels.
     */
    private var provinceDataList = ArrayList<ProvinceData>()
    private var provinceName = ""
    /**
     * Holds the id of the last record whose label equals the selection. If no label matches, it
     * keeps its previous value.
     */
    private var provinceId = ""

    private var amphurDataList = ArrayList<AmphurData>()
    private var amphurName = ""
    private var amphurId = ""

    private var districtDataList = ArrayList<DistrictData>()
    private var districtName = ""
    private var districtId = ""

    override fun createPresenter() {
        BuyInsureCarVoluntaryPresenter.createPresenter(this)
    }

    override fun getLayoutView(): Int = R.layout.fragment_buyinsure_car_voluntary_scr008_page

    override fun setupView() {
        etAddressMoo.setMaxLength(10)

        // Shows this screen as index 2 of 4 steps.
        stepIndicatorHelperDelegate = StepIndicatorHelperDelegate(siStepNumber)
        stepIndicatorHelperDelegate.setTotalStepCount(4)
        stepIndicatorHelperDelegate.setCurrentStepIndex(2)

        btnNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isValidForm()) {

                    // AssuredAddressList is used here as a single shared object. It is filled
                    // below and added to the list once.
                    var transDetailList: MutableList<AssuredAddressList> = mutableListOf()
                    // Province, amphur and district are saved as the spinners' displayed labels,
                    // not their ids. Reopening the screen can then match them back by text.
                    AssuredAddressList.addressNumber = etAddressNumber.editTextString
                    AssuredAddressList.moo = etAddressMoo.editTextString
                    AssuredAddressList.soi = etAddressSoi.editTextString
                    AssuredAddressList.addressName = etAddressName.editTextString
                    AssuredAddressList.road = etAddressRoad.editTextString
                    AssuredAddressList.province = spnProvince.spn.selectedItem.toString()
                    AssuredAddressList.amphur = spnAmphur.spn.selectedItem.toString()
                    AssuredAddressList.district = spnDistrict.spn.selectedItem.toString()
                    AssuredAddressList.zipCode = etAddressPostalcode.editTextString

                    // The list holds exactly one entry and replaces any list already on
                    // assuredDetail. If assuredDetail is null, the safe call skips the assignment.
                    transDetailList.add(AssuredAddressList)
                    BuyInsureMO.assuredDetail?.assuredAddressList = transDetailList

                    fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr009Fragment.newInstance())
                }
            }
        })
    }

    override fun initialize() {
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr009))
        // The !! throws if fragmentManager is null, so initialize must run while the fragment is
        // attached.
        fragmentDelegate = fragmentManager?.let { FragmentHelperDelegate(it, R.id.fragmentContainerBuyInsure) }!!
        // The locale resource is sent with every location request, so spinner labels come back in
        // the app's language.
        CarManager.getProvince(getString(R.string.locale))
            .subscribe(CylatraSubscriberImpl("get_province"))
        blankAdapter = TipSpinnerAdapter(context, listOf(""))

        // Pre-select
        preselectValue()
    }

    private fun preselectValue() {

        // Profile autofill happens only when no address number has been stored yet, which is the
        // first visit. On later visits the stored values are used instead.
        if (AssuredAddressList.addressNumber == null) {


            // Autofill ถ้าไม่เจอข้อมูล House No. ให้หยุดทำงาน

            if (StringUtils.isNotBlank(User.houseNo)) {

                // Only when houseNo is not blank are any fields autofilled and isAutoFill set, so
                // a profile without a house number also gets no spinner autofill.
                if (StringUtils.isNotBlank(User.houseNo)) {
                    etAddressNumber.setAutoFill(User.houseNo!!)
                }

                if (StringUtils.isNotBlank(User.villageNo)) {
                    etAddressMoo.setAutoFill(User.villageNo!!)
                }

                // A locale of exactly "TH" picks the Thai profile fields; any other value picks
                // the En fields.
                if (getString(R.string.locale) == "TH") {
                    if (StringUtils.isNotBlank(User.lane)) {
                        etAddressSoi.setAutoFill(User.lane!!)
                    }

                    if (StringUtils.isNotBlank(User.villageName)) {
                        etAddressName.setAutoFill(User.villageName!!)
                    }

                    if (StringUtils.isNotBlank(User.road)) {
                        etAddressRoad.setAutoFill(User.road!!)
                    }
                } else {
                    if (StringUtils.isNotBlank(User.laneEn)) {
                        etAddressSoi.setAutoFill(User.laneEn!!)
                    }

                    if (StringUtils.isNotBlank(User.villageNameEn)) {
                        etAddressName.setAutoFill(User.villageNameEn!!)
                    }

                    if (StringUtils.isNotBlank(User.roadEn)) {
                        etAddressRoad.setAutoFill(User.roadEn!!)
                    }
                }
                isAutoFill = true

            }
        }

        // Runs on every visit and pushes the text fields stored in AssuredAddressList into the
        // form through PreselectHelper.
        AssuredAddressList.apply {
            PreselectHelper.editText(addressNumber, etAddressNumber)
            PreselectHelper.editText(moo, etAddressMoo)
            PreselectHelper.editText(soi, etAddressSoi)
            PreselectHelper.editText(addressName, etAddressName)
            PreselectHelper.editText(road, etAddressRoad)
        }
        // The spinner data arrives later, so the flag keeps the request to preselect alive until
        // those callbacks run.
        isPreSelect = true
    }

    override fun onStart() {
        super.onStart()

        // The presenter is started and stopped with the fragment's visibility.
        presenter.start()

    }

    override fun onStop() {
        super.onStop()

        presenter.stop()

    }

    override fun bindView(view: View) {

    }

    override fun restoreArgument(bundle: Bundle) {

    }

    override fun saveInstanceState(outState: Bundle) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {

    }

    override fun restoreView() {

    }

    override fun setUpCarBandValuntarySpinner(result: CarBrand) {

    }

    override fun setUpCarModelSpinner(result: CarModel) {

    }

    override fun setUpCarSubMobel(result: CarSubModel) {

    }

    override fun setCarYear(result: CarYear) {

    }

    override fun setCarVoluntary(result: CarVoluntaryModel) {

    }

    override fun setCarover(result: Carover) {

    }

    @Suppress("IMPLICIT_CAST_TO_ANY")
    override fun setUpProvinceSpinner(result: Province) {
        var provinceDesc = mutableListOf<String>()
        // The empty first entry stands for "nothing chosen", which is the value isValidForm
        // rejects.
        provinceDesc.add("")
        for (provinceRes in result.provinces) {
            provinceDesc.add(provinceRes.label)
            provinceDataList.add(provinceRes)
        }

        spnProvinceAdapter = TipSpinnerAdapter(context, provinceDesc)
        spnProvince.setSpinnerAdapter(spnProvinceAdapter)

        spnProvince.spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {

                // Looks up the id by label with a linear scan. For example, choosing the second
                // item finds the record whose label equals that text and takes its id.
                provinceName = spnProvince.spn.selectedItem.toString()

                for (provinceData: ProvinceData in provinceDataList) {
                    if (provinceName == provinceData.label) {
                        provinceId = provinceData.id
                    }
                }

                // Every selection fires this request, including the blank entry and the initial
                // selection, so the amphur spinner is rebuilt each time.
                CarManager.getAmphur(getString(R.string.locale), provinceId)
                    .subscribe(CylatraSubscriberImpl("get_amphur"))
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
        // The stored province is applied first, then the profile province when autofill is active.
        if (isPreSelect) {
            PreselectHelper.spinner(AssuredAddressList.province, spnProvince, spnProvinceAdapter)
        }

        if (isAutoFill) {
            if (getString(R.string.locale) == "TH") {
                PreselectHelper.spinner(User.province, spnProvince, spnProvinceAdapter)
            } else {
                PreselectHelper.spinner(User.provinceEn, spnProvince, spnProvinceAdapter)
            }
        }

    }

    @Suppress("IMPLICIT_CAST_TO_ANY")
    override fun setUpAmphurSpinner(result: Amphur) {
        var amphurDesc = mutableListOf<String>()
        amphurDesc.add("")

        for (amphurRes in result.amphur) {
            amphurDesc.add(amphurRes.label)
            amphurDataList.add(amphurRes)
        }

        spnAmphurAdapter = TipSpinnerAdapter(context, amphurDesc)
        spnAmphur.setSpinnerAdapter(spnAmphurAdapter)

        spnAmphur.spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {

                // Same label-to-id mapping as the province level. The id found here keys the
                // district request below.
                amphurName = spnAmphur.spn.selectedItem.toString()

                for (amphurData: AmphurData in amphurDataList) {
                    if (amphurName == amphurData.label) {
                        amphurId = amphurData.id
                    }
                }

                CarManager.getDistrict(getString(R.string.locale), amphurId)
                    .subscribe(CylatraSubscriberImpl("get_district"))
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
        if (isPreSelect) {
            PreselectHelper.spinner(AssuredAddressList.amphur, spnAmphur, spnAmphurAdapter)
        }

        if (isAutoFill) {
            if (getString(R.string.locale) == "TH") {
                // The amphur spinner is matched against the profile's district field (or
                // districtEn outside "TH").
                PreselectHelper.spinner(User.district, spnAmphur, spnAmphurAdapter)
            } else {
                PreselectHelper.spinner(User.districtEn, spnAmphur, spnAmphurAdapter)
            }
        }

    }

    @Suppress("IMPLICIT_CAST_TO_ANY")
    override fun setUpDistrictSpinner(result: District) {
        var districtDesc = mutableListOf<String>()
        districtDesc.add("")

        for (districtRes in result.districts) {
            districtDesc.add(districtRes.label)
            districtDataList.add(districtRes)
        }

        spnDistrictAdapter = TipSpinnerAdapter(context, districtDesc)
        spnDistrict.setSpinnerAdapter(spnDistrictAdapter)

        spnDistrict.spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {

                districtName = spnDistrict.spn.selectedItem.toString()

                // The districtId found here is not used in the zipcode request below.
                for (districtData: DistrictData in districtDataList) {
                    if (districtName == districtData.label) {
                        districtId = districtData.id
                    }
                }


                // The zipcode is looked up by the three selected names rather than ids, using the
                // names saved at the province and amphur levels.
                CarManager.getZipcode(provinceName, amphurName, districtName)
                    .subscribe(CylatraSubscriberImpl("get_zipcode"))
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
        // The district is the last level, so the flag is cleared here. Later manual changes to
        // province or amphur then no longer force stored values back in.
        if (isPreSelect) {
            PreselectHelper.spinner(AssuredAddressList.district, spnDistrict, spnDistrictAdapter)
            isPreSelect = false
        }

        if (isAutoFill) {
            if (getString(R.string.locale) == "TH") {
                // The district spinner is matched against the profile's subDistrict field (or
                // subDistrictEn outside "TH").
                PreselectHelper.spinner(User.subDistrict, spnDistrict, spnDistrictAdapter)
            } else {
                PreselectHelper.spinner(User.subDistrictEn, spnDistrict, spnDistrictAdapter)
            }
            isAutoFill = false
        }

    }

    override fun setUpZipcodeTextView(result: Zipcode) {
        // Fills the postal code that isValidForm later requires to be non-empty.
        etAddressPostalcode.setText(result.zipcode)
    }

    /**
     * Checks address number, province, amphur, district and postal code in that order. It stops at
     * the first empty one and shows a single dialog. For example, with a house number entered but
     * the blank province entry selected, it shows the province message and returns false. Moo,
     * soi, name and road are optional.
     */
    fun isValidForm() : Boolean {
        etAddressNumber.apply {
            if ("" == etAddressNumber.editTextString) {
                DialogUtil.alertDialog(getString(R.string.mo_error_validation_address_number_message), this@BuyInsureCarVoluntaryScr008Fragment.context)
                return false
            }
        }

        spnProvince.apply {
            // An empty label means the blank entry at index 0 is selected.
            if ("" == spnProvince.spn.selectedItem.toString()) {
                DialogUtil.alertDialog(getString(R.string.mo_error_validation_province_message), this@BuyInsureCarVoluntaryScr008Fragment.context)
                return false
            }
        }

        spnAmphur.apply {
            if ("" == spnAmphur.spn.selectedItem.toString()) {
                DialogUtil.alertDialog(getString(R.string.mo_error_validation_amphur_message), this@BuyInsureCarVoluntaryScr008Fragment.context)
                return false
            }
        }

        spnDistrict.apply {
            if ("" == spnDistrict.spn.selectedItem.toString()) {
                DialogUtil.alertDialog(getString(R.string.mo_error_validation_district_message), this@BuyInsureCarVoluntaryScr008Fragment.context)
                return false
            }
        }

        etAddressPostalcode.apply {
            if ("" == etAddressPostalcode.editTextString) {
                DialogUtil.alertDialog(getString(R.string.mo_error_validation_protal_code_message), this@BuyInsureCarVoluntaryScr008Fragment.context)
                return false
            }
        }

        return true
    }


    companion object {
        /**
         * Takes no arguments; the screen reads all its prefill data from AssuredAddressList and
         * User.
         */
        fun newInstance() = BuyInsureCarVoluntaryScr008Fragment()
    }
}
