/*
 * Collects the insured person's title, names, ID card, car licence, birthdate, mobile number and
 * email for the voluntary car insurance flow. initialize posts the menu title, builds the fragment
 * delegate and title spinner, then preselects fields from the assured detail kept in BuyInsureMO
 * or, if there is none, from the logged-in User. setupView configures the step indicator and field
 * limits and wires the next button. The button runs isValidForm, copies the fields into
 * AssuredDetail with setUpBuyInsureMO, and opens either screen 007_1 or screen 008 depending on
 * the stored driver list.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.os.Bundle
import android.view.View

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.CalendarUtil
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter
import com.cylatra.tipapp.buyinsure.model.AssuredDetail
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.CarVoluntaryModel
import com.cylatra.tipapp.buyinsure.model.CarYear
import com.cylatra.tipapp.buyinsure.model.Carover
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.buyinsure.widget.PreselectHelper
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.login.helper.event.utility.isEmail
import com.cylatra.tipapp.login.helper.event.utility.isMobileNumber
import com.cylatra.tipapp.service.common.CommonServices
import com.cylatra.tipapp.singleton_info.BuyInsureMO
import com.cylatra.tipapp.singleton_info.User

import kotlinx.android.synthetic.main.fragment_buyinsure_car_voluntary_scr007_page.view.*

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger

class BuyInsureCarVoluntaryScr007Fragment : CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>(),
    BuyInsureCarVoluntaryContractor.View,
    AnkoLogger {


    /**
     * Becomes true only after the empty form has been filled from the User profile in
     * preselectValue.
     */
    private var isAutoFill = false
    /**
     * Assigned in setupView; it drives the step indicator bound to siStepNumber.
     */
    lateinit var stepIndicatorHelperDelegate: StepIndicatorHelperDelegate
    /**
     * Assigned in initialize; it must be set before the next button is pressed, or the lateinit
     * access throws.
     */
    lateinit var fragmentDelegate: FragmentHelperDelegate
    /**
     * Built in initialize from AssuredDetail.titleList; preselectValue reuses it for its spinner
     * lookups.
     */
    lateinit var spnNameTitleAdapter: TipSpinnerAdapter

    companion object {
        /**
         * Takes no arguments, which fits restoreArgument reading nothing from the bundle.
         */
        fun newInstance(): BuyInsureCarVoluntaryScr007Fragment
                = BuyInsureCarVoluntaryScr007Fragment()
    }

    override fun getLayoutView(): Int {
            return R.layout.fragment_buyinsure_car_voluntary_scr007_page
        }

    override fun bindView(view: View?) {

    }

    override fun setCarover(result: Carover) {

    }

    override fun setCarVoluntary(result: CarVoluntaryModel) {

    }

    override fun setCarYear(result: CarYear) {

    }

    override fun setUpCarBandValuntarySpinner(result: CarBrand) {

    }

    override fun setUpCarModelSpinner(result: CarModel) {

    }

    override fun setUpCarSubMobel(result: CarSubModel) {

    }

    override fun setUpAmphurSpinner(result: Amphur) {

    }

    override fun setUpDistrictSpinner(result: District) {

    }

    override fun setUpProvinceSpinner(result: Province) {

    }

    override fun setUpZipcodeTextView(result: Zipcode) {

    }

    override fun restoreArgument(bundle: Bundle?) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun restoreView() {

    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    override fun createPresenter() {
        // The presenter's factory receives this fragment as its view.
        BuyInsureCarVoluntaryPresenter.createPresenter(this)
    }

    override fun setupView() {
        // flexystepindicator
        stepIndicatorHelperDelegate = StepIndicatorHelperDelegate(view!!.siStepNumber)
        // The indicator shows 4 steps, with this screen at index 2.
        stepIndicatorHelperDelegate.setTotalStepCount(4)
        stepIndicatorHelperDelegate.setCurrentStepIndex(2)
        // These caps match the checks in isValidForm: a licence longer than 8 characters cannot be
        // typed, so a non-blank licence must be exactly 8.
        view!!.etMobileNumber.setMaxLength(10)
        view!!.etCarLicense.setMaxLength(8)
        view!!.etIDCard.setMaxLength(13)

        // Shows a stored birthday right away; a null or empty value leaves the date text for
        // preselectValue to fill.
        if (BuyInsureMO.getAssuredDetail()?.birthDay != null) {
            val birthdayDate: String = BuyInsureMO.getAssuredDetail()!!.birthDay.toString()
            if ("" != birthdayDate) {
                view!!.dateBirthdate.tvDate.text = birthdayDate
            }
        }

        // Nothing is written or opened unless every check in isValidForm passes, so a rejected
        // form leaves BuyInsureMO unchanged.
        view!!.btnNext.setOnClickListener {
            if (isValidForm()) {
                setUpBuyInsureMO()
                // A missing motor or driver list counts as empty. A non-empty driver list sends
                // the user to the 007_1 screen, an empty one skips straight to screen 008.
                if ((BuyInsureMO.getMotor()?.drivers?.size ?: 0) > 0) {
                    fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr007_1Fragment.newInstance())
                } else {
                    fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr008Fragment.newInstance())
                }

            }
        }
    }

    private fun setUpBuyInsureMO() {
        // Stores the spinner's text as shown, so a title preselected with a trailing space keeps
        // that space.
        AssuredDetail.title = view!!.spnNameTitle.spn.selectedItem.toString()
        AssuredDetail.firstName = view!!.etName.editTextString
        AssuredDetail.lastName = view!!.etLastName.editTextString
        AssuredDetail.citizenId = view!!.etIDCard.editTextString
        AssuredDetail.carLicenseId = view!!.etCarLicense.editTextString
        AssuredDetail.birthDay = view!!.dateBirthdate.tvDate.text.toString()
        AssuredDetail.mobileNumber = view!!.etMobileNumber.editTextString
        AssuredDetail.email = view!!.etEmail.editTextString
        AssuredDetail.birthDay = view!!.dateBirthdate.tvDate.text.toString()
        // Hands the filled AssuredDetail object to BuyInsureMO, where preselectValue and the title
        // lookup in initialize read it on the next visit.
        BuyInsureMO.setAssuredDetail(AssuredDetail)
    }

    override fun initialize() {
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr008))

        // A null fragmentManager makes the !! throw, so this must run while the fragment is
        // attached.
        fragmentDelegate = fragmentManager?.let {
            FragmentHelperDelegate(it, R.id.fragmentContainerBuyInsure)
        }!!

        // The adapter must be set before preselectValue, which selects spinner items through it.
        spnNameTitleAdapter = TipSpinnerAdapter(context, AssuredDetail.titleList)
        view!!.spnNameTitle.setSpinnerAdapter(spnNameTitleAdapter)
        // The spinner is only repositioned when a non-blank title is already stored; otherwise it
        // keeps its default selection.
        if (StringUtils.isNotBlank(BuyInsureMO.getAssuredDetail()?.title)) {
            val indexMemberCarInsuranceTitle =
                spnNameTitleAdapter.getPosition(AssuredDetail.title)
            view!!.spnNameTitle.spn.setSelection(indexMemberCarInsuranceTitle)
        }

        preselectValue()
    }

    /**
     * A stored assured detail always wins; the User profile is used only when nothing has been
     * stored yet.
     */
    private fun preselectValue() {
        if (BuyInsureMO.getAssuredDetail() != null) {
            PreselectHelper.editText(BuyInsureMO.getAssuredDetail()!!.firstName, view!!.etName)
            PreselectHelper.editText(BuyInsureMO.getAssuredDetail()!!.lastName, view!!.etLastName)
            PreselectHelper.editText(BuyInsureMO.getAssuredDetail()!!.mobileNumber, view!!.etMobileNumber)
            PreselectHelper.editText(BuyInsureMO.getAssuredDetail()!!.email, view!!.etEmail)
            PreselectHelper.editText(BuyInsureMO.getAssuredDetail()!!.citizenId, view!!.etIDCard)
            PreselectHelper.editText(BuyInsureMO.getAssuredDetail()!!.carLicenseId, view!!.etCarLicense)
            // With no stored birthday, the profile birthdate is used instead. A value longer than
            // 10 characters is converted by CalendarUtil.convert and written back to
            // User.birthDate, while a 10-character value is used as it is.
            if (StringUtils.isBlank(BuyInsureMO.getAssuredDetail()!!.birthDay)) {
                if (StringUtils.isNotBlank(User.birthDate)) {
                    if (User.birthDate!!.length > 10) {
                        User.birthDate = CalendarUtil.convert(User.birthDate)
                    }
                }
                PreselectHelper.datePicker(User.birthDate, view!!.dateBirthdate)
            } else {
                PreselectHelper.datePicker(BuyInsureMO.getAssuredDetail()!!.birthDay, view!!.dateBirthdate)
            }
        } else {
            // A blank username means there is no profile to copy, so the form stays empty and
            // isAutoFill stays false.
            if (StringUtils.isNotBlank(User.username)) {
                // The locale string decides whether the Thai or the English prefix and names fill
                // the form.
                if (getString(R.string.locale) == "TH") {
                    // The two checks are independent; if the list holds both forms, the
                    // trailing-space one is selected last and takes effect.
                    if (AssuredDetail.titleList!!.contains(User.prefix)) {
                        PreselectHelper.spinner(User.prefix, view!!.spnNameTitle, spnNameTitleAdapter)
                    }
                    // the title list may hold the prefix with a trailing space
                    if (AssuredDetail.titleList!!.contains(User.prefix + " ")) {
                        PreselectHelper.spinner(User.prefix + " ", view!!.spnNameTitle, spnNameTitleAdapter)
                    }
                    if (StringUtils.isNotBlank(User.firstName)) {
                        view!!.etName.setAutoFill(User.firstName!!)
                    }
                    if (StringUtils.isNotBlank(User.lastName)) {
                        view!!.etLastName.setAutoFill(User.lastName!!)
                    }
                } else {
                    if (AssuredDetail.titleList!!.contains(User.prefixEn)) {
                        PreselectHelper.spinner(User.prefixEn, view!!.spnNameTitle, spnNameTitleAdapter)
                    }

                    if (AssuredDetail.titleList!!.contains(User.prefixEn + " ")) {
                        PreselectHelper.spinner(User.prefixEn + " ", view!!.spnNameTitle, spnNameTitleAdapter)
                    }
                    if (StringUtils.isNotBlank(User.firstNameEn)) {
                        view!!.etName.setAutoFill(User.firstNameEn!!)
                    }
                    if (StringUtils.isNotBlank(User.lastNameEn)) {
                        view!!.etLastName.setAutoFill(User.lastNameEn!!)
                    }
                }
                PreselectHelper.editText(User.telNo, view!!.etMobileNumber)
                PreselectHelper.editText(User.email, view!!.etEmail)

                // The ID card field is filled only when a card type is set and is not "passport".
                if (StringUtils.isNotBlank(User.cardType)
                    && User.cardType != "passport"
                ) {
                    PreselectHelper.editText(User.citizenId, view!!.etIDCard)
                }

                // Same conversion as in the stored-detail branch: values longer than 10 characters
                // are shortened through CalendarUtil.convert, and User.birthDate is updated.
                if (StringUtils.isNotBlank(User.birthDate)) {
                    if (User.birthDate!!.length > 10) {
                        User.birthDate = CalendarUtil.convert(User.birthDate)
                    }
                }
                PreselectHelper.datePicker(User.birthDate, view!!.dateBirthdate)

                isAutoFill = true
            }
        }
    }

    /**
     * Runs the checks in a fixed order, and each one is skipped once isValid is false, so the user
     * sees only the first failure's dialog. Title, first name, last name, ID card, birthdate,
     * mobile number and email are required; the car licence may be blank.
     */
    fun isValidForm(): Boolean {
        var isValid = true
        val errorMessage: String = getString(R.string.mo_please_compleated_form_text)
        val nameTitle: String = view!!.spnNameTitle.spn.getSelectedItem().toString()
        // A blank title shows its own message, while a blank first name below uses the general
        // incomplete-form message.
        if (isValid && "" == nameTitle.trim()) {
            DialogUtil.alertDialog(getString(R.string.mo_message_title), context)
            isValid = false
        }

        val firstName: String = view!!.etName.editTextString
        if (isValid && "" == firstName.trim()) {
            DialogUtil.alertDialog(errorMessage, context)
            isValid = false
        }
        val lastName: String = view!!.etLastName.editTextString
        if (isValid && "" == lastName.trim()) {
            DialogUtil.alertDialog(getString(R.string.mo_message_lastname), context)
            isValid = false
        }
        // The ID card is checked by CommonServices.isValidIdCard, so an empty field is accepted or
        // rejected according to that rule.
        if (isValid && !CommonServices.isValidIdCard(view!!.etIDCard.editTextString)) {
            DialogUtil.alertDialog(getString(R.string.mo_message_id_card), context)
            isValid = false
        }
        // A blank licence is allowed. For example, "1234567" has 7 characters and fails, while
        // "12345678" passes.
        if (isValid && !view!!.etCarLicense.editTextString.isBlank() && view!!.etCarLicense.editTextString.length < 8) {
            DialogUtil.alertDialog(getString(R.string.mo_message_carlicense_number), context)
            isValid = false
        }
        val birthdate: String = view!!.dateBirthdate.tvDate.getText().toString()
        if (isValid && "" == birthdate.trim()) {
            DialogUtil.alertDialog(getString(R.string.mo_message_invalid_birthdate), context)
            // Returns at once rather than clearing isValid; the remaining checks would be skipped
            // anyway.
            return false
        }
        if (isValid && !view!!.etMobileNumber.editTextString.isMobileNumber()) {
            DialogUtil.alertDialog(getString(R.string.mo_message_mobile_number), context)
            isValid = false
        }
        val email: String = view!!.etEmail.editTextString
        // The email is trimmed before isEmail is applied, but setUpBuyInsureMO stores the
        // untrimmed text.
        if (isValid && !email.trim().isEmail()) {
            DialogUtil.alertDialog(getString(R.string.mo_message_invalid_email2), context)
            isValid = false
        }
        // Comes last, so a future birthdate is reported only after every other field is valid.
        if (isValid && CommonServices.isMorethanToday(view!!.dateBirthdate.tvDate.getText().toString())) {
            DialogUtil.alertDialog(getString(R.string.mo_message_invalid_birthday), context)
            isValid = false
        }
        return isValid
    }
}
