/*
 * Shows the closing summary of a voluntary car insurance purchase and requests the coverage plan
 * list for it. setupView copies values from the shared BuyInsureMO singleton into labels and wires
 * the buttons. initialize builds a CoverageRequest from the same BuyInsureMO.motor data, sends it
 * through CarManager.getCover, posts the menu title and creates the fragment delegate.
 * setCoverPlan fills the RecyclerView from a plan response. The fill-data button depends on
 * initialize having assigned fragmentDelegate, and the presenter runs only between onStart and
 * onStop.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.ConvertUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.CarVoluntaryModel
import com.cylatra.tipapp.buyinsure.model.CarYear
import com.cylatra.tipapp.buyinsure.model.Carover
import com.cylatra.tipapp.buyinsure.model.CoverageRequest
import com.cylatra.tipapp.buyinsure.model.GetCoverPlanResponse
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.buyinsure.module.adapter.BuyInsureCarCoverageAdapter
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.singleton_info.BuyInsureMO

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.fragment_buyinsure_car_voluntary_scr006_page.*

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class BuyInsureCarVoluntaryScr006Fragment: CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>()
        , BuyInsureCarVoluntaryContractor.View, AnkoLogger {

    companion object {

        fun newInstance(): BuyInsureCarVoluntaryScr006Fragment {
            return BuyInsureCarVoluntaryScr006Fragment()
        }

    }

    override fun createPresenter() {
        BuyInsureCarVoluntaryPresenter.createPresenter(this)
    }

    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_voluntary_scr006_page
    }

    override fun restoreView() {

    }

    override fun restoreArgument(bundle: Bundle?) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    override fun setUpCover(result: GetCoverPlanResponse) {

    }

    override fun bindView(view: View?) {

    }

    override fun setupView() {
        // If motor or the amount is null, toString gives "null", which fails to parse, so the
        // label reads "null" plus the baht unit. A value such as 1500000 shows as "1,500,000".
        tvValue1.text = "${getDecimalWithFormatCus(BuyInsureMO.motor?.sumInsureAmount.toString())} ${getString(R.string.mo_baht)}"
        tvInvoiceNumber.text = BuyInsureMO.transactionId

        // Null, the literal text "null" and the empty string all fall back to the red-label text.
        // Any other value is quoted together with the province name.
        tvCarLicenseDetail.text = if (BuyInsureMO.motor?.licenseNumber != null &&
                                    "null" != BuyInsureMO.motor?.licenseNumber &&
                                    "" != BuyInsureMO.motor?.licenseNumber) {
            "${getString(R.string.mo_registration_number)} \"${BuyInsureMO.motor?.licenseNumber} ${BuyInsureMO.motor?.provinceName}\""
        } else {
            getString(R.string.mo_car_license_red_label)
        }

        // isNotBlank also treats whitespace-only values as missing, but it lets the literal "null"
        // through.
        val carLicenseNumber = if (StringUtils.isNotBlank(BuyInsureMO.motor?.licenseNumber)) {
            "${BuyInsureMO.motor?.licenseNumber} ${BuyInsureMO.motor?.provinceName}"
        } else { getString(R.string.mo_car_license_red_label) }
        textViewPolicyNumber.text = ""
        // Null name parts are interpolated as "null", and after upper-casing they show as "NULL".
        textViewName.text = "${BuyInsureMO.assuredDetail?.title} ${BuyInsureMO.assuredDetail?.firstName} ${BuyInsureMO.assuredDetail?.lastName}".toUpperCase()
        textViewInsurancePlan.text = BuyInsureMO.motor?.productName
        textViewSumInsure.text = "${getDecimalWithFormatCus(BuyInsureMO.motor?.sumInsureAmount.toString())} ${getString(R.string.mo_baht)}"
        textViewCarlicenseNumber.text = carLicenseNumber
        textViewEffectiveDateExpireDate.text = ConvertUtil.convertEffectiveDateExpireDate(
                getString(R.string.card_effective_date_label), BuyInsureMO.motor?.effectiveDate,
                getString(R.string.card_expire_date_label), BuyInsureMO.motor?.expiryDate)

        btnNext.setOnClickListener {
            // Finishes the whole host activity rather than popping this fragment.
            activity?.finish()
        }

        btnFillData.setOnClickListener {
            // fragmentDelegate is lateinit and set at the end of initialize, so a click before
            // that throws UninitializedPropertyAccessException.
            fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr007Fragment.newInstance())
        }

        // Turning off nested scrolling stops the list from handling nested scroll on its own.
        rvCoverageHolder.isNestedScrollingEnabled = false
        val linearLayoutManager = LinearLayoutManager(activity?.applicationContext, RecyclerView.VERTICAL, false)
        rvCoverageHolder.layoutManager = linearLayoutManager
    }

    override fun initialize() {

        val coverageRequest = CoverageRequest().apply {
            specName = BuyInsureMO.motor?.specName
            brandName = BuyInsureMO.motor?.brandName
            carSubType = BuyInsureMO.motor?.carSubType
            overFlag = BuyInsureMO.motor?.isOverFlag
            // A null motor or amount is sent as the text "null", not as an absent field.
            sumInsure = BuyInsureMO.motor?.sumInsureAmount.toString()
            modelYear = BuyInsureMO.motor?.modelYear
            modelName = BuyInsureMO.motor?.modelName
            motorType = BuyInsureMO.motor?.typeName
            // Every request from this screen uses the fixed package type "V".
            packageType = "V"
            extraServiceFlag = BuyInsureMO.motor?.extraServiceFlag

            // Only the first two drivers' birthdates are sent
            if (BuyInsureMO.motor?.drivers != null) {
                // Only lists of exactly one or two drivers set dates. An empty list, or one with
                // three or more drivers, leaves both dates unset.
                if (BuyInsureMO.motor?.drivers!!.size == 2) {
                    driver1BirthDate = BuyInsureMO.motor?.drivers!![0].birthdate
                    driver2BirthDate = BuyInsureMO.motor?.drivers!![1].birthdate
                } else if (BuyInsureMO.motor?.drivers!!.size == 1) {
                    driver1BirthDate = BuyInsureMO.motor?.drivers!![0].birthdate
                }
            }
        }

        // The returned stream is not kept here, so nothing in this class disposes of it. Its
        // results go to a CylatraSubscriberImpl tagged "get_cover_plan".
        CarManager.getCover(getString(R.string.locale), coverageRequest).subscribe(CylatraSubscriberImpl("get_cover_plan"))

        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr016))

        // The !! throws a NullPointerException when fragmentManager is null, for example when the
        // fragment is not attached. That happens after the cover request has already been sent.
        fragmentDelegate = fragmentManager?.let { FragmentHelperDelegate(it, R.id.fragmentContainerBuyInsure) }!!
    }

    override fun onStart() {
        super.onStart()
        // Starts the presenter each time the fragment becomes visible, and onStop stops it again.
        presenter.start()
    }

    override fun onStop() {
        super.onStop()
        presenter.stop()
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
        Log.i("Coverage Size", result.coverages.size.toString())
        info { "coverage plan : ${Gson().toJson(result)}" }
        // A new adapter is created on each call and replaces the previous list, with no merging.
        val rvAdapter = BuyInsureCarCoverageAdapter(coverageList = result.coverages)
        rvCoverageHolder.adapter = rvAdapter
    }

    /**
     * Formats a numeric string with thousands grouping and no decimals. DecimalFormat rounds
     * half-even by default, so "1234567.5" becomes "1,234,568". Input that does not parse as a
     * BigDecimal, including "null", is returned unchanged.
     */
    private fun getDecimalWithFormatCus(data : String): String {

        return try{
            val mDecimalFormat = DecimalFormat("##,###")
            val formattedValue = mDecimalFormat.format(data.toBigDecimal())
            formattedValue
        }catch (ex: Exception){
            data
        }
    }

    lateinit var fragmentDelegate: FragmentHelperDelegate
    lateinit var stepIndicatorHelperDelegate: StepIndicatorHelperDelegate

    override fun setCarVoluntary(result: CarVoluntaryModel) {

    }

    override fun setCarover(result: Carover) {

    }

    override fun setUpCarBandValuntarySpinner(result: CarBrand) {

    }

    override fun setUpCarModelSpinner(result: CarModel) {

    }

    override fun setUpCarSubMobel(result: CarSubModel) {

    }

    override fun setCarYear(result: CarYear) {

    }
}
