/*
 * Lets the user edit a postal address: text fields are filled from User, and three cascading
 * spinners (province, district, sub-district) are filled from location lists that come back
 * through setUpProvinceSpinner, setUpAmphurSpinner and setUpDistrictSpinner after requests made
 * through the presenter or CarManager. Each level is fetched in two locales: R.string.locale to
 * fill the spinner, and R.string.localeSwap only to translate between names and ids. This keeps
 * each chosen place known by id and by name in both languages in the paired *Name, *NameAnother
 * and *Id fields. When haveOneOtherLang is set, a preload chain runs from other-language names
 * down to preselected items. The save button copies everything into ProfileEdit and then asks the
 * presenter to call its service.
 */
package com.cylatra.tipapp.profile.module.edit.fragment

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog
import com.cylatra.tipapp.builderblock.widget.dialog.listener.SimpleDialogClickListener
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.AmphurData
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.DistrictData
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.ProvinceData
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.profile.module.ProfileEdit
import com.cylatra.tipapp.singleton_info.User
import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger

/**
 * Acts as the MVP View of ProfileEditAddressContractor. The presenter is made in createPresenter
 * and is started and stopped with onStart and onStop.
 */
class ProfileEditAddressFragment : CylatraMvpFragment<ProfileEditAddressContractor.Presenter>(),
        ProfileEditAddressContractor.View, AnkoLogger {

    //#region Attribute
    lateinit var fragmentDelegate: FragmentHelperDelegate
    /**
     * True during the preload chain, where the address is rebuilt from names given in the other
     * language. While it is true, the selection listeners start no lookups of their own, and a
     * sub-district selection turns it off again.
     */
    var haveOneOtherLang = false
    /**
     * Each of these three flags is set true just before a localeSwap list of its level is
     * requested, and set false when the matching setUp*Spinner method receives that list.
     */
    var isLoadProvinceAnother = false
    var isLoadAmphurAnother = false
    var isLoadDistrictAnother = false

    /**
     * Adapters kept so the preSelect* methods can find the position of a label; each stays null
     * until its first list arrives.
     */
    var spnProvinceAdapter : TipSpinnerAdapter? = null
    var spnDistrictAdapter : TipSpinnerAdapter? = null
    var spnSubDistrictAdapter : TipSpinnerAdapter? = null

    /**
     * Rows of the last current-locale province list, used to turn the selected label back into an
     * id.
     */
    var provinceDataList : MutableList<ProvinceData> = mutableListOf()
    /**
     * provinceName is the label in the current locale, provinceNameAnother is the same place in
     * the swapped locale, and provinceId is the id used to match the two lists.
     */
    var provinceName : String = ""
    var provinceNameAnother : String = ""
    var provinceId : String = ""
    /**
     * The amphur* fields back the District spinner and the district* fields back the Subdistrict
     * spinner; save writes them to district* and subDistrict* respectively.
     */
    var amphurDataList : MutableList<AmphurData> = mutableListOf()
    var amphurName : String = ""
    var amphurNameAnother : String = ""
    var amphurId : String = ""
    var districtDataList : MutableList<DistrictData> = mutableListOf()
    var districtName : String = ""
    var districtNameAnother : String = ""
    var districtId : String = ""
    //#endregion

    //#region Lifecycle Method
    override fun getLayoutView(): Int {
        return R.layout.fragment_profile_edit_address
    }

    override fun bindView(view: View?) {

    }

    /**
     * Gives the post code and Moo fields a numeric keyboard and wires the save button. It also
     * turns on setShowHintBtn for the three fields of the language that is not R.string.locale.
     */
    override fun setupView() {
        //#region Define INPUT TYPE
        requireView().findViewById<TipEditText>(R.id.etProfileEditAddressPostOfficeAddress).setInputType(InputType.TYPE_CLASS_NUMBER)
        requireView().findViewById<TipEditText>(R.id.etProfileEditAddressMoo).setInputType(InputType.TYPE_CLASS_NUMBER)
        //#endregion

        //#region Button Click Save
        requireView().findViewById<Button>(R.id.btnSave).setOnClickListener(object: View.OnClickListener{
            // Reads every field into the shared ProfileEdit object before validate(). Names in the
            // spinner language come from the spinners; names in the other language come from the
            // *NameAnother fields, which the localeSwap lookups fill.
            override fun onClick(p0: View?) {
                ProfileEdit.apply{
                    houseNo = requireView().findViewById<TipEditText>(R.id.etProfileEditAddressNumber).getEditTextString()
                    villageNo = requireView().findViewById<TipEditText>(R.id.etProfileEditAddressMoo).getEditTextString()
                    lane = requireView().findViewById<TipEditText>(R.id.etProfileEditAddressSoi).getEditTextString()
                    laneEn = requireView().findViewById<TipEditText>(R.id.etProfileEditAddressSoiEn).getEditTextString()
                    villageName = requireView().findViewById<TipEditText>(R.id.etProfileEditAddressVillage).getEditTextString()
                    villageNameEn = requireView().findViewById<TipEditText>(R.id.etProfileEditAddressVillageEn).getEditTextString()
                    road = requireView().findViewById<TipEditText>(R.id.etProfileEditAddressRoad).getEditTextString()
                    roadEn = requireView().findViewById<TipEditText>(R.id.etProfileEditAddressRoadEn).getEditTextString()

                    // Example: with locale "TH", the province spinner label goes to province and
                    // provinceNameAnother goes to provinceEn; with any other locale the two are
                    // swapped. The ?. leaves a field null when its spinner has no selected item.
                    if(getString(R.string.locale).equals("TH")) {
                        province = requireView().findViewById<TipSpinner>(R.id.spnProfileEditAddressProvince).spn.selectedItem?.toString()
                        subDistrict = requireView().findViewById<TipSpinner>(R.id.spnProfileEditAddressSubdistrict).spn.selectedItem?.toString()
                        district = requireView().findViewById<TipSpinner>(R.id.spnProfileEditAddressDistrict).spn.selectedItem?.toString()
                        provinceEn = provinceNameAnother
                        districtEn = amphurNameAnother
                        subDistrictEn = districtNameAnother
                    } else {
                        provinceEn = requireView().findViewById<TipSpinner>(R.id.spnProfileEditAddressProvince).spn.selectedItem?.toString()
                        subDistrictEn = requireView().findViewById<TipSpinner>(R.id.spnProfileEditAddressSubdistrict).spn.selectedItem?.toString()
                        districtEn = requireView().findViewById<TipSpinner>(R.id.spnProfileEditAddressDistrict).spn.selectedItem?.toString()
                        province = provinceNameAnother
                        district = amphurNameAnother
                        subDistrict = districtNameAnother
                    }

                    // Ids are taken from the fields whatever the locale, because the two language
                    // lists are matched by id. amphurId is saved as districtId and districtId as
                    // subDistrictId.
                    provinceId = getCurrentProvinceId()
                    districtId = getCurrentDistrictId()
                    subDistrictId = getCurrentSubDistrictId()
                    postalCode = requireView().findViewById<TipEditText>(R.id.etProfileEditAddressPostOfficeAddress)?.getEditTextString()
                }

                // validate() only hands off to presenter.callService(), so ProfileEdit has to be
                // filled before it runs.
                validate()
            }
        })
        //#endregion

        if(getString(R.string.locale).equals("TH")) {
            requireView().findViewById<TipEditText>(R.id.etProfileEditAddressSoiEn).setShowHintBtn(true)
            requireView().findViewById<TipEditText>(R.id.etProfileEditAddressVillageEn).setShowHintBtn(true)
            requireView().findViewById<TipEditText>(R.id.etProfileEditAddressRoadEn).setShowHintBtn(true)
        } else {
            requireView().findViewById<TipEditText>(R.id.etProfileEditAddressSoi).setShowHintBtn(true)
            requireView().findViewById<TipEditText>(R.id.etProfileEditAddressVillage).setShowHintBtn(true)
            requireView().findViewById<TipEditText>(R.id.etProfileEditAddressRoad).setShowHintBtn(true)
        }
    }

    /**
     * Selects the entry whose label equals the given name. A null adapter or a name that is not
     * found (position -1) leaves the spinner unchanged.
     */
    override fun preSelectProvince(preloadProvince: String?) {
        val adapter = spnProvinceAdapter
        if(adapter != null) {
            val position = adapter.getPosition(preloadProvince)
            if(position != -1) {
                requireView().findViewById<TipSpinner>(R.id.spnProfileEditAddressProvince).spn
                    .setSelection(position)
            }
        }
    }

    /**
     * Same lookup as preSelectProvince, for the District spinner, which holds amphur labels.
     */
    override fun preSelectDistrict(preloadDistrict: String?) {
        val adapter = spnDistrictAdapter
        if(adapter != null) {
            val position = adapter.getPosition(preloadDistrict)
            if(position != -1) {
                requireView().findViewById<TipSpinner>(R.id.spnProfileEditAddressDistrict).spn
                    .setSelection(position)
            }
        }
    }

    /**
     * Same lookup as preSelectProvince, for the Subdistrict spinner, which holds district labels.
     */
    override fun preSelectSubdistrict(preloadSubdistrict: String?) {
        val adapter = spnSubDistrictAdapter
        if(adapter != null) {
            val position = adapter.getPosition(preloadSubdistrict)
            if(position != -1) {
                requireView().findViewById<TipSpinner>(R.id.spnProfileEditAddressSubdistrict).spn
                    .setSelection(position)
            }
        }
    }

    override fun restoreArgument(bundle: Bundle?) {}
    override fun restoreInstanceState(savedInstanceState: Bundle?) {}
    override fun saveInstanceState(outState: Bundle?) {}
    override fun restoreView() {}

    /**
     * The ?. skips the call when no presenter is set.
     */
    override fun onStart() {
        super.onStart()
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }
    //#endregion

    override fun createPresenter() {
        ProfileEditAddressPresenter.createPresenter(this)
    }

    companion object {
        fun newInstance() = ProfileEditAddressFragment()
    }

    override fun showAlertError(msg: String) {
        DialogUtil.alertDialog(msg, context)
    }

    override fun showLoadingDialog() {
        showLoading(fragmentManager)
    }

    override fun dismissDialog() {
        super.dismissDialog()
    }

    override fun showAlertDialog(message: String) {
        super.alertDialogAndGotoDashboard(message)
    }

    /**
     * Copies the saved address from User into the text fields and sets the English-only filter. It
     * then starts the province chain with a current-locale request; the spinners fill only once
     * setUpProvinceSpinner receives an answer.
     */
    override fun initialize() {
        requireView().findViewById<TipEditText>(R.id.etProfileEditAddressNumber).setText(User.houseNo)
        requireView().findViewById<TipEditText>(R.id.etProfileEditAddressMoo).setText(User.villageNo)
        requireView().findViewById<TipEditText>(R.id.etProfileEditAddressSoi).setText(User.lane)
        requireView().findViewById<TipEditText>(R.id.etProfileEditAddressVillage).setText(User.villageName)
        requireView().findViewById<TipEditText>(R.id.etProfileEditAddressRoad).setText(User.road)

        requireView().findViewById<TipEditText>(R.id.etProfileEditAddressSoiEn).setText(User.laneEn)
        requireView().findViewById<TipEditText>(R.id.etProfileEditAddressVillageEn).setText(User.villageNameEn)
        requireView().findViewById<TipEditText>(R.id.etProfileEditAddressRoadEn).setText(User.roadEn)

        requireView().findViewById<TipEditText>(R.id.etProfileEditAddressPostOfficeAddress).setText(User.postalCode)

        filterEnglish()

        presenter.callGetProvince(getString(R.string.locale))
    }

    /**
     * Handles province lists in both the current locale and the swapped one. A list asked for in
     * localeSwap (its lang) only maps names or ids across languages and never rebuilds the
     * spinner; isLoadProvinceAnother is set while such a request is on its way.
     */
    override fun setUpProvinceSpinner(result: Province, preProvince: String?, preAmphur: String?, preDistrict: String?) {
        // Set when preProvince is missing from the current labels. It makes the listener's first
        // run skip the district request, so the single-entry district and sub-district spinners
        // built below stay in place.
        var checkPreAnotherLang = false

        // In the preload chain, the other-language name is turned into provinceId and the
        // current-locale list is requested again. Otherwise, the id picked in the spinner is
        // turned into provinceNameAnother for saving.
        if(result.lang == getString(R.string.localeSwap)) {
            if(haveOneOtherLang == true) {
                result.getProvinces().forEach {
                    if(it.getLabel().equals(provinceNameAnother)) {
                        provinceId = it.getId()
                        presenter.callGetProvince(getString(R.string.locale))
                    }
                }
            } else {
                result.getProvinces().forEach {
                    if(it.getId().equals(provinceId)) {
                        provinceNameAnother = it.getLabel()
                        Log.v("DEBUG_ANOTHER_LANG", provinceNameAnother)
                    }
                }
            }

            // The swapped-locale request has been answered.
            isLoadProvinceAnother = false
        } else {
            if(haveOneOtherLang == true) {
                // In the preload chain the first current-locale answer arrives before any id is
                // known. It is dropped and a swapped list is fetched to find the id; the spinner
                // is built from the second current-locale answer.
                if (StringUtils.isBlank(provinceId)) {
                    isLoadProvinceAnother = true
                    presenter.callGetProvince(getString(R.string.localeSwap))
                    return
                } else {
                    // With the id known, the current-locale label is stored for preselection, and
                    // the chain moves on to the swapped-locale amphur list of this province.
                    result.getProvinces().forEach {
                        if (it.getId().equals(provinceId)) {
                            provinceName = it.getLabel()
                            isLoadAmphurAnother = true
                            CarManager.getAmphurImpl(getString(R.string.localeSwap), it.getId())
                        }
                    }
                }
            }

            // provinceDataList is rebuilt from this answer. The labels get a leading empty entry
            // so that position 0 is a blank choice; for example, provinces A and B give ["", A,
            // B], with A at position 1.
            provinceDataList.clear()
            val minPosition = mutableListOf<String>( "" )
            result.getProvinces().forEach {
                minPosition.add(it.getLabel())
                provinceDataList.add(it)
            }
            // A preProvince that is not among the labels replaces the blank first entry, giving
            // for example ["X", A, B]. The district and sub-district spinners then show only
            // preAmphur and preDistrict.
            if(StringUtils.isNotBlank(preProvince) && !minPosition.contains(preProvince)) {
                minPosition.set(0, preProvince!!)
                checkPreAnotherLang = true

                if(StringUtils.isNotBlank(preAmphur)) {
                    val minPosition1 = mutableListOf<String>(preAmphur!!)
                    spnDistrictAdapter = TipSpinnerAdapter(getContext(), minPosition1)
                    requireView().findViewById<TipSpinner>(R.id.spnProfileEditAddressDistrict)
                            .setSpinnerAdapter(spnDistrictAdapter!!)
                }

                if(StringUtils.isNotBlank(preDistrict)) {
                    val minPosition1 = mutableListOf<String>(preDistrict!!)
                    spnSubDistrictAdapter = TipSpinnerAdapter(getContext(), minPosition1)
                    requireView().findViewById<TipSpinner>(R.id.spnProfileEditAddressSubdistrict)
                            .setSpinnerAdapter(spnSubDistrictAdapter!!)
                }
            }

            spnProvinceAdapter = TipSpinnerAdapter(getContext(), minPosition)
            requireView().findViewById<TipSpinner>(R.id.spnProfileEditAddressProvince)
                .setSpinnerAdapter(spnProvinceAdapter!!)

            // Preselection happens only in the preload chain, where provinceName was just set from
            // the id.
            if(haveOneOtherLang == true) {
                preSelectProvince(provinceName)
            }

            requireView().findViewById<TipSpinner>(R.id.spnProfileEditAddressProvince)
                .spn.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: android.widget.AdapterView<*>, view: View?, pos: Int, l: Long) {
                    // The id is found by label. A label that matches no row, such as the blank
                    // entry or a foreign preProvince, keeps the previous provinceId.
                    provinceName = requireView().findViewById<TipSpinner>(R.id.spnProfileEditAddressProvince)
                        .spn.selectedItem.toString()

                    provinceDataList.forEach {
                        if(provinceName.equals(it.getLabel())) {
                            provinceId = it.getId()
                        }
                    }

                    // Outside the preload chain, each pick also fetches the swapped list so that
                    // provinceNameAnother follows the choice.
                    if(haveOneOtherLang == false) {
                        isLoadProvinceAnother = true
                        presenter.callGetProvince(getString(R.string.localeSwap))
                    }

                    // The district list is fetched only for a real pick: not during the preload
                    // chain, and not on the first run after a foreign preProvince.
                    if(checkPreAnotherLang == false && haveOneOtherLang == false) {
                        if(StringUtils.isNotBlank(provinceId)) {
                            CarManager.getAmphurImpl(getString(R.string.locale), provinceId)
                        }
                    }
                    // Any province change blanks the post code; it is filled again only after a
                    // sub-district pick.
                    setZipcode("")
                    // Cleared after the first run so that later picks load districts normally.
                    checkPreAnotherLang = false
                }

                override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {

                }
            }
        }
    }

    /**
     * Follows the same two-locale pattern as setUpProvinceSpinner, one level down. A swapped list
     * maps amphurNameAnother to amphurId during preload, or amphurId to amphurNameAnother
     * otherwise; a current-locale list rebuilds the District spinner.
     */
    override fun setUpAmphurSpinner(result: Amphur) {
        if(result.lang == getString(R.string.localeSwap)) {
            if(haveOneOtherLang) {
                result.getAmphur().forEach {
                    if(it.getLabel().equals(amphurNameAnother)) {
                        amphurId = it.getId()
                        if(StringUtils.isNotBlank(provinceId)) {
                            // Preload chain: once the id is found, the current-locale list of the
                            // same province is fetched to build the spinner.
                            CarManager.getAmphurImpl(getString(R.string.locale), provinceId)
                        }
                    }
                }
            } else {
                result.getAmphur().forEach {
                    if(it.getId().equals(amphurId)) {
                        amphurNameAnother = it.getLabel()
                        Log.v("DEBUG_ANOTHER_LANG", amphurNameAnother)
                    }
                }
            }

            isLoadAmphurAnother = false
        } else {
            // With the id known, amphurName is stored for preselection, and the swapped
            // sub-district list of this amphur is requested next.
            if(haveOneOtherLang) {
                result.getAmphur().forEach {
                    if(it.getId().equals(amphurId)) {
                        amphurName = it.getLabel()
                        isLoadDistrictAnother = true
                        CarManager.getDistrictImpl(getString(R.string.localeSwap), it.getId())
                    }
                }
            }

            // Entries start with a blank one, as for provinces, and every row of this answer is
            // added to amphurDataList.
            val minPosition = mutableListOf<String>( "" )
            result.getAmphur().forEach {
                minPosition.add(it.getLabel())
                amphurDataList.add(it)
            }

            spnDistrictAdapter = TipSpinnerAdapter(getContext(), minPosition)
            requireView().findViewById<TipSpinner>(R.id.spnProfileEditAddressDistrict)
                .setSpinnerAdapter(spnDistrictAdapter!!)

            if(haveOneOtherLang) {
                preSelectDistrict(amphurName)
            }

            requireView().findViewById<TipSpinner>(R.id.spnProfileEditAddressDistrict)
                .spn.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: android.widget.AdapterView<*>, view: View?, pos: Int, l: Long) {
                    amphurName = requireView().findViewById<TipSpinner>(R.id.spnProfileEditAddressDistrict)
                        .spn.selectedItem.toString()

                    amphurDataList.forEach {
                        if(amphurName.equals(it.getLabel())) {
                            amphurId = it.getId()
                        }
                    }

                    // Outside preload, a pick fetches the swapped amphur list again to get
                    // amphurNameAnother, and fetches the current-locale sub-districts of the
                    // chosen amphur. A blank id skips the call that needs it.
                    if(haveOneOtherLang == false) {
                        isLoadAmphurAnother = true

                        if(StringUtils.isNotBlank(provinceId)) {
                            CarManager.getAmphurImpl(getString(R.string.localeSwap), provinceId)
                        }

                        if(StringUtils.isNotBlank(amphurId)) {
                            CarManager.getDistrictImpl(getString(R.string.locale), amphurId)
                        }
                    }

                    // A district change blanks the post code until a sub-district is picked.
                    setZipcode("")
                }

                override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {

                }
            }
        }
    }

    /**
     * Third level, same pattern: swapped lists map between districtNameAnother and districtId, and
     * current-locale lists rebuild the Subdistrict spinner. Unlike the upper levels, the
     * current-locale branch starts no further request; the zip code lookup comes from the
     * listener.
     */
    override fun setUpDistrictSpinner(result: District) {
        if(result.lang == getString(R.string.localeSwap)) {
            if(haveOneOtherLang) {
                result.getDistricts().forEach {
                    if(it.getLabel().equals(districtNameAnother)) {
                        districtId = it.getId()
                        if(StringUtils.isNotBlank(amphurId)) {
                            CarManager.getDistrictImpl(getString(R.string.locale), amphurId)
                        }
                    }
                }
            } else {
                result.getDistricts().forEach {
                    if(it.getId().equals(districtId)) {
                        districtNameAnother = it.getLabel()
                        Log.v("DEBUG_ANOTHER_LANG", districtNameAnother)
                    }
                }
            }

            isLoadDistrictAnother = false
        } else {
            // districtName is looked up here only so the preload chain can preselect it.
            if(haveOneOtherLang) {
                result.getDistricts().forEach {
                    if(it.getId().equals(districtId)) {
                        districtName = it.getLabel()
                    }
                }
            }

            val minPosition = mutableListOf<String>( "" )

            result.getDistricts().forEach {
                minPosition.add(it.getLabel())
                districtDataList.add(it)
            }

            spnSubDistrictAdapter = TipSpinnerAdapter(getContext(), minPosition)
            requireView().findViewById<TipSpinner>(R.id.spnProfileEditAddressSubdistrict)
                .setSpinnerAdapter(spnSubDistrictAdapter!!)

            if(haveOneOtherLang) {
                preSelectSubdistrict(districtName)
            }

            requireView().findViewById<TipSpinner>(R.id.spnProfileEditAddressSubdistrict)
                .spn.onItemSelectedListener = object : android.widget.AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: android.widget.AdapterView<*>, view: View?, pos: Int, l: Long) {
                    districtName = requireView().findViewById<TipSpinner>(R.id.spnProfileEditAddressSubdistrict)
                        .spn.selectedItem.toString()

                    districtDataList.forEach {
                        if(districtName.equals(it.getLabel())) {
                            districtId = it.getId()
                        }
                    }

                    // Whatever the mode, a swapped-locale district request is marked as on its way.
                    isLoadDistrictAnother = true
                    if(haveOneOtherLang == false) {
                        if(StringUtils.isNotBlank(amphurId)) {
                            CarManager.getDistrictImpl(getString(R.string.localeSwap), amphurId)
                        }
                    }

                    // Ends the preload chain, so from here on a pick at any level starts its own
                    // lookups.
                    haveOneOtherLang = false

                    // The post code is looked up by the three current-locale names, not by ids.
                    CarManager.getZipcodeImpl(provinceName, amphurName, districtName)
                }

                override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {

                }
            }
        }
    }

    /**
     * A blank zip code in the answer leaves the field as it is.
     */
    override fun setUpZipcodeTextView(result: Zipcode) {
        if(StringUtils.isNotBlank(result.getZipcode())) {
            setZipcode(result.getZipcode())
        }
    }

    override fun setZipcode(zipcode: String) {
        requireView().findViewById<TipEditText>(R.id.etProfileEditAddressPostOfficeAddress).setText(zipcode)
    }

    /**
     * Shows the update-success message, and OK starts DashboardActivity. Nothing is shown when
     * fragmentManager is null.
     */
    override fun showAlertDialogFinishOnClick(string: String) {
        fragmentManager?.let {
            TipDialog.showSimpleDialog(it, "", getString(R.string.profile_message_update_success), "OK", object : SimpleDialogClickListener {
                override fun onDialogNeutralButtonClick(data: Bundle?) {
                    startActivity(Intent(context, DashboardActivity::class.java))
                }
            })
        }
    }

    /**
     * Read by the save handler. getCurrentDistrictId returns amphurId and getCurrentSubDistrictId
     * returns districtId, following the spinner naming.
     */
    fun getCurrentProvinceId(): String = provinceId
    fun getCurrentDistrictId(): String = amphurId
    fun getCurrentSubDistrictId(): String = districtId
    /**
     * Exposes R.string.locale through the View interface.
     */
    override val locale: String get() = getString(R.string.locale)

    fun validate() {
        presenter.callService()
    }

    /**
     * Drops any inserted text that is not a substring of R.string.digitEnglish: returning ""
     * rejects it and null keeps it. Each insertion is checked as one chunk, so a typed character
     * passes if it appears in that string, and a pasted run passes only if it appears there as one
     * block. Deletions have an empty source, which every string contains, so they pass.
     */
    private fun filterEnglish() {
        val filter =  object : InputFilter {
            override fun filter(source: CharSequence?, start: Int, end:Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                val engNum = context?.getString(R.string.digitEnglish)
                return if(source != null && !engNum!!.contains("" + source))
                    ""
                else null
            }
        }

        // Assigning filters replaces any filters already set on these EditTexts.
        requireView().findViewById<TipEditText>(R.id.etProfileEditAddressSoiEn).editText!!.filters = arrayOf(filter)
        requireView().findViewById<TipEditText>(R.id.etProfileEditAddressVillageEn).editText!!.filters = arrayOf(filter)
        requireView().findViewById<TipEditText>(R.id.etProfileEditAddressRoadEn).editText!!.filters = arrayOf(filter)
    }

    /**
     * Exposes haveOneOtherLang through the View interface. Setting it true before a province list
     * arrives starts the preload chain.
     */
    override var haveOneOther: Boolean
        get() = haveOneOtherLang
        set(bool) { haveOneOtherLang = bool }
    /**
     * These setters supply the other-language names that the preload chain matches against the
     * swapped lists.
     */
    override fun setProvinceAnother(province: String) { provinceNameAnother = province }
    override fun setAmphurAnother(amphur: String) { amphurNameAnother = amphur }
    override fun setDistrictAnother(district: String) { districtNameAnother = district }
}
