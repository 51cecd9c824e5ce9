/*
 * Loads and shows the coverage plan for the car insurance product held in the shared BuyInsureMO
 * object. initialize shows a loading dialog, builds a CoverageRequest from the stored motor
 * details and subscribes to CarManager.getCover. setCoverPlan receives a GetCoverPlanResponse,
 * puts its coverages in the list prepared by setupView and closes the dialog. The presenter is
 * started and stopped with the fragment's onStart and onStop. Most other View callbacks are empty
 * or hand straight to the super implementation, and the next button only goes back.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.CarVoluntaryModel
import com.cylatra.tipapp.buyinsure.model.CarYear
import com.cylatra.tipapp.buyinsure.model.Carover
import com.cylatra.tipapp.buyinsure.model.ConfirmBuyResponse
import com.cylatra.tipapp.buyinsure.model.CoverageRequest
import com.cylatra.tipapp.buyinsure.model.ExtraServiceResponse
import com.cylatra.tipapp.buyinsure.model.GetCoverPlanResponse
import com.cylatra.tipapp.buyinsure.model.GetNewPyamentTransResponse
import com.cylatra.tipapp.buyinsure.model.GetPaymentStatusResponse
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
import com.cylatra.tipapp.buyinsure.module.adapter.BuyInsureCarCoverageAdapter
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.service.models.Common.PrefixModel
import com.cylatra.tipapp.singleton_info.BuyInsureMO

import kotlinx.android.synthetic.main.fragment_buyinsure_car_voluntary_scr002_1_page.*

import org.jetbrains.anko.AnkoLogger

class BuyInsureCarVoluntaryScr002_1_Fragment : CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>(),
    BuyInsureCarVoluntaryContractor.View, AnkoLogger {

    /**
     * Assigned at the end of initialize; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragmentDelegate: FragmentHelperDelegate

    override fun createPresenter() {
        BuyInsureCarVoluntaryPresenter.createPresenter(this)
    }

    override fun bindView(view: View?) {

    }

    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_voluntary_scr002_1_page
    }

    override fun initialize() {
        // The dialog opened here stays up until setCoverPlan calls dismissDialog.
        showLoading(fragmentManager)
        val request = CoverageRequest()

        // Step 2 sends no sum insured, and step 3 sends the motor's sumInsureAmount. Any other
        // step leaves the field as CoverageRequest sets it.
        when {
            BuyInsureMO.getStep() == 2 -> {
                request.sumInsure = null
            }
            // toString is called on a nullable value, so a missing motor or amount is sent as the
            // text "null" rather than as null.
            BuyInsureMO.getStep() == 3 -> request.sumInsure = BuyInsureMO.getMotor()?.sumInsureAmount.toString()
        }

        // Each field is read through a safe call, so with no motor in BuyInsureMO every one of
        // these is set to null.
        request.specName = BuyInsureMO.getMotor()?.specName
        request.brandName = BuyInsureMO.getMotor()?.brandName
        request.carSubType = BuyInsureMO.getMotor()?.carSubType
        request.overFlag = BuyInsureMO.getMotor()?.isOverFlag
        request.modelYear = BuyInsureMO.getMotor()?.modelYear
        request.modelName = BuyInsureMO.getMotor()?.modelName
        request.motorType = BuyInsureMO.getMotor()?.typeName
        // These two values are fixed for this screen and do not depend on the motor data.
        request.packageType = "V"
        request.extraServiceFlag = "N"
        // Only lists of exactly one or two drivers are copied. For two drivers, index 0 goes to
        // driver1BirthDate and index 1 to driver2BirthDate. With zero or three drivers neither
        // birthdate is set.
        if (BuyInsureMO.getMotor()?.drivers != null) {
            if (BuyInsureMO.getMotor()?.drivers!!.size == 2) {
                request.driver1BirthDate = BuyInsureMO.getMotor()?.drivers!![0].birthdate
                request.driver2BirthDate = BuyInsureMO.getMotor()?.drivers!![1].birthdate
            } else if (BuyInsureMO.getMotor()?.drivers!!.size == 1) {
                request.driver1BirthDate = BuyInsureMO.getMotor()?.drivers!![0].birthdate
            }
        }

        // The locale comes from a string resource, so the request follows the app's current
        // language resources. The subscriber is tagged "get_cover_plan".
        CarManager.getCover(getString(R.string.locale),request).subscribe(CylatraSubscriberImpl("get_cover_plan"))

        // Posts the screen title on the RxBus so that listening components can change the menu
        // title.
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr002))

        // If fragmentManager is null, let yields null and the !! throws a NullPointerException.
        fragmentDelegate = fragmentManager?.let { FragmentHelperDelegate(it, R.id.fragmentContainerBuyInsure) }!!

    }

    override fun restoreArgument(mArguments: Bundle?) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun setupView() {
        // The product name is read from the shared motor data, not from fragment arguments.
        tvProductName.text = BuyInsureMO.getMotor()?.productName

        // The next button does not move forward; it only triggers the activity's back handling.
        btnNext.setOnClickListener {
           activity?.onBackPressed()
        }

        // Nested scrolling is turned off and a vertical LinearLayoutManager is set. The adapter is
        // only attached later, in setCoverPlan.
        rvCoverageHolder.isNestedScrollingEnabled = false
        val linearLayoutManager = LinearLayoutManager(activity?.applicationContext, LinearLayoutManager.VERTICAL, false)
        rvCoverageHolder.layoutManager = linearLayoutManager

    }

    override fun restoreView() {

    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    override fun onStart() {
        super.onStart()
        // Ties the presenter's lifetime to the fragment being visible; stop runs after
        // super.onStop in the matching method.
        presenter.start()
    }

    override fun onStop() {
        super.onStop()
        presenter.stop()
    }

    override fun setTipCallBackResult(result: TipCallbackResponse) {
        super.setTipCallBackResult(result)
    }

    override fun setPrefixV(result: PrefixModel) {
        super.setPrefixV(result)
    }

    companion object {
        /**
         * Takes no arguments, which fits restoreArgument doing nothing: all input comes from
         * BuyInsureMO.
         */
        fun newInstance(): BuyInsureCarVoluntaryScr002_1_Fragment {
            return BuyInsureCarVoluntaryScr002_1_Fragment()
        }
    }

    override fun setCarYear(result: CarYear) {
    }

    override fun setUpCarBandValuntarySpinner(result: CarBrand) {
    }

    override fun setCarVoluntary(result: CarVoluntaryModel) {
    }

    override fun setCoverPlan(result: GetCoverPlanResponse) {
        // A new adapter replaces any previous one on each call. Dismissing here closes the dialog
        // opened in initialize.
        rvCoverageHolder.adapter = BuyInsureCarCoverageAdapter(result.coverages)
        dismissDialog()
    }

    override fun setCarover(result: Carover) {
    }

    override fun setUpProvinceSpinner(result: Province) {
    }

    override fun setUpCarSubMobel(result: CarSubModel) {
    }

    override fun setUpAmphurSpinner(result: Amphur) {
    }

    override fun setUpSuminsureSpinner(result: SumInsure) {
        super.setUpSuminsureSpinner(result)
    }

    override fun setUpDistrictSpinner(result: District) {
    }

    override fun setUpZipcodeTextView(result: Zipcode) {
    }

    override fun setPremium(result: PremiumNetAmount) {
        super.setPremium(result)
    }

    override fun setUpCarModelSpinner(result: CarModel) {
    }

    override fun setUpCover(result: GetCoverPlanResponse) {
        super.setUpCover(result)
    }

    override fun setQuotation(result: RequestQuotationResponse) {
        super.setQuotation(result)
    }

    override fun setTermPrivacy(result: TermPrivacy) {
        super.setTermPrivacy(result)
    }

    override fun setQuotationCompalsory(result: RequestQuotationCompalsoryResponse) {
        super.setQuotationCompalsory(result)
    }

    override fun setConfirmBuyResult(result: ConfirmBuyResponse) {
        super.setConfirmBuyResult(result)
    }

    override fun setExtraServiceResponse(result: ExtraServiceResponse) {
        super.setExtraServiceResponse(result)
    }

    override fun setPaymentStatus(result: GetPaymentStatusResponse) {
        super.setPaymentStatus(result)
    }

    override fun setPaymentTransactionId(result: GetNewPyamentTransResponse) {
        super.setPaymentTransactionId(result)
    }


}
