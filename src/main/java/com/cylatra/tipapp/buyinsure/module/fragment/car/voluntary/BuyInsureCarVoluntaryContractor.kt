/*
 * Declares the callbacks that the presenter uses to hand loaded results to the screen, with one
 * View method for each result type: location levels, car brand, model, sub model, year and cover,
 * quotations, payment, terms and purchase confirmation. The presenter in this package calls each
 * of these methods from a bus handler. The Presenter side adds nothing beyond the shared
 * lifecycle.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView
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

interface BuyInsureCarVoluntaryContractor {
    /**
     * Each method receives the object exactly as it was posted, so any unpacking, filtering or
     * spinner binding is the job of the implementing view.
     */
    interface View : CylatraContractorView<Presenter> {
        fun setUpProvinceSpinner(result: Province)
        fun setUpAmphurSpinner(result: Amphur)
        fun setUpDistrictSpinner(result: District)
        fun setUpZipcodeTextView(result: Zipcode)
        fun setUpCarBandValuntarySpinner(result: CarBrand)
        fun setUpCarModelSpinner(result: CarModel)
        /**
         * The methods from here through setPrefixV have empty default bodies, so a view may leave
         * them out and those results are ignored. The six callbacks above and the four after
         * setPrefixV have no default, so every implementation must override them.
         */
        fun setUpCover(result: GetCoverPlanResponse){}
        fun setUpSuminsureSpinner(result: SumInsure){}
        fun setQuotation(result: RequestQuotationResponse){}
        fun setQuotationCompalsory(result: RequestQuotationCompalsoryResponse){}
        fun setTipCallBackResult(result: TipCallbackResponse){}
        fun setExtraServiceResponse(result: ExtraServiceResponse){}
        fun setPaymentTransactionId(result: GetNewPyamentTransResponse){}
        fun setPaymentStatus(result: GetPaymentStatusResponse){}
        fun setTermPrivacy(result: TermPrivacy){}
        fun setConfirmBuyResult(result: ConfirmBuyResponse){}
        fun setCoverPlan(result: GetCoverPlanResponse){}
        fun setPremium(result: PremiumNetAmount){}
        fun setPrefixV(result: PrefixModel){}
        /**
         * These four have no body either, so adding a new one here breaks every existing View
         * implementation until it provides the method.
         */
        fun setUpCarSubMobel(result: CarSubModel)
        fun setCarYear(result: CarYear)
        fun setCarover(result: Carover)
        fun setCarVoluntary(result: CarVoluntaryModel)
    }

    /**
     * Declares no members of its own. The start and stop lifecycle calls come from
     * CylatraContractorPresenter.
     */
    interface Presenter : CylatraContractorPresenter {

    }
}
