/*
 * Screen in the voluntary car-insurance flow that shows a completion message and moves on to the
 * next screen. On initialize it posts a menu-title event, builds the fragment delegate from the
 * host's fragment manager, and replaces the message text when car inspection is marked "Y". The
 * Next button pushes Scr014 through that delegate. The presenter is started in onStart and stopped
 * in onStop. The data callbacks from the shared voluntary-car View contract are all empty here.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.os.Bundle
import android.view.View

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.CarVoluntaryModel
import com.cylatra.tipapp.buyinsure.model.CarYear
import com.cylatra.tipapp.buyinsure.model.Carover
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.singleton_info.BuyInsureMO
import kotlinx.android.synthetic.main.fragment_buyinsure_car_voluntary_scr013_page.*

import org.jetbrains.anko.AnkoLogger

class BuyInsureCarVoluntaryScr013Fragment : CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>(), BuyInsureCarVoluntaryContractor.View, AnkoLogger {
    override fun createPresenter() {
        BuyInsureCarVoluntaryPresenter.createPresenter(this)
    }

    override fun setupView() {
        btnNext.setOnClickListener {
            // Each click adds a new Scr014 instance, so repeated taps can stack several copies in
            // fragmentContainerBuyInsure.
            fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr014Fragment.newInstance())
        }
    }

    override fun initialize() {
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr016))
        // `!!` throws if the fragment is not attached to a fragment manager when initialize runs.
        fragmentDelegate = FragmentHelperDelegate(this.fragmentManager!!,R.id.fragmentContainerBuyInsure)

        // Car inspection done: show the first-class policy completion text
        if(BuyInsureMO.carinspectionStatus.equals("Y")){
            // The match is exact and case-sensitive, so any other status leaves messageText as it
            // was.
            messageText.text = getString(R.string.mo_policy_complete_firstclass_text)
        }
    }

    override fun bindView(view: View?) {

    }

    override fun restoreArgument(arguments: Bundle?) {

    }

    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_voluntary_scr013_page
    }

    override fun restoreView() {

    }

    /**
     * This and the callbacks below it do nothing, so any result the presenter delivers to this
     * screen is dropped.
     */
    override fun setUpProvinceSpinner(result: Province) {

    }

    override fun setUpAmphurSpinner(result: Amphur) {

    }

    override fun setUpDistrictSpinner(result: District) {

    }

    override fun setUpZipcodeTextView(result: Zipcode) {

    }

    override fun setUpCarBandValuntarySpinner(result: CarBrand) {

    }

    override fun setUpCarModelSpinner(result: CarModel) {

    }

    override fun setUpCarSubMobel(result: CarSubModel) {

    }

    override fun setCarYear(result: CarYear) {

    }

    override fun setCarover(result: Carover) {

    }

    override fun setCarVoluntary(result: CarVoluntaryModel) {

    }

    /**
     * The lateinit field is assigned in initialize, and a Next click before that would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var fragmentDelegate : FragmentHelperDelegate
    override fun onStart() {
        super.onStart()
        // The safe call skips start when no presenter has been set.
        presenter?.start()
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    companion object {
        /**
         * No arguments are bundled, which matches the empty restoreArgument.
         */
        fun newInstance(): BuyInsureCarVoluntaryScr013Fragment {
            return BuyInsureCarVoluntaryScr013Fragment()
        }
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }
}
