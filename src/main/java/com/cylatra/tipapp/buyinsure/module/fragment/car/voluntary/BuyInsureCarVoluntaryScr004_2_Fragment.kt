/*
 * Displays the voluntary motor terms-and-privacy text using the same layout and title resource as
 * Scr004_1, with a close button as its only control. initialize sets the menu title through RxBus,
 * opens a loading dialog and requests the terms from CarManager. setTermPrivacy closes the dialog
 * and fills termsText. onStart and onStop run the parent first and then start or stop the
 * presenter, while the remaining contract callbacks are empty or delegate to the inherited
 * implementation.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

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
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.service.models.Common.PrefixModel
import com.cylatra.tipapp.singleton_info.BuyInsureMO

import org.jetbrains.anko.AnkoLogger

class BuyInsureCarVoluntaryScr004_2_Fragment : CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>()
    ,BuyInsureCarVoluntaryContractor.View,AnkoLogger {

    /**
     * Assigned only at the end of initialize and unused in this class; access before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragmentDelegate: FragmentHelperDelegate

    /**
     * Hands this view to the presenter factory; this class never assigns the presenter it later
     * starts and stops.
     */
    override fun createPresenter() {
        BuyInsureCarVoluntaryPresenter.createPresenter(this)
    }


    override fun bindView(view: View?) {

    }

    /**
     * This layout must provide btnClose and termsText, or the lookups in setupView and
     * setTermPrivacy fail.
     */
    override fun getLayoutView() =
            R.layout.fragment_buyinsure_car_voluntary_scr004_1_page

    /**
     * The dialog opened here is closed only by setTermPrivacy in this class, so it remains if the
     * terms request never reports back.
     */
    override fun initialize() {
        RxBus.get().post(MenuTitleEvent(R.string.mo_vol_title_scr004_1))
        super.showLoading(this.fragmentManager)
        // BuyInsureMO.motor?.typeName!! throws a NullPointerException when motor or typeName is
        // null, so an earlier step must set the motor; "MO" and "V" are fixed codes passed with
        // the locale string.
        CarManager
                .getTermPrivacy(getString(R.string.locale),"MO","V",BuyInsureMO.motor?.typeName!!)
                .subscribe(CylatraSubscriberImpl("term_privacy"))
        // Throws if no fragment manager is attached at this point.
        fragmentDelegate = FragmentHelperDelegate(this.fragmentManager!!,R.id.fragmentContainerBuyInsure)
    }

    override fun restoreArgument(arguments: Bundle?) {

    }

    /**
     * Saves nothing; the terms text is only ever written by setTermPrivacy.
     */
    override fun saveInstanceState(outState: Bundle?) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun restoreView() {

    }

    /**
     * view!! throws if the view is not yet created; the click calls the activity's back handling
     * and is skipped when activity is null.
     */
    override fun setupView() {
        this.view!!.findViewById<Button>(R.id.btnClose).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun setTermPrivacy(termPrivacy: TermPrivacy) {
        super.dismissDialog()
        // The fetched term_and_privacy string replaces whatever termsText held, unformatted.
        this.view!!.findViewById<TextView>(R.id.termsText).text = termPrivacy.term_and_privacy
    }

    override fun setPrefixV(prefix: PrefixModel) {
        super.setPrefixV(prefix)
    }

    /**
     * Location, car, year and zipcode results are ignored on this screen because these callbacks
     * are empty.
     */
    override fun setUpAmphurSpinner(result: Amphur) {
    }

    override fun setUpProvinceSpinner(result: Province) {
    }

    override fun setUpDistrictSpinner(result: District) {
    }

    override fun setCarVoluntary(result: CarVoluntaryModel) {
    }

    override fun setUpCarModelSpinner(result: CarModel) {
    }

    override fun setCarYear(result: CarYear) {
    }

    override fun setUpCarBandValuntarySpinner(result: CarBrand) {
    }

    override fun setUpCarSubMobel(result: CarSubModel) {
    }

    override fun setCarover(result: Carover) {
    }

    /**
     * Forwarding overrides like this leave premium, cover, quotation and payment handling to the
     * inherited implementation.
     */
    override fun setPremium(result: PremiumNetAmount) {
        super.setPremium(result)
    }

    override fun setUpCover(result: GetCoverPlanResponse) {
        super.setUpCover(result)
    }

    override fun setUpSuminsureSpinner(result: SumInsure) {
        super.setUpSuminsureSpinner(result)
    }

    override fun setExtraServiceResponse(result: ExtraServiceResponse) {
        super.setExtraServiceResponse(result)
    }

    override fun setUpZipcodeTextView(result: Zipcode) {
    }

    override fun setQuotation(result: RequestQuotationResponse) {
        super.setQuotation(result)
    }

    override fun setConfirmBuyResult(result: ConfirmBuyResponse) {
        super.setConfirmBuyResult(result)
    }

    override fun setPaymentTransactionId(result: GetNewPyamentTransResponse) {
        super.setPaymentTransactionId(result)
    }

    override fun setTipCallBackResult(result: TipCallbackResponse) {
        super.setTipCallBackResult(result)
    }

    override fun setPaymentStatus(result: GetPaymentStatusResponse) {
        super.setPaymentStatus(result)
    }

    override fun setQuotationCompalsory(result: RequestQuotationCompalsoryResponse) {
        super.setQuotationCompalsory(result)
    }

    override fun onStart() {
        // The explicit super<CylatraMvpFragment> names which parent's onStart to run.
        super<CylatraMvpFragment>.onStart()
        // Runs after the parent's onStart, so the fragment is started before the presenter.
        presenter.start()
    }

    override fun onStop() {
        // The parent's onStop runs before the presenter is stopped, matching onStart.
        super<CylatraMvpFragment>.onStop()
        presenter.stop()
    }

    companion object {
        /**
         * Returns a fresh fragment with no arguments, consistent with restoreArgument doing
         * nothing.
         */
        fun newInstance(): BuyInsureCarVoluntaryScr004_2_Fragment {
            return BuyInsureCarVoluntaryScr004_2_Fragment()
        }
    }
}
