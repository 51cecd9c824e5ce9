/*
 * The last screen of the compulsory car insurance purchase flow: it fills a policy summary and an
 * insurance card from the BuyInsureMO singleton, which the earlier steps populate. initialize
 * reads motor, policy number, product name and assured details once and writes them into plain
 * TextViews and AutofitTextViews. For a new car the card shows a fixed red-plate label, and
 * otherwise it shows the licence number with its province. Tapping btnNext finishes the host
 * activity, which ends the flow, and every presenter callback here is an empty override.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.ConvertUtil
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
import com.cylatra.tipapp.singleton_info.BuyInsureMO

import me.grantland.widget.AutofitTextView

import org.jetbrains.anko.AnkoLogger

class BuyInsureCarScr017Fragment : CylatraMvpFragment<BuyInsureCarContractor.Presenter>(),
    BuyInsureCarContractor.View, AnkoLogger {

    companion object {
        fun newInstance() = BuyInsureCarScr017Fragment()
    }

    /**
     * Assigned at the end of initialize; as a lateinit it must be assigned before any read.
     */
    lateinit var fragmentDelegate: FragmentHelperDelegate

    override fun getLayoutView(): Int = R.layout.fragment_buyinsure_car_scr017_page

    override fun restoreArgument(argument: Bundle?) {

    }

    override fun setTermPrivacy(result: TermPrivacy) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun restoreView() {

    }

    override fun bindView(view: View?) {

    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    override fun createPresenter() {
        BuyInsureCarPresenter.createPresenter(this)
    }

    override fun setupView() {
        // This step closes the whole host activity instead of adding another fragment; the safe
        // call does nothing when the fragment has no activity.
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener { activity?.finish() }
    }

    override fun initialize() {
        // Read once so every field below comes from the same motor object; the ?. reads leave a
        // text empty when motor is null.
        val motor = BuyInsureMO.motor

        val tvPolicyNumber: TextView = requireView().findViewById(R.id.tvPolicyNumber)
        tvPolicyNumber.text = BuyInsureMO.policyNumber

        val tvPolicyPlan: TextView = requireView().findViewById(R.id.tvPolicyPlan)
        tvPolicyPlan.text = BuyInsureMO.productName

        val tvCarBrand: TextView = requireView().findViewById(R.id.tvCarBrand)
        tvCarBrand.text = motor?.brandName

        val tvCarModel: TextView = requireView().findViewById(R.id.tvCarModel)
        tvCarModel.text = motor?.modelName

        val tvProtectionStartDate: TextView = requireView().findViewById(R.id.tvProtectionStartDate)
        tvProtectionStartDate.text = motor?.effectiveDate

        val tvProtectionEndDate: TextView = requireView().findViewById(R.id.tvProtectionEndDate)
        tvProtectionEndDate.text = motor?.expiryDate

        // card
        if (motor?.newCar!!) {
            // A new car has no plate number yet, so a fixed red-plate label is shown in its place.
            requireView().findViewById<AutofitTextView>(R.id.textViewCarlicenseNumber).text =
                    getString(R.string.mo_car_license_red_label)
        } else {
            // the license number may also come as empty or as the literal text "null"
            requireView().findViewById<AutofitTextView>(R.id.textViewCarlicenseNumber).text =
                when {
                    // The number and province are joined by one space, e.g. licenseNumber "AB123"
                    // and provinceName "P" give "AB123 P"; a null, empty or "null" number leaves
                    // the field blank.
                    motor.licenseNumber != null && motor.licenseNumber!!.isNotEmpty() && motor.licenseNumber != "null" -> "${motor.licenseNumber} ${motor.provinceName}"
                    else -> ""
                }
        }

        // Title, first and last name are joined with single spaces and the whole string is
        // upper-cased using the default locale.
        requireView().findViewById<AutofitTextView>(R.id.textViewName).text =
                "${BuyInsureMO.assuredDetail?.title} ${BuyInsureMO.assuredDetail?.firstName} ${BuyInsureMO.assuredDetail?.lastName}".toUpperCase()

        // The card repeats the policy number and plan that the summary fields above already show.
        requireView().findViewById<AutofitTextView>(R.id.textViewPolicyNumber).text =
                BuyInsureMO.policyNumber

        requireView().findViewById<AutofitTextView>(R.id.textViewInsurancePlan).text =
                BuyInsureMO.productName

        // The sum insured is always shown as a dash on this card.
        requireView().findViewById<AutofitTextView>(R.id.textViewSumInsure).text =
                "-"

        // The two localized labels are passed together with the motor's effective and expiry
        // dates, and ConvertUtil builds the card's date text from them.
        requireView().findViewById<AutofitTextView>(R.id.textViewEffectiveDateExpireDate).text =
                ConvertUtil.convertEffectiveDateExpireDate(getString(R.string.card_effective_date_label),
                        motor.effectiveDate,
                        getString(R.string.card_expire_date_label),
                        motor.expiryDate)


        // Subscribers to MenuTitleEvent receive this screen's title resource id.
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr017))
        // fragmentManager!! throws if the fragment is not attached at this point.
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
     * This screen only displays stored data, so presenter results that reach it are ignored by
     * empty overrides.
     */
    override fun setPaymentStatus(result: GetPaymentStatusResponse) {

    }

    override fun setUpCarBandSpinner(result: CarBrand) {

    }

    override fun setUpCarModelSpinner(result: CarModel) {

    }

    override fun setQuotation(result: RequestQuotationResponse) {

    }

    override fun setUpCarSubModelSpinner(result: CarSubModel) {

    }

    override fun setCoverPlan(result: GetCoverPlanResponse) {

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

    override fun setTipCallBackResult(result: TipCallbackResponse) {

    }

}
