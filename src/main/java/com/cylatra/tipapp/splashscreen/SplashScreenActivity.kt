/*
 * Splash screen that reads three optional string extras from its launch intent, asks its presenter
 * to check for a login once the view is bound, and forwards those extras when the presenter calls
 * gotoDashboard. The presenter's start and stop follow onStart and onStop.
 */
package com.cylatra.tipapp.splashscreen

import android.content.Intent
import android.os.Bundle

import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpActivity
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class SplashScreenActivity : CylatraMvpActivity<SplashscreenContractor.Presenter>(),
    SplashscreenContractor.View, AnkoLogger {
    /**
     * Kept only to pass on to the dashboard; each stays null when the launch intent lacks that
     * extra.
     */
    private var applicationType: String? = null
    private var product: String? = null
    private var id: String? = null
    override fun getLayoutView(): Int = R.layout.activity_splashscreen

    override fun restoreArgument(argument: Bundle?) {}
    override fun restoreInstanceState(savedInstanceState: Bundle?) {}
    override fun saveInstanceState(outState: Bundle?) {}

    override fun createPresenter() {
        SplashScreenPresenter.createPresenter(this)
    }

    override fun initialize() {
        applicationType = intent?.getStringExtra("applicationType")
        product = intent?.getStringExtra("product")
        id = intent?.getStringExtra("id")

        info("page : $applicationType")
    }

    override fun setupView() {

    }

    override fun bindView() {
        // Starts the stored-token or Facebook check; the presenter decides when gotoDashboard
        // runs.
        presenter.loginIfPossible()
    }

    override fun restoreView() {
    }

    override fun gotoDashboard() {
        // Finishes this activity and those below it in the task with the same affinity, so back
        // from the dashboard does not return to the splash.
        finishAffinity()
        val intent = Intent(
            this,
            DashboardActivity::class.java
        )
        // Extras are forwarded unchanged, nulls included.
        intent.putExtra("applicationType", applicationType)
        intent.putExtra("product", product)
        intent.putExtra("id", id)
        startActivity(intent)
    }

    override fun onStart() {
        super.onStart()
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }
}//end of class
