/*
 * Edits the insured person's details that are held in the shared BuyInsureMO object. initialize
 * fills the title spinner, text fields and birthdate from BuyInsureMO.assuredDetail. setupView
 * caps field lengths and wires the Next button. That button runs isValidForm and, only when every
 * check passes, writes the fields back to BuyInsureMO, may copy the licence into the first driver,
 * and goes back. The presenter is started in onStart and stopped in onStop, and every contract
 * callback here has an empty body.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.os.Bundle
import android.view.View
import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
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
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.login.helper.event.utility.isEmail
import com.cylatra.tipapp.login.helper.event.utility.isMobileNumber
import com.cylatra.tipapp.service.common.CommonServices
import com.cylatra.tipapp.singleton_info.BuyInsureMO
import kotlinx.android.synthetic.main.fragment_buyinsure_car_voluntary_scr012_1_page.*
import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger

class BuyInsureCarVoluntaryScr012_1_Fragment: CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>(), BuyInsureCarVoluntaryContractor.View, AnkoLogger  {

    private lateinit var spnNameTitleAdapter: TipSpinnerAdapter

    /**
     * Holds the reference read from BuyInsureMO.assuredDetail in initialize; it is used only to
     * prefill the views, and saving writes through BuyInsureMO directly.
     */
    private var assuredDetail: AssuredDetail? = null
    /**
     * Built in initialize; the !! on fragmentManager throws if the fragment is not attached at
     * that point.
     */
    private var fragmentDelegate: FragmentHelperDelegate? = null

    override fun createPresenter() {
        BuyInsureCarVoluntaryPresenter.createPresenter(this)
    }

    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_voluntary_scr012_1_page
    }

    override fun restoreArgument(bundle: Bundle?) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun restoreView() {

    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    override fun bindView(view: View?) {

    }

    override fun setupView() {

        // These caps pair with isValidForm: because the licence is capped at 8 and rejected below
        // 8, a non-blank licence must be exactly 8 characters.
        etMobileNumber.setMaxLength(10)
        etCarLicense.setMaxLength(8)
        etIDCard.setMaxLength(13)

        btnNext.setOnClickListener {
            if(isValidForm()){
                // Every write uses ?., so if BuyInsureMO.assuredDetail is null the values are
                // silently dropped and the screen still goes back.
                BuyInsureMO.assuredDetail?.title = spnNameTitle.spn.selectedItem.toString()
                BuyInsureMO.assuredDetail?.firstName = etName.getEditTextString()
                BuyInsureMO.assuredDetail?.lastName = etLastName.getEditTextString()
                BuyInsureMO.assuredDetail?.citizenId = etIDCard.getEditTextString()
                BuyInsureMO.assuredDetail?.carLicenseId = etCarLicense.getEditTextString()

                BuyInsureMO.assuredDetail?.mobileNumber = etMobileNumber.getEditTextString()
                BuyInsureMO.assuredDetail?.email = etEmail.getEditTextString()
                BuyInsureMO.assuredDetail?.birthDay = dateBirthdate.tvDate.text.toString()

                // drivers!! throws when motor or its driver list is null. The licence reaches the
                // first driver only if at least one driver exists, insurerDriveFlag is "Y" and the
                // licence field is not blank.
                if((BuyInsureMO.motor?.drivers!!.size) > 0 && BuyInsureMO.motor?.insurerDriveFlag == "Y" &&
                    StringUtils.isNotBlank(etCarLicense.getEditTextString())){
                    BuyInsureMO.motor?.drivers!![0].carLicenseId = BuyInsureMO.assuredDetail?.carLicenseId!!
                }

                // Runs only after every field has been saved, so the previous screen sees the
                // updated BuyInsureMO.
                activity?.onBackPressed()

            }else{
                // This generic alert is shown in addition to the field-specific alert that
                // isValidForm has already raised.
                DialogUtil.alertDialog(getString(R.string.mo_please_compleated_form_text), context)

            }

        }
    }

    override fun initialize() {

        //UI
        RxBus.get().post(MenuTitleEvent(R.string.mo_assured_car_title))
        // Adapter

        spnNameTitleAdapter = TipSpinnerAdapter(context, AssuredDetail.titleList)

        spnNameTitle.setSpinnerAdapter(spnNameTitleAdapter)

        assuredDetail = BuyInsureMO.assuredDetail

        // Each stored value is copied into its view unless it equals "" exactly; a null value is
        // not equal to "" and so still reaches the setter.
        if(assuredDetail?.title != ""){
            spnNameTitle.spn.setSelection(spnNameTitleAdapter.getPosition(assuredDetail?.title))
        }
        if(assuredDetail?.firstName != ""){
            etName.setText(assuredDetail?.firstName)
        }
        if(assuredDetail?.lastName != ""){
            etLastName.setText(assuredDetail?.lastName)
        }
        if(assuredDetail?.citizenId != ""){
            etIDCard.setText(assuredDetail?.citizenId)
        }
        if(assuredDetail?.carLicenseId != ""){
            etCarLicense.setText(assuredDetail?.carLicenseId)
        }

        if(assuredDetail?.birthDay != ""){
            dateBirthdate.tvDate.setText(assuredDetail?.birthDay)
        }
        if(assuredDetail?.mobileNumber != ""){
            etMobileNumber.setText(assuredDetail?.mobileNumber)
        }
        if(assuredDetail?.email != ""){
            etEmail.setText(assuredDetail?.email)
        }

        // Uses R.id.fragmentContainerBuyInsure as the container for any fragment transactions.
        fragmentDelegate = FragmentHelperDelegate(this.fragmentManager!!, R.id.fragmentContainerBuyInsure)

    }

    /**
     * Checks run in a fixed order: title, first name, last name, ID card, licence, birthdate
     * present, mobile, email, then birthdate not in the future. It returns false at the first
     * failure after showing that field's alert, so only one message appears per tap.
     */
    fun isValidForm(): Boolean{

        var title = spnNameTitle.spn.selectedItem.toString()
        if("" == title.trim()){
            DialogUtil.alertDialog(getString(R.string.mo_message_title), context)
            return false
        }

        // Full Name
        val name = etName.getEditTextString()
        if("" == name.trim()){
            DialogUtil.alertDialog(getString(R.string.mo_message_firstname), context)
            return false
        }

        // Last Name
        val lastName = etLastName.getEditTextString()
        if("" == lastName.trim()){
            DialogUtil.alertDialog(getString(R.string.mo_message_lastname), context)
            return false
        }

        // Id Card
        val idcard = etIDCard.getEditTextString()
        // Whether the ID card is acceptable is decided entirely by CommonServices.isValidIdCard.
        var validIdCard = CommonServices.isValidIdCard(idcard)
        if(!validIdCard){
            DialogUtil.alertDialog(getString(R.string.mo_message_id_card), context)
            return false
        }

        // Driver Id Card

        if (!etCarLicense.getEditTextString().isBlank()) {
            if (etCarLicense.getEditTextString().length < 8) {
                DialogUtil.alertDialog(getString(R.string.mo_message_carlicense_number), context)
                return false
            }
        }

        // Birthdate
        val birthdate = dateBirthdate.tvDate.text.toString()
        // The date text is only checked for being non-empty here; it is compared with today in the
        // final check.
        if("" == birthdate.trim()){
            DialogUtil.alertDialog(getString(R.string.mo_message_invalid_birthdate), context)
            return false
        }

        // Mobile Number
        val mobile = etMobileNumber.getEditTextString()
        if(!mobile.isMobileNumber()){
            DialogUtil.alertDialog(getString(R.string.mo_message_mobile_number), context)
            return false
        }

        // The email is trimmed before isEmail, but the mobile number above is not, and the save
        // step stores the untrimmed email text.
        val email = etEmail.getEditTextString().trim()
        if(!email.isEmail()) {
            DialogUtil.alertDialog(getString(R.string.mo_message_invalid_email2), context)
            return false
        }

          // Because this check runs last, an empty birthdate has already been rejected before
          // CommonServices.isMorethanToday parses it.
          if (CommonServices.isMorethanToday(dateBirthdate.tvDate.text.toString())) {
            DialogUtil.alertDialog(getString(R.string.mo_message_invalid_birthday), context)
            return false

        }


        return true
    }



    /**
     * presenter
     */

    override fun onStart() {
        super.onStart()
        // The ?. skips start and stop when no presenter has been created.
        getPresenter()?.start()
    }

    override fun onStop() {
        super.onStop()
        getPresenter()?.stop()
    }

    companion object {
        /**
         * Takes no arguments; the screen reads all of its state from BuyInsureMO instead of a
         * Bundle.
         */
        fun newInstance(): BuyInsureCarVoluntaryScr012_1_Fragment {
            val fragment = BuyInsureCarVoluntaryScr012_1_Fragment()
            return fragment
        }
    }

    /**
     * This and the following contract callbacks have empty bodies, so any result the presenter
     * delivers to them is ignored on this screen.
     */
    override fun setCarYear(result: CarYear) {

    }

    override fun setUpProvinceSpinner(result: Province) {

    }

    override fun setUpAmphurSpinner(result: Amphur) {

    }

    override fun setUpDistrictSpinner(result: District) {

    }

    override fun setUpZipcodeTextView(result: Zipcode) {

    }

    override fun setCarVoluntary(result: CarVoluntaryModel) {

    }

    override fun setUpCarBandValuntarySpinner(result: CarBrand) {

    }

    override fun setUpCarSubMobel(result: CarSubModel) {

    }

    override fun setUpCarModelSpinner(result: CarModel) {

    }

    override fun setCarover(result: Carover) {

    }
}
