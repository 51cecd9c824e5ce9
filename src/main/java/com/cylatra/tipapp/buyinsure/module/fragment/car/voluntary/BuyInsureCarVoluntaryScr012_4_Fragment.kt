/*
 * Edits the named drivers of a voluntary car policy, reading and writing the shared
 * BuyInsureMO.motor state in place. setupView fills the form from motor.drivers and hides the
 * second block when there is one driver. The Yes/No radio buttons switch driver one between the
 * assured person's details, with those fields locked, and free entry. On Next, validateDriverForm
 * must pass before the fields are copied back into the driver list, the chosen flag is stored and
 * the screen closes through a back press. The presenter's view callbacks all do nothing here.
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
import com.cylatra.tipapp.singleton_info.BuyInsureMO

import kotlinx.android.synthetic.main.fragment_buyinsure_car_voluntary_scr012_4_page.*
import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger

/**
 * How many entries motor.drivers holds (two, one or none) decides which parts of the form are
 * filled, shown, checked and saved.
 */
class BuyInsureCarVoluntaryScr012_4_Fragment : CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>()
  , BuyInsureCarVoluntaryContractor.View, AnkoLogger {

  companion object {
    /**
     * Takes no arguments, and restoreArgument is empty, so the screen gets all its data from
     * BuyInsureMO.
     */
    fun newInstance(): BuyInsureCarVoluntaryScr012_4_Fragment {
      return BuyInsureCarVoluntaryScr012_4_Fragment()
    }
  }
  /**
   * Built in initialize; because it is lateinit, reading it before initialize runs throws.
   */
  private lateinit var fragmentDelegate: FragmentHelperDelegate

  /**
   * One adapter serves both title spinners, so getPosition gives the same row for a title in
   * either spinner.
   */
  private lateinit var spnNameTitleAdapter: TipSpinnerAdapter
  /**
   * Holds "Y" or "N". It is copied from motor in setupView and changed by the radio buttons. It is
   * written back to motor only after a Next that passes validation, so leaving the screen any
   * other way keeps the old flag.
   */
  private var radioInsurerDriveFlag: String = ""

  override fun getLayoutView(): Int {
    return R.layout.fragment_buyinsure_car_voluntary_scr012_4_page
  }

  override fun restoreView() {

  }

  override fun restoreArgument(bundle: Bundle) {

  }

  override fun bindView(view: View) {

  }

  override fun createPresenter() {
    // The presenter is built by a static factory that is given this view.
    BuyInsureCarVoluntaryPresenter.createPresenter(this)
  }

  override fun restoreInstanceState(savedInstanceState: Bundle) {

  }

  override fun saveInstanceState(outState: Bundle) {

  }

  override fun initialize() {
    // Posts the title event on RxBus so the hosting screen can show this page's title.
    RxBus.get().post(MenuTitleEvent(R.string.mo_vol_title_scr007_1))

    // The !! throws if the fragment has no fragment manager, for example when it is not attached.
    val fragmentManager = this.fragmentManager!!
    fragmentDelegate = FragmentHelperDelegate(fragmentManager, R.id.fragmentContainerBuyInsure)

  }

  override fun setupView() {

    // A working copy, so radio clicks can change the flag without touching motor until Next.
    radioInsurerDriveFlag = BuyInsureMO.motor!!.insurerDriveFlag

    // The calendar buttons are disabled, so birthdates are only shown from the stored drivers and
    // cannot be edited here.
    dateBirthdate1.btnCalendar.isEnabled = false
    dateBirthdate2.btnCalendar.isEnabled = false

    // Caps each driver's licence number at 8 characters.
    etCarLicense1.setMaxLength(8)
    etCarLicense2.setMaxLength(8)


    spnNameTitleAdapter = TipSpinnerAdapter(context, AssuredDetail.titleList)
    spnNameTitle1.setSpinnerAdapter(spnNameTitleAdapter)
    spnNameTitle2.setSpinnerAdapter(spnNameTitleAdapter)


    // When the insured person drives, driver one's title and names are locked. The licence field
    // is locked only if the assured person has a non-blank licence. The values shown still come
    // from drivers[0] below.
    if (BuyInsureMO.motor!!.insurerDriveFlag == "Y") {
      rdoDriverYes.isChecked = true
      spnNameTitle1.spn.isEnabled = false
      etName1.disableEditText()
      etLastName1.disableEditText()

      if (StringUtils.isNotBlank(BuyInsureMO.assuredDetail?.carLicenseId)) {
        etCarLicense1.disableEditText()
      }
    } else {
      rdoDriverNO.isChecked = true
    }

    // With two drivers both blocks are filled. With exactly one driver the first block is filled
    // and the second is hidden. With zero drivers neither branch runs and the form stays as laid
    // out.
    if (BuyInsureMO.motor?.drivers!!.size == 2) {
      dateBirthdate1.tvDate.text = BuyInsureMO.motor?.drivers!![0].birthdate
      dateBirthdate2.tvDate.text = BuyInsureMO.motor?.drivers!![1].birthdate

      // Turns the stored title text into a row index of the shared title list.
      val driver1Position = spnNameTitleAdapter.getPosition(BuyInsureMO.motor?.drivers!![0].title)
      spnNameTitle1.spn.setSelection(driver1Position)
      etName1.setText(BuyInsureMO.motor?.drivers!![0].firstName)
      etLastName1.setText(BuyInsureMO.motor?.drivers!![0].lastName)
      etCarLicense1.setText(BuyInsureMO.motor?.drivers!![0].carLicenseId)

      val driver2Position = spnNameTitleAdapter.getPosition(BuyInsureMO.motor?.drivers!![1].title)
      spnNameTitle2.spn.setSelection(driver2Position)
      etName2.setText(BuyInsureMO.motor?.drivers!![1].firstName)
      etLastName2.setText(BuyInsureMO.motor?.drivers!![1].lastName)
      etCarLicense2.setText(BuyInsureMO.motor?.drivers!![1].carLicenseId)

    } else if (BuyInsureMO.motor?.drivers!!.size > 0 && BuyInsureMO.motor?.drivers!!.size < 2) {
      dateBirthdate1.tvDate.text = BuyInsureMO.motor?.drivers!![0].birthdate
      // The title selection here comes from the driver's own title, as in the two-driver branch.
      val position = spnNameTitleAdapter.getPosition(BuyInsureMO.motor?.drivers!![0].title)
      spnNameTitle1.spn.setSelection(position)
      etName1.setText(BuyInsureMO.motor?.drivers!![0].firstName)
      etLastName1.setText(BuyInsureMO.motor?.drivers!![0].lastName)
      etCarLicense1.setText(BuyInsureMO.motor?.drivers!![0].carLicenseId)

      // Hides the whole second-driver block, so only driver one can be seen or edited.
      laoyoutDriver2.visibility = View.GONE
    }

    btnNexts.setOnClickListener(object: View.OnClickListener{
      override fun onClick(v: View?) {
        // On failure validation has already shown an alert, and nothing is written to motor.
        if (validateDriverForm()) {

            // Uses the same size test as setupView. For one driver only drivers[0] is overwritten,
            // and any second entry is left untouched.
            if (BuyInsureMO.motor?.drivers!!.size == 2) {
              // The spinner's selected item is saved as its string text.
              BuyInsureMO.motor?.drivers!![0].title = spnNameTitle1.spn.selectedItem.toString()
              BuyInsureMO.motor?.drivers!![0].firstName = etName1.editTextString
              BuyInsureMO.motor?.drivers!![0].lastName = etLastName1.editTextString
              BuyInsureMO.motor?.drivers!![0].carLicenseId = etCarLicense1.editTextString

              BuyInsureMO.motor?.drivers!![1].title = spnNameTitle2.spn.selectedItem.toString()
              BuyInsureMO.motor?.drivers!![1].firstName = etName2.editTextString
              BuyInsureMO.motor?.drivers!![1].lastName = etLastName2.editTextString
              BuyInsureMO.motor?.drivers!![1].carLicenseId = etCarLicense2.editTextString
            } else {
              BuyInsureMO.motor?.drivers!![0].title = spnNameTitle1.spn.selectedItem.toString()
              BuyInsureMO.motor?.drivers!![0].firstName = etName1.editTextString
              BuyInsureMO.motor?.drivers!![0].lastName = etLastName1.editTextString
              BuyInsureMO.motor?.drivers!![0].carLicenseId = etCarLicense1.editTextString

            }

            // The flag is stored only after the driver fields, so motor is updated only for input
            // that passed validation.
            BuyInsureMO.motor?.insurerDriveFlag = radioInsurerDriveFlag
            // Closes the screen; the caller sees motor already updated.
            activity?.onBackPressed()

        }

      }
    })

    // Choosing Yes locks driver one again and replaces its title, names and licence with the
    // assured person's details. The birthdates are reloaded from the stored drivers.
    rdoDriverYes.setOnClickListener(object: View.OnClickListener{
      override fun onClick(v: View?) {
        radioInsurerDriveFlag = "Y"
        spnNameTitle1.spn.isEnabled = false
        etName1.disableEditText()
        etLastName1.disableEditText()
        if (StringUtils.isNotBlank(BuyInsureMO.assuredDetail?.carLicenseId)) {
          etCarLicense1.disableEditText()
        }
        if (BuyInsureMO.motor!!.drivers!!.size == 2) {
          dateBirthdate1.tvDate.text = BuyInsureMO.motor?.drivers!![0].birthdate
          dateBirthdate2.tvDate.text = BuyInsureMO.motor?.drivers!![1].birthdate
          // Looks up the title through AssuredDetail's static title, not through
          // BuyInsureMO.assuredDetail like the other fields.
          val position = spnNameTitleAdapter.getPosition(AssuredDetail.title)
          spnNameTitle1.spn.setSelection(position)
          etName1.setText(BuyInsureMO.assuredDetail?.firstName)
          etLastName1.setText(BuyInsureMO.assuredDetail?.lastName)
          etCarLicense1.setText(BuyInsureMO.assuredDetail?.carLicenseId ?: null)
        } else if (BuyInsureMO.motor?.drivers!!.size > 0 && BuyInsureMO.motor?.drivers!!.size < 2) {
          dateBirthdate1.tvDate.text = BuyInsureMO.motor?.drivers!![0].birthdate
          val position = spnNameTitleAdapter.getPosition(AssuredDetail.title)
          spnNameTitle1.spn.setSelection(position)
          etName1.setText(BuyInsureMO.assuredDetail?.firstName)
          etLastName1.setText(BuyInsureMO.assuredDetail?.lastName)
          etCarLicense1.setText(BuyInsureMO.assuredDetail?.carLicenseId ?: null)

          // The Yes path for one driver also hides the second block, as setupView does.
          laoyoutDriver2.visibility = View.GONE

        }

      }
    })

    // Choosing No unlocks all four driver-one fields, the licence included, clears the texts and
    // selects row 1 of the title list. Driver two's fields are not changed.
    rdoDriverNO.setOnClickListener(object: View.OnClickListener{
      override fun onClick(v: View?) {
        radioInsurerDriveFlag = "N"
        spnNameTitle1.spn.isEnabled = true
        etName1.enableEditText()
        etLastName1.enableEditText()
        etCarLicense1.enableEditText()
        if (BuyInsureMO.motor!!.drivers!!.size == 2) {
          spnNameTitle1.spn.setSelection(1)
          etName1.setText("")
          etLastName1.setText("")
          etCarLicense1.setText("")
        } else if (BuyInsureMO.motor!!.drivers!!.size > 0 && BuyInsureMO.motor!!.drivers!!.size < 2) {
          spnNameTitle1.spn.setSelection(1)
          etName1.setText("")
          etLastName1.setText("")
          etCarLicense1.setText("")

          // For one driver, the second driver's widgets are hidden one by one instead of through
          // laoyoutDriver2.
          spnNameTitle2.visibility = View.GONE
          etName2.visibility = View.GONE
          etLastName2.visibility = View.GONE
          etCarLicense2.visibility = View.GONE
        }
      }
    })

  }

  override fun onStart() {
    super.onStart()
    // The safe call makes start a no-op when no presenter is set.
    presenter?.start()
  }

  override fun onStop() {
    super.onStop()
    presenter?.stop()
  }

  /**
   * Checks driver one's title, first name, last name and licence in that order, then the same four
   * for driver two when there are two drivers. The first blank field shows its own alert and
   * returns false, so the user sees one message at a time. For example, if driver one is complete
   * and driver two's last name is blank, only the second-last-name message appears.
   */
  private fun validateDriverForm(): Boolean {
    if (BuyInsureMO.motor!!.drivers!!.size == 2) {
      // StringUtils.isBlank treats empty and whitespace-only text as blank, so a title made only
      // of spaces fails.
      if (StringUtils.isBlank(spnNameTitle1.spn.selectedItem.toString())) {
        DialogUtil.alertDialog(getString(R.string.mo_message_driver_first_title_invalid), context)
        return false
      }
      if (StringUtils.isBlank(etName1.editTextString)) {
        DialogUtil.alertDialog(getString(R.string.mo_message_driver_first_firstname_invalid), context)
        return false
      }
      if (StringUtils.isBlank(etLastName1.editTextString)) {
        DialogUtil.alertDialog(getString(R.string.mo_message_driver_first_lastname_invalid), context)
        return false
      }
      if (StringUtils.isBlank(etCarLicense1.editTextString)) {
        DialogUtil.alertDialog(getString(R.string.mo_message_driver_first_carlicense), context)
        return false
      }

      if (StringUtils.isBlank(spnNameTitle2.spn.selectedItem.toString())) {
        DialogUtil.alertDialog(getString(R.string.mo_message_driver_second_title_invalid), context)
        return false
      }
      if (StringUtils.isBlank(etName2.editTextString)) {
        DialogUtil.alertDialog(getString(R.string.mo_message_driver_second_firstname_invalid), context)
        return false
      }
      if (StringUtils.isBlank(etLastName2.editTextString)) {
        DialogUtil.alertDialog(getString(R.string.mo_message_driver_second_lastname_invalid), context)
        return false
      }
      if (StringUtils.isBlank(etCarLicense2.editTextString)) {
        DialogUtil.alertDialog(getString(R.string.mo_message_driver_second_carlicense), context)
        return false
      }
    } else {
      // With one driver, or none, only driver one's four fields are checked.
      if (StringUtils.isBlank(spnNameTitle1.spn.selectedItem.toString())) {
        DialogUtil.alertDialog(getString(R.string.mo_message_driver_first_title_invalid), context)
        return false
      }
      if (StringUtils.isBlank(etName1.editTextString)) {
        DialogUtil.alertDialog(getString(R.string.mo_message_driver_first_firstname_invalid), context)
        return false
      }
      if (StringUtils.isBlank(etLastName1.editTextString)) {
        DialogUtil.alertDialog(getString(R.string.mo_message_driver_first_lastname_invalid), context)
        return false
      }
      if (StringUtils.isBlank(etCarLicense1.editTextString)) {
        DialogUtil.alertDialog(getString(R.string.mo_message_driver_first_carlicense), context)
        return false
      }
    }

    // Reached only when every checked field is non-blank.
    return true
  }

  /**
   * This and the view callbacks below have empty bodies, so results the presenter delivers through
   * them have no effect on this screen.
   */
  override fun setUpAmphurSpinner(result: Amphur) {

  }

  override fun setUpZipcodeTextView(result: Zipcode) {

  }

  override fun setUpCarSubMobel(result: CarSubModel) {

  }

  override fun setUpDistrictSpinner(result: District) {

  }

  override fun setCarVoluntary(result: CarVoluntaryModel) {

  }

  override fun setCarYear(result: CarYear) {

  }

  override fun setCarover(result: Carover) {

  }

  override fun setUpCarModelSpinner(result: CarModel) {

  }

  override fun setUpCarBandValuntarySpinner(result: CarBrand) {

  }

  override fun setUpProvinceSpinner(result: Province) {

  }
}
