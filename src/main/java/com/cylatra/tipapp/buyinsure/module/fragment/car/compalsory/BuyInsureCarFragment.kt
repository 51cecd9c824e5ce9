/*
 * Shows the car insurance landing screen with two image choices, compulsory and voluntary, using
 * Thai or English images depending on the locale. Tapping either choice clears the shared model
 * objects, logs an analytics event and adds the next screen through fragmentDelegate, which
 * initialize creates. The title and description come from the arguments built by newInstance and
 * read in restoreArgument, and setupView applies them to the welcome header. setupView also calls
 * loadData, which fetches a banner behind a loading dialog and then shows or hides the banner
 * container.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory

import android.os.Bundle
import android.util.Log
import android.view.View

import com.google.firebase.analytics.FirebaseAnalytics
import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.banner.BannerFragment
import com.cylatra.tipapp.banner.model.BannerResponse
import com.cylatra.tipapp.banner.network.BannerApi
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog
import com.cylatra.tipapp.buyinsure.model.Address
import com.cylatra.tipapp.buyinsure.model.AssuredAddressList
import com.cylatra.tipapp.buyinsure.model.AssuredDetail
import com.cylatra.tipapp.buyinsure.model.BenefitAssured
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.ConfirmBuyResponse
import com.cylatra.tipapp.buyinsure.model.GetCoverPlanResponse
import com.cylatra.tipapp.buyinsure.model.GetNewPyamentTransResponse
import com.cylatra.tipapp.buyinsure.model.GetPaymentStatusResponse
import com.cylatra.tipapp.buyinsure.model.Motor
import com.cylatra.tipapp.buyinsure.model.PostalAddress
import com.cylatra.tipapp.buyinsure.model.RequestQuotationResponse
import com.cylatra.tipapp.buyinsure.model.TermPrivacy
import com.cylatra.tipapp.buyinsure.model.TipCallbackResponse
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary.BuyInsureCarVoluntaryScr001Fragment
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.singleton_info.BuyInsureMO

import kotlinx.android.synthetic.main.fragment_buyinsure_car_page.*

import org.jetbrains.anko.AnkoLogger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BuyInsureCarFragment : CylatraMvpFragment<BuyInsureCarContractor.Presenter>(), BuyInsureCarContractor.View,AnkoLogger {

    /**
     * Set in initialize and bound to the fragmentContainerBuyInsure container. Reading it before
     * initialize runs throws UninitializedPropertyAccessException.
     */
    lateinit var fragmentDelegate: FragmentHelperDelegate

    /**
     * Both values are filled from the "title" and "description" arguments. The welcome header is
     * set only when both are non-null.
     */
    var title: String? = null
    var description: String? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    override fun createPresenter() {
        BuyInsureCarPresenter.createPresenter(this)
    }

    override fun setupView() {
        // context is null when the fragment is not attached, and in that case the analytics
        // instance stays null.
        mFirebaseAnalytics = context?.let { FirebaseAnalytics.getInstance(it) }
        if (title != null && description != null) {
            ivBuyinsureWelcomeCar.setTitleAndDescription(title!!, description!!)
        }
        // Compares the locale string resource with the upper-cased Thai constant. Every other
        // locale value falls through to the English images.
        if (getString(R.string.locale) == ConstantCommon.LANGUAGE_TH.toUpperCase()) {
            ivCarInsure.setImageResource(R.drawable.car_icon_th)
            ivCarPa.setImageResource(R.drawable.car_compo_th)
        } else {
            ivCarInsure.setImageResource(R.drawable.car_icon_en)
            ivCarPa.setImageResource(R.drawable.car_compo_en)
        }
        // The compulsory choice opens BuyInsureCarScr003Fragment, and the voluntary choice below
        // opens BuyInsureCarVoluntaryScr001Fragment.
        ivCarPa.setOnClickListener({
            clearData()
            mFirebaseAnalytics!!.logEvent("motor_choose_compulsory", null)
            fragmentDelegate.addToActivity(BuyInsureCarScr003Fragment.newInstance())
        })
        ivCarInsure.setOnClickListener({
            clearData()
            mFirebaseAnalytics!!.logEvent("motor_choose_voluntary", null)
            fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr001Fragment.newInstance())
        })
        loadData()
    }

    /**
     * Calls clear on each shared model object so that a new choice does not start with values left
     * from an earlier pass through the flow.
     */
    private fun clearData(){
        Address.clear()
        AssuredAddressList.clear()
        PostalAddress.clear()
        Motor.clear()
        BenefitAssured.clear()
        AssuredDetail.clear()
        BuyInsureMO.clear()
    }

    /**
     * The keys must match those written in newInstance. A null bundle or a missing key leaves the
     * field null, which skips the welcome header.
     */
    override fun restoreArgument(bundle: Bundle?) {
        title = bundle?.getString("title")
        description = bundle?.getString("description")
    }

    override fun restoreView() {

    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun bindView(view: android.view.View) {

    }

    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_page
    }

    override fun initialize() {
        // Posts a MenuTitleEvent on the bus so its subscribers can switch the menu title to the
        // main insurance title.
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_main))
        fragmentDelegate = fragmentManager?.let { FragmentHelperDelegate(it, R.id.fragmentContainerBuyInsure) }!!
    }

    /**
     * Pairs presenter start and stop with onStart and onStop, so bus events are forwarded only
     * while the fragment is started.
     */
    override fun onStart() {
        super.onStart()
        getPresenter()?.start()
    }

    override fun onStop() {
        super.onStop()
        getPresenter()?.stop()
    }

    override fun setUpCarBandSpinner(result: CarBrand) {

    }

    override fun setUpCarModelSpinner(result: CarModel) {

    }

    override fun setUpCarSubModelSpinner(result: CarSubModel) {

    }

    override fun setQuotation(result: RequestQuotationResponse) {

    }

    override fun setPaymentStatus(result: GetPaymentStatusResponse) {

    }

    override fun setCoverPlan(result: GetCoverPlanResponse) {

    }

    override fun setTipCallBackResult(result: TipCallbackResponse) {

    }

    override fun setPaymentTransactionId(result: GetNewPyamentTransResponse) {

    }

    override fun setUpProvinceSpinner(result: Province) {

    }

    override fun setUpAmphurSpinner(result: Amphur) {

    }

    override fun setUpDistrictSpinner(result: District) {

    }

    override fun setUpZipcodeTextView(result: Zipcode) {

    }

    override fun setConfirmBuyResult(result: ConfirmBuyResponse) {

    }

    companion object {

        /**
         * Stores title and description under the same keys that restoreArgument reads back.
         */
        fun newInstance(title: String, description: String): BuyInsureCarFragment {

            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("description", description)

            val fragment = BuyInsureCarFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun setTermPrivacy(result: TermPrivacy) {
        TODO("not implemented")
    }

    /**
     * The loading dialog is shown only when a fragment manager exists. The request for the "mo"
     * banner runs asynchronously, and both callbacks dismiss the dialog.
     */
    fun loadData(){
        fragmentManager?.let { TipDialog.showLoadingDialog(it) }
        val serviceBanner = BannerApi.retrofit.create(BannerApi::class.java)
        val callbackBanner = serviceBanner.getBanner("mo")
        callbackBanner.enqueue(object : Callback<BannerResponse> {
            override fun onResponse(call: Call<BannerResponse>, response: Response<BannerResponse>) {
                val body = response.body()
                // A null body, which Retrofit returns for non-success responses, or an empty
                // banner list hides the container.
                if (body != null && body.banner.size > 0) {
                    bannerLayout?.visibility = View.VISIBLE
                    val bannerFragment = BannerFragment.newInstance(response.body())
                    // Skips the replace when bannerLayout is null, which happens when the view is
                    // gone before the response arrives. commitAllowingStateLoss lets a late
                    // response commit even after state has been saved.
                    if (bannerLayout != null) fragmentManager?.beginTransaction()?.replace(R.id.bannerLayout, bannerFragment)?.commitAllowingStateLoss()
                } else {
                    bannerLayout?.visibility = View.GONE
                }
                TipDialog.dismissDialog()
            }

            // On a network or conversion failure the container keeps whatever visibility the
            // layout gives it.
            override fun onFailure(call: Call<BannerResponse>, t: Throwable) {
                Log.v("testData", t.message)
                TipDialog.dismissDialog()
            }
        })
    }
}
