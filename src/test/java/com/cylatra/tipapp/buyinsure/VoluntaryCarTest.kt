package com.cylatra.tipapp.buyinsure

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor
import com.cylatra.tipapp.builderblock.widget.TipDatePicker
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner
import com.cylatra.tipapp.buyinsure.model.Address
import com.cylatra.tipapp.buyinsure.model.Motor
import com.cylatra.tipapp.buyinsure.module.activity.BuyInsureActivity
import com.cylatra.tipapp.buyinsure.module.activity.BuyInsureCarVolintaryTipCallBackActivity
import com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory.BuyInsureCarFragment
import com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary.*
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.motor.inspection.CarInspectionDetailActivity
import com.cylatra.tipapp.singleton_info.BuyInsureMO
import com.cylatra.tipapp.singleton_info.MotorFlag
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.StandInServer

/**
 * Buying voluntary car insurance against the stand-in server: each job starts in the buy-insurance
 * hub at the motor screen (as the product menu opens it) or at the job's first screen.
 */
@RunWith(RobolectricTestRunner::class)
class VoluntaryCarTest {

    private lateinit var server: StandInServer
    private lateinit var hub: BuyInsureActivity

    @Before
    fun setUp() {
        server = StandInServer.start()
        System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, server.url())
        hub = Robolectric.buildActivity(BuyInsureActivity::class.java, Intent()).setup().get()
    }

    @After
    fun tearDown() {
        System.clearProperty(LocalServerInterceptor.SERVER_PROPERTY)
        server.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("no $what")
            Thread.sleep(20)
        }
    }

    private fun open(fragment: Fragment) {
        FragmentHelperDelegate(hub.supportFragmentManager, R.id.fragmentContainerBuyInsure).addToActivity(fragment)
        idle()
    }

    /** The screen shown in the hub once it is of the given type. */
    private fun <T : Fragment> shown(cls: Class<T>): T {
        waitFor(cls.simpleName) { cls.isInstance(hub.supportFragmentManager.findFragmentById(R.id.fragmentContainerBuyInsure)) }
        return cls.cast(hub.supportFragmentManager.findFragmentById(R.id.fragmentContainerBuyInsure))!!
    }

    private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)

    private fun pick(f: Fragment, id: Int, label: String) {
        val spinner = f.v<TipSpinner>(id).spn
        waitFor("$label in spinner") { (0 until spinner.count).any { spinner.getItemAtPosition(it) == label } }
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == label })
        idle()
    }

    private fun type(root: View, id: Int, text: String) { root.findViewById<TipEditText>(id).setText(text) }

    private fun alert(a: FragmentActivity): String? {
        idle()
        return a.supportFragmentManager.findFragmentByTag("tag_dialog")?.arguments?.getString("key_message")
    }

    /** The motor screen as the product menu opens it, then its voluntary choice. */
    private fun carData(): BuyInsureCarVoluntaryScr001Fragment {
        open(BuyInsureCarFragment.newInstance("Car insurance", "Compulsory and voluntary"))
        shown(BuyInsureCarFragment::class.java).v<View>(R.id.ivCarInsure).performClick()
        return shown(BuyInsureCarVoluntaryScr001Fragment::class.java)
    }

    /** Job 1 with a listed car: year, make, model, sub model, then usage and engine fill in. */
    private fun listedCar(spec: String = "1.2 Entry"): BuyInsureCarVoluntaryScr001Fragment {
        val v001 = carData()
        pick(v001, R.id.spnYear, "2026")
        pick(v001, R.id.spnBrand, "Toyota")
        pick(v001, R.id.spnModel, "Yaris")
        pick(v001, R.id.spnSubModel, spec)
        waitFor("engine classes") { v001.v<TipSpinner>(R.id.spnMachine).spn.selectedItem == "Up to 2000 cc" }
        return v001
    }

    private fun packages(): BuyInsureCarVoluntaryScr002Fragment {
        listedCar().v<Button>(R.id.btnNext).performClick()
        val v002 = shown(BuyInsureCarVoluntaryScr002Fragment::class.java)
        waitFor("packages") { v002.v<LinearLayout>(R.id.layoutPackageBlock).childCount == 3 }
        return v002
    }

    @Test
    fun job1_carDataByYearMakeModelSubModelUsageAndEngine() {
        val v001 = listedCar()
        assertEquals("Private car", v001.v<TipSpinner>(R.id.spnUsageType).spn.selectedItem)
        v001.v<Button>(R.id.btnNext).performClick()
        shown(BuyInsureCarVoluntaryScr002Fragment::class.java)
        assertEquals(listOf("2026", "Toyota", "Yaris", "1.2 Entry", "110", "N", "5"),
            listOf(Motor.modelYear, Motor.brandName, Motor.modelName, Motor.specName, Motor.carSubType, Motor.isOverFlag, Motor.carGroup))
    }

    @Test
    fun job1_aCarNotInTheListsSendsItsRequestFromTheContactScreen() {
        val v001 = carData()
        pick(v001, R.id.spnYear, "2026")
        pick(v001, R.id.spnBrand, "Toyota")
        pick(v001, R.id.spnModel, "Other")
        type(v001.requireView(), R.id.etModel, "Corolla Cross")
        type(v001.requireView(), R.id.etSubModel, "1.8 Sport")
        v001.v<TipSpinner>(R.id.spnUsageType).performClick()
        waitFor("engine classes") { v001.v<TipSpinner>(R.id.spnMachine).spn.selectedItem == "Up to 2000 cc" }
        v001.v<Button>(R.id.btnNext).performClick()

        val intent = shadowOf(hub).nextStartedActivity
        assertEquals(BuyInsureCarVolintaryTipCallBackActivity::class.java.name, intent.component!!.className)
        val contact = Robolectric.buildActivity(BuyInsureCarVolintaryTipCallBackActivity::class.java, intent).setup().get()
        assertEquals("Corolla Cross", contact.findViewById<TextView>(R.id.tvValue3).text.toString())
        type(contact.window.decorView, R.id.etName, "Ann Lee")
        type(contact.window.decorView, R.id.etTel, "0812345678")
        type(contact.window.decorView, R.id.etEmail, "ann@example.org")
        contact.findViewById<View>(R.id.btnSend).performClick()
        waitFor("confirmation") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val done = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(contact.getString(R.string.mo_label_transaction_complete), shadowOf(done).message.toString())
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(DashboardActivity::class.java.name, shadowOf(contact).nextStartedActivity.component!!.className)
    }

    @Test
    fun job2_packagesAndAPackagesCoverage() {
        val v002 = packages()
        val blocks = v002.v<LinearLayout>(R.id.layoutPackageBlock)
        // 14,000 net + 300,000 × 0.4 % = 15,200, + 61 duty, + 7 % VAT
        assertEquals("First class", blocks.getChildAt(0).findViewById<TextView>(R.id.lblPackageTitle).text.toString())
        assertEquals("16,329.27", blocks.getChildAt(0).findViewById<TextView>(R.id.lblPackagePrice).text.toString())

        blocks.getChildAt(1).findViewById<Button>(R.id.btnDetail).performClick()
        val v002_1 = shown(BuyInsureCarVoluntaryScr002_1_Fragment::class.java)
        waitFor("coverage") { (v002_1.v<RecyclerView>(R.id.rvCoverageHolder).adapter?.itemCount ?: 0) == 3 }
        assertEquals("2Plus", BuyInsureMO.motor!!.typeName)
    }

}
