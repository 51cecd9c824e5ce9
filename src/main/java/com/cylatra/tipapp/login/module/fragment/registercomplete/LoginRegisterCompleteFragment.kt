/*
 * Fragment shown after registration finishes. restoreArgument takes the name, surname and customer
 * class from its arguments. setupView then wires the edit and society buttons, writes the greeting
 * and adjusts the layout for a first-time Facebook session. Finally setupView asks the API for the
 * current profile using the bearer token. On a successful response User is updated and the
 * customer type is shown, while an unsuccessful one resets Token. The presenter's start and stop
 * follow the fragment's onStart and onStop.
 */
package com.cylatra.tipapp.login.module.fragment.registercomplete

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.cylatra.tipapp.R
import com.cylatra.tipapp.login.module.fragment.LoginBaseFragment
import com.cylatra.tipapp.profile.model.ProfileResult
import com.cylatra.tipapp.profile.module.edit.activity.ProfileEditActivity
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginRegisterCompleteFragment : LoginBaseFragment<LoginRegisterCompleteContractor.Presenter>(), LoginRegisterCompleteContractor.View {

    companion object {

        fun newInstance() = LoginRegisterCompleteFragment().apply { arguments = Bundle() }
    }

    /**
     * These are nullable because Bundle.getString can return null. restoreArgument replaces the ""
     * defaults with null when the bundle or a key is missing.
     */
    var username: kotlin.String? = ""
    var userSurname: kotlin.String? = ""
    var customerClass: kotlin.String? = ""
    var password: kotlin.String? = ""
    var usernameForLogin: kotlin.String? = ""

    override fun setupView() {
        // Edit button: in a first-time Facebook session it closes the host activity; otherwise it
        // opens profile editing.
        view!!.findViewById<Button>(R.id.btnRegisterCompleteEdit).setOnClickListener {

            if (Session.isFaceBookFirsttime) {
                activity?.finish()
            } else {
                goToEditProfile()
            }
        }
        // The session flag is set before finishing, so it is already set when the activity closes.
        view!!.findViewById<Button>(R.id.btnRegisterCompleteTipSociety).setOnClickListener {
            Session.isGotoTipSociety = true
            activity?.finish()
        }
        val tvRegisterLabel = view!!.findViewById<TextView>(R.id.tvRegisterLabel2)
        // The format receives username and userSurname as arguments, and a missing argument is
        // passed in as null.
        tvRegisterLabel.text = getString(R.string.login_register_complete_name,username,userSurname)

        // In a first-time Facebook session the edit button is relabelled as back-to-home, which
        // matches its finish() behaviour, and the fifth label is hidden.
        if (Session.isFaceBookFirsttime) {
            view!!.findViewById<Button>(R.id.btnRegisterCompleteEdit).setText(R.string.btn_back_to_home_label)
            val tvRegisterLabel5 = view!!.findViewById<TextView>(R.id.tvRegisterLabel5)
            tvRegisterLabel5.visibility = android.view.View.GONE
        }
        // The profile request is sent each time setupView runs.
        getMe(Token.bearerToken)

    }

    override fun createPresenter() {
        LoginRegisterCompletePresenter.createPresenter(this)
    }

    override fun getLayoutView(): Int = R.layout.fragment_register_complete

    override fun restoreArgument(bundle: Bundle?) {
        username = bundle?.getString("username")
        userSurname = bundle?.getString("userSurname")
        customerClass = bundle?.getString("customerClass")

    }

    override fun restoreView() {
    }

    override fun initialize() {
    }

    override fun bindView(view: android.view.View) {
    }


    override fun onStart() {
        super.onStart()
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    /**
     * The "fromRegister" extra is set to true. Nothing starts if the fragment has no activity.
     */
    fun goToEditProfile() {
        val intent = Intent(context, ProfileEditActivity::class.java)
        intent.putExtra("fromRegister", true)
        activity?.startActivity(intent)
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    /**
     * Builds the API from the shared Retrofit instance and enqueues the me call asynchronously, so
     * the results arrive in the callbacks below.
     */
    private fun getMe(bearToken: String) {

        val api = com.cylatra.tipapp.service.helpers.Interface.retrofit.create(com.cylatra.tipapp.service.helpers.Interface::class.java)
        api.me(bearToken).enqueue(object : Callback<ProfileResult> {
            override fun onResponse(call: Call<ProfileResult>, response: Response<ProfileResult>) {
                if (response.isSuccessful) {
                    // This throws if a successful response has a null body or User ends up with a
                    // null customerType. The third label is shown only for a non-blank type; for
                    // example, "Gold" renders as the class label followed by " Gold".
                    User.updateInfo(response.body()!!)
                    if (!User.customerType!!.isBlank()) {
                        // the fragment's view may already be gone when the response arrives
                        view?.findViewById<TextView>(R.id.tvRegisterLabel3)?.visibility = android.view.View.VISIBLE
                        view?.findViewById<TextView>(R.id.tvRegisterLabel3)?.text = "${getString(R.string.register_complete_customer_class)} ${User.customerType!!}"

                        if (User.customerType!! == "Gold") {
                            val sdkVersion = Build.VERSION.SDK_INT
                        }
                    }

                } else {
                    // A non-2xx response resets Token with two empty strings and 0.
                    Token.init("", "", 0)


                }
            }

            override fun onFailure(call: Call<ProfileResult>, t: Throwable) {
            }
        })
    }
}
