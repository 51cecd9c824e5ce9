/*
 * Drives the address step of profile editing. callService copies every field of the shared
 * ProfileEdit state into a ProfileBody and passes it to ProfileManager, and the reply is handled
 * when a ProfileResult is posted on RxBus. Location lists are handled the same way:
 * callGetProvince asks CarManager, and Province, Amphur, District and Zipcode events are passed on
 * to the view. start registers on the bus and then runs preload, so events are only received
 * between start and stop, and preselection needs preload to have run first.
 */
package com.cylatra.tipapp.profile.module.edit.fragment

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.cylatra.tipapp.builderblock.mvp.CylatraPresenter
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.profile.model.ProfileBody
import com.cylatra.tipapp.profile.model.ProfileResult
import com.cylatra.tipapp.profile.module.ProfileEdit
import com.cylatra.tipapp.profile.network.ProfileManager
import com.cylatra.tipapp.singleton_info.User

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger

class ProfileEditAddressPresenter(view: ProfileEditAddressContractor.View) : CylatraPresenter<ProfileEditAddressContractor.View>(view), ProfileEditAddressContractor.Presenter, AnkoLogger {

    var view: ProfileEditAddressContractor.View? = view
    /**
     * Names of the stored address to preselect. Each is used once: its handler passes it to the
     * view and then clears it, so a later reload of the same list is not preselected again.
     */
    var preloadProvince: String? = null
    var preloadDistrict: String? = null
    var preloadSubdistrict: String? = null

    override fun callService() {
        view?.showLoadingDialog()
        val profileBody = ProfileBody()
        profileBody.prefix = ProfileEdit.prefix
        profileBody.firstName = ProfileEdit.firstName
        profileBody.lastName = ProfileEdit.lastName
        profileBody.gender = ProfileEdit.gender
        profileBody.telNo = ProfileEdit.telNo
        profileBody.birthDate = ProfileEdit.birthDate
        profileBody.citizenId = ProfileEdit.citizenId
        profileBody.houseNo = ProfileEdit.houseNo
        profileBody.villageNo = ProfileEdit.villageNo
        profileBody.lane = ProfileEdit.lane
        profileBody.villageName = ProfileEdit.villageName
        profileBody.road = ProfileEdit.road
        profileBody.subDistrict = ProfileEdit.subDistrict
        profileBody.district = ProfileEdit.district
        profileBody.province = ProfileEdit.province
        profileBody.postalCode = ProfileEdit.postalCode
        profileBody.email = ProfileEdit.email
        profileBody.provinceEn = ProfileEdit.provinceEn
        profileBody.districtEn = ProfileEdit.districtEn
        profileBody.subDistrictEn = ProfileEdit.subDistrictEn
        profileBody.provinceId = ProfileEdit.provinceId
        profileBody.districtId = ProfileEdit.districtId
        profileBody.subDistrictId = ProfileEdit.subDistrictId
        profileBody.laneEn = ProfileEdit.laneEn
        profileBody.villageNameEn = ProfileEdit.villageNameEn
        profileBody.roadEn = ProfileEdit.roadEn
        profileBody.firstNameEn = ProfileEdit.firstNameEn
        profileBody.lastNameEn = ProfileEdit.lastNameEn
        profileBody.prefixEn = ProfileEdit.prefixEn
        profileBody.genderEn = ProfileEdit.genderEn
        profileBody.lineId = ProfileEdit.lineId
        profileBody.friendCode = ProfileEdit.friendCode
        profileBody.registerCode = ProfileEdit.registerCode
        profileBody.depIDOwner = ProfileEdit.depIDOwner
        profileBody.cardType = ProfileEdit.cardType

        // Only subDistrict is copied into the local user before the request is sent; the stored
        // email goes with it, as updateInfo always overwrites the email.
        val profileResult = ProfileResult()
        profileResult.subDistrict = ProfileEdit.subDistrict
        profileResult.email = User.email
        User.updateInfo(profileResult)

        // The reply is handled by onUserProfileResult, which also dismisses the loading dialog
        // shown at the start of this method.
        ProfileManager.editUserProfile(profileBody, view!!.locale)
    }

    @Subscribe
    fun onUserProfileResult(result: ProfileResult) {
        view?.dismissDialog()
        // A responseCode of "-1" marks a failure; a null code is not equal to it and falls into
        // the success branch. A failure with a blank description only closes the loading dialog.
        if (result.responseCode.equals("-1")) {
            if (StringUtils.isNotBlank(result.responseDesc)) {
                view?.showAlertError(result.responseDesc!!)
            }
        } else {
            // On success the finish dialog is shown with an empty message, and the whole result
            // then replaces the local user data.
            view?.showAlertDialogFinishOnClick("")
            User.updateInfo(result)
        }
    }

    override fun callGetProvince(lang: String) {
        CarManager.getProvinceImpl(lang)
    }

    @Subscribe
    fun onGetProvince(result: Province) {
        // All three preload names are passed with the province list, but only preloadProvince is
        // cleared here; the district and subdistrict names wait for their own Amphur and District
        // events.
        view?.setUpProvinceSpinner(result, preloadProvince, preloadDistrict, preloadSubdistrict)
        preloadProvince?.let {
            view?.preSelectProvince(it)
        }
        preloadProvince = null
    }

    @Subscribe
    fun onGetAmphur(result: Amphur) {
        view?.setUpAmphurSpinner(result)
        preloadDistrict?.let {
            view?.preSelectDistrict(it)
        }
        preloadDistrict = null
    }

    @Subscribe
    fun onGetDistrict(result: District) {
        view?.setUpDistrictSpinner(result)
        preloadSubdistrict?.let {
            view?.preSelectSubdistrict(it)
        }
        preloadSubdistrict = null
    }

    @Subscribe
    fun onGetZipcode(result: Zipcode) {
        view?.setUpZipcodeTextView(result)
    }

    // Picks the stored address in the view's language; if only the other language is filled, shows that one instead
    private fun preload() {
        // Example: with locale "EN", a blank provinceEn and a filled province, haveOneOther
        // becomes true and the Thai province, district and subdistrict are shown through the
        // set*Another calls, while the preload fields still take the English values, which are
        // blank here. Any locale other than "TH" takes the English branch.
        if (view?.locale == "TH") {
            if (StringUtils.isBlank(User.province) && StringUtils.isNotBlank(User.provinceEn)) {
                view?.haveOneOther = true
                view?.setProvinceAnother(User.provinceEn!!)
                view?.setAmphurAnother(User.districtEn!!)
                view?.setDistrictAnother(User.subDistrictEn!!)
            }

            preloadProvince = User.province
            preloadDistrict = User.district
            preloadSubdistrict = User.subDistrict
        } else {
            if (StringUtils.isBlank(User.provinceEn) && StringUtils.isNotBlank(User.province)) {
                view?.haveOneOther = true
                view?.setProvinceAnother(User.province!!)
                view?.setAmphurAnother(User.district!!)
                view?.setDistrictAnother(User.subDistrict!!)
            }

            preloadProvince = User.provinceEn
            preloadDistrict = User.districtEn
            preloadSubdistrict = User.subDistrictEn
        }
    }

    override fun start() {
        RxBus.get().register(this)
        preload()
    }

    override fun stop() {
        RxBus.get().unregister(this)
    }

    companion object {
        fun createPresenter(view: ProfileEditAddressContractor.View): ProfileEditAddressPresenter {
            return ProfileEditAddressPresenter(view)
        }
    }
}
