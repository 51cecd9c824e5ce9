/*
 * Declares the contract between the address edit screen and its presenter. The presenter feeds the
 * location lists level by level (province, amphur, district, then zipcode) and preselects the
 * stored address. The view reports its language through locale and shows loading, error and
 * completion dialogs.
 */
package com.cylatra.tipapp.profile.module.edit.fragment

import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.Zipcode

interface ProfileEditAddressContractor {
    interface View : CylatraContractorView<Presenter> {
        /**
         * Set to true by the presenter when the stored address exists only in the other language;
         * the set*Another methods then receive those names.
         */
        var haveOneOther: Boolean
        fun showAlertDialogFinishOnClick(string: String)
        fun showLoadingDialog()
        fun dismissDialog()
        fun showAlertDialog(message: String)
        val locale: String
        fun setUpProvinceSpinner(result: Province, preProvince: String?, preAmphur: String?, preDistrict: String?)
        fun setUpAmphurSpinner(result: Amphur)
        fun setUpDistrictSpinner(result: District)
        fun setUpZipcodeTextView(result: Zipcode)
        fun showAlertError(msg: String)
        fun setProvinceAnother(province: String)
        fun setAmphurAnother(amphur: String)
        fun setDistrictAnother(district: String)
        fun setZipcode(zipcode: String)
        fun preSelectProvince(preloadProvince: String?)
        fun preSelectDistrict(preloadDistrict: String?)
        fun preSelectSubdistrict(preloadSubdistrict: String?)
    }

    interface Presenter : CylatraContractorPresenter {
        fun callService()
        fun callGetProvince(lang: String)
    }

}
