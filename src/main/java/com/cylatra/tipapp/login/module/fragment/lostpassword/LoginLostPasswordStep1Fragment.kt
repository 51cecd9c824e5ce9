/*
 * Step 1 of the lost-password flow: the user enters an email, and the OK button hands it to the
 * presenter for validation and a reset request. Email edit events from TipEditText, routed through
 * the presenter, enable or disable the OK button. The presenter's result shows a dialog whose
 * button stores the email in LostPasswordData and moves to step 2. The password callbacks do
 * nothing and both password ids are 0, because this screen has only the email field.
 */
package com.cylatra.tipapp.login.module.fragment.lostpassword

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.widget.Scheme
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.dialog.listener.SimpleDialogClickListener
import com.cylatra.tipapp.login.module.fragment.LoginBaseFragment

class LoginLostPasswordStep1Fragment : LoginBaseFragment<LoginLostPasswordContractor.Presenter>(), LoginLostPasswordContractor.View {

    lateinit var fragmentHelperDelegate: FragmentHelperDelegate
    /**
     * setupView copies this into the email field. restoreArgument fills it from the "email"
     * argument: empty when the key is missing, null when there are no arguments.
     */
    var emailString: String? = ""

    override fun bindView(view: android.view.View) {
    }

    override fun emailFailed() {
        requireView().findViewById<TipEditText>(R.id.etLostPasswordEmail).inputIsWrong()
    }

    override fun emailPassed() {
        requireView().findViewById<TipEditText>(R.id.etLostPasswordEmail).inputIsCorrect()
    }

    override fun newPasswordFailed() {

    }

    override fun newPasswordPassed() {

    }

    override fun confirmPasswordFailed() {

    }

    override fun confirmPasswordPassed() {

    }

    override fun setOkButton(isEnabled: Boolean) {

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

    override fun getLocale(): String {
        return getString(R.string.locale)
    }

    override fun getNewPasswordId() = 0

    override fun getConfirmPasswordId() = 0

    companion object {
        fun newInstance(): LoginLostPasswordStep1Fragment {
            val fragment = LoginLostPasswordStep1Fragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun setSubmitButton(enabled: Boolean) {
        requireView().findViewById<Button>(R.id.btnLostPasswordOk).isEnabled = enabled
    }

    /**
     * Returns the real id of the email field so the presenter can match email edit events to this
     * screen. requireView throws if the fragment has no view at that moment.
     */
    override fun getEtEmailId() = requireView().findViewById<TipEditText>(R.id.etLostPasswordEmail).id

    override fun getLayoutView() = R.layout.fragment_lost_password_step1

    override fun createPresenter() {
        LoginLostPasswordPresenter.createPresenter(this)
    }

    override fun initialize() {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun restoreView() {

    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    override fun setupView() {
        requireView().findViewById<TipEditText>(R.id.etLostPasswordEmail).validate(Scheme.EMAIL)
        requireView().findViewById<TipEditText>(R.id.etLostPasswordEmail).setText(emailString)

        // The email is checked again on click; validateEmail sends the reset request only when the
        // address is well formed.
        requireView().findViewById<Button>(R.id.btnLostPasswordOk).setOnClickListener {
            presenter!!.validateEmail(
                requireView().findViewById<TipEditText>(R.id.etLostPasswordEmail).editTextString,
                getString(R.string.locale)
            )
        }

        requireView().findViewById<Button>(R.id.btnLostPasswordBack).setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<TextView>(R.id.tvLostPasswordForgotUsername).setOnClickListener {
            presenter!!.gotoLostUsername()
        }
    }

    /**
     * The email is read from the field when the dialog button is pressed and saved to
     * LostPasswordData, which later steps use to log in.
     */
    override fun showAlertDialogAndGotoStep2(response: String?) {

        super.alertDialog(response, object: SimpleDialogClickListener {
            override fun onDialogNeutralButtonClick(data: Bundle?) {
                LostPasswordData.email = requireView().findViewById<TipEditText>(R.id.etLostPasswordEmail).editTextString
                presenter!!.gotoLostPasswordStep2()
            }
        })
    }

    override fun restoreArgument(argument: Bundle?) {
        emailString = argument?.getString("email", "")
    }

    override fun onStart() {
        super.onStart()
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<TipEditText>(R.id.etLostPasswordEmail).removeListener()
        presenter?.stop()
    }
}
