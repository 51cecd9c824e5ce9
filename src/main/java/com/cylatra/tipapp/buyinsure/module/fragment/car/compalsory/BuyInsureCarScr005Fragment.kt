/*
 * Loads the cover plan for the car described in BuyInsureMO and lists its coverages. initialize
 * shows a loading dialog, builds a CoverageRequest from the stored motor fields plus two fixed
 * type values, sends it and posts this screen's title. setCoverPlan dismisses that dialog and
 * binds the returned coverages to the list. The next button leaves through the activity's back
 * handling instead of opening another screen. All other view callbacks of the shared contract are
 * empty here.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory

import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.ConfirmBuyResponse
import com.cylatra.tipapp.buyinsure.model.CoverageRequest
import com.cylatra.tipapp.buyinsure.model.GetCoverPlanResponse
import com.cylatra.tipapp.buyinsure.model.GetNewPyamentTransResponse
import com.cylatra.tipapp.buyinsure.model.GetPaymentStatusResponse
import com.cylatra.tipapp.buyinsure.model.RequestQuotationResponse
import com.cylatra.tipapp.buyinsure.model.TermPrivacy
import com.cylatra.tipapp.buyinsure.model.TipCallbackResponse
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.buyinsure.module.adapter.BuyInsureCarCoverageAdapter
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.singleton_info.BuyInsureMO

import org.jetbrains.anko.AnkoLogger

class BuyInsureCarScr005Fragment : CylatraMvpFragment<BuyInsureCarContractor.Presenter>(), BuyInsureCarContractor.View, AnkoLogger {

    /**
     * Assigned in initialize.
     */
    lateinit var fragmentDelegate: FragmentHelperDelegate

    companion object {
        fun newInstance(): BuyInsureCarScr005Fragment {
            return BuyInsureCarScr005Fragment()
        }
    }

    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_scr005_page
    }

    /**
     * The layout needs no extra binding step on this screen.
     */
    override fun bindView(view: View?) {
    }

    override fun restoreView() {

    }

    override fun createPresenter() {
        BuyInsureCarPresenter.createPresenter(this)
    }

    override fun setupView() {
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            // Delegates to the activity's back handling, which returns to the screen that was
            // showing before this one.
            activity?.onBackPressed()
        }
        // Like the Scr004 list, this one does not take part in nested scrolling and stacks items
        // vertically.
        requireView().findViewById<RecyclerView>(R.id.rvCoverageHolder).isNestedScrollingEnabled = false
        val recyclerViewLayoutManager = LinearLayoutManager(activity?.applicationContext, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvCoverageHolder).layoutManager = recyclerViewLayoutManager
    }

    override fun initialize() {
        // The loading dialog shown here is dismissed in setCoverPlan.
        showLoading(fragmentManager)
        val coverageRequest = CoverageRequest()
        // Spec, brand, car subtype, model year and model name come from BuyInsureMO.motor and are
        // null when motor is null.
        coverageRequest.specName = BuyInsureMO.motor?.specName
        coverageRequest.brandName = BuyInsureMO.motor?.brandName
        coverageRequest.carSubType = BuyInsureMO.motor?.carSubType
        coverageRequest.modelYear = BuyInsureMO.motor?.modelYear
        coverageRequest.modelName = BuyInsureMO.motor?.modelName
        // Motor type and package type are sent as the fixed value "C" rather than read from
        // BuyInsureMO.
        coverageRequest.motorType = "C"
        coverageRequest.packageType = "C"
        // The locale string resource goes with the request, as in the Scr004 quotation call.
        val observable = CarManager.getCover(getString(R.string.locale), coverageRequest)
        observable.subscribe(CylatraSubscriberImpl("get_cover_plan"))
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr005))
        // Throws NullPointerException when the fragment has no fragment manager.
        fragmentDelegate = FragmentHelperDelegate(fragmentManager ?: throw NullPointerException(),R.id.fragmentContainerBuyInsure)
    }

    override fun onStart() {
        super.onStart()
        // The presenter's start and stop follow the fragment's onStart and onStop.
        presenter?.let {
            it.start()
        }
    }

    override fun onStop() {
        super.onStop()
        presenter?.let {
            it.stop()
        }
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    override fun restoreArgument(bundle: Bundle?) {

    }

    /**
     * This and the other empty overrides only satisfy the shared view contract.
     */
    override fun setQuotation(result: RequestQuotationResponse) {

    }

    override fun setPaymentTransactionId(result: GetNewPyamentTransResponse) {

    }

    /**
     * The dialog is closed first, then the response's coverages replace any earlier adapter on the
     * list.
     */
    override fun setCoverPlan(result: GetCoverPlanResponse) {
        dismissDialog()
        val adapter = BuyInsureCarCoverageAdapter(result.coverages)
        requireView().findViewById<RecyclerView>(R.id.rvCoverageHolder).adapter = adapter
    }

    override fun setConfirmBuyResult(result: ConfirmBuyResponse) {

    }

    override fun setTermPrivacy(result: TermPrivacy) {

    }

    override fun setTipCallBackResult(result: TipCallbackResponse) {

    }

    override fun setPaymentStatus(result: GetPaymentStatusResponse) {

    }

    override fun setUpProvinceSpinner(result: Province) {

    }

    override fun setUpZipcodeTextView(result: Zipcode) {

    }

    override fun setUpDistrictSpinner(result: District) {

    }

    override fun setUpAmphurSpinner(result: Amphur) {

    }

    override fun setUpCarBandSpinner(result: CarBrand) {

    }

    override fun setUpCarModelSpinner(result: CarModel) {

    }

    override fun setUpCarSubModelSpinner(result: CarSubModel) {

    }
}
