/*
 * Runs a callback-request form for voluntary car insurance: it prefills name, mobile and email
 * from User, checks them when the callback button is pressed, and sends a TipCallbackRequest
 * through CarManager. setTipCallBackResult handles the reply by dismissing the loading dialog,
 * then either finishing the hosting activity or showing a general error. The presenter is started
 * and stopped alongside the fragment's onStart and onStop.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.os.Bundle
import android.view.View

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.CarVoluntaryModel
import com.cylatra.tipapp.buyinsure.model.CarYear
import com.cylatra.tipapp.buyinsure.model.Carover
import com.cylatra.tipapp.buyinsure.model.TipCallbackRequest
import com.cylatra.tipapp.buyinsure.model.TipCallbackResponse
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.login.helper.event.utility.isEmail
import com.cylatra.tipapp.login.helper.event.utility.isMobileNumber
import com.cylatra.tipapp.singleton_info.BuyInsureMO
import com.cylatra.tipapp.singleton_info.User
import kotlinx.android.synthetic.main.fragment_buyinsure_car_voluntary_scr003_1_page.*

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger

class BuyInsureCarVoluntaryScr003_1_Fragment : CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>(), BuyInsureCarVoluntaryContractor.View,AnkoLogger {





    companion object {
        fun newInstance(): BuyInsureCarVoluntaryScr003_1_Fragment {
            val fragment = BuyInsureCarVoluntaryScr003_1_Fragment()
            return fragment
        }
    }

    override fun createPresenter() {
        BuyInsureCarVoluntaryPresenter.createPresenter(this)
    }

    override fun bindView(view: View) {
    }

    override fun setupView() {


        // Caps input at 10 characters, matching the length that isMobileNumber checks later.
        etMobile.setMaxLength(10)

        // Prefill happens only for a user with a non-blank username. The name is filled only when
        // both parts exist and is joined with two spaces, so "Ann" and "Lee" become "Ann  Lee".
        if(StringUtils.isNotBlank(User.username)){
            if(StringUtils.isNotBlank(User.firstName) && StringUtils.isNotBlank(User.lastName))
                etFullName.setText(User.firstName + "  " + User.lastName)
            if(StringUtils.isNotBlank(User.telNo))
                etMobile.setText(User.telNo)
            if(StringUtils.isNotBlank(User.email))
                etEmail.setText(User.email)
        }



        btnTipCallback.setOnClickListener {
            // The loading dialog and the request are created only after every field passes
            // validation.
            if(isValidForm()) {
                showLoadingDialog()
                val request = TipCallbackRequest()
                request.setCustomerName(etFullName.getEditTextString())
                request.setCustomerPhone(etMobile.getEditTextString())
                request.setCustomerEmail(etEmail.getEditTextString())
                // The !! requires BuyInsureMO.motor and its typeName to be non-null, or a
                // NullPointerException is thrown before anything is sent.
                CarManager.requestTipCallbackMotor("MOV"
                        , BuyInsureMO.motor?.typeName!!
                        , request)
                        .subscribe(CylatraSubscriberImpl("request_tip_callback"))
            }
        }
    }

    /**
     * All three checks run without stopping at the first failure. Name and email are trimmed
     * before checking, but the mobile number is checked as typed.
     */
    fun isValidForm(): Boolean {
        var isValid: Boolean      = true
        if ("" == (etFullName.getEditTextString().trim()))
            isValid = false
        if (!etMobile.getEditTextString().isMobileNumber())
            isValid = false
        if (!etEmail.getEditTextString().trim().isEmail())
            isValid = false

        // A single alert is shown however many fields failed.
        if (!isValid) {
            DialogUtil.alertDialog(getString(R.string.mo_please_compleated_form_text), context)
        }

        return isValid
    }

    override fun restoreArgument(bundle: Bundle) {
    }

    override fun initialize() {
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr007))

        // fragmentManager!! requires the fragment to be attached when initialize runs.
        this.fragmentDelegate = FragmentHelperDelegate(this.fragmentManager!!, R.id.fragmentContainerBuyInsure)
    }

    override fun dismissDialog() {
        super.dismissDialog()
    }

    /**
     * The loading dialog is dismissed before the result is examined, whatever the outcome.
     */
    override fun setTipCallBackResult(result: TipCallbackResponse) {
        dismissDialog()
        // Success is the exact string "200". Any other code, including null, shows the generic
        // error instead of closing the screen.
        if("200" == result.responseCode){
            activity?.finish()
        }else{
            DialogUtil.alertDialog(getString(R.string.mo_general_error_msg), context)
        }
    }

    override fun restoreView() {
    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {
    }

    override fun saveInstanceState(outState: Bundle) {
    }

    /**
     * Assigned in initialize; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var fragmentDelegate : FragmentHelperDelegate

    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_voluntary_scr003_1_page
    }

    fun showLoadingDialog() {
        super.showLoading(fragmentManager)
    }

    override fun onStart() {
        super.onStart()
        // The safe call skips starting when no presenter has been set.
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    /**
     * This screen leaves the car and location results from the shared View contract unused, so
     * these overrides are empty.
     */
    override fun setCarVoluntary(result: CarVoluntaryModel) {
    }

    override fun setCarYear(result: CarYear) {
    }

    override fun setCarover(result: Carover) {
    }

    override fun setUpAmphurSpinner(result: Amphur) {
    }

    override fun setUpCarBandValuntarySpinner(result: CarBrand) {
    }

    override fun setUpCarModelSpinner(result: CarModel) {
    }

    override fun setUpCarSubMobel(result: CarSubModel) {
    }

    override fun setUpDistrictSpinner(result: District) {
    }

    override fun setUpProvinceSpinner(result: Province) {
    }

    override fun setUpZipcodeTextView(result: Zipcode) {
    }

}
