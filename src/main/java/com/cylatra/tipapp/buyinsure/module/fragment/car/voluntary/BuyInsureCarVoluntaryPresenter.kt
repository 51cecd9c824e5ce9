/*
 * Passes results posted on RxBus to the view, with one handler per result type, and hands each
 * object to the matching View method unchanged. No handler runs until start registers the
 * presenter with the bus, and none runs after stop unregisters it, so callers pair the two calls.
 * The only state is the view reference. Every handler reaches the view through a safe call, so a
 * null view drops the result without error.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.cylatra.tipapp.builderblock.mvp.CylatraPresenter
import com.cylatra.tipapp.builderblock.mvp.base.BaseMvpContractorView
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
import com.cylatra.tipapp.service.models.Common.PrefixModel
import org.jetbrains.anko.AnkoLogger

/**
 * Forwards results posted on RxBus to the view and sends no requests itself.
 */
class BuyInsureCarVoluntaryPresenter(view: BuyInsureCarVoluntaryContractor.View) : CylatraPresenter<BuyInsureCarVoluntaryContractor.View>(view), BuyInsureCarVoluntaryContractor.Presenter, AnkoLogger {

    companion object {
        /**
         * This gives the same result as calling the constructor directly with the same view.
         */
        fun createPresenter(view: BuyInsureCarVoluntaryContractor.View): BuyInsureCarVoluntaryPresenter = BuyInsureCarVoluntaryPresenter(view)
    }

    /**
     * This is a nullable copy, separate from the argument passed to CylatraPresenter. Setting it
     * to null turns every handler below into a no-op rather than a crash.
     */
    var view: BuyInsureCarVoluntaryContractor.View? = null

    init {
        this.view = view
    }

    override fun start() {
        RxBus.get().register(this)
    }

    /**
     * After this call the bus stops invoking the handlers, so results posted later are not passed
     * to the view.
     */
    override fun stop() {
        RxBus.get().unregister(this)
    }

    /**
     * RxBus picks a handler by the class of the posted object, so a Province post lands here. The
     * same type-based routing applies to every handler below.
     */
    @Subscribe
    fun onGetProvince(result: Province) {
        view?.setUpProvinceSpinner(result)
    }

    @Subscribe
    fun onGetAmphur(result: Amphur) {
        view?.setUpAmphurSpinner(result)
    }

    @Subscribe
    fun onGetDistrict(result: District) {
        view?.setUpDistrictSpinner(result)
    }

    @Subscribe
    fun onGetZipcode(result: Zipcode) {
        view?.setUpZipcodeTextView(result)
    }

    @Subscribe
    fun onCarBrand(result: CarBrand) {
        view?.setUpCarBandValuntarySpinner(result)
    }

    @Subscribe
    fun onCarModel(result: CarModel) {
        view?.setUpCarModelSpinner(result)
    }

    fun onCover(result: GetCoverPlanResponse) {
        view?.setUpCover(result)
    }

    @Subscribe
    fun onRequestQuotation(result: RequestQuotationResponse){
        view?.setQuotation(result)
    }

    /**
     * The name looks like a setter, but this is a bus handler. Delivery depends on the annotation
     * and the parameter type, not on the name.
     */
    @Subscribe
    fun setQuotationCompalsory(result: RequestQuotationCompalsoryResponse){
        view?.setQuotationCompalsory(result)
    }

    @Subscribe
    fun onTipCallBack(result: TipCallbackResponse){
        view?.setTipCallBackResult(result)
    }

    @Subscribe
    fun onSuminsure(result: SumInsure){
        view?.setUpSuminsureSpinner(result)
    }

    @Subscribe
    fun onExtraService(result: ExtraServiceResponse){
        view?.setExtraServiceResponse(result)
    }

    @Subscribe
    fun onGetNewPaymentTrans(result: GetNewPyamentTransResponse){
        view?.setPaymentTransactionId(result)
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
    fun onTermPrivacy(result: TermPrivacy){
        view?.setTermPrivacy(result)
    }

    @Subscribe
    fun onConfirmBuyVoluntary(result: ConfirmBuyResponse){
        view?.setConfirmBuyResult(result)
    }

    @Subscribe
    fun onPremium(result: PremiumNetAmount){
        view?.setPremium(result)
    }

    @Subscribe
    fun onPrefixV(result: PrefixModel){
        view?.setPrefixV(result)
    }

    @Subscribe
    fun onSubModel(result: CarSubModel){
        view?.setUpCarSubMobel(result)
    }

    @Subscribe
    fun onCarYearV(result: CarYear){
        view?.setCarYear(result)
    }

    @Subscribe
    fun onCarover(result: Carover){
        view?.setCarover(result)
    }

    @Subscribe
    fun onCarVoluntary(result: CarVoluntaryModel){
        view?.setCarVoluntary(result)
    }
}
