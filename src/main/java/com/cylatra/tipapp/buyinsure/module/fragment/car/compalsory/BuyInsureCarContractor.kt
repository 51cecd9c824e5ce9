/*
 * Defines the contract between the car insurance screen and its presenter. The view offers one
 * setter for each result type it can receive: car brand, model and sub-model, quotation, payment
 * status and transaction, cover plan, callback result, the location levels, confirm-buy and
 * term/privacy. The presenter adds nothing to the base contract.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory

import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView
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

interface BuyInsureCarContractor {

    /**
     * Each setter takes exactly one result object. BuyInsureCarPresenter calls the matching setter
     * when an event of that type arrives on the bus.
     */
    interface View : CylatraContractorView<Presenter> {

        fun setUpCarBandSpinner(result: CarBrand)

        fun setUpCarModelSpinner(result: CarModel)

        fun setUpCarSubModelSpinner(result: CarSubModel)

        fun setQuotation(result: RequestQuotationResponse)

        fun setPaymentStatus(result: GetPaymentStatusResponse)

        fun setCoverPlan(result: GetCoverPlanResponse)

        fun setTipCallBackResult(result: TipCallbackResponse)

        fun setPaymentTransactionId(result: GetNewPyamentTransResponse)

        /**
         * The four location levels are Province, Amphur, District and Zipcode. The first three
         * fill spinners, and the zipcode fills a text view.
         */
        fun setUpProvinceSpinner(result: Province)

        fun setUpAmphurSpinner(result: Amphur)

        fun setUpDistrictSpinner(result: District)

        fun setUpZipcodeTextView(result: Zipcode)

        fun setConfirmBuyResult(result: ConfirmBuyResponse)

        fun setTermPrivacy(result: TermPrivacy)

    }

    /**
     * Declares nothing beyond the base presenter contract. Start and stop come from
     * CylatraContractorPresenter.
     */
    interface Presenter : CylatraContractorPresenter {

    }
}
