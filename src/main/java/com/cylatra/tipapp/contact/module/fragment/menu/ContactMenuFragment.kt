/*
 * Entry menu for contacts with a map tile, a category tile and an emergency call button. setupView
 * logs an analytics event, swaps in English images when the session language is "en", and sends
 * tile clicks to the presenter. The emergency button opens EmergencyCallListActivity directly.
 * gotoContactMapFragment asks for CALL_PHONE through Dexter and starts ContactMapActivity only on
 * grant. gotoContactCategoryFragment swaps the category list into contactRoot on the back stack.
 * The host activity must implement FragmentContactListener, which is told when this fragment is
 * destroyed.
 */
package com.cylatra.tipapp.contact.module.fragment.menu

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment

import com.google.firebase.analytics.FirebaseAnalytics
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
import com.cylatra.tipapp.builderblock.widget.dialog.listener.SimpleDialogClickListener
import com.cylatra.tipapp.contact.module.activity.ContactMapActivity
import com.cylatra.tipapp.contact.module.fragment.ContactBaseFragment
import com.cylatra.tipapp.contact.module.fragment.list.ContactCategoryFragment
import com.cylatra.tipapp.emergency.EmergencyCallListActivity
import com.cylatra.tipapp.service.common.Session

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.jetbrains.anko.startActivity

class ContactMenuFragment : ContactBaseFragment<ContactMenuContractor.Presenter>(), ContactMenuContractor.View, AnkoLogger {
    /**
     * Set in setupView from the context; stays null before that.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    override fun onDestroy() {
        super.onDestroy()
        info { "-------- onDestroy -------------" }
        (activity as FragmentContactListener).onDestroyContact()
    }

    /**
     * Instead of swapping fragments, this starts ContactMapActivity, and only after CALL_PHONE is
     * granted.
     */
    override fun gotoContactMapFragment() {
        requestCallPermission()
    }

    private fun requestCallPermission() {
        // Returns while another Dexter request is in progress, so repeated taps do not start
        // overlapping requests.
        if (Dexter.isRequestOngoing()) return
        Dexter.checkPermission(object : PermissionListener {
            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                info { "grant $response" }
                // If the fragment has lost its activity by the time the grant arrives, nothing is
                // started.
                activity?.startActivity<ContactMapActivity>()
            }

            override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                // On denial the user only sees a message pointing to settings; the map screen is
                // not opened.
                DialogUtil.alertDialog(this@ContactMenuFragment.getString(R.string.contact_go_setting),context)
            }

            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                // The token must be continued or cancelled by showPermissionRationaleCall's dialog
                // for the request to end.
                showPermissionRationaleCall(token!!)
            }
        }, Manifest.permission.CALL_PHONE)
    }

    override fun gotoContactCategoryFragment() {
        addToActivity(ContactCategoryFragment.newInstance())
    }

    /**
     * The animations are given as enter, exit, pop enter and pop exit. Adding to the back stack
     * makes Back return to this menu instead of leaving the activity.
     */
    private fun addToActivity(fragment: Fragment) {
        fragmentManager?.run {
            this.beginTransaction()?.setCustomAnimations(
                    R.anim.slide_from_left, R.anim.slide_from_right, // slide from activity
                    R.anim.fragment_pop_enter, R.anim.fragment_pop_exit // slide from back to main activity
            )
                    ?.replace(R.id.contactRoot, fragment)
                    ?.addToBackStack(null)
                    ?.commit()
        }
    }

    fun showPermissionRationaleCall(token: PermissionToken) {
        val fragmentManager = fragmentManager
        fragmentManager?.run {
            // The title is empty; the allow button continues the system prompt and the other
            // button cancels the request.
            TipDialog.showChoiceDialog(fragmentManager, "", getString(R.string.contact_confirm_call),getString(R.string.contact_button_allow),getString(R.string.contact_button_not_allow), object : ChoiceDialogClickListener {
                override fun onDialogPositiveButtonClick(data: Bundle?) {
                    token.continuePermissionRequest()
                }
                override fun onDialogNegativeButtonClick(data: Bundle?) {
                    token.cancelPermissionRequest()
                }
            })
        }
    }

    override fun showAlertDialog(errorMessage : String?) {
        fragmentManager?:return
        TipDialog
                .showSimpleDialog(fragmentManager!!, getString(R.string.contact_error), errorMessage!!,getString(R.string.contact_ok), object :SimpleDialogClickListener{
                    override fun onDialogNeutralButtonClick(bundle: Bundle?) {
                        TipDialog.dismissDialog()
                    }
                })
    }

    override fun showLoading() {
        super.showLoading(fragmentManager)
    }

    override fun dismissDialog() {
        super.dismissDialog()
    }

    override fun createPresenter() {
        ContactMenuPresenter.createPresenter(this)
    }

    override fun getLayoutView(): Int = R.layout.fragment_contact_menu

    override fun initialize() {

    }

    override fun bindView(view: View) {

    }

    override fun restoreArgument(bundle: Bundle) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle) {

    }

    override fun restoreView() {

    }

    override fun saveInstanceState(outState: Bundle) {

    }

    override fun setupView() {

        mFirebaseAnalytics = context?.let { FirebaseAnalytics.getInstance(it) }
        // The click_contact event is logged each time the view is set up, not on a tap.
        mFirebaseAnalytics!!.logEvent("click_contact", null)

        // Any language value other than "en" keeps the images set in the layout.
        if(Session.languageResource == "en"){
            view!!.findViewById<AppCompatImageView>(R.id.imgMenuMap).setImageResource(R.drawable.contact_menu_map_en)
            view!!.findViewById<AppCompatImageView>(R.id.imgMenuCategory).setImageResource(R.drawable.contact_menu_category_en)
        }

        // Tile clicks go through the presenter, while the emergency button below starts its
        // activity directly.
        view!!.findViewById<AppCompatImageView>(R.id.imgMenuMap).setOnClickListener {
            presenter.onMenuMapClicked()
        }

        view!!.findViewById<AppCompatImageView>(R.id.imgMenuCategory).setOnClickListener {
            presenter.onMenuCategoryClicked()
        }
        view!!.findViewById<Button>(R.id.btnEmergencyCall).setOnClickListener {
            startActivity(Intent(context, EmergencyCallListActivity::class.java))
        }

    }

    /**
     * Callback the host activity must provide; onDestroy calls it unconditionally.
     */
    interface FragmentContactListener {
        fun onDestroyContact()
    }

    companion object {
        /**
         * Takes no arguments, which fits restoreArgument being empty.
         */
        fun newInstance(): ContactMenuFragment = ContactMenuFragment()
    }
}
