/*
 * One step of the compulsory car insurance purchase flow: it shows a fixed layout and, when
 * btnNext is tapped, adds the next step (Scr017) into the shared fragment container. initialize
 * posts this step's title on the RxBus and builds the FragmentHelperDelegate that the button
 * handler later uses, so initialize must run before the user can tap. The fragment implements the
 * shared BuyInsureCarContractor.View contract, but most presenter callbacks do nothing here. The
 * presenter is started in onStart and stopped in onStop.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory

import android.os.Bundle
import android.view.View
import android.widget.Button

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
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
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent

import org.jetbrains.anko.AnkoLogger

class BuyInsureCarScr016Fragment : CylatraMvpFragment<BuyInsureCarContractor.Presenter>(),
    BuyInsureCarContractor.View, AnkoLogger {

    companion object {
        fun newInstance() = BuyInsureCarScr016Fragment()
    }

    /**
     * Assigned in initialize and read only when btnNext is clicked; reading a lateinit before it
     * is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var fragmentDelegate: FragmentHelperDelegate

    override fun getLayoutView(): Int = R.layout.fragment_buyinsure_car_scr016_page

    override fun restoreArgument(argument: Bundle?) {

    }

    override fun setTermPrivacy(result: TermPrivacy) {
        TODO("not implemented")
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun restoreView() {

    }

    override fun bindView(view: View?) {
        // The listener body runs only on click, so fragmentDelegate just needs to be assigned by
        // then, not when bindView runs.
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            // Adds the next screen on top of this one in the container that fragmentDelegate
            // targets, fragmentContainerBuyInsure.
            fragmentDelegate.addToActivity(BuyInsureCarScr017Fragment.newInstance()) }
    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    override fun createPresenter() {
        // Hands this fragment to the shared presenter factory as its view.
        BuyInsureCarPresenter.createPresenter(this)
    }

    override fun setupView() {

    }

    override fun initialize() {
        // Subscribers to MenuTitleEvent on the bus receive this step's title resource id.
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr016))
        // fragmentManager!! throws if the fragment is not attached when initialize runs.
        fragmentDelegate = FragmentHelperDelegate(fragmentManager!!, R.id.fragmentContainerBuyInsure)!!
    }

    override fun onStart() {
        super.onStart()
        // The safe call skips start when no presenter has been set.
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        // Paired with the start in onStart, so the presenter runs only while the fragment is
        // visible.
        presenter?.stop()
    }

    /**
     * Presenter results this step does not use are ignored by empty overrides.
     */
    override fun setPaymentStatus(result: GetPaymentStatusResponse) {

    }

    override fun setUpCarBandSpinner(result: CarBrand) {

    }

    override fun setUpCarModelSpinner(result: CarModel) {

    }

    override fun setQuotation(result: RequestQuotationResponse) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun setUpCarSubModelSpinner(result: CarSubModel) {

    }

    override fun setCoverPlan(result: GetCoverPlanResponse) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun setPaymentTransactionId(result: GetNewPyamentTransResponse) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun setUpProvinceSpinner(result: Province) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun setUpAmphurSpinner(result: Amphur) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun setUpDistrictSpinner(result: District) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun setUpZipcodeTextView(result: Zipcode) {
        throw UnsupportedOperationException("not implemented")
    }
    override fun setConfirmBuyResult(result: ConfirmBuyResponse) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun setTipCallBackResult(result: TipCallbackResponse) {
        throw UnsupportedOperationException("not implemented")
    }

}
