/*
 * Shows terms and privacy text on its own screen, with a close button that goes back. initialize
 * posts the title, shows a loading dialog and requests the text from CarManager for the app's
 * locale. setTermPrivacy then dismisses that dialog and puts result.term_and_privacy into
 * termsText. The screen reuses the fragment_buyinsure_car_voluntary_scr004_1_page layout, and
 * every other view-contract callback is empty.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory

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
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent

import org.jetbrains.anko.AnkoLogger

class BuyInsureCarScr012_1_Fragment : CylatraMvpFragment<BuyInsureCarContractor.Presenter>(), BuyInsureCarContractor.View, AnkoLogger {


    companion object {
        fun newInstance() : BuyInsureCarScr012_1_Fragment {
            return BuyInsureCarScr012_1_Fragment()
        }
    }

    lateinit var fragmentDelegate: FragmentHelperDelegate

    override fun createPresenter() {
        BuyInsureCarPresenter.createPresenter(this)
    }

    override fun restoreArgument(bundle: Bundle?) {
    }

    override fun saveInstanceState(outState: Bundle?) {
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
    }

    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_voluntary_scr004_1_page
    }

    override fun restoreView() {

    }

    override fun bindView(view: View?) {

    }

    override fun setupView() {

        view!!.findViewById<Button>(R.id.btnClose).setOnClickListener {
            // Closing hands off to the activity's back handling rather than removing this fragment
            // itself.
            activity?.onBackPressed()
        }
    }

    override fun initialize() {
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr012_1))
        // The loading dialog is shown before the request so that setTermPrivacy can dismiss it
        // when the response arrives.
        super.showLoading(fragmentManager)
        // The first argument is the locale string resource, so the returned text follows the app's
        // language setting; the other three arguments are fixed values.
        CarManager.getTermPrivacy(getString(R.string.locale), "MO", "C", "")
            .subscribe(CylatraSubscriberImpl<TermPrivacy>("term_privacy"))
        // Requires a non-null fragmentManager; if there is none, the !! throws.
        fragmentDelegate = fragmentManager?.let { FragmentHelperDelegate(it, R.id.fragmentContainerBuyInsure) }!!
    }


    override fun setUpCarBandSpinner(result: CarBrand) {
    }

    override fun setUpCarModelSpinner(result: CarModel) {
    }

    override fun setUpCarSubModelSpinner(result: CarSubModel) {
    }

    override fun setUpProvinceSpinner(result: Province) {
    }

    override fun setUpAmphurSpinner(result: Amphur) {
    }

    override fun setUpDistrictSpinner(result: District) {
    }

    override fun setUpZipcodeTextView(result: Zipcode) {
    }

    override fun setQuotation(result: RequestQuotationResponse) {
    }

    override fun setCoverPlan(result: GetCoverPlanResponse) {
    }

    override fun setTermPrivacy(result: TermPrivacy) {
        // Dismisses the loading dialog opened in initialize before filling in the text.
        super.dismissDialog()
        var termsText = view!!.findViewById<TextView>(R.id.termsText)
        // The text is assigned as it arrives, with no formatting applied.
        termsText.text = result.term_and_privacy
    }

    override fun setPaymentTransactionId(result: GetNewPyamentTransResponse) {
    }

    override fun setConfirmBuyResult(result: ConfirmBuyResponse) {
    }

    override fun setPaymentStatus(result: GetPaymentStatusResponse) {
    }

    override fun setTipCallBackResult(result: TipCallbackResponse) {
    }

    override fun onStart() {
        super.onStart()
        // Here presenter is called directly, without the null-safe call used by the callback
        // screen.
        presenter.start()
    }

    override fun onStop() {
        super.onStop()
        presenter.stop()
    }

}
