/*
 * Requests an insurance quotation built from the motor details held in BuyInsureMO, then shows the
 * resulting package's total premium, product name and coverage list. initialize posts the screen
 * title, sends the quotation request and creates the fragment delegate. setQuotation writes the
 * package's premium, product name and product code back into BuyInsureMO before it fills the
 * views. The choose-plan button requests a new payment transaction, and setPaymentTransactionId
 * stores the returned id in BuyInsureMO and opens the Scr006 screen. The remaining callbacks of
 * the shared view contract do nothing on this screen.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator
import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.ConfirmBuyResponse
import com.cylatra.tipapp.buyinsure.model.Coverage
import com.cylatra.tipapp.buyinsure.model.GetCoverPlanResponse
import com.cylatra.tipapp.buyinsure.model.GetNewPyamentTransResponse
import com.cylatra.tipapp.buyinsure.model.GetPaymentStatusResponse
import com.cylatra.tipapp.buyinsure.model.RequestQuotationRequest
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
import com.cylatra.tipapp.service.common.CommonServices
import com.cylatra.tipapp.singleton_info.BuyInsureMO

import org.jetbrains.anko.AnkoLogger

class BuyInsureCarScr004Fragment : CylatraMvpFragment<BuyInsureCarContractor.Presenter>(), BuyInsureCarContractor.View, AnkoLogger {

    /**
     * Created in bindView and used only there to drive the step indicator widget.
     */
    private lateinit var stepIndicatorHelperDelegate: StepIndicatorHelperDelegate
    /**
     * Assigned in initialize and used by both button handlers, so it must be set before either
     * button is clicked.
     */
    lateinit var fragmentDelegate: FragmentHelperDelegate
    /**
     * Replaced in setQuotation by the selected package's coverages and handed to the list adapter.
     */
    private var coverages: List<Coverage> = ArrayList()
    /**
     * Holds the package chosen in setQuotation; it stays null until a non-empty quotation arrives.
     */
    private var packageQuotation: com.cylatra.tipapp.buyinsure.model.Package? = null

    companion object {
        fun newInstance(): BuyInsureCarScr004Fragment {
            return BuyInsureCarScr004Fragment()
        }
    }

    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_scr004_page
    }

    /**
     * Reads the indicator through requireView() rather than the view parameter, so the fragment's
     * view must already exist.
     */
    override fun bindView(view: View?) {
        val siStepNumber = requireView().findViewById<FlexyStepIndicator>(R.id.siStepNumber004)
        stepIndicatorHelperDelegate = StepIndicatorHelperDelegate(siStepNumber)
        // The indicator is set to four steps with step index 1 marked as current.
        stepIndicatorHelperDelegate.setTotalStepCount(4)
        stepIndicatorHelperDelegate.setCurrentStepIndex(1)
    }

    override fun restoreView() {

    }

    override fun createPresenter() {
        BuyInsureCarPresenter.createPresenter(this)
    }

    override fun setupView() {
        // Opens the Scr005 coverage screen on top of this one in the shared fragment container.
        requireView().findViewById<Button>(R.id.btnCheckCover).setOnClickListener {
            fragmentDelegate.addToActivity(BuyInsureCarScr005Fragment.newInstance())
        }
        // Only starts the request here; this screen handles a GetNewPyamentTransResponse in
        // setPaymentTransactionId.
        requireView().findViewById<Button>(R.id.btnChoosePlan).setOnClickListener {
            val observable = CarManager.getNewPaymentTrans()
            observable.subscribe(CylatraSubscriberImpl("get_new_payment_trans"))
        }
        // The list does not take part in nested scrolling with an enclosing scrolling parent.
        requireView().findViewById<RecyclerView>(R.id.rvScr004Layout).isNestedScrollingEnabled = false
        val recyclerViewLayoutManager =
            LinearLayoutManager(activity?.applicationContext, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvScr004Layout).layoutManager = recyclerViewLayoutManager
    }

    override fun initialize() {
        // Publishes the title resource on the RxBus so a subscriber elsewhere can update the menu
        // title.
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr004))
        val requestQuotationRequest = RequestQuotationRequest()
        // Product type, package type and car subtype are copied from BuyInsureMO.motor and become
        // null when motor is null.
        requestQuotationRequest.productType = BuyInsureMO.motor?.motorClass
        requestQuotationRequest.packageType = BuyInsureMO.motor?.subClass
        requestQuotationRequest.carSubType = BuyInsureMO.motor?.carSubType
        requestQuotationRequest.sumInsure = ""
        // The locale string resource is sent with the request along with the request body.
        val observable = CarManager.requestQuotation(getString(R.string.locale), requestQuotationRequest)
        observable.subscribe(CylatraSubscriberImpl("request_insurance_quotation"))
        // Throws NullPointerException when the fragment has no fragment manager.
        fragmentDelegate = FragmentHelperDelegate(fragmentManager ?: throw NullPointerException(),R.id.fragmentContainerBuyInsure)
    }

    override fun onStart() {
        super.onStart()
        // The presenter's start and stop follow the fragment's own onStart and onStop.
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
     * An empty package list shows the general error dialog and leaves the views and BuyInsureMO
     * unchanged.
     */
    override fun setQuotation(result: RequestQuotationResponse) {
        if (result.packages.isEmpty()) {
            DialogUtil.alertDialog(getString(R.string.mo_general_error_msg), context)
            return
        }
        // The last package of the response is the one that stays selected
        for (package1 in result.packages) {
            packageQuotation = package1
            // With packages A (total premium 600) and B (total premium 900), BuyInsureMO ends
            // holding 900 and B's product name and code. Throws if premium or totalPremium is
            // null.
            BuyInsureMO.motor?.insurePremium = packageQuotation?.premium?.totalPremium!!.toDouble()
            BuyInsureMO.productName = packageQuotation!!.productName
            BuyInsureMO.productCode = packageQuotation!!.productCode
        }
        // The premium text is formatted from the BuyInsureMO value just written, not read directly
        // from the package.
        requireView().findViewById<TextView>(R.id.tvSec1Cover).text = CommonServices.getDecimalWithFormat(BuyInsureMO.motor?.insurePremium.toString())
        // Throws NullPointerException when the selected package has no coverage list.
        coverages = packageQuotation?.coverages ?: throw NullPointerException()
        requireView().findViewById<TextView>(R.id.tvPkgTitle).text = BuyInsureMO.productName
        val adapter = BuyInsureCarCoverageAdapter(coverages)
        requireView().findViewById<RecyclerView>(R.id.rvScr004Layout).adapter = adapter
    }

    override fun setPaymentTransactionId(result: GetNewPyamentTransResponse) {
        val transactionId = result.transactionId
        // Only a non-empty id is saved and moves the flow to Scr006; otherwise the general error
        // dialog appears and nothing else changes.
        if (transactionId != ""){
            BuyInsureMO.transactionId = transactionId
            fragmentDelegate.addToActivity(BuyInsureCarScr006Fragment.newInstance())
        } else {
            DialogUtil.alertDialog(getString(R.string.mo_general_error_msg), context)
        }
    }

    /**
     * This and each later override here is an empty implementation required by the shared view
     * contract.
     */
    override fun setCoverPlan(result: GetCoverPlanResponse) {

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
