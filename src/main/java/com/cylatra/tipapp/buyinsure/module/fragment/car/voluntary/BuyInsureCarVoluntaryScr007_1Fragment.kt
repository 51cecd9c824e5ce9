/*
 * Runs the driver step of a car insurance purchase flow: the user names one or two drivers and
 * says whether the insured person is the first driver. All data is read from and written to the
 * shared BuyInsureMO singleton. setupView fills the form from motor.drivers and assuredDetail, and
 * the two radio buttons switch driver 1 between locked insured data and free entry. The Next
 * button validates the form, writes the fields back and moves on to
 * BuyInsureCarVoluntaryScr008Fragment, while onResume reapplies the title spinner selections. How
 * many entries motor.drivers already holds decides which fields are shown, checked and saved.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton

import androidx.appcompat.app.AlertDialog

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator
import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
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
import com.cylatra.tipapp.buyinsure.model.CarVoluntaryModel
import com.cylatra.tipapp.buyinsure.model.CarYear
import com.cylatra.tipapp.buyinsure.model.Carover
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.singleton_info.BuyInsureMO

import org.apache.commons.lang3.StringUtils.isBlank
import org.apache.commons.lang3.StringUtils.isNotBlank
import org.jetbrains.anko.AnkoLogger

/**
 * The deprecation suppression covers the whole class, including the getView and fragmentManager
 * calls made throughout.
 */
