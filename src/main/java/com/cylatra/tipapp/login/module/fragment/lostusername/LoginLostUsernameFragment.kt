/*
 * Shows the lost-username screen with four click targets. One asks the presenter to open the
 * add-friend URL. One goes back. Two start a phone call to a number taken from string resources.
 * Each call first goes through a Dexter CALL_PHONE check. If a rationale is needed, a choice
 * dialog lets the user continue or cancel the request. On grant the number is dialled with Anko's
 * makeCall, and on denial an alert tells the user to go to settings. The presenter is created in
 * createPresenter and is started and stopped with the fragment's onStart and onStop.
 */
package com.cylatra.tipapp.login.module.fragment.lostusername

import android.Manifest
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog
import com.cylatra.tipapp.builderblock.widget.dialog.listener.ChoiceDialogClickListener
import com.cylatra.tipapp.login.module.fragment.LoginBaseFragment
import org.jetbrains.anko.browse
import org.jetbrains.anko.support.v4.makeCall

class LoginLostUsernameFragment : LoginBaseFragment<LoginLostUsernameContractor.Presenter>(), LoginLostUsernameContractor.View {

    override fun getLayoutView(): Int {
        return R.layout.fragment_lost_username
    }

    override fun initialize() {

    }

    override fun restoreArgument(bundle: Bundle?) {

    }

    override fun restoreView() {

    }

    override fun bindView(rootView: android.view.View?) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    override fun createPresenter() {
        LoginLostUsernamePresenter.createPresenter(this)
    }

    /**
     * Uses view!!, so this must run only after the root view exists, or it throws. Each widget is
     * looked up once, here, and not on every click.
     */
    override fun setupView() {
        view!!.findViewById<Button>(R.id.btnAddTipInsureAsLineFriend).setOnClickListener {
            // Goes through the presenter rather than straight to openLineAddFriend, which the
            // presenter then calls back on this view.
            presenter.gotoLineAddFriend()
        }

        view!!.findViewById<Button>(R.id.btnLostUsernameBack).setOnClickListener {
            // Back is left to the host activity; if no activity is attached, the click does
            // nothing.
            activity?.onBackPressed()
        }

        view!!.findViewById<TextView>(R.id.tvLostUsernameCallCenter).setOnClickListener {
            callToCallCenter()
        }

        view!!.findViewById<TextView>(R.id.tvLostUsernameCallCenter1736).setOnClickListener {
            callTo1736()
        }
    }

    /**
     * The Dexter request stays open until a button is tapped, because continuePermissionRequest
     * and cancelPermissionRequest on the token are what move it on. With no fragment manager, no
     * dialog is shown.
     */
    fun showPermissionRationale(token: PermissionToken) {
        fragmentManager?.let {
            TipDialog.showChoiceDialog(it, "", getString(R.string.login_confirm_call), getString(R.string.login_button_allow), getString(R.string.login_button_not_allow),
                    object : ChoiceDialogClickListener {
                        override fun onDialogPositiveButtonClick(data: Bundle?) {
                            token.continuePermissionRequest()
                        }

                        override fun onDialogNegativeButtonClick(data: Bundle?) {
                            token.cancelPermissionRequest()
                        }
                    })
        }

    }

    /**
     * Returns at once while another Dexter request is running, so quick taps on the two call
     * labels cannot start overlapping requests. The number is captured by the listener and dialled
     * only after the permission is granted.
     */
    private fun requestPermission(callingNumber: String) {
        if (Dexter.isRequestOngoing()) {
            return
        }

        Dexter.checkPermission(object : PermissionListener {
            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                // token!! throws if Dexter ever passes a null token here.
                showPermissionRationale(token!!)
            }

            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                makeCall(callingNumber)
            }

            // No call is placed on denial: an alert points the user to settings, and the base
            // class's dismissDialog is then called.
            override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                val errorMessage = getString(R.string.login_go_setting)
                DialogUtil.alertDialog(errorMessage, activity)
                dismissDialog()
            }

        }, Manifest.permission.CALL_PHONE)
    }

    override fun onStart() {
        super.onStart()

        // presenter is accessed with a safe call here but without one in the click handler, so the
        // handler assumes the presenter is set by the time a tap happens.
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    companion object {
        fun newInstance() = LoginLostUsernameFragment()
    }

    override fun openLineAddFriend() {
        // requireContext throws if the fragment is not attached. The URL comes from a string
        // resource and is opened through Anko's browse.
        requireContext().browse(getString(R.string.line_add_friend_url))
    }

    /**
     * callToCallCenter and callTo1736 differ only in which string resource supplies the number;
     * both share the same permission flow.
     */
    fun callToCallCenter(){
        val callCenterNumber = getString(R.string.login_lost_username_call_center_mobile_number)
        requestPermission(callCenterNumber)
    }

    fun callTo1736(){
        val callCenterNumber = getString(R.string.login_lost_username_call_center_mobile_number_1736)
        requestPermission(callCenterNumber)
    }
}
