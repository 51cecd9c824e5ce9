/*
 * Hosts the contact map screen: once the base activity calls setupView, it builds a fragment
 * helper for the container, pads the views around the system bars, installs the toolbar and back
 * button, and shows a new ContactMapFragment. The system-bar sizes come from a platform dimension
 * resource and from comparing the display's real and usable heights.
 */
package com.cylatra.tipapp.contact.module.activity

import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager

import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpActivity
import com.cylatra.tipapp.contact.module.fragment.location.ContactMapFragment

import kotlinx.android.synthetic.main.activity_contact_map.*

class ContactMapActivity : CylatraMvpActivity<ContactMapContractor.Presenter>(), ContactMapContractor.View {


    // Assigned only in setupView. Reading it earlier throws UninitializedPropertyAccessException.
    lateinit var fragmentHelperDelegate: FragmentHelperDelegate

    override fun getLayoutView(): Int {
        return R.layout.activity_contact_map
    }

    // The other hooks required by the base activity are left empty, and no presenter is created
    // here.
    override fun initialize() {}

    override fun createPresenter() {}

    override fun restoreArgument(savedInstanceState: Bundle?) {}

    override fun restoreView() {}

    override fun bindView() {}

    override fun restoreInstanceState(savedInstanceState: Bundle?) {}

    override fun saveInstanceState(outState: Bundle?) {}

    override fun setupView() {

        fragmentHelperDelegate = FragmentHelperDelegate(supportFragmentManager, R.id.fragmentContainerContact)


        setPaddingStatusBarAndNavigationBar()


        setSupportActionBar(contactToolbar)

        setActionBarEvent()

        fragmentHelperDelegate.replaceToActivity(ContactMapFragment.newInstance())
    }

    fun setActionBarEvent() {

        // The toolbar's back button follows the same path as the system back key.
        btnContactBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })

    }

    // On API 21 and higher, FLAG_LAYOUT_NO_LIMITS lets the window draw under the status and
    // navigation bars. The toolbar is therefore pushed down by the status bar height, and the
    // fragment container is raised by the navigation bar height. Below API 21 nothing changes.
    fun setPaddingStatusBarAndNavigationBar() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            contactToolbar.setPadding(0, getStatusBarHeight(), 0, 0)


            fragmentContainerContact.setPadding(0, 0, 0, getSoftButtonsBarSizePort())
        }
    }


    // Returns the real display height minus the usable height. For example, a real height of 1920
    // px and a usable height of 1794 px give 126 px. The result is 0 when there is no gap or the
    // API is below 17.
    fun getSoftButtonsBarSizePort(): Int {
        // getRealMetrics is only available with API 17 and +
        if (Build.VERSION.SDK_INT >= 17) {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            val usableHeight = metrics.heightPixels
            windowManager.defaultDisplay.getRealMetrics(metrics)
            val realHeight = metrics.heightPixels
            if (realHeight > usableHeight)
                return realHeight - usableHeight
            else
                return 0
        }
        return 0
    }

    fun getStatusBarHeight(): Int {
        var result = 0
        // getIdentifier returns 0 when the platform dimension is not found, so the method then
        // returns 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }


}
