/*
 * Shows the registration terms and lets the user continue only after ticking the acceptance
 * checkbox. On setup it wires the buttons, shows a progress dialog and fetches the terms text
 * asynchronously; every response or failure path dismisses the dialog. The register button hands
 * off to the presenter, which posts the registration event.
 */
package com.cylatra.tipapp.login.module.fragment.acceptterm

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import com.cylatra.tipapp.R
import com.cylatra.tipapp.common.ProgressDialogHelper
import com.cylatra.tipapp.login.module.fragment.LoginBaseFragment
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.service.models.pa.TermsAndConditionsModel

import org.jetbrains.anko.AnkoLogger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginAcceptTermFragment : LoginBaseFragment<LoginAcceptTermContractor.Presenter>(), LoginAcceptTermContractor.View, AnkoLogger {

  private var progressDialog: ProgressDialogHelper? = null

  override fun createPresenter() {
    LoginAcceptTermPresenter.createPresenter(this)
  }

  override fun initialize() {
    // This is null when no context is attached; every later use is a safe call, so the dialog is
    // then simply skipped.
    progressDialog = context?.let { ProgressDialogHelper(it) }
  }

  override fun bindView(view: View) {

  }

  override fun getLayoutView(): Int {
    return R.layout.fragment_accept_term
  }

  override fun restoreView() {

  }

  override fun restoreArgument(bundle: Bundle) {

  }

  override fun restoreInstanceState(savedInstanceState: Bundle) {

  }

  override fun setupView() {
    view!!.findViewById<Button>(R.id.btnAcceptTermRegister).setOnClickListener {
      presenter.gotoRegister()
    }

    view!!.findViewById<Button>(R.id.btnAcceptTermGoBack).setOnClickListener {
      activity?.onBackPressed()
    }

    // The register button's enabled state follows the checkbox on each change.
    view!!.findViewById<CheckBox>(R.id.cbAcceptTerm).setOnCheckedChangeListener { _, isChecked -> setRegisterButton(isChecked) }

    progressDialog?.show()
    getTermRegister()
  }

  private fun getTermRegister() {
    // The locale comes from a string resource, so the request follows the app's current language.
    Interface.retrofit.create(Interface::class.java)
        .getTermPrivacy(getString(R.string.locale), "SURROUND", "REGISTERED", null)
        .enqueue(object : Callback<TermsAndConditionsModel> {
          override fun onResponse(call: Call<TermsAndConditionsModel>?, response: Response<TermsAndConditionsModel>?) {
            if (response!!.isSuccessful) {
              // A successful response must have a body, or !! throws; a null terms field leaves
              // the text unchanged.
              if (response.body()!!.termAndPrivacy != null) {
                // Skipped when the fragment's view no longer exists by the time the callback
                // arrives.
                view?.findViewById<TextView>(R.id.tvLoginAcceptTermDetail)?.text = response.body()?.termAndPrivacy
              }

              progressDialog?.dismiss()
            } else {
              progressDialog?.dismiss()
            }
          }

          // A transport failure only hides the dialog and leaves the terms text untouched.
          override fun onFailure(call: Call<TermsAndConditionsModel>?, t: Throwable?) {
            progressDialog?.dismiss()
          }
        })
  }

  override fun saveInstanceState(outState: Bundle) {
  }

  override fun setRegisterButton(enabled: Boolean) {
    view!!.findViewById<Button>(R.id.btnAcceptTermRegister).isEnabled = enabled
  }

  override fun onStart() {
    super.onStart()
    // The presenter's start and stop follow the fragment's onStart and onStop.
    presenter?.start()
  }

  override fun onStop() {
    super.onStop()
    presenter?.stop()
  }


  companion object {
    fun newInstance(): LoginAcceptTermFragment {
      return LoginAcceptTermFragment()
    }
  }
}
