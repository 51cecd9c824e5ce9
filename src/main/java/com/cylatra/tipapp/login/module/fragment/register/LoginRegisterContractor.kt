/*
 * Declares the register screen's contract. The view exposes a resource id and the current text for
 * the name, surname, email, phone and password fields, plus a register code, locale, membership
 * flag and friend code. It also receives per-field pass or fail signals, an ID-card failure, a
 * register-button switch, loading and tooltip clearing. The presenter has a single entry point,
 * register.
 */
package com.cylatra.tipapp.login.module.fragment.register

import com.cylatra.tipapp.builderblock.mvp.CylatraContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraContractorView

class LoginRegisterContractor {
    interface View : CylatraContractorView<Presenter> {
        fun getRegisterCode(): String
        fun getLocale(): String
        fun getEtNameId(): Int
        fun getEtNameText(): String
        fun getEtSurnameId(): Int
        fun getEtSurnameText(): String
        fun getEtEmailId(): Int
        fun getEtEmailText(): String
        fun getEtPhoneId(): Int
        fun getEtPhoneText(): String
        fun getEtPasswordId(): Int
        fun getEtPasswordText(): String
        fun getIsDhipayaMember(): Boolean
        fun getFriendCode(): String
        /**
         * These return Unit despite their names: they are signals telling the view a field is
         * blank, not queries that answer whether it is blank.
         */
        fun isNameBlank()
        fun isSurnameBlank()
        fun namePassed()
        fun surnamePassed()
        fun emailPassed()
        fun phonePassed()
        fun passwordPassed()
        fun setRegisterButton(enabled: Boolean)
        fun showLoading()
        fun clearToolTop()
        fun nameFailed()
        fun surnameFailed()
        fun emailFailed()
        fun phoneFailed()
        fun passwordFailed()
        fun idCardFail()
    }

    interface Presenter : CylatraContractorPresenter {
        fun register()
    }
}
