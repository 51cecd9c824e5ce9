/*
 * Shows a fixed list of emergency phone numbers and calls the one the user taps. setupView builds
 * the rows from string resources and passes them to EmergencyCallListAdapter. A tap does not read
 * its number from those rows: it takes the number from the presenter's list at the same position.
 * Each onStart starts the presenter and asks for the CALL_PHONE permission through Dexter, showing
 * a choice dialog when a rationale is due and a settings alert on denial. onStop stops the
 * presenter.
 */
package com.cylatra.tipapp.emergency

import android.Manifest
import android.os.Bundle
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpActivity
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog
import com.cylatra.tipapp.builderblock.widget.dialog.listener.ChoiceDialogClickListener
import com.cylatra.tipapp.dashboard.adapter.EmergencyCallListAdapter
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import kotlinx.android.synthetic.main.activity_emergency_list.*
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.makeCall

class EmergencyCallListActivity : CylatraMvpActivity<EmergencyCallListContractor.Presenter>(), EmergencyCallListContractor.View, AnkoLogger {

    /**
     * Assigned in setupView; restoreView dereferences it with !!, so setupView must have run
     * before restoreView or it throws.
     */
    private var adapter: EmergencyCallListAdapter? = null

    override fun initialize() {

    }

    override fun restoreArgument(bundle: Bundle?) {

    }

    override fun getLayoutView(): Int {
        return R.layout.activity_emergency_list
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun createPresenter() {
        EmergencyCallListPresenter.createPresenter(this)
    }

    override fun bindView() {

    }

    override fun setupView() {

        tvX.setOnClickListener {
            finish()
        }

        // These rows feed only the adapter; the number dialled on a tap comes from the presenter's
        // list instead, so both lists must hold the same entries in the same order.
        val datas = arrayOf(EmergencyListData("1736", getString(R.string.emergencyName1))
                , EmergencyListData("191", getString(R.string.emergencyName2))
                , EmergencyListData("199", getString(R.string.emergencyName3))
                , EmergencyListData("1543", getString(R.string.emergencyName4))
                , EmergencyListData("1155", getString(R.string.emergencyName5))
                , EmergencyListData("1192", getString(R.string.emergencyName6))
                , EmergencyListData("1195", getString(R.string.emergencyName7))
                , EmergencyListData("1669", getString(R.string.emergencyName8)))

        adapter = EmergencyCallListAdapter(applicationContext, arrayListOf(*datas))
        listEmergency.adapter = adapter
        // Position i indexes the presenter's list, so tapping the fourth row (i = 3) dials "1543"
        // from the presenter's fourth entry. makeCall places the call directly, which works only
        // once CALL_PHONE has been granted.
        listEmergency.setOnItemClickListener { _, _, i, _ ->  makeCall(presenter.getDataList()!![i].tel) }

        // Applies the app's default font to inflated views
        ViewPump.init(ViewPump.builder()
                .addInterceptor(CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                                .setDefaultFontPath(resources.getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build())

    }

    /**
     * Dexter calls this when a rationale is due, and the token must be resolved either way: the
     * allow button resumes the system permission request and the other button cancels it.
     */
    fun showPermissionRationale(token: PermissionToken) {
        TipDialog.showChoiceDialog(supportFragmentManager, "", getString(R.string.emergency_confirm_call)
                , getString(R.string.emergency_button_allow)
                , getString(R.string.emergency_button_not_allow)
                , object : ChoiceDialogClickListener {
            override fun onDialogPositiveButtonClick(data: Bundle?) {
                token.continuePermissionRequest()
            }

            override fun onDialogNegativeButtonClick(data: Bundle?) {
                token.cancelPermissionRequest()
            }
        })
    }

    private fun requestPermission() {

        // onStart calls this every time the screen returns, so returning early keeps a second
        // Dexter request from starting while one is still pending.
        if (Dexter.isRequestOngoing()) {
            return
        }

        Dexter.checkPermission(object : PermissionListener {
            // Nothing is needed on grant, because calls are placed only from the item click.
            override fun onPermissionGranted(response: PermissionGrantedResponse?) {

            }

            override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                DialogUtil.alertDialog(getString(R.string.emergency_go_setting), this@EmergencyCallListActivity)
            }

            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                // The !! assumes Dexter always passes a non-null token here.
                showPermissionRationale(token!!)
            }

        }, Manifest.permission.CALL_PHONE)
    }

    override fun restoreView() {
        adapter!!.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        // The presenter registers with RxBus here; the stop in onStop undoes it, keeping the two
        // calls paired.
        presenter?.start()

        requestPermission()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    override fun saveInstanceState(outState: Bundle?) {

    }
}
