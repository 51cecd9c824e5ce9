/*
 * Shows the final step of the lost-password flow, whose only action is an OK button that calls
 * gotoWelcome on the shared presenter. It implements the same view contract as the other steps,
 * and the field ids it reports are 0. The presenter is registered with this fragment as its view
 * and is started and stopped from the fragment's onStart and onStop.
 */
package com.cylatra.tipapp.login.module.fragment.lostpassword

import android.os.Bundle
import android.view.View
import android.widget.Button

import com.cylatra.tipapp.R
import com.cylatra.tipapp.login.module.fragment.LoginBaseFragment

class LoginLostPasswordStep4Fragment : LoginBaseFragment<LoginLostPasswordContractor.Presenter>(), LoginLostPasswordContractor.View {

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

    override fun getLayoutView() = R.layout.fragment_lost_password_step4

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
    }

    override fun createPresenter() {
        LoginLostPasswordPresenter.createPresenter(this)
    }

    override fun setupView() {

        // No input is read here; pressing OK only calls gotoWelcome on the presenter.
        requireView().findViewById<Button>(R.id.btnLostPasswordStep4Ok).setOnClickListener { getPresenter().gotoWelcome() }

        }
    override fun onStart() {
        super.onStart()
        // Safe call skips start when no presenter is available.
        getPresenter()?.start()
    }

    override fun onStop() {
        super.onStop()
        getPresenter()?.stop()
    }

    companion object {
        fun newInstance(): LoginLostPasswordStep4Fragment {
            // Created with an empty argument Bundle; this step takes no input from the previous
            // one.
            val bundle = Bundle()
            val fragment = LoginLostPasswordStep4Fragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
