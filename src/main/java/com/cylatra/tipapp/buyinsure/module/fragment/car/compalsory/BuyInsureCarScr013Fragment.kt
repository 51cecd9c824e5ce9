/*
 * Collects the insured person's title, names, citizen ID, mobile number, email and birthdate for
 * the compulsory car insurance flow, and keeps them in the shared BuyInsureMO.assuredDetail
 * object. The initialize method reads that object to pre-fill the fields and fetches the
 * name-title list over Retrofit to fill the spinner. The Next button checks every field, writes
 * the values back into the same object and then closes the screen with a back press. Almost all of
 * the presenter-contract callbacks have empty bodies, because the screen's one request bypasses
 * the presenter.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory

import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter
import com.cylatra.tipapp.buyinsure.model.AssuredDetail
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
import com.cylatra.tipapp.login.helper.event.utility.isEmail
import com.cylatra.tipapp.service.common.CommonServices
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.service.models.Common.PrefixModel
import com.cylatra.tipapp.singleton_info.BuyInsureMO
import kotlinx.android.synthetic.main.fragment_buyinsure_car_scr013_page.*
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The contract callbacks for quotation, payment, car and location results have empty bodies here.
 */
class BuyInsureCarScr013Fragment : CylatraMvpFragment<BuyInsureCarContractor.Presenter>(),
        BuyInsureCarContractor.View, AnkoLogger {

    /**
     * Holds the same reference as BuyInsureMO.assuredDetail at the time initialize runs, and is
     * used only for pre-filling; the Next handler writes through BuyInsureMO directly.
     */
    var assuredDetail: AssuredDetail? = null

    /**
     * Assigned only at the end of initialize, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragmentDelegate: FragmentHelperDelegate
    lateinit var stepIndicatorHelperDelegate: StepIndicatorHelperDelegate

    companion object {
        /**
         * Takes no arguments because the screen reads all of its data from BuyInsureMO.
         */
        fun newInstance(): BuyInsureCarScr013Fragment {
            return BuyInsureCarScr013Fragment()
        }
    }

    override fun createPresenter() {
        BuyInsureCarPresenter.createPresenter(this)
    }

    override fun setupView() {
        // Caps typing at 10 characters for the mobile number and 13 for the citizen ID;
        // isValidForm still checks both on submit.
        etMobileNumber.setMaxLength(10)
        etIDCard.setMaxLength(13)

        btnNext.setOnClickListener {
            // Fields are stored only after every check passes. If BuyInsureMO.assuredDetail is
            // null, the safe calls store nothing, yet the screen still closes.
            if (isValidForm()){
                // Stores the spinner's label text, which initialize later matches against the
                // adapter to restore the selection.
                BuyInsureMO.assuredDetail?.title = spnNameTitle.spn.selectedItem.toString()
                BuyInsureMO.assuredDetail?.firstName = etName.editTextString
                BuyInsureMO.assuredDetail?.lastName = etLastName.editTextString
                BuyInsureMO.assuredDetail?.citizenId = etIDCard.editTextString
                BuyInsureMO.assuredDetail?.mobileNumber = etMobileNumber.editTextString
                BuyInsureMO.assuredDetail?.email = etEmail.editTextString
                BuyInsureMO.assuredDetail?.birthDay= dateBirthdate.tvDate.text.toString()

                // Leaves by back press rather than by pushing another fragment.
                activity?.onBackPressed()
            }


        }
    }

    /**
     * Runs every check without returning early, so one submit shows a single dialog. The generic
     * message is replaced only by the birthdate check. For example, an empty last name plus a
     * future birthdate gives false with the invalid-birthday text.
     */
    private fun isValidForm(): Boolean {
        var isCorrectData = true
        var message = getString(R.string.mo_please_compleated_form_text)


        // Position 0 of the spinner holds the blank entry that initialize inserts, so leaving it
        // there fails this check.
        if (
                "" == spnNameTitle.spn.selectedItem.toString().trim()
                ){
            isCorrectData = false
        }
        if (
                "" == etName.editTextString.trim()
        ){
            isCorrectData = false
        }
        if (
                "" == etLastName.editTextString.trim()
        ){
            isCorrectData = false
        }


        // The ID and mobile checks receive the untrimmed text, whereas the name and email checks
        // trim it first.
        if (
                !CommonServices.isValidIdCard(etIDCard.editTextString)
        ){
            isCorrectData = false
        }
        if (
                !com.cylatra.tipapp.login.helper.event.utility.isMobileNumber(etMobileNumber.editTextString)
        ){
            isCorrectData = false
        }
        if (
                !isEmail(etEmail.editTextString.trim())
        ){
            isCorrectData = false
        }
        if (
                "" == dateBirthdate.tvDate.text.toString().trim()
        ){
            isCorrectData = false
        }


        // This check comes last and is the only one that changes message, so its text wins
        // whenever it fails.
        if (
                CommonServices.isMorethanToday(dateBirthdate.tvDate.text.toString())
        ){
            message = getString(R.string.mo_message_invalid_birthday)
            isCorrectData = false
        }



        if (
                !isCorrectData
        ){
            // The one dialog of a failed submit.
            DialogUtil.alertDialog(message,context)
        }


        return isCorrectData
    }

    override fun initialize() {
        // Posts the screen title on RxBus so that a subscriber can show it in the menu bar.
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr008))

        // load the name title prefixes for the spinner
        val service = Interface.retrofit.create(Interface::class.java)

        // Runs asynchronously, so the field pre-fill below finishes first and the title selection
        // is restored later, inside onResponse.
        service.getMoCTitle(getString(R.string.locale))
                .enqueue(object: Callback<PrefixModel> {
                    override fun onResponse(call: Call<PrefixModel>?, response: Response<PrefixModel>?) {
                        // Skips all view work if the fragment was detached or its view destroyed
                        // before the reply arrived.
                        if (!isAdded || view == null) return
                        // A non-successful response leaves the spinner unpopulated, and a network
                        // error only shows a dialog, so the title list stays empty and the
                        // form can never pass validation.
                        if (response!!.isSuccessful) {
                            info { "title prefix : " + Gson().toJson(response.body()!!.prefixs) }
                            // The leading empty string gives the spinner a blank first choice,
                            // which counts as no selection.
                            val list = mutableListOf("")
                            for (title: PrefixModel.prefixItem in response.body()!!.prefixs) {
                                list.add(title.label.trim())
                            }

                            val adapter = TipSpinnerAdapter(context, list)
                            spnNameTitle.setSpinnerAdapter(adapter)
                            // Re-selects the previously saved title by looking up its position in
                            // the new adapter.
                            BuyInsureMO.assuredDetail?.title?.let { spnNameTitle.spn.setSelection(adapter.getPosition(it)) }

                        }
                    }
                    override fun onFailure(call: Call<PrefixModel>?, t: Throwable?) {
                        if (!isAdded || view == null) return
                        // Falls back to the throwable's toString when it has no message.
                        DialogUtil.alertDialog(t?.message ?: t.toString(), context)
                    }

                })

        assuredDetail = BuyInsureMO.assuredDetail

        // Each saved field is copied into its input unless it equals the empty string.
        if (assuredDetail?.firstName != ""){
            etName.setText(assuredDetail?.firstName)
        }
        if (assuredDetail?.lastName != ""){
            etLastName.setText(assuredDetail?.lastName)
        }
        if (assuredDetail?.citizenId != ""){
            etIDCard.setText(assuredDetail?.citizenId)
        }
        if (assuredDetail?.birthDay != ""){
            dateBirthdate.tvDate.setText(assuredDetail?.birthDay)
        }
        if (assuredDetail?.mobileNumber != ""){
            etMobileNumber.setText(assuredDetail?.mobileNumber)
        }
        if (assuredDetail?.email != ""){
            etEmail.setText(assuredDetail?.email)
        }


        // Builds the navigation helper on this fragment's manager with the buy-insure container
        // id; the !! throws NullPointerException when fragmentManager is null.
        fragmentDelegate = fragmentManager?.let {
            FragmentHelperDelegate(it, R.id.fragmentContainerBuyInsure)
        }!!
    }

    override fun onStart() {
        super.onStart()
        // Presenter start and stop follow the fragment's visible lifetime through onStart and
        // onStop.
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    override fun bindView(view: View?) {

    }

    /**
     * Supplies the layout whose views the synthetic import refers to, such as btnNext and
     * spnNameTitle.
     */
    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_scr013_page
    }

    override fun restoreArgument(bundle: Bundle?) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun restoreView() {

    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    /**
     * The result callbacks from here to the end of the class receive data that this screen does
     * not use.
     */
    override fun setConfirmBuyResult(result: ConfirmBuyResponse) {

    }

    override fun setCoverPlan(result: GetCoverPlanResponse) {

    }

    override fun setPaymentStatus(result: GetPaymentStatusResponse) {

    }

    override fun setPaymentTransactionId(result: GetNewPyamentTransResponse) {

    }

    override fun setQuotation(result: RequestQuotationResponse) {

    }

    override fun setTermPrivacy(result: TermPrivacy) {
        TODO("not implemented")
    }

    override fun setTipCallBackResult(result: TipCallbackResponse) {

    }

    override fun setUpAmphurSpinner(result: Amphur) {

    }

    override fun setUpCarBandSpinner(result: CarBrand) {

    }

    override fun setUpCarModelSpinner(result: CarModel) {

    }

    override fun setUpCarSubModelSpinner(result: CarSubModel) {

    }

    override fun setUpDistrictSpinner(result: District) {

    }

    override fun setUpProvinceSpinner(result: Province) {

    }

    override fun setUpZipcodeTextView(result: Zipcode) {

    }

}
