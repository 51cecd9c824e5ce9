/*
 * Lets the user enter and confirm a new password in the lost-password flow, then passes both to
 * the shared presenter. setupView attaches password-scheme validation to both fields, and the
 * presenter-facing callbacks mark each field correct or wrong and toggle the OK button. Pressing
 * OK compares the two entries locally first; only matching values reach changePassword, while a
 * mismatch shows an alert instead. The presenter is started and stopped with the fragment's
 * onStart and onStop.
 */
package com.cylatra.tipapp.login.module.fragment.lostpassword

import android.os.Bundle
import android.view.View
import android.widget.Button

import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.widget.Scheme
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.login.module.fragment.LoginBaseFragment

class LoginLostPasswordStep3Fragment : LoginBaseFragment<LoginLostPasswordContractor.Presenter>(), LoginLostPasswordContractor.View {

    /**
     * Starts as an empty string; restoreArgument overwrites it, and it becomes null when that
     * receives a null bundle.
     */
    var email: String? = ""
    override fun bindView(view: View?) {

    }

    override fun getLocale(): String {
        return getString(R.string.locale)
    }
    override fun getEtEmailId() = 0

    override fun emailPassed() {

    }

    override fun emailFailed() {

    }

    /**
     * Gives the presenter the view id of the new-password field; requireView throws if this runs
     * before the view exists or after it is destroyed.
     */
    override fun getNewPasswordId() = requireView().findViewById<TipEditText>(R.id.etLostPasswordLostPasswordStep3new).id

    override fun newPasswordPassed() {
        requireView().findViewById<TipEditText>(R.id.etLostPasswordLostPasswordStep3new).inputIsCorrect()
    }

    override fun newPasswordFailed() {
        requireView().findViewById<TipEditText>(R.id.etLostPasswordLostPasswordStep3new).inputIsWrong()
    }

    override fun getConfirmPasswordId() = requireView().findViewById<TipEditText>(R.id.etLostPasswordLostPasswordStep3newConfirm).id

    override fun confirmPasswordPassed() {
        requireView().findViewById<TipEditText>(R.id.etLostPasswordLostPasswordStep3newConfirm).inputIsCorrect()
    }

    override fun confirmPasswordFailed() {
        requireView().findViewById<TipEditText>(R.id.etLostPasswordLostPasswordStep3newConfirm).inputIsWrong()
    }

    /**
     * The parameter shadows the button's own isEnabled, so this. is needed to assign the property
     * instead of the read-only argument.
     */
    override fun setOkButton(isEnabled: Boolean) {
        requireView().findViewById<Button>(R.id.btnLostPasswordStep3Ok).apply {
            this.isEnabled = isEnabled
        }
    }

    override fun getLayoutView() = R.layout.fragment_lost_password_step3

    override fun restoreView() {
        
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        
    }

    override fun initialize() {
        
    }

    override fun showLoading() {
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
        
    }

    override fun saveInstanceState(outState: Bundle) {
    }

    override fun restoreArgument(bundle: Bundle?) {
        // Reads the "email" key with an empty-string default; a null bundle makes the safe call
        // yield null.
        email = bundle?.getString("email", "")
    }

    override fun createPresenter() {
        LoginLostPasswordPresenter.createPresenter(this)
    }

    override fun setupView() {
        // Both fields get the same PASSWORD scheme, so each is checked against identical rules.
        requireView().findViewById<TipEditText>(R.id.etLostPasswordLostPasswordStep3new).validate(Scheme.PASSWORD)
        requireView().findViewById<TipEditText>(R.id.etLostPasswordLostPasswordStep3newConfirm).validate(Scheme.PASSWORD)

        requireView().findViewById<Button>(R.id.btnLostPasswordStep3Ok).setOnClickListener {
            val password = requireView().findViewById<TipEditText>(R.id.etLostPasswordLostPasswordStep3new).getEditTextString()
            val confirmPassword = requireView().findViewById<TipEditText>(R.id.etLostPasswordLostPasswordStep3newConfirm).getEditTextString()
            // Exact string equality, case-sensitive: "Pass1" and "pass1" differ and show the
            // not-match alert without contacting the presenter.
            if(password != confirmPassword) {
                showAlertDialogAndDismiss(getString(R.string.login_message_password_not_match))
            } else {
                // Both values are forwarded even though they are equal at this point, so the
                // presenter receives the confirmation too.
                getPresenter().changePassword(password, confirmPassword)
            }
        }
        requireView().findViewById<Button>(R.id.btnLostPasswordStep3Back).setOnClickListener { activity?.onBackPressed() }
    }

    override fun onStart() {
        super.onStart()
        getPresenter()?.start()
    }

    override fun onStop() {
        super.onStop()
        getPresenter()?.stop()
    }

    companion object {
        fun newInstance(): LoginLostPasswordStep3Fragment {
            val bundle = Bundle()
            val fragment = LoginLostPasswordStep3Fragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
