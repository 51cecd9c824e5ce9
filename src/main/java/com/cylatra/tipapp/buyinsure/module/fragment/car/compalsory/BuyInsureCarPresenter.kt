/*
 * Bridges the RxBus event bus to the car insurance view. start registers this presenter on the bus
 * and stop unregisters it, so it receives events only between those two calls. While it is
 * registered, each @Subscribe method receives posted objects of its parameter type and passes them
 * unchanged to the matching view setter. No data is stored or transformed here. createPresenter
 * builds a new instance for a given view.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.cylatra.tipapp.builderblock.mvp.CylatraPresenter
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

import org.jetbrains.anko.AnkoLogger

class BuyInsureCarPresenter(view: BuyInsureCarContractor.View) : CylatraPresenter<BuyInsureCarContractor.View>(view),
    BuyInsureCarContractor.Presenter, AnkoLogger {

    /**
     * Nullable view reference. Once it is set to null, each handler's safe call skips forwarding
     * and the event is dropped.
     */
    var view: BuyInsureCarContractor.View? = view
    set(value) {
        field = value
    }

    companion object {

        fun createPresenter(view: BuyInsureCarContractor.View) = BuyInsureCarPresenter(view)
    }

    override fun start() {
        RxBus.get().register(this)
    }

    override fun stop() {
        RxBus.get().unregister(this)
    }

    /**
     * RxBus dispatches by parameter type: a posted CarBrand reaches only this method, a CarModel
     * only onCarModel, and so on.
     */
    @Subscribe
    fun onCarBrand(result: CarBrand){
        view?.setUpCarBandSpinner(result)
    }

    @Subscribe
    fun onCarModel(result: CarModel){
        view?.setUpCarModelSpinner(result)
    }

    @Subscribe
    fun onCarSubModel(result: CarSubModel){
        view?.setUpCarSubModelSpinner(result)
    }

    @Subscribe
    fun onRequestQuotation(result: RequestQuotationResponse){
        view?.setQuotation(result)
    }

    @Subscribe
    fun onGetPaymentStatus(result: GetPaymentStatusResponse){
        view?.setPaymentStatus(result)
    }

    @Subscribe
    fun onGetCoverPlan(result: GetCoverPlanResponse){
        view?.setCoverPlan(result)
    }

    @Subscribe
    fun onTipCallBack(result: TipCallbackResponse){
        view?.setTipCallBackResult(result)
    }

    @Subscribe
    fun onGetNewPaymentTrans(result: GetNewPyamentTransResponse){
        view?.setPaymentTransactionId(result)
    }
    /**
     * The location levels Province, Amphur, District and Zipcode each arrive as a separate event
     * and go to their own setter.
     */
    @Subscribe
    fun onGetProvince(result: Province){
        view?.setUpProvinceSpinner(result)
    }

    @Subscribe
    fun onGetAmphur(result: Amphur){
        view?.setUpAmphurSpinner(result)
    }

    @Subscribe
    fun onGetDistrict(result: District){
        view?.setUpDistrictSpinner(result)
    }

    @Subscribe
    fun onGetZipcode(result: Zipcode){
        view?.setUpZipcodeTextView(result)
    }

    @Subscribe
    fun onConfirmBy(result: ConfirmBuyResponse){
        view?.setConfirmBuyResult(result)
    }

    @Subscribe
    fun onTermPrivacy(result: TermPrivacy){
        view?.setTermPrivacy(result)
    }
}
