/*
 * Collects the insured person's details for the compulsory car insurance flow: name title, first
 * and last name, ID card, birth date, mobile number and email. On initialize it posts a menu title
 * and starts a background fetch of name titles. Only when that fetch succeeds does it create the
 * fragment helper delegate, attach the title spinner adapter and prefill the form, either from the
 * logged-in User or from a previously saved BuyInsureMO.assuredDetail. The Next button runs
 * isValidForm, copies the fields into AssuredDetail, stores it in BuyInsureMO and adds the next
 * screen's fragment.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory

import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator
import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.CalendarUtil
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.widget.TipDatePicker
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner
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
import com.cylatra.tipapp.buyinsure.widget.PreselectHelper
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.login.helper.event.utility.isEmail
import com.cylatra.tipapp.login.helper.event.utility.isMobileNumber
import com.cylatra.tipapp.service.common.CommonServices
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.singleton_info.BuyInsureMO
import com.cylatra.tipapp.singleton_info.User

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger
import java.io.IOException

class BuyInsureCarScr008Fragment
    : CylatraMvpFragment<BuyInsureCarContractor.Presenter>(),
        BuyInsureCarContractor.View,
        AnkoLogger {

    companion object {
        /**
         * Takes no arguments; restoreArgument is empty, so no bundle is needed.
         */
        fun newInstance() = BuyInsureCarScr008Fragment()
    }

    // Assigned only in loadData's onPostExecute after a successful title fetch; the Next click
    // handler reads it to add the next fragment.
    lateinit var fragmentDelegate: FragmentHelperDelegate
    // Built over titleList once the titles arrive; preselectValue passes it to
    // PreselectHelper.spinner to pick a title.
    lateinit var spnNameTitleAdapter: TipSpinnerAdapter
    lateinit var stepIndicatorHelperDelegate: StepIndicatorHelperDelegate
    // Starts with one empty string, so the spinner's first entry is blank and isValidForm treats
    // that selection as a missing title. Fetched labels are appended and never cleared, so each
    // successful fetch adds its labels after the existing ones.
    var titleList: MutableList<String> =  mutableListOf("")

    // Lifecycle hooks from CylatraMvpFragment left empty; view setup happens in setupView, and
    // data loading starts in initialize.
    override fun bindView(bindedView: View) {}
    override fun restoreArgument(bundle: Bundle) {}
    override fun restoreView() {}
    override fun getLayoutView(): Int = R.layout.fragment_buyinsure_car_scr008_page
    override fun createPresenter() { BuyInsureCarPresenter.createPresenter(this) }
    override fun saveInstanceState(outState: Bundle) {}
    override fun restoreInstanceState(savedInstanceState: Bundle) {}

    override fun setupView() {
        stepIndicatorHelperDelegate = StepIndicatorHelperDelegate(requireView().findViewById<FlexyStepIndicator>(R.id.siStepNumber))
        stepIndicatorHelperDelegate.setTotalStepCount(4)
        // Marks index 2 of 4 total steps in the purchase flow indicator.
        stepIndicatorHelperDelegate.setCurrentStepIndex(2)

        // Caps input at 10 characters for the mobile number and 13 for the ID card; isValidForm
        // still checks the content.
        requireView().findViewById<TipEditText>(R.id.etMobileNumber).setMaxLength(10)
        requireView().findViewById<TipEditText>(R.id.etIDCard).setMaxLength(13)

        // Shows a saved birthday only when it is non-null and its text is not empty.
        if (BuyInsureMO.assuredDetail?.birthDay != null &&  ""!=BuyInsureMO.assuredDetail!!.birthDay.toString() ) {
            requireView().findViewById<TipDatePicker>(R.id.dateBirthdate).tvDate.text =
                    BuyInsureMO.assuredDetail!!.birthDay.toString()
        }

        // Saving before the next fragment is added keeps the entered details in BuyInsureMO, where
        // preselectValue finds them if this screen is shown again.
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            if(isValidForm()){
                setUpAssuredDetailBean()
                fragmentDelegate.addToActivity(BuyInsureCarScr009Fragment.newInstance())
            }
        }

    }

    // Needs spnNameTitleAdapter, so it is called only from onPostExecute after the adapter exists.
    // With no saved assured detail it copies the User profile; otherwise it restores every field
    // from the saved detail.
    private fun preselectValue() {
        if (BuyInsureMO.assuredDetail == null) {
            // A locale string of "TH" selects the Thai prefix and names; any other value selects
            // the En variants.
            if (getString(R.string.locale) == "TH") {
                if (StringUtils.isNotBlank(User.prefix)) {
                    PreselectHelper.spinner(User.prefix!!,requireView().findViewById<TipSpinner>(R.id.spnNameTitle), spnNameTitleAdapter)
                }
                if (StringUtils.isNotBlank(User.firstName)) {
                    requireView().findViewById<TipEditText>(R.id.etName).setAutoFill(User.firstName!!)
                }
                if (StringUtils.isNotBlank(User.lastName)) {
                    requireView().findViewById<TipEditText>(R.id.etLastName).setAutoFill(User.lastName!!)
                }
            } else {
                if (StringUtils.isNotBlank(User.prefixEn)) {
                    PreselectHelper.spinner(User.prefixEn!!, requireView().findViewById<com.cylatra.tipapp.builderblock.widget.TipSpinner>(R.id.spnNameTitle), spnNameTitleAdapter)
                }
                if (StringUtils.isNotBlank(User.firstNameEn)) {
                    requireView().findViewById<TipEditText>(R.id.etName).setAutoFill(User.firstNameEn!!)
                }
                if (StringUtils.isNotBlank(User.lastNameEn)) {
                    requireView().findViewById<TipEditText>(R.id.etLastName).setAutoFill(User.lastNameEn!!)
                }
            }

            // The ID card is prefilled only when cardType is set and is not "passport"; a blank
            // cardType also skips it.
            if (StringUtils.isNotBlank(User.cardType) && User.cardType != "passport") {
                if (StringUtils.isNotBlank(User.citizenId)) {
                    requireView().findViewById<TipEditText>(R.id.etIDCard).setText(User.citizenId!!)
                }
            }

            if (StringUtils.isNotBlank(User.birthDate)) {
                // Birth dates longer than 10 characters go through CalendarUtil.convert, and the
                // result is written back into the shared User.birthDate, not just into the picker.
                if (User.birthDate!!.length > 10) {
                    User.birthDate = CalendarUtil.convert(User.birthDate!!)
                }

                PreselectHelper.datePicker(User.birthDate, requireView().findViewById<TipDatePicker>(R.id.dateBirthdate))
            }

            if (StringUtils.isNotBlank(User.telNo)) {
                requireView().findViewById<TipEditText>(R.id.etMobileNumber).setText(User.telNo!!)
            }

            if (StringUtils.isNotBlank(User.email)) {
                requireView().findViewById<TipEditText>(R.id.etEmail).setText(User.email!!)
            }

        } else {
            // The saved-detail branch passes each value through PreselectHelper instead of
            // checking for blanks here.
            val assured = BuyInsureMO.assuredDetail!!
            PreselectHelper.spinner(assured.title, requireView().findViewById<TipSpinner>(R.id.spnNameTitle), spnNameTitleAdapter)

            PreselectHelper.editText(assured.firstName, requireView().findViewById<TipEditText>(R.id.etName))
            PreselectHelper.editText(assured.lastName, requireView().findViewById<TipEditText>(R.id.etLastName))
            PreselectHelper.editText(assured.citizenId, requireView().findViewById<TipEditText>(R.id.etIDCard))
            PreselectHelper.editText(assured.mobileNumber, requireView().findViewById<TipEditText>(R.id.etMobileNumber))
            PreselectHelper.editText(assured.email, requireView().findViewById<TipEditText>(R.id.etEmail))
            PreselectHelper.datePicker(assured.birthDay, requireView().findViewById<TipDatePicker>(R.id.dateBirthdate))
        }
    }

    private fun setUpAssuredDetailBean(){
        // AssuredDetail is written as a shared object and then assigned to
        // BuyInsureMO.assuredDetail, so both names refer to the same instance.
        AssuredDetail.title=requireView().findViewById<TipSpinner>(R.id.spnNameTitle).spn.selectedItem.toString()
        AssuredDetail.firstName= requireView().findViewById<TipEditText>(R.id.etName).editTextString
        AssuredDetail.lastName=requireView().findViewById<TipEditText>(R.id.etLastName).editTextString
        AssuredDetail.citizenId= requireView().findViewById<TipEditText>(R.id.etIDCard).editTextString
        AssuredDetail.birthDay=requireView().findViewById<TipDatePicker>(R.id.dateBirthdate).tvDate.text.toString()
        AssuredDetail.mobileNumber=requireView().findViewById<TipEditText>(R.id.etMobileNumber).editTextString
        AssuredDetail.email=requireView().findViewById<TipEditText>(R.id.etEmail).editTextString
        AssuredDetail.birthDay=requireView().findViewById<TipDatePicker>(R.id.dateBirthdate).tvDate.text.toString()
        // The card type is fixed to "Y" whatever the user entered.
        AssuredDetail.cardType="Y"
        BuyInsureMO.assuredDetail=AssuredDetail
    }

    // Runs every check without returning early, so each failing field is logged. Only one dialog
    // message is shown: the generic text, replaced in order by the ID card, email, empty birthday
    // and future birthday messages. The last failing one wins. For example, a bad ID card plus a
    // bad email shows the email message. A failing name or mobile check alone leaves the generic
    // text.
    fun isValidForm(): Boolean {
        var isValid = true
        var message = getString(R.string.mo_please_compleated_form_text)

        if (""==requireView().findViewById<TipSpinner>(R.id.spnNameTitle).spn.selectedItem.toString().trim()){
            Log.d(this::class.java.simpleName,"isValidForm: spnner")
            isValid=false
        }

        if (""==requireView().findViewById<TipEditText>(R.id.etName).editTextString.trim()){
            Log.d(this::class.java.simpleName,"isValidForm: etName empty")
            isValid=false
        }

        if (""==requireView().findViewById<TipEditText>(R.id.etLastName).editTextString.trim()){
            Log.d(this::class.java.simpleName,"isValidForm: etLastName is empty")
            isValid=false
        }

        // The ID card text is passed untrimmed to CommonServices.isValidIdCard.
        if(!CommonServices.isValidIdCard(requireView().findViewById<TipEditText>(R.id.etIDCard).editTextString)){
            Log.d(this::class.java.simpleName,"isValidForm: bad etIdCard")
            message=getString(R.string.mo_message_invalid_idcard)
            isValid=false
        }

        if (!requireView().findViewById<TipEditText>(R.id.etMobileNumber).editTextString.isMobileNumber()){
            Log.d(this::class.java.simpleName,"isValidForm: mobileNumber is wrong")
            isValid=false
        }

        // The email is trimmed before checking; the mobile number above is not.
        if(!requireView().findViewById<TipEditText>(R.id.etEmail).editTextString.trim().isEmail()){
            Log.d(this::class.java.simpleName,"isValidForm: email is wrong")
            message=getString(R.string.mo_message_invalid_email)
            isValid=false
        }

        if (""==requireView().findViewById<TipDatePicker>(R.id.dateBirthdate).tvDate.text.toString().trim()){
            message=getString(R.string.mo_message_please_fill_birthday)
            Log.d(this::class.java.simpleName,"isValidForm: date of birth is empty")
            isValid=false
        }

        if(CommonServices.isMorethanToday(requireView().findViewById<TipDatePicker>(R.id.dateBirthdate).tvDate.text.toString())){
            message=getString(R.string.mo_message_invalid_birthday)
            Log.d(this::class.java.simpleName,"isValidForm: wrong date of birth")
            isValid=false
        }

        // The alert appears only on failure; the caller proceeds only on a true result.
        if (!isValid) DialogUtil.alertDialog(message, context)
        return isValid
    }

    override fun initialize() {
        // Posts the screen title through RxBus before starting the title fetch.
        RxBus.get().post(MenuTitleEvent(R.string.mo_assured_car_title))
        loadData()
    }

    // Contract callbacks this screen does not use are left empty.
    override fun setCoverPlan(result: GetCoverPlanResponse) {}
    override fun setUpCarModelSpinner(result: CarModel) {}
    override fun setUpAmphurSpinner(result: Amphur) {}
    override fun setUpProvinceSpinner(result: Province) {}
    override fun setUpCarBandSpinner(result: CarBrand) {}
    override fun setUpDistrictSpinner(result: District) {}
    override fun setUpCarSubModelSpinner(result: CarSubModel) {}
    override fun setUpZipcodeTextView(result: Zipcode) {}
    override fun setTipCallBackResult(result: TipCallbackResponse) {}
    override fun setTermPrivacy(result: TermPrivacy) {}
    override fun setPaymentTransactionId(result: GetNewPyamentTransResponse) {}
    override fun setPaymentStatus(result: GetPaymentStatusResponse) {}
    override fun setConfirmBuyResult(result: ConfirmBuyResponse) {}
    override fun setQuotation(result: RequestQuotationResponse) {}

    override fun onStart() {
        super.onStart()
        // The presenter's start and stop follow onStart and onStop; a null presenter is skipped
        // through the safe call.
        getPresenter()?.start()
    }

    override fun onStop() {
        super.onStop()
        getPresenter()?.stop()
    }

    // Fetches the name titles, then sets up the title spinner and prefills the form
    @SuppressLint("NewApi", "StaticFieldLeak")
    fun loadData() {
        // The anonymous task starts at once. doInBackground runs the Retrofit call synchronously.
        // An IOException or an unsuccessful response yields false. A successful one appends each
        // trimmed label to titleList and yields true.
        object : AsyncTask<String, Void, Boolean>() {
            override fun doInBackground(vararg strings: String): Boolean? {
                val apiService = Interface.retrofit.create(Interface::class.java)
                val response = try {
                    apiService.getMoCTitle(getString(R.string.locale)).execute()
                } catch (e: IOException) {
                    return false
                }
                var result = false
                if (response.isSuccessful) {
                    val res = response.body()
                    for (prefixesBean in res!!.prefixs) {
                        titleList.add(prefixesBean.label.trim())
                    }
                    result=true
                }
                return result
            }

            /**
             * Runs on the main thread. UI work happens only when the fetch succeeded, the fragment
             * is still added and its view exists, so a late response after detaching touches no
             * views. On failure no adapter is set and fragmentDelegate stays unassigned.
             */
            override fun onPostExecute(aBoolean: Boolean?) {
                super.onPostExecute(aBoolean)
                Log.v("responseBody", aBoolean.toString())
                if (aBoolean!! && isAdded && view != null){
                    // Built against the fragment manager and the fragmentContainerBuyInsure
                    // container, which the Next handler uses to add the following screen.
                    fragmentDelegate= FragmentHelperDelegate(fragmentManager!!,R.id.fragmentContainerBuyInsure)
                    spnNameTitleAdapter = TipSpinnerAdapter(context, titleList)
                    requireView().findViewById<TipSpinner>(R.id.spnNameTitle).setSpinnerAdapter(spnNameTitleAdapter)
                    preselectValue()
                }
            }
        }.execute()
    }
}
