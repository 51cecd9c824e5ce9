/*
 * Drives the sign-up screen: it collects name, surname, password, phone, email, an optional
 * register code and a friend code, and hands registration to the presenter. Each field is checked
 * locally when Register is tapped. If a register code was typed, the server must accept it before
 * `presenter.register()` runs; otherwise registration starts at once. The presenter reads field
 * values through the getters and reports each field's result through the matching passed/failed
 * callbacks. `onStart` starts the presenter, and `onStop` detaches field listeners and then stops
 * it.
 */
package com.cylatra.tipapp.login.module.fragment.register

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.widget.Scheme
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog
import com.cylatra.tipapp.login.helper.event.utility.isEmail
import com.cylatra.tipapp.login.helper.event.utility.isMobileNumber
import com.cylatra.tipapp.login.helper.event.utility.isPassword
import com.cylatra.tipapp.login.helper.event.utility.isText
import com.cylatra.tipapp.login.model.RegisterCodeResponse
import com.cylatra.tipapp.login.module.fragment.LoginBaseFragment
import com.cylatra.tipapp.service.helpers.Interface
import kotlinx.android.synthetic.main.fragment_register.*
import org.apache.commons.lang3.StringUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginRegisterFragment : LoginBaseFragment<LoginRegisterContractor.Presenter>(), LoginRegisterContractor.View {
    /**
     * Reported to the presenter through `getIsDhipayaMember`; nothing in this class sets it, so it
     * stays false unless outside code changes it.
     */
    var isMemberShip: Boolean = false

    override fun createPresenter() {
        LoginRegisterPresenter.createPresenter(this)
    }

    override fun initialize() {}
    override fun restoreArgument(bundle: Bundle?) {}
    override fun restoreView() {}
    override fun restoreInstanceState(savedInstanceState: Bundle?) {}
    override fun saveInstanceState(outState: Bundle?) {}


    override fun setupView() {

        // The register-code path and the direct path both end in `presenter.register()`, but the
        // register-code path gets there only after the server returns responseCode "200".
        btnRegisterRegister.setOnClickListener {
            // `validate()` checks every field before returning, so all wrong fields are marked in
            // one tap rather than only the first.
            if (validate()) {
                if (StringUtils.isNotBlank(etRegisterRegisterCode.editTextString)) {
                    checkRegisterCode(etRegisterRegisterCode.editTextString)
                } else {
                    presenter.register()
                }
            }
        }

        btnRegisterGoBack.setOnClickListener {
            activity?.onBackPressed()
        }
        etRegisterName.validate(Scheme.TEXT)
        // Assigning the filters array replaces any input filters the inner EditText already had,
        // so the symbol filter is the only one left on the name and surname boxes.
        etRegisterName.editText!!.filters = arrayOf(filter)
        etRegisterSurname.validate(Scheme.TEXT)
        etRegisterSurname.editText!!.filters = arrayOf(filter)
        etRegisterPassword.validate(Scheme.PASSWORD)
        etRegisterPhone.validate(Scheme.PHONENUMBER)
        etRegisterEmail.validate(Scheme.EMAIL)
        etRegisterPhone.setMaxLength(10)
        // Only the email box gets the Done handler, since it is the last required field.
        etRegisterEmail.editText?.setOnEditorActionListener(onRegisterEmailClick())
        etRegisterFriendCode.setShowHintBtn(true)

    }

    // Rejects typed input made of symbols and emoticons
    var filter = object : InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): String? {
            // Returning "" drops the inserted text and null keeps it. A chunk is dropped only when
            // the whole inserted text appears as one run inside this list and is not made only of
            // letters, so a single typed symbol is rejected. A pasted mix such as "a#" does not
            // appear in the list and is kept.
            if (source != null && source.any { !it.isLetter() } && "~#^|$%*!@/()-'\":;,?{}=!$^';,?×÷<>{}€£¥₩%~`¤♡♥_|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪:-);-):-D:-(:'(:฿&+√π÷×¶∆£€\$¢^\\©®™℅[]".contains(source.toString())) {
                return ""
            }
            return null
        }
    }

    override fun clearToolTop() {
        etRegisterName.dismissTooltip()
        etRegisterSurname.dismissTooltip()
        etRegisterPassword.dismissTooltip()
        etRegisterPhone.dismissTooltip()
        etRegisterEmail.dismissTooltip()
    }

    private fun onRegisterEmailClick() = TextView.OnEditorActionListener { v, actionId, event ->
        var handled = false
        // Only the Done action is consumed; returning false for any other action lets the editor's
        // default handling run.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // `toggleSoftInput` flips the keyboard's visibility, so pressing Done while the
            // keyboard is open hides it.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            etRegisterEmail.clearFocus()
            handled = true
        }
        handled
    }

    /**
     * Each field fails if it is blank or if its format check rejects it. For example, a name of "
     * " is caught by `isBlank` and marked wrong without `isText` being called.
     */
    private fun validate(): Boolean {
        var valid = true
        if (StringUtils.isBlank(etRegisterName.editTextString) || !etRegisterName.editTextString.isText()) {
            etRegisterName.inputIsWrong()
            valid = false
        }
        if (StringUtils.isBlank(etRegisterSurname.editTextString) || !etRegisterSurname.editTextString.isText()) {
            etRegisterSurname.inputIsWrong()
            valid = false
        }
        if (StringUtils.isBlank(etRegisterPassword.editTextString) || !etRegisterPassword.editTextString.isPassword()) {
            etRegisterPassword.inputIsWrong()
            valid = false
        }
        if (StringUtils.isBlank(etRegisterPhone.editTextString) || !etRegisterPhone.editTextString.isMobileNumber()) {
            etRegisterPhone.inputIsWrong()
            valid = false
        }
        if (StringUtils.isBlank(etRegisterEmail.editTextString) || !etRegisterEmail.editTextString.isEmail()) {
            etRegisterEmail.inputIsWrong()
            valid = false
        }

        return valid
    }

    /**
     * Lets the presenter enable or disable Register, for example while input is incomplete or a
     * request is running.
     */
    override fun setRegisterButton(enabled: Boolean) {
        btnRegisterRegister.isEnabled = enabled

    }

    /**
     * These id getters expose the view id of each input widget to the presenter.
     */
    override fun getEtNameId(): Int {
        return etRegisterName.id
    }

    override fun getEtSurnameId(): Int {
        return etRegisterSurname.id
    }

    override fun getEtPasswordId(): Int {
        return etRegisterPassword.id
    }

    override fun getEtPhoneId(): Int {
        return etRegisterPhone.id
    }

    override fun getEtEmailId(): Int {
        return etRegisterEmail.id
    }

    override fun getLayoutView(): Int = R.layout.fragment_register

    override fun bindView(view: View?) {}

    /**
     * The null check keeps `start()` from running if no presenter has been attached yet.
     */
    override fun onStart() {
        super.onStart()
        if (presenter != null)
            presenter.start()
    }


    /**
     * Field listeners are removed before the presenter stops, so no field events reach it after
     * this point.
     */
    override fun onStop() {
        super.onStop()
        etRegisterName.removeListener()
        etRegisterSurname.removeListener()
        etRegisterPassword.removeListener()
        etRegisterPhone.removeListener()
        etRegisterEmail.removeListener()
        if (presenter != null)
            presenter.stop()
    }

    /**
     * The presenter calls these pass/fail pairs to mark a single field as right or wrong,
     * separately from the full check in `validate()`.
     */
    override fun namePassed() {
        etRegisterName.inputIsCorrect()
    }

    override fun nameFailed() {
        etRegisterName.inputIsWrong()
    }

    override fun surnamePassed() {
        etRegisterSurname.inputIsCorrect()
    }

    override fun surnameFailed() {
        etRegisterSurname.inputIsWrong()
    }

    override fun passwordPassed() {
        etRegisterPassword.inputIsCorrect()
    }

    override fun passwordFailed() {
        etRegisterPassword.inputIsWrong()
    }

    override fun phonePassed() {
        etRegisterPhone.inputIsCorrect()
    }

    override fun phoneFailed() {
        etRegisterPhone.inputIsWrong()
    }

    override fun emailPassed() {
        etRegisterEmail.inputIsCorrect()
    }

    override fun emailFailed() {
        etRegisterEmail.inputIsWrong()
    }

    /**
     * The presenter reads the current text through these getters when it builds the registration
     * request.
     */
    override fun getEtNameText(): String {
        return etRegisterName.editTextString
    }

    override fun getEtSurnameText(): String {
        return etRegisterSurname.editTextString
    }

    override fun getEtPasswordText(): String {
        return etRegisterPassword.editTextString
    }

    override fun getEtPhoneText(): String {
        return etRegisterPhone.editTextString
    }

    override fun getEtEmailText(): String {
        return etRegisterEmail.editTextString
    }

    override fun showLoading() {
        // `fragmentManager` is null while the fragment is detached; in that case no loading dialog
        // is shown.
        fragmentManager?.let { TipDialog.showLoadingDialog(it) }

    }

    override fun getFriendCode(): String {
        return etRegisterFriendCode.editTextString
    }

    override fun getIsDhipayaMember(): Boolean {
        return isMemberShip
    }

    override fun idCardFail() {
        // Shows an alert with a localized message; the presenter calls it when it rejects an ID
        // card number.
        DialogUtil.alertDialog(resources.getString(R.string.profile_card_number_invalid), context)
    }


    override fun isNameBlank() {
        DialogUtil.alertDialog(resources.getString(R.string.profile_fill_name), context)
    }

    override fun isSurnameBlank() {
        DialogUtil.alertDialog(resources.getString(R.string.profile_fill_last_name), context)
    }

    /**
     * This is the same locale resource string that `checkRegisterCode` sends to the server.
     */
    override fun getLocale(): String {
        return getString(R.string.locale)
    }

    private fun filterEnglish(){
        var stopWord = object : InputFilter {
            override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                val conditionWord: String? = context?.getString(R.string.digitEnglish)

                return if (source != null && !conditionWord!!.contains("$source"))
                    ""
                else
                    null
            }

        }
    }

    override fun getRegisterCode(): String {
        return etRegisterRegisterCode.editTextString
    }

    /**
     * Builds a Retrofit service, shows the loading dialog and sends the code asynchronously. On
     * Android, Retrofit delivers the callbacks on the main thread, so they can update the UI
     * directly.
     */
    private fun checkRegisterCode(registerCode: String) {
        val service = Interface.retrofit.create(Interface::class.java)

        val request: Call<RegisterCodeResponse> = service.checkRegisterCode(getString(R.string.locale),
                registerCode)

        fragmentManager?.let { TipDialog.showLoadingDialog(it) }

        request.enqueue(object : Callback<RegisterCodeResponse> {
            override fun onResponse(call: Call<RegisterCodeResponse>, response: Response<RegisterCodeResponse>) {

                // The dialog is closed first in both callbacks, so the spinner never stays up
                // after a reply or a failure.
                TipDialog.dismissDialog()
                if (response.isSuccessful) {
                    // responseCode "500" shows the server's description and "200" continues to
                    // registration. Any other code, or an HTTP status that is not successful, only
                    // closes the loading dialog.
                    if (response.body()!!.responseCode == "500") {
                        DialogUtil.alertDialog(response.body()!!.responseDesc, activity)
                    }else if (response.body()!!.responseCode == "200") {
                        presenter.register()
                    }
                }
            }

            override fun onFailure(call: Call<RegisterCodeResponse>, t: Throwable) {

                TipDialog.dismissDialog()
                // A network or parsing failure shows the exception's message as the alert text.
                DialogUtil.alertDialog(t.message, activity)
            }
        })
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments Bundle already attached.
         */
        fun newInstance(): LoginRegisterFragment = LoginRegisterFragment().apply { arguments = Bundle() }
    }

}
