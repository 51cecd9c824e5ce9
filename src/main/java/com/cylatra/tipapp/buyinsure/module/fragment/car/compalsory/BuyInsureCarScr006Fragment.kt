/*
 * Shows the summary screen of the motor insurance purchase, built from the shared
 * BuyInsureMO.motor object rather than from fragment arguments. setupView logs two Firebase events
 * with the chosen package name, sets the step indicator, and wires three buttons that each add
 * another screen (005, 007 or 008) to the container. initialize posts the screen title over RxBus,
 * creates the fragment helper, and fills the text views, including a sub-type label and a
 * formatted premium. Button clicks read fragmentDelegate, so initialize must have run before any
 * click. The presenter follows the fragment's onStart and onStop.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator
import com.google.firebase.analytics.FirebaseAnalytics
import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate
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
import com.cylatra.tipapp.service.common.CommonServices
import com.cylatra.tipapp.singleton_info.BuyInsureMO

import org.jetbrains.anko.AnkoLogger

class BuyInsureCarScr006Fragment : CylatraMvpFragment<BuyInsureCarContractor.Presenter>(),
      BuyInsureCarContractor.View,
      AnkoLogger {

   /**
    * Wraps the FlexyStepIndicator with id siStepNumber; it is assigned in setupView.
    */
   lateinit var stepIndicatorHelperDelegate: StepIndicatorHelperDelegate

   /**
    * Assigned in initialize; reading it before then throws UninitializedPropertyAccessException,
    * so every button listener depends on initialize having run.
    */
   lateinit var fragmentDelegate: FragmentHelperDelegate

   private var mFirebaseAnalytics: FirebaseAnalytics? = null

   companion object {
      /**
       * Takes no arguments because the screen reads all its data from BuyInsureMO.
       */
      fun newInstance(): BuyInsureCarScr006Fragment {
         return BuyInsureCarScr006Fragment()
      }
   }

   override fun getLayoutView(): Int = R.layout.fragment_buyinsure_car_scr006_page

   override fun createPresenter() {
      BuyInsureCarPresenter.createPresenter(this)
   }

   override fun setupView() {
      mFirebaseAnalytics = context?.let { FirebaseAnalytics.getInstance(it) }
      val params1 = Bundle()
      // Precondition: BuyInsureMO.motor must be set before this screen is shown, because the !!
      // throws NullPointerException on null.
      params1.putString("package", BuyInsureMO.motor!!.packageName)
      mFirebaseAnalytics!!.logEvent("motor_choose_package", params1)

      // A second event logs the same package name under a product-independent event name, with
      // "Motor" as the product.
      val params = Bundle()
      params.putString("product", "Motor")
      params.putString("package", BuyInsureMO.motor!!.packageName)
      mFirebaseAnalytics!!.logEvent("global_choose_package", params)

      // Configures 4 total steps with current index 1.
      stepIndicatorHelperDelegate = StepIndicatorHelperDelegate(requireView().findViewById<FlexyStepIndicator>(R.id.siStepNumber))
      stepIndicatorHelperDelegate.apply {
         setTotalStepCount(4)
         setCurrentStepIndex(1)
      }
      val btnCheckCover: Button = requireView().findViewById(R.id.btnCheckCover)
      btnCheckCover.setOnClickListener {
         // Each button adds its screen to the fragmentContainerBuyInsure container that initialize
         // passed to FragmentHelperDelegate.
         fragmentDelegate.addToActivity(BuyInsureCarScr005Fragment.newInstance())
      }
      val btnTipCallBack: Button = requireView().findViewById(R.id.btnTipCallBack)
      btnTipCallBack.setOnClickListener {
         fragmentDelegate.addToActivity(BuyInsureCarScr007Fragment.newInstance())
      }
      val btnPayment: Button = requireView().findViewById(R.id.btnPayment)
      btnPayment.setOnClickListener {
         fragmentDelegate.addToActivity(BuyInsureCarScr008Fragment.newInstance())
      }
   }

   // The type label depends on the car sub-type code
   private fun checkType() {
      // For "210" the label becomes the seat number text, and for "110" it becomes the engine cc
      // text. Any other code, or null when motor or carSubType is missing, falls to the machine
      // hint.
      when (BuyInsureMO.motor?.carSubType) {
         "210" -> {
            requireView().findViewById<TextView>(R.id.tvType).text = getString(R.string.mo_seat_number_label)
         }
         "110" -> {
            requireView().findViewById<TextView>(R.id.tvType).text = getString(R.string.mo_engine_cc_label)
         }
         else -> {
            requireView().findViewById<TextView>(R.id.tvType).text = getString(R.string.mo_label_car_detail_machine_hint)
         }
      }
   }

   override fun initialize() {
      // Posts the title resource on the RxBus so a subscriber can update the menu title for this
      // step.
      RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr006))

      val fragmentManager = fragmentManager
      // The !! throws if the fragment has no fragment manager, for example when it is not
      // attached.
      fragmentDelegate = FragmentHelperDelegate(fragmentManager!!, R.id.fragmentContainerBuyInsure)

      // Safe calls set a null text when motor is null, and the TextView then shows nothing.
      requireView().findViewById<TextView>(R.id.tvCarBrand).text = BuyInsureMO.motor?.brandName
      requireView().findViewById<TextView>(R.id.tvCarModel).text = BuyInsureMO.motor?.modelName
      requireView().findViewById<TextView>(R.id.tvCarCC).text = BuyInsureMO.motor?.engineCC
      requireView().findViewById<TextView>(R.id.tvCarType).text = BuyInsureMO.motor?.typeName

      checkType()

      // When motor or insurePremium is null, toString() produces the text "null", and that text is
      // what the formatter receives; otherwise the premium's string form is formatted.
      requireView().findViewById<TextView>(R.id.tvNetAmount).text = CommonServices.getDecimalWithFormat(BuyInsureMO.motor?.insurePremium.toString())
   }

   override fun restoreView() {
   }

   override fun restoreInstanceState(savedInstanceState: Bundle?) {
   }

   override fun saveInstanceState(outState: Bundle?) {
   }

   override fun restoreArgument(bundle: Bundle?) {
   }

   override fun onStart() {
      super.onStart()
      // The safe call skips start when no presenter has been set.
      presenter?.start()
   }

   override fun onStop() {
      super.onStop()
      presenter?.stop()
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

   override fun bindView(view: View?) {

   }

   override fun setQuotation(result: RequestQuotationResponse) {

   }

   override fun setCoverPlan(result: GetCoverPlanResponse) {

   }

   override fun setConfirmBuyResult(result: ConfirmBuyResponse) {

   }

   override fun setPaymentTransactionId(result: GetNewPyamentTransResponse) {

   }

   override fun setTipCallBackResult(result: TipCallbackResponse) {

   }

   override fun setPaymentStatus(result: GetPaymentStatusResponse) {

   }

   override fun setTermPrivacy(result: TermPrivacy) {

   }

}
