/*
 * Hosts the buy-insurance flow in one activity whose fragments live in fragmentContainerBuyInsure.
 * The companion factory creates the presenter, bindView builds the fragment delegate and
 * initialize adds the welcome fragment as the first screen. Back presses go through the delegate
 * unless one of two named fragments is showing. The activity starts and stops the presenter in
 * onStart and onStop, and the presenter pushes menu titles back through setTitle. fragmentDelegate
 * is lateinit and is assigned only in bindView, so any back press or initialize call that runs
 * before bindView throws.
 */
package com.cylatra.tipapp.buyinsure.module.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.Fragment

import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpActivity
import com.cylatra.tipapp.buyinsure.module.fragment.welcome.BuyInsureWelcomeFragment
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.service.common.Session

import kotlinx.android.synthetic.main.activity_buy_insure.*

import org.jetbrains.anko.AnkoLogger

class BuyInsureActivity : CylatraMvpActivity<BuyInsureActivityContractor.Presenter>()
    , BuyInsureActivityContractor.View
    , AnkoLogger {

    private lateinit var fragmentDelegate: FragmentHelperDelegate

    override fun dismissDialog() {
        super.dismissDialog()
    }

    override fun createPresenter() {
        BuyInsureActivityPresenter.createPresenter(this)
    }

    override fun bindView() {
        fragmentDelegate = FragmentHelperDelegate(supportFragmentManager, R.id.fragmentContainerBuyInsure)
    }

    override fun setupView() {

        btnBuyInsureBack.setOnClickListener { onBackPressed() }

        btnBackToHome.setOnClickListener {
            val intent = Intent(this, DashboardActivity::class.java).apply {
                // Clearing the task makes the dashboard the only activity, so Back from the
                // dashboard cannot return into this flow.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
        }
    }

    override fun onBackPressed() {

        // Back is swallowed while either of these fragments is visible
        supportFragmentManager.findFragmentByTag("BuyInsureCarVoluntaryScr005Fragment")?.let { fragment: Fragment ->
            if (fragment.isVisible) {
                Log.e("sssssss", "show")
                return
            }
        }

        supportFragmentManager.findFragmentByTag("BuyInsureCarScr015Fragment")?.let { fragment: Fragment ->
            if (fragment.isVisible) {
                Log.e("sssssss", "show")
                return
            }
        }

        // If neither guarded fragment is visible, the delegate decides whether to pop a fragment
        // or leave the activity.
        fragmentDelegate.handleBackButton(this)
    }

    override fun initialize() {
        fragmentDelegate.addToActivity(BuyInsureWelcomeFragment.newInstance())
    }

    // This overrides Activity.setTitle(Int) as well as the view contract, so every title request
    // writes into tvProfileEditTitle rather than the window title.
    override fun setTitle(resId: Int) {
        tvProfileEditTitle.text = getString(resId)
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    override fun onStart() {
        super.onStart()
        presenter?.start()
    }

    override fun onResume() {
        super.onResume()
        // The shared flag is reset before the back step, so the extra back step runs only once per
        // flag set even if the activity resumes again.
        if (Session.IsGoHome) {
            Session.ResetSession()
            onBackPressed()
        }
    }

    override fun getLayoutView(): Int = R.layout.activity_buy_insure

    // Nothing is saved or restored, so the flow rebuilds from the welcome fragment whenever the
    // activity is recreated.
    override fun restoreArgument(bundle: Bundle?) = Unit

    override fun restoreInstanceState(savedInstanceState: Bundle?) = Unit

    override fun restoreView() = Unit

    override fun saveInstanceState(outState: Bundle?) = Unit

}
