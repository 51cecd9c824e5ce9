/*
 * Shows the four-digit entry step of the lost-password flow and hands the entered code to the
 * shared presenter. setupView starts with the OK button disabled, and a text watcher re-evaluates
 * it after each edit, so only typing can enable it. Pressing OK first stores the text in
 * LostPasswordData.password and only then asks the presenter to log in, so the presenter can read
 * the stored value. onStart and onStop forward to the presenter's start and stop, so its active
 * period follows the fragment's started state.
 */
package com.cylatra.tipapp.login.module.fragment.lostpassword

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button

import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.login.module.fragment.LoginBaseFragment

import org.apache.commons.lang3.StringUtils

class LoginLostPasswordStep2Fragment : LoginBaseFragment<LoginLostPasswordContractor.Presenter>(), LoginLostPasswordContractor.View {

    override fun bindView(view: View?) {

    }
    override fun getLocale(): String {
        return getString(R.string.locale)
    }
    override fun emailPassed() {

    }

    override fun emailFailed() {

    }

    /**
     * Returns 0 rather than a real view id; getConfirmPasswordId and getEtEmailId here do the
     * same.
     */
    override fun getNewPasswordId() = 0

    override fun newPasswordPassed() {

    }

    override fun newPasswordFailed() {

    }

    override fun getConfirmPasswordId() = 0

    override fun confirmPasswordPassed() {

    }

    override fun confirmPasswordFailed() {

    }

    override fun setOkButton(isEnabled: Boolean) {

    }

    override fun getLayoutView() = R.layout.fragment_lost_password_step2

    override fun restoreView() {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun initialize() {

    }

    override fun getEtEmailId() = 0

    override fun showLoading() {
        // Passes this fragment's manager to the base class, which shows the loading display
        // through it.
        super.showLoading(fragmentManager)
    }

    override fun dismissDialog() {
        super.dismissDialog()
    }

    override fun showAlertDialogAndDismiss(response: String?) {
        super.alertDialogAndDismiss(response)
    }

    override fun showAlertDialogAndGotoStep2(response: String?) {

    }

    override fun setSubmitButton(enabled: Boolean) {
        requireView().findViewById<Button>(R.id.btnLostPasswordOk).apply {
            isEnabled = enabled
        }
    }

    override fun saveInstanceState(outState: Bundle) {
    }

    override fun restoreArgument(bundle: Bundle?) {
    }

    override fun createPresenter() {
        // Registers this fragment as the presenter's view; the return value is not stored in this
        // method.
        LoginLostPasswordPresenter.createPresenter(this)
    }

    override fun setupView() {
        // Starts disabled so the code cannot be submitted until the watcher has seen at least four
        // non-blank characters.
        requireView().findViewById<Button>(R.id.btnLostPasswordStep2Ok).isEnabled = false

        requireView().findViewById<TipEditText>(R.id.etLostPasswordLostPasswordStep2fourDigit)
                .getEditText()!!.addTextChangedListener(object: TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Blank input, including whitespace only, always keeps the button off;
                        // otherwise at least 4 characters are needed, so "123" stays disabled
                        // and "1234" enables it.
                        if(StringUtils.isNotBlank(s!!.toString()))
                            requireView().findViewById<Button>(R.id.btnLostPasswordStep2Ok).isEnabled = s.toString().length >= 4
                        else
                            requireView().findViewById<Button>(R.id.btnLostPasswordStep2Ok).isEnabled = false
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                })
        requireView().findViewById<Button>(R.id.btnLostPasswordStep2Ok).setOnClickListener {
            // Stored before the presenter call so use4digitToLogin can read the code from the
            // shared object; only the locale string is passed as an argument.
            LostPasswordData.password = requireView().findViewById<TipEditText>(R.id.etLostPasswordLostPasswordStep2fourDigit).getEditTextString()
            getPresenter().use4digitToLogin(getString(R.string.locale))
        }
        // Back defers to the activity's own back handling; the typed code is not stored on this
        // path.
        requireView().findViewById<Button>(R.id.btnLostPasswordStep2Back).setOnClickListener { activity?.onBackPressed() }
    }

    override fun onStart() {
        super.onStart()
        // Safe call: if no presenter is available yet, start is skipped instead of throwing.
        getPresenter()?.start()
    }

    override fun onStop() {
        super.onStop()
        getPresenter()?.stop()
    }

    companion object {
        fun newInstance(): LoginLostPasswordStep2Fragment {
            // The arguments Bundle is empty, so nothing is passed in when this step is created.
            val bundle = Bundle()
            val fragment = LoginLostPasswordStep2Fragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
