/*
 * Hosts the change-password screen. It first shows ProfileChangePasswordFragment in
 * fragmentContainer. When the presenter calls gotoCompletePage, it swaps that for
 * LoginLostPasswordStep4Fragment; when the presenter calls gotoLoginActivity, it opens
 * LoginActivity. The presenter is started in onStart and stopped in onStop, which is when it
 * listens for events. containerMonkey is raised above its siblings on initialize and again on
 * state restore.
 */
package com.cylatra.tipapp.profile.module.changepassword.activity

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpActivity
import com.cylatra.tipapp.login.module.activity.LoginActivity
import com.cylatra.tipapp.login.module.fragment.lostpassword.LoginLostPasswordStep4Fragment
import com.cylatra.tipapp.profile.module.changepassword.fragment.ProfileChangePasswordFragment

import kotlinx.android.synthetic.main.activity_change_password.*

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.startActivity

class ProfileChangePasswordActivity : CylatraMvpActivity<ProfileChangePasswordContractor.Presenter>(), ProfileChangePasswordContractor.View, AnkoLogger {

    /**
     * Set on every addToActivity call; nothing shown here reads it.
     */
    private var currentFragment: Fragment? = null


    /**
     * The presenter returned by the factory is not kept in this method.
     */
    override fun createPresenter() {
        ProfileChangePasswordPresenter.createPresenter(this)
    }

    override fun initialize() {
        bringMonkeyToFront()
    }

    /**
     * bringToFront only changes the child drawing order; requestLayout on containerLayout makes
     * that new order take effect on the next layout pass.
     */
    private fun bringMonkeyToFront() {
        containerMonkey.bringToFront()
        containerLayout.requestLayout()
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        bringMonkeyToFront()
    }

    override fun saveInstanceState(outState: Bundle?) {
    }

    override fun setupView() {
        addToActivity(ProfileChangePasswordFragment.newInstance())
    }

    override fun gotoCompletePage() {
        addToActivity(LoginLostPasswordStep4Fragment.newInstance())

    }

    override fun bindView() {
    }

    override fun getLayoutView(): Int = R.layout.activity_change_password

    override fun restoreArgument(bundle: Bundle?) {
    }

    override fun restoreView() {
    }

    /**
     * replace removes any fragment already in fragmentContainer. Because nothing is added to the
     * back stack, Back does not return to the previous fragment. commit is applied asynchronously,
     * not before this method returns.
     */
    private fun addToActivity(fragment: Fragment) {
        currentFragment = fragment
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_from_left,
                        R.anim.slide_from_right,
                        R.anim.fragment_pop_enter,
                        R.anim.fragment_pop_exit)
                .replace(R.id.fragmentContainer, fragment)
                .commit()
    }

    /**
     * Starting the presenter after super lets it register on the event bus only while the activity
     * is visible.
     */
    override fun onStart() {
        super.onStart()
        presenter.start()
    }

    override fun onStop() {
        super.onStop()
        presenter.stop()
    }

    /**
     * Only the exact literal the presenter sends from onNormalError is handled, and it is shown as
     * the localized resource string. Any other message, or null, shows nothing.
     */
    override fun showAlert(message: String?) {
        if(message == "รหัสผ่านเดิม ไม่ถูกต้อง"){

            showAlertDialog(getString(R.string.profile_message_old_password_invalid))

        }

    }

    /**
     * This activity is not finished here, so it stays on the task under LoginActivity.
     */
    override fun gotoLoginActivity() {
      startActivity<LoginActivity>()
    }

}
