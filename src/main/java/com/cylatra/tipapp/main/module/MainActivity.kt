/*
 * Main screen whose setupView opens the dashboard at once and wires two buttons that open the
 * login or dashboard screens. Its presenter is built through MainActivityPresenter's factory and
 * is started and stopped with the activity. The other lifecycle hooks are left empty.
 */
package com.cylatra.tipapp.main.module

import android.os.Bundle
import android.widget.Button

import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpActivity
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.login.module.activity.LoginActivity

import org.jetbrains.anko.startActivity

class MainActivity : CylatraMvpActivity<MainActivityContractor.Presenter>(),
    MainActivityContractor.View {

    override fun getLayoutView(): Int = R.layout.activity_main

    override fun restoreArgument(bundle: Bundle?) { }

    override fun restoreView() {  }

    override fun bindView() {  }

    override fun saveInstanceState(outState: Bundle?) { }

    override fun restoreInstanceState(savedInstanceState: Bundle?) { }

    override fun initialize() { }

    override fun setupView() {
        // startActivity only queues the launch and returns, so the dashboard opens with no tap and
        // the listeners below are still set.
        startActivity<DashboardActivity>()

        findViewById<Button>(R.id.btnGotoLoginPage).setOnClickListener {
            startActivity<LoginActivity>() }

        findViewById<Button>(R.id.btnGotoDashboard).setOnClickListener {
            startActivity<DashboardActivity>() }
    }

    override fun createPresenter() { MainActivityPresenter.createPresenter(this) }

    override fun onStart() {
        super.onStart()
        // The ?. skips start, and stop below, while getPresenter() returns null.
        getPresenter()?.start() }

    override fun onStop() {
        super.onStop()
        getPresenter()?.stop() }

}
