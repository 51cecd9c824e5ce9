/*
 * Runs the address step of the car insurance purchase flow, where the user enters the insured
 * person's address. initialize requests the province list, then preselectValue fills the text
 * fields from the user profile or from the saved AssuredAddressList values. Province, amphur and
 * district each fill a spinner when their data arrives, and picking an item requests the next
 * level; picking a district requests the zipcode, which fills the postal code field. The
 * isPreSelect and isAutoFill flags carry the stored choices down this cascade and are cleared once
 * the district spinner is set up. Next validates the form, copies the fields into
 * AssuredAddressList and BuyInsureMO, and opens the next screen.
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
import com.cylatra.tipapp.buyinsure.widget.PreselectHelper
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.singleton_info.BuyInsureMO
import com.cylatra.tipapp.singleton_info.User

import kotlinx.android.synthetic.main.fragment_buyinsure_car_scr009_page.*

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger

class BuyInsureCarScr009Fragment : CylatraMvpFragment<BuyInsureCarContractor.Presenter>(), BuyInsureCarContractor.View, AnkoLogger {

  private lateinit var stepIndicatorHelperDelegate: StepIndicatorHelperDelegate
  private lateinit var fragmentDelegate: FragmentHelperDelegate
  private lateinit var spnProvinceAdapter: TipSpinnerAdapter
  private lateinit var spnAmphurAdapter: TipSpinnerAdapter
  private lateinit var spnDistrictAdapter: TipSpinnerAdapter
  private lateinit var blankAdapter: TipSpinnerAdapter
  /**
   * Set at the end of preselectValue and read by every spinner setup to reselect the saved values;
   * cleared only in setUpDistrictSpinner, so it covers one pass of the cascade.
   */
  private var isPreSelect = false
  /**
   * True only when no saved address number exists and the profile has a non-blank house number;
   * cleared in setUpDistrictSpinner after the profile sub-district is applied.
   */
  private var isAutoFill = false

  /**
   * Holds every province received, used to map the selected label back to an id; the lookup scans
   * the whole list, so the last entry with a matching label sets provinceId.
   */
  private var provinceDataList = mutableListOf<ProvinceData>()
  private var provinceName = ""
  private var provinceId = ""

  private var amphurDataList = mutableListOf<AmphurData>()
  private var amphurName = ""
  private var amphurId = ""

  private var districtDataList = mutableListOf<DistrictData>()
  private var districtName = ""
  private var districtId = ""

  companion object {

    fun newInstance(): BuyInsureCarScr009Fragment = BuyInsureCarScr009Fragment()
  }

  override fun bindView(view: View) {}

  override fun getLayoutView(): Int = R.layout.fragment_buyinsure_car_scr009_page

  override fun restoreArgument(bundle: Bundle) {}

  override fun restoreInstanceState(savedInstanceState: Bundle) {}

  override fun restoreView() {}

  override fun saveInstanceState(outState: Bundle) {}

  override fun createPresenter() {
    BuyInsureCarPresenter.createPresenter(this)
  }

  private fun preselectValue() {
    // Profile autofill runs only when no address number has been saved yet, so a returning user
    // sees their saved entries instead.
    if (AssuredAddressList.addressNumber == null) {
      /* autofill address from the user profile */
      if (StringUtils.isNotBlank(User?.houseNo)) {
        if (StringUtils.isNotBlank(User?.houseNo)) {
          etAddressNumber.setAutoFill(User?.houseNo!!)
        }
        if (StringUtils.isNotBlank(User?.villageNo)) {
          etAddressMoo.setAutoFill(User?.villageNo!!)
        }
        // The locale string picks the Thai profile fields for "TH" and the English ones otherwise;
        // house number and village number use the same field in both cases.
        if (getString(R.string.locale) == "TH") {
          if (StringUtils.isNotBlank(User?.lane)) {
            etAddressSoi.setAutoFill(User?.lane!!)
          }
          if (StringUtils.isNotBlank(User?.villageName)) {
            etAddressName.setAutoFill(User?.villageName!!)
          }
          if (StringUtils.isNotBlank(User?.road)) {
            etAddressRoad.setAutoFill(User?.road!!)
          }
        } else {
          if (StringUtils.isNotBlank(User?.laneEn)) {
            etAddressSoi.setAutoFill(User?.laneEn!!)
          }
          if (StringUtils.isNotBlank(User?.villageNameEn)) {
            etAddressName.setAutoFill(User?.villageNameEn!!)
          }
          if (StringUtils.isNotBlank(User?.roadEn)) {
            etAddressRoad.setAutoFill(User?.roadEn!!)
          }
        }
        isAutoFill = true
      }
    }

    /* preselect */
    AssuredAddressList.apply {
      /* preselect address */
      PreselectHelper.editText(addressNumber, etAddressNumber)
      PreselectHelper.editText(moo, etAddressMoo)
      PreselectHelper.editText(soi, etAddressSoi)
      PreselectHelper.editText(addressName, etAddressName)
      PreselectHelper.editText(road, etAddressRoad)
    }
    // Set even when nothing was saved, so each spinner setup passes the saved value to
    // PreselectHelper regardless, and that value may be null.
    isPreSelect = true
  }

  override fun setupView() {
    /* initial stepIndicatorHelperDelegate */
    stepIndicatorHelperDelegate = StepIndicatorHelperDelegate(siStepNumber)
    /* set total step count */
    stepIndicatorHelperDelegate.setTotalStepCount(4)
    // Places this screen at index 2 of a four-step indicator.
    stepIndicatorHelperDelegate.setCurrentStepIndex(2)

    btnNext.setOnClickListener {
      if (isValidForm()) {
        // The list holds the shared AssuredAddressList object itself rather than a copy, so later
        // changes to its fields also show through BuyInsureMO.
        val list = mutableListOf<AssuredAddressList>()
        with(AssuredAddressList) {
          addressNumber = etAddressNumber.getEditTextString()
          addressName = etAddressName.getEditTextString()
          moo = etAddressMoo.getEditTextString()
          soi = etAddressSoi.getEditTextString()
          addressName = etAddressName.getEditTextString()
          road = etAddressRoad.getEditTextString()
          // Spinner values are the shown labels; position 0 is always the blank entry added in
          // each setup method.
          province = spnProvince.spn.selectedItem.toString()
          amphur = spnAmphur.spn.selectedItem.toString()
          district = spnDistrict.spn.selectedItem.toString()
          zipCode = etAddressPostalcode.getEditTextString()
          //added to submit
          list.add(this)
        }
        // If assuredDetail is null the list is dropped, but the next screen still opens.
        BuyInsureMO.assuredDetail?.assuredAddressList = list
        /* next screen */
        fragmentDelegate.addToActivity(BuyInsureCarScr010Fragment.newInstance())
      } else {
        DialogUtil.alertDialog(getString(R.string.mo_please_compleated_form_text), context)
      }
    }
  }

  /**
   * Requires house number, all three spinners and the postal code; moo, soi, village name and road
   * may be empty. An untouched spinner holds "" at position 0, so it fails here.
   */
  fun isValidForm(): Boolean {
    if ("" == etAddressNumber.getEditTextString().trim()) {
      return false
    }
    if ("" == spnProvince.spn.selectedItem.toString().trim()) {
      return false
    }
    if ("" == spnAmphur.spn.selectedItem.toString().trim()) {
      return false
    }
    if ("" == spnDistrict.spn.selectedItem.toString().trim()) {
      return false
    }
    if ("" == etAddressPostalcode.getEditTextString().trim()) {
      return false
    }
    return true
  }

  override fun initialize() {
    RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr009))
    /* call API */
    val prefix = getString(R.string.locale)
    // The reply is expected to reach setUpProvinceSpinner, which starts the province to amphur to
    // district to zipcode cascade.
    CarManager.getProvince(prefix).subscribe(CylatraSubscriberImpl("get_province"))
    /* set default blank adapter */
    blankAdapter = TipSpinnerAdapter(context, listOf(""))
    /* initial fragmentHelperDelegate */
    fragmentDelegate = FragmentHelperDelegate(fragmentManager!!, R.id.fragmentContainerBuyInsure)
    // Sets the flags that the spinner setups read; a spinner reselects stored values only if the
    // flag is already set when its data arrives.
    preselectValue()
  }

  override fun onStart() {
    super.onStart()
    // Presenter start and stop follow the fragment's onStart and onStop.
    getPresenter()?.start()
  }

  override fun onStop() {
    super.onStop()
    getPresenter()?.stop()
  }

  override fun setCoverPlan(result: GetCoverPlanResponse) {}

  override fun setQuotation(result: RequestQuotationResponse) {}

  override fun setTipCallBackResult(result: TipCallbackResponse) {}

  override fun setConfirmBuyResult(result: ConfirmBuyResponse) {}

  override fun setPaymentTransactionId(result: GetNewPyamentTransResponse) {}

  override fun setPaymentStatus(result: GetPaymentStatusResponse) {}

  override fun setTermPrivacy(result: TermPrivacy) {
    TODO("not implemented")
  }

  override fun setUpCarBandSpinner(result: CarBrand) {}

  override fun setUpCarModelSpinner(result: CarModel) {}

  override fun setUpCarSubModelSpinner(result: CarSubModel) {}

  override fun setUpProvinceSpinner(result: Province) {
    /* adapter */
    val listProvince: MutableList<String> = mutableListOf("")
    result.provinces?.let { provinces ->
      provinces.forEach { data ->
        listProvince.add(data.label)
        provinceDataList.add(data)
      }
    }
    spnProvinceAdapter = TipSpinnerAdapter(context, listProvince)
    spnProvince.setSpinnerAdapter(spnProvinceAdapter)
    /* trigger API */
    spnProvince.spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onNothingSelected(parent: AdapterView<*>?) {

      }

      override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
        provinceName = spnProvince.spn.selectedItem.toString()
        // Moves the district spinner back to the blank item when the province changes, so the form
        // fails validation until a district is chosen again.
        spnDistrict.spn.setSelection(0)
        // An id is found only when the label matches; choosing the blank item leaves provinceId
        // unchanged.
        for (data in provinceDataList) {
          if (provinceName == data.label) {
            provinceId = data.id
          }
        }
        val prefix = getString(R.string.locale)
        CarManager
          .getAmphur(prefix, provinceId)
          .subscribe(CylatraSubscriberImpl("get_amphur"))
      }
    }
    // When both flags are set, the profile province is applied after the saved one.
    if (isPreSelect) {
      PreselectHelper.spinner(AssuredAddressList.province, spnProvince, spnProvinceAdapter)
    }
    if (isAutoFill) {
      // Thai locale uses the profile's Thai province name, otherwise the English one, because the
      // spinner labels come from a request made with the same locale prefix.
      if (getString(R.string.locale) == "TH") {
        PreselectHelper.spinner(User?.province, spnProvince, spnProvinceAdapter)
      } else {
        PreselectHelper.spinner(User?.provinceEn, spnProvince, spnProvinceAdapter)
      }
    }
  }

  override fun setUpAmphurSpinner(result: Amphur) {
    /* adapter */
    val listAmphur: MutableList<String> = mutableListOf("")
    result.amphur?.let { amphur ->
      amphur.forEach { data ->
        listAmphur.add(data.label)
        amphurDataList.add(data)
      }
    }
    spnAmphurAdapter = TipSpinnerAdapter(context, listAmphur)
    spnAmphur.setSpinnerAdapter(spnAmphurAdapter)
    /* trigger API */
    spnAmphur.spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onNothingSelected(parent: AdapterView<*>?) {

      }

      override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
        amphurName = spnAmphur.spn.selectedItem.toString()
        for (data in amphurDataList) {
          if (amphurName == data.label) {
            amphurId = data.id
          }
        }
        val prefix = getString(R.string.locale)
        CarManager
          .getDistrict(prefix, amphurId)
          .subscribe(CylatraSubscriberImpl("get_district"))
      }
    }
    if (isPreSelect) {
      PreselectHelper.spinner(AssuredAddressList.amphur, spnAmphur, spnAmphurAdapter)
    }
    if (isAutoFill) {
      if (getString(R.string.locale) == "TH") {
        // The amphur spinner is matched against the profile's district field, and the district
        // spinner further down against its subDistrict field.
        PreselectHelper.spinner(User?.district, spnAmphur, spnAmphurAdapter)
      } else {
        PreselectHelper.spinner(User?.districtEn, spnAmphur, spnAmphurAdapter)
      }
    }
  }

  override fun setUpDistrictSpinner(result: District) {
    /* adapter */
    val listDistrict: MutableList<String> = mutableListOf("")
    result.districts?.let { districts ->
      districts.forEach { data ->
        listDistrict.add(data.label)
        districtDataList.add(data)
      }
    }
    spnDistrictAdapter = TipSpinnerAdapter(context, listDistrict)
    spnDistrict.setSpinnerAdapter(spnDistrictAdapter)
    /* trigger API */
    spnDistrict.spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onNothingSelected(parent: AdapterView<*>?) {

      }

      override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
        // The district's id is looked up here, but the zipcode request below is keyed by the
        // province, amphur and district names.
        districtName = spnDistrict.spn.selectedItem.toString()
        for (data in districtDataList) {
          if (districtName == data.label) {
            districtId = data.id
          }
        }
        // Uses the names stored by the earlier listeners, so a changed province or amphur is
        // reflected only after its own listener has run.
        CarManager
          .getZipcode(provinceName, amphurName, districtName)
          .subscribe(CylatraSubscriberImpl("get_zipcode"))
      }
    }
    if (isPreSelect) {
      PreselectHelper.spinner(AssuredAddressList.district, spnDistrict, spnDistrictAdapter)
      // Clearing here stops later reloads, such as after the user picks another province, from
      // reapplying the saved choices.
      isPreSelect = false
    }
    if (isAutoFill) {
      if (getString(R.string.locale) == "TH") {
        PreselectHelper.spinner(User?.subDistrict, spnDistrict, spnDistrictAdapter)
      } else {
        PreselectHelper.spinner(User?.subDistrictEn, spnDistrict, spnDistrictAdapter)
      }
      // After this, user changes to the cascade are no longer overridden by profile values.
      isAutoFill = false
    }
  }

  override fun setUpZipcodeTextView(result: Zipcode) {
    // Overwrites whatever postal code was typed or saved with the one returned for the selected
    // district.
    etAddressPostalcode.setText(result.zipcode)
  }
}