@Suppress("DEPRECATION")
class BuyInsureCarVoluntaryScr007_1Fragment : CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>()
        , BuyInsureCarVoluntaryContractor.View
        , AnkoLogger {

    // Set in initialize and used by the Next handler to add the next screen, so initialize must
    // have run before Next can be clicked.
    lateinit var fragmentDelegate: FragmentHelperDelegate
    lateinit var stepIndicatorHelperDelegate: StepIndicatorHelperDelegate
    // One adapter serves both title spinners. It is created in setupView and read again in
    // onResume, so onResume throws for an uninitialized lateinit if setupView has not run first.
    lateinit var spnNameTitleAdapter: TipSpinnerAdapter

    // Holds the pending choice, "Y" when the insured person is driver 1 and "N" otherwise. Radio
    // clicks change only this field; the Next handler is the only place that copies it into
    // BuyInsureMO.motor.insurerDriveFlag. setupView sets it in both branches of its first check,
    // so the empty start value is replaced before any click.
    private var radioInsurerDriveFlag = ""

    companion object {
        fun newInstance(): BuyInsureCarVoluntaryScr007_1Fragment {
            return BuyInsureCarVoluntaryScr007_1Fragment()
        }
    }

    // The Bundle hooks are empty, so the form saves nothing of its own; its contents come only
    // from BuyInsureMO through setupView and onResume.
    override fun restoreArgument(bundle: Bundle?) {

    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    // This callback and the other presenter callbacks down to setCarVoluntary have empty bodies,
    // so any location or car data the presenter delivers to this screen is dropped.
    override fun setUpProvinceSpinner(result: Province) {

    }

    override fun setUpAmphurSpinner(result: Amphur) {

    }

    override fun setUpDistrictSpinner(result: District) {

    }

    override fun setUpZipcodeTextView(result: Zipcode) {

    }

    override fun setUpCarBandValuntarySpinner(result: CarBrand) {

    }

    override fun setUpCarModelSpinner(result: CarModel) {

    }

    override fun setCarover(result: Carover) {

    }

    override fun setCarYear(result: CarYear) {

    }

    override fun setUpCarSubMobel(result: CarSubModel) {

    }

    override fun setCarVoluntary(result: CarVoluntaryModel) {

    }


    override fun setupView() {

    val stepIndicator = view!!.findViewById<FlexyStepIndicator>(R.id.siStepNumber)
        // Marks this screen as step index 2 out of 4 total steps on the indicator.
        stepIndicatorHelperDelegate = StepIndicatorHelperDelegate(stepIndicator)
        stepIndicatorHelperDelegate.setTotalStepCount(4)
        stepIndicatorHelperDelegate.setCurrentStepIndex(2)


        // The calendar buttons are disabled because birthdates are only shown here, taken from the
        // drivers list. The Next handler compares driver 1's birthdate with the insured person's
        // birthday.
        view!!.findViewById<TipDatePicker>(R.id.dateBirthdate1).btnCalendar.isEnabled = false
        view!!.findViewById<TipDatePicker>(R.id.dateBirthdate2).btnCalendar.isEnabled = false


        // Both licence fields accept at most 8 characters.
        view!!.findViewById<TipEditText>(R.id.etCarLicense1).setMaxLength(8)
        view!!.findViewById<TipEditText>(R.id.etCarLicense2).setMaxLength(8)

        // A blank or null flag defaults to "Y" and is written straight back to BuyInsureMO, so on
        // a first visit the insured person is treated as driver 1. The motor!! call throws if
        // motor is null.
        if (isBlank(BuyInsureMO.motor?.insurerDriveFlag)) {
            BuyInsureMO.motor!!.insurerDriveFlag = "Y"
            radioInsurerDriveFlag = "Y"
        } else {
            radioInsurerDriveFlag = BuyInsureMO.motor?.insurerDriveFlag!!
        }
        spnNameTitleAdapter = TipSpinnerAdapter(context, AssuredDetail.titleList)

        // With exactly two stored drivers, both blocks get the adapter and are filled in. The
        // birthdates always come from drivers[0] and drivers[1].
        if (BuyInsureMO.motor?.drivers!!.size == 2) {
            view!!.findViewById<TipSpinner>(R.id.spnNameTitle1).setSpinnerAdapter(spnNameTitleAdapter)
            view!!.findViewById<TipSpinner>(R.id.spnNameTitle2).setSpinnerAdapter(spnNameTitleAdapter)

            view!!.findViewById<TipDatePicker>(R.id.dateBirthdate1).tvDate.text = BuyInsureMO.motor?.drivers!![0].birthdate
            view!!.findViewById<TipDatePicker>(R.id.dateBirthdate2).tvDate.text = BuyInsureMO.motor?.drivers!![1].birthdate
            // In "Y" mode, driver 1 shows the insured person's title and name, and those fields
            // are locked. The licence comes from the insured person when it is non-blank and is
            // then locked; otherwise it comes from drivers[0] and stays editable. For example, an
            // insured licence of "" with a drivers[0] licence of "1234" shows 1234 in an editable
            // field.
            if (BuyInsureMO.motor?.insurerDriveFlag == "Y") {
                view!!.findViewById<TipSpinner>(R.id.spnNameTitle1).spn.setSelection(spnNameTitleAdapter.getPosition(AssuredDetail.title))
                view!!.findViewById<TipEditText>(R.id.etName1).setText(BuyInsureMO.assuredDetail?.firstName)
                view!!.findViewById<TipEditText>(R.id.etLastName1).setText(BuyInsureMO.assuredDetail?.lastName)

                if (isNotBlank(BuyInsureMO.assuredDetail?.carLicenseId)) {
                    view!!.findViewById<TipEditText>(R.id.etCarLicense1).setText(BuyInsureMO.assuredDetail?.carLicenseId)
                } else {
                    view!!.findViewById<TipEditText>(R.id.etCarLicense1).setText(BuyInsureMO.motor?.drivers!![0].carLicenseId)
                }

                view!!.findViewById<TipSpinner>(R.id.spnNameTitle1).spn.isEnabled = false
                view!!.findViewById<TipEditText>(R.id.etName1).disableEditText()
                view!!.findViewById<TipEditText>(R.id.etLastName1).disableEditText()

                if (isNotBlank(BuyInsureMO.assuredDetail?.carLicenseId)) {
                    view!!.findViewById<TipEditText>(R.id.etCarLicense1).disableEditText()
                }
            } else {
                // In "N" mode, every driver 1 field is filled from drivers[0] and left editable.
                view!!.findViewById<TipSpinner>(R.id.spnNameTitle1).spn.setSelection(spnNameTitleAdapter.getPosition(BuyInsureMO.motor?.drivers!![0].title))
                view!!.findViewById<TipEditText>(R.id.etName1).setText(BuyInsureMO.motor?.drivers!![0].firstName)
                view!!.findViewById<TipEditText>(R.id.etLastName1).setText(BuyInsureMO.motor?.drivers!![0].lastName)
                view!!.findViewById<TipEditText>(R.id.etCarLicense1).setText(BuyInsureMO.motor?.drivers!![0].carLicenseId)
            }
            // Driver 2 is always filled from drivers[1] and is never locked, whatever the flag.
            view!!.findViewById<TipSpinner>(R.id.spnNameTitle2).spn.setSelection(spnNameTitleAdapter.getPosition(BuyInsureMO.motor?.drivers!![1].title))
            view!!.findViewById<TipEditText>(R.id.etName2).setText(BuyInsureMO.motor?.drivers!![1].firstName)
            view!!.findViewById<TipEditText>(R.id.etLastName2).setText(BuyInsureMO.motor?.drivers!![1].lastName)
            view!!.findViewById<TipEditText>(R.id.etCarLicense2).setText(BuyInsureMO.motor?.drivers!![1].carLicenseId)

        } else if (BuyInsureMO.motor?.drivers!!.size > 0 && BuyInsureMO.motor?.drivers!!.size < 2) {
            view!!.findViewById<TipSpinner>(R.id.spnNameTitle1).setSpinnerAdapter(spnNameTitleAdapter)

            view!!.findViewById<TipDatePicker>(R.id.dateBirthdate1).tvDate.text = BuyInsureMO.motor?.drivers!![0].birthdate
            if (BuyInsureMO.motor?.insurerDriveFlag!! == "Y") {
                view!!.findViewById<TipSpinner>(R.id.spnNameTitle1).spn.setSelection(spnNameTitleAdapter.getPosition(AssuredDetail.title))
                view!!.findViewById<TipEditText>(R.id.etName1).setText(BuyInsureMO.assuredDetail?.firstName)
                view!!.findViewById<TipEditText>(R.id.etLastName1).setText(BuyInsureMO.assuredDetail?.lastName)
                // In this branch the licence always comes from the insured person, even when it is
                // blank. A blank licence leaves the field empty and editable.
                view!!.findViewById<TipEditText>(R.id.etCarLicense1).setText(BuyInsureMO.assuredDetail?.carLicenseId)

                view!!.findViewById<TipSpinner>(R.id.spnNameTitle1).spn.isEnabled = false
                view!!.findViewById<TipEditText>(R.id.etName1).disableEditText()
                view!!.findViewById<TipEditText>(R.id.etLastName1).disableEditText()

                if (isNotBlank(BuyInsureMO.assuredDetail?.carLicenseId)) {
                    view!!.findViewById<TipEditText>(R.id.etCarLicense1).disableEditText()
                }
            } else {
                view!!.findViewById<TipSpinner>(R.id.spnNameTitle1).spn.setSelection(spnNameTitleAdapter.getPosition(BuyInsureMO.motor?.drivers!![0].title))
                view!!.findViewById<TipEditText>(R.id.etName1).setText(BuyInsureMO.motor?.drivers!![0].firstName)
                view!!.findViewById<TipEditText>(R.id.etLastName1).setText(BuyInsureMO.motor?.drivers!![0].lastName)
                view!!.findViewById<TipEditText>(R.id.etCarLicense1).setText(BuyInsureMO.motor?.drivers!![0].carLicenseId)
            }
            // The second driver block is hidden. Validation and saving also touch only driver 1
            // whenever the count is not 2.
            view!!.findViewById<LinearLayout>(R.id.laoyoutDriver2).visibility = View.GONE
        }



        // The Yes radio locks driver 1 again and refills it from the insured person, like
        // setupView's "Y" path. Nothing is written to BuyInsureMO until Next.
        view!!.findViewById<RadioButton>(R.id.rdoDriverYes).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                radioInsurerDriveFlag = "Y"

                view!!.findViewById<TipSpinner>(R.id.spnNameTitle1).spn.isEnabled = false
                view!!.findViewById<TipEditText>(R.id.etName1).disableEditText()
                view!!.findViewById<TipEditText>(R.id.etLastName1).disableEditText()

                if (isNotBlank(BuyInsureMO.assuredDetail?.carLicenseId)) {
                    view!!.findViewById<TipEditText>(R.id.etCarLicense1).disableEditText()
                }

                view!!.findViewById<TipSpinner>(R.id.spnNameTitle1).spn.setSelection(spnNameTitleAdapter.getPosition(AssuredDetail.title))
                view!!.findViewById<TipEditText>(R.id.etName1).setText(BuyInsureMO.assuredDetail?.firstName)
                view!!.findViewById<TipEditText>(R.id.etLastName1).setText(BuyInsureMO.assuredDetail?.lastName)
                view!!.findViewById<TipEditText>(R.id.etCarLicense1).setText(BuyInsureMO.assuredDetail?.carLicenseId ?: null)

            }
        })

        // The No radio unlocks all driver 1 fields, including the licence. It clears them and
        // resets the title to position 0 so a different driver can be entered. The stored
        // drivers[0] values are not put back into the form.
        view!!.findViewById<RadioButton>(R.id.rdoDriverNO).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                radioInsurerDriveFlag = "N"

                view!!.findViewById<TipSpinner>(R.id.spnNameTitle1).spn.isEnabled = true
                view!!.findViewById<TipEditText>(R.id.etName1).enableEditText()
                view!!.findViewById<TipEditText>(R.id.etLastName1).enableEditText()
                view!!.findViewById<TipEditText>(R.id.etCarLicense1).enableEditText()

                view!!.findViewById<TipSpinner>(R.id.spnNameTitle1).spn.setSelection(0)
                view!!.findViewById<TipEditText>(R.id.etName1).setText("")
                view!!.findViewById<TipEditText>(R.id.etLastName1).setText("")
                view!!.findViewById<TipEditText>(R.id.etCarLicense1).setText("")

            }
        })


        // The Next handler validates first, then copies the form into the drivers list and stores
        // the flag, and only then checks the birthdate. A mismatch therefore still leaves the
        // edited values in BuyInsureMO.
        view!!.findViewById<Button>(R.id.btnNexts).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (validateDriverForm()) {
                    // The same count test as setupView decides the write. Two drivers update
                    // indexes 0 and 1; any other count updates only index 0.
                    if (BuyInsureMO.motor?.drivers!!.size == 2) {

                        BuyInsureMO.motor?.drivers!![0].title = view!!.findViewById<TipSpinner>(R.id.spnNameTitle1).spn.selectedItem.toString()
                        BuyInsureMO.motor?.drivers!![0].firstName = view!!.findViewById<TipEditText>(R.id.etName1).editTextString
                        BuyInsureMO.motor?.drivers!![0].lastName = view!!.findViewById<TipEditText>(R.id.etLastName1).editTextString
                        BuyInsureMO.motor?.drivers!![0].carLicenseId = view!!.findViewById<TipEditText>(R.id.etCarLicense1).editTextString

                        BuyInsureMO.motor?.drivers!![1].title = view!!.findViewById<TipSpinner>(R.id.spnNameTitle2).spn.selectedItem.toString()
                        BuyInsureMO.motor?.drivers!![1].firstName = view!!.findViewById<TipEditText>(R.id.etName2).editTextString
                        BuyInsureMO.motor?.drivers!![1].lastName = view!!.findViewById<TipEditText>(R.id.etLastName2).editTextString
                        BuyInsureMO.motor?.drivers!![1].carLicenseId = view!!.findViewById<TipEditText>(R.id.etCarLicense2).editTextString

                    } else {
                        BuyInsureMO.motor?.drivers!![0].title = view!!.findViewById<TipSpinner>(R.id.spnNameTitle1).spn.selectedItem.toString()
                        BuyInsureMO.motor?.drivers!![0].firstName = view!!.findViewById<TipEditText>(R.id.etName1).editTextString
                        BuyInsureMO.motor?.drivers!![0].lastName = view!!.findViewById<TipEditText>(R.id.etLastName1).editTextString
                        BuyInsureMO.motor?.drivers!![0].carLicenseId = view!!.findViewById<TipEditText>(R.id.etCarLicense1).editTextString
                    }

                    BuyInsureMO.motor?.insurerDriveFlag = radioInsurerDriveFlag
                    // The "Y" path compares assuredDetail.birthDay with drivers[0].birthdate using
                    // Kotlin's equals-based !=. A mismatch shows the dialog whose OK button
                    // navigates back; a match advances. The "N" path skips the check.
                    if (radioInsurerDriveFlag == "Y") {

                        // When the insured is the driver, the first driver's birthdate must match the insured's
                        if (BuyInsureMO.assuredDetail?.birthDay != BuyInsureMO.motor?.drivers!![0].birthdate) {
                            // The alert is shown only while a context is attached, because let is
                            // skipped when context is null.
                            context?.let { alertDialog(getString(R.string.mo_message_validate_check_driver_birthdate), it) }
                        } else {
                            // The next screen is added into the container that initialize gave the
                            // delegate.
                            fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr008Fragment.newInstance())
                        }
                    } else {
                        fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr008Fragment.newInstance())
                    }
                }

            }
        })
    }

    // Posts the screen title to RxBus subscribers. It then builds the navigation delegate on the
    // fragment manager for the buy-insure container, and fragmentManager!! throws when the
    // fragment is not attached.
    override fun initialize() {
        RxBus.get().post(MenuTitleEvent(R.string.mo_vol_title_scr007_1))

        fragmentDelegate = FragmentHelperDelegate(fragmentManager!!, R.id.fragmentContainerBuyInsure)

    }

    override fun restoreView() {

    }

    override fun bindView(view: View?) {

    }

    override fun createPresenter() {
        BuyInsureCarVoluntaryPresenter.createPresenter(this)
    }

    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_voluntary_scr007_1_page
    }

    // The checks run in a fixed order and stop at the first blank field, showing one alert and
    // returning false. For example, if driver 1's first name and driver 2's licence are both
    // blank, only the driver 1 first-name message appears. A count other than 2 checks only driver
    // 1.
    private fun validateDriverForm(): Boolean {
        if (BuyInsureMO.motor?.drivers!!.size == 2) {
            if (isBlank(view!!.findViewById<TipSpinner>(R.id.spnNameTitle1).spn.selectedItem.toString())) {
                DialogUtil.alertDialog(getString(R.string.mo_message_driver_first_title_invalid), context)
                return false
            }
            if (isBlank(view!!.findViewById<TipEditText>(R.id.etName1).editTextString)) {
                DialogUtil.alertDialog(getString(R.string.mo_message_driver_first_firstname_invalid), context)
                return false
            }
            if (isBlank(view!!.findViewById<TipEditText>(R.id.etLastName1).editTextString)) {
                DialogUtil.alertDialog(getString(R.string.mo_message_driver_first_lastname_invalid), context)
                return false
            }
            if (isBlank(view!!.findViewById<TipEditText>(R.id.etCarLicense1).editTextString)) {
                DialogUtil.alertDialog(getString(R.string.mo_message_driver_first_carlicense), context)
                return false
            }
            if (isBlank(view!!.findViewById<TipSpinner>(R.id.spnNameTitle2).spn.selectedItem.toString())) {
                DialogUtil.alertDialog(getString(R.string.mo_message_driver_second_title_invalid), context)
                return false
            }
            if (isBlank(view!!.findViewById<TipEditText>(R.id.etName2).editTextString)) {
                DialogUtil.alertDialog(getString(R.string.mo_message_driver_second_firstname_invalid), context)
                return false
            }
            if (isBlank(view!!.findViewById<TipEditText>(R.id.etLastName2).editTextString)) {
                DialogUtil.alertDialog(getString(R.string.mo_message_driver_second_lastname_invalid), context)
                return false
            }
            if (isBlank(view!!.findViewById<TipEditText>(R.id.etCarLicense2).editTextString)) {
                DialogUtil.alertDialog(getString(R.string.mo_message_driver_second_carlicense), context)
                return false
            }
        } else {
            if (isBlank(view!!.findViewById<TipSpinner>(R.id.spnNameTitle1).spn.selectedItem.toString())) {
                DialogUtil.alertDialog(getString(R.string.mo_message_driver_first_title_invalid), context)
                return false
            }
            if (isBlank(view!!.findViewById<TipEditText>(R.id.etName1).editTextString)) {
                DialogUtil.alertDialog(getString(R.string.mo_message_driver_first_firstname_invalid), context)
                return false
            }
            if (isBlank(view!!.findViewById<TipEditText>(R.id.etLastName1).editTextString)) {
                DialogUtil.alertDialog(getString(R.string.mo_message_driver_first_lastname_invalid), context)
                return false
            }
            if (isBlank(view!!.findViewById<TipEditText>(R.id.etCarLicense1).editTextString)) {
                DialogUtil.alertDialog(getString(R.string.mo_message_driver_first_carlicense), context)
                return false
            }
        }

        return true
    }

    // Builds an alert whose OK button calls activity?.onBackPressed(). Confirming the birthdate
    // mismatch therefore takes the user back instead of leaving them on this form.
    private fun alertDialog(message: String, context: Context) {
        val d = AlertDialog.Builder(context)
        d.setMessage(message)
        d.setPositiveButton(getString(R.string.mo_button_ok), DialogInterface.OnClickListener { dialogInterface, i ->
            activity?.onBackPressed()
        })
        d.show()
    }

    // Reapplies the title spinner selections from BuyInsureMO each time the fragment resumes.
    // Driver 1 takes the insured person's title in "Y" mode and drivers[0].title otherwise.
    override fun onResume() {
        super.onResume()
        if (BuyInsureMO.motor?.drivers!!.size == 2) {
            if (BuyInsureMO.motor?.insurerDriveFlag!! == "Y") {
                view!!.findViewById<TipSpinner>(R.id.spnNameTitle1).spn.setSelection(spnNameTitleAdapter.getPosition(BuyInsureMO.assuredDetail!!.title))
            } else {
                view!!.findViewById<TipSpinner>(R.id.spnNameTitle1).spn.setSelection(spnNameTitleAdapter.getPosition(BuyInsureMO.motor?.drivers!![0].title))
            }

            // Driver 2's title is set only when the stored title is non-blank, so a blank stored
            // title leaves the current spinner selection unchanged.
            if (isNotBlank(BuyInsureMO.motor?.drivers!![1].title)) {
                view!!.findViewById<TipSpinner>(R.id.spnNameTitle2).spn.setSelection(spnNameTitleAdapter.getPosition(BuyInsureMO.motor?.drivers!![1].title))
            }
        } else {
            if (BuyInsureMO.motor?.insurerDriveFlag!! == "Y") {
                view!!.findViewById<TipSpinner>(R.id.spnNameTitle1).spn.setSelection(spnNameTitleAdapter.getPosition(BuyInsureMO.assuredDetail?.title))
            } else {
                view!!.findViewById<TipSpinner>(R.id.spnNameTitle1).spn.setSelection(spnNameTitleAdapter.getPosition(BuyInsureMO.motor?.drivers!![0].title))
            }
        }
    }


}
