/*
 * Hosts the profile edit screen: it loads the layout, wires the header back button and title,
 * resets the shared ProfileEdit state and places a ProfileEditFragment in the container managed by
 * a FragmentHelperDelegate. The presenter is started in onStart and stopped in onStop. The header
 * button and the system back key both go through the delegate. bindView must run before setupView,
 * because setupView adds the fragment through the lateinit delegate that bindView creates, and
 * reading it earlier throws UninitializedPropertyAccessException.
 */
package com.cylatra.tipapp.profile.module.edit.activity

import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpActivity
import com.cylatra.tipapp.profile.module.ProfileEdit
import com.cylatra.tipapp.profile.module.edit.fragment.ProfileEditFragment
import com.cylatra.tipapp.service.common.Session

import org.jetbrains.anko.AnkoLogger

class ProfileEditActivity : CylatraMvpActivity<ProfileEditContractor.Presenter>(), ProfileEditContractor.View, AnkoLogger {

    private var currentFragment: Fragment? = null
    private lateinit var fragmentDelegate: FragmentHelperDelegate

    override fun createPresenter() {
        ProfileEditPresenter.createPresenter(this)
    }

    override fun getLayoutView(): Int {
        return R.layout.activity_profile_edit
    }

    override fun initialize() {
        // A missing extra reads as false; the flag is written to the shared Session object, not
        // kept in this activity.
        Session.isFromRegisterFlow = intent.getBooleanExtra("fromRegister", false)
    }

    override fun onBackPressed() {
        // The default back handling is not called here; the delegate alone decides what back does.
        fragmentDelegate.handleBackButton(this)
    }

    override fun restoreArgument(bundle: Bundle?) {
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
    }

    override fun saveInstanceState(outState: Bundle?) {
    }

    override fun setupView() {
        findViewById<ImageButton>(R.id.btnProfileEditBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.tvProfileEditTitle).text = getString(R.string.profile_label_profile)

        // Reset runs before the fragment is added, so the fragment starts from cleared shared edit
        // values.
        ProfileEdit.reset()
        addToActivity(ProfileEditFragment.newInstance())
    }

    override fun bindView() {
        fragmentDelegate = FragmentHelperDelegate(supportFragmentManager, R.id.fragmentContainerEditProfile)
    }

    override fun restoreView() {
    }

    private fun addToActivity(fragment: Fragment) {
        fragmentDelegate.addToActivity(fragment)
    }

    override fun onStart() {
        super.onStart()
        presenter.start()
    }

    override fun onStop() {
        super.onStop()
        presenter.stop()
    }

}
