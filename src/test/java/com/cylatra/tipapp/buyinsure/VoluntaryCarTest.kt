/*
 * Drives the voluntary car insurance purchase screen by screen against a StandInServer under
 * Robolectric. Every test adds its first fragment to one BuyInsureActivity hub and follows the
 * fragments the app puts in its container, reading results from the app's shared objects such as
 * Motor, BuyInsureMO and MotorFlag. The helpers build on each other: carData leads to listedCar,
 * then packages, then premium, then fastTrackForm or details, so a later job repeats the earlier
 * steps before its own. Answers arrive off the main thread and are posted back, so every wait
 * idles the main looper in a loop. pick and pickAt also let answers still under way arrive before
 * they choose.
 */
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
import com.cylatra.tipapp.typeKeys
import com.cylatra.tipapp.Util.AssetBundle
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
import com.cylatra.tipapp.service.adapter.OrderDBAdapter
import com.cylatra.tipapp.singleton_info.MotorFlag
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
    /**
     * The one activity the whole purchase runs in; every fragment is added to, or found in, its
     * fragmentContainerBuyInsure.
     */
    private lateinit var hub: BuyInsureActivity

    /**
     * The property is set before the hub is built, so any request the hub makes already goes to
     * this test's server.
     */
    @Before
    fun setUp() {
        server = StandInServer.start()
        System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, server.url())
        hub = Robolectric.buildActivity(BuyInsureActivity::class.java, Intent()).setup().get()
        // the local order store the dashboard copies at the app's start
        AssetBundle.copyAssetFile("motor_inspection.sqlite", false, hub.applicationContext)
    }

    @After
    fun tearDown() {
        // Cleared so the next test's setUp can point it at that test's own server.
        System.clearProperty(LocalServerInterceptor.SERVER_PROPERTY)
        server.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles before each check, so work already queued counts at once; if the condition is still
     * unmet after 30 s, it fails with "no <what>".
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("no $what")
            Thread.sleep(20)
        }
    }

    private fun open(fragment: Fragment) {
        // Adds the fragment to the hub's container, then idles so that the work the add posts runs
        // before the test looks for the fragment.
        FragmentHelperDelegate(hub.supportFragmentManager, R.id.fragmentContainerBuyInsure).addToActivity(fragment)
        idle()
    }

    /** The screen shown in the hub once it is of the given type. */
    private fun <T : Fragment> shown(cls: Class<T>): T {
        // Waits until the fragment in the container is of the given type, since the app swaps it
        // after answers arrive; the cast after that cannot fail.
        waitFor(cls.simpleName) { cls.isInstance(hub.supportFragmentManager.findFragmentById(R.id.fragmentContainerBuyInsure)) }
        return cls.cast(hub.supportFragmentManager.findFragmentById(R.id.fragmentContainerBuyInsure))!!
    }

    /**
     * requireView throws when the fragment has no view yet, so this is only called on a fragment
     * that shown has returned.
     */
    private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)

    /**
     * Idles every 20 ms for 300 ms so that answers already under way are delivered; the condition
     * only counts time, so this wait never fails.
     */
    private fun settle() {
        val end = System.currentTimeMillis() + 300
        waitFor("answers to settle") { System.currentTimeMillis() > end }
    }

    /**
     * Waits for the label among the items, lets answers still under way arrive, then selects the
     * first position whose item equals the label. Items are compared with equals, so only a string
     * equal to the label matches.
     */
    private fun pick(f: Fragment, id: Int, label: String) {
        val spinner = f.v<TipSpinner>(id).spn
        waitFor("$label in spinner") { (0 until spinner.count).any { spinner.getItemAtPosition(it) == label } }
        settle()
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == label })
        idle()
    }

    private fun type(root: View, id: Int, text: String) = typeKeys(root.findViewById(id), text)

    /**
     * The message argument of the fragment tagged "tag_dialog", or null when the hub holds no such
     * fragment.
     */
    private fun alert(a: FragmentActivity): String? {
        idle()
        return a.supportFragmentManager.findFragmentByTag("tag_dialog")?.arguments?.getString("key_message")
    }

    /** The motor screen as the product menu opens it, then its voluntary choice. */
    private fun carData(): BuyInsureCarVoluntaryScr001Fragment {
        // Opened with the title and subtitle the product menu passes; tapping ivCarInsure moves
        // the container to Scr001.
        open(BuyInsureCarFragment.newInstance("Car insurance", "Compulsory and voluntary"))
        shown(BuyInsureCarFragment::class.java).v<View>(R.id.ivCarInsure).performClick()
        return shown(BuyInsureCarVoluntaryScr001Fragment::class.java)
    }

    /** Job 1 with a listed car: year, make, model, sub model, then usage and engine fill in. */
    private fun listedCar(spec: String = "1.2 Entry"): BuyInsureCarVoluntaryScr001Fragment {
        // The picks go in this order and each waits for its label, so a list that fills only after
        // the previous choice is still awaited.
        val v001 = carData()
        pick(v001, R.id.spnYear, "2026")
        pick(v001, R.id.spnBrand, "Toyota")
        pick(v001, R.id.spnModel, "Yaris")
        pick(v001, R.id.spnSubModel, spec)
        // The app, not the test, chooses the engine class; the wait ends once it reads "Up to 2000
        // cc".
        waitFor("engine classes") { v001.v<TipSpinner>(R.id.spnMachine).spn.selectedItem == "Up to 2000 cc" }
        settle()
        return v001
    }

    private fun packages(): BuyInsureCarVoluntaryScr002Fragment {
        listedCar().v<Button>(R.id.btnNext).performClick()
        val v002 = shown(BuyInsureCarVoluntaryScr002Fragment::class.java)
        // Scr002 shows three package blocks for this car; later lookups by block index rely on
        // that count.
        waitFor("packages") { v002.v<LinearLayout>(R.id.layoutPackageBlock).childCount == 3 }
        return v002
    }

    @Test
    fun job1_carDataByYearMakeModelSubModelUsageAndEngine() {
        val v001 = listedCar()
        assertEquals("Private car", v001.v<TipSpinner>(R.id.spnUsageType).spn.selectedItem)
        v001.v<Button>(R.id.btnNext).performClick()
        shown(BuyInsureCarVoluntaryScr002Fragment::class.java)
        // Read from the Motor object after Next; each expected value pairs with the field in the
        // same place in the second list.
        assertEquals(listOf("2026", "Toyota", "Yaris", "1.2 Entry", "110", "N", "5"),
            listOf(Motor.modelYear, Motor.brandName, Motor.modelName, Motor.specName, Motor.carSubType, Motor.isOverFlag, Motor.carGroup))
        assertEquals("110", Motor.useTypeId)
    }

    @Test
    fun job1_aCarNotInTheListsSendsItsRequestFromTheContactScreen() {
        val v001 = carData()
        pick(v001, R.id.spnYear, "2026")
        pick(v001, R.id.spnBrand, "Toyota")
        // Choosing "Other" lets the model and sub model be typed in, and Next then starts
        // BuyInsureCarVolintaryTipCallBackActivity instead of showing Scr002.
        pick(v001, R.id.spnModel, "Other")
        type(v001.requireView(), R.id.etModel, "Corolla Cross")
        type(v001.requireView(), R.id.etSubModel, "1.8 Sport")
        v001.v<TipSpinner>(R.id.spnUsageType).performClick()
        waitFor("engine classes") { v001.v<TipSpinner>(R.id.spnMachine).spn.selectedItem == "Up to 2000 cc" }
        v001.v<Button>(R.id.btnNext).performClick()

        val intent = shadowOf(hub).nextStartedActivity
        assertEquals(BuyInsureCarVolintaryTipCallBackActivity::class.java.name, intent.component!!.className)
        // Built from the started intent so the contact screen gets what the hub put in it;
        // tvValue3 then shows the typed model.
        val contact = Robolectric.buildActivity(BuyInsureCarVolintaryTipCallBackActivity::class.java, intent).setup().get()
        assertEquals("Corolla Cross", contact.findViewById<TextView>(R.id.tvValue3).text.toString())
        type(contact.window.decorView, R.id.etName, "Ann Lee")
        type(contact.window.decorView, R.id.etTel, "0812345678")
        type(contact.window.decorView, R.id.etEmail, "ann@example.org")
        contact.findViewById<View>(R.id.btnSend).performClick()
        waitFor("confirmation") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val done = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(contact.getString(R.string.mo_label_transaction_complete), shadowOf(done).message.toString())
        // Pressing the positive button of the confirmation is what starts DashboardActivity.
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
        // 15,200 + 61 = 15,261, and 15,261 × 1.07 = 16,329.27.
        assertEquals("16,329.27", blocks.getChildAt(0).findViewById<TextView>(R.id.lblPackagePrice).text.toString())

        // Opening the second block's detail makes that package the chosen one: typeName reads
        // "2Plus" afterwards.
        blocks.getChildAt(1).findViewById<Button>(R.id.btnDetail).performClick()
        val v002_1 = shown(BuyInsureCarVoluntaryScr002_1_Fragment::class.java)
        waitFor("coverage") { (v002_1.v<RecyclerView>(R.id.rvCoverageHolder).adapter?.itemCount ?: 0) == 3 }
        assertEquals("2Plus", BuyInsureMO.motor!!.typeName)
    }

    private fun net(v003: Fragment) = v003.v<TextView>(R.id.tvNetAmount).text.toString()

    /** Job 3's screen: the package bought from V002 (a payment transaction is opened first). */
    private fun premium(v002: BuyInsureCarVoluntaryScr002Fragment = packages(), index: Int = 0): BuyInsureCarVoluntaryScr003Fragment {
        // Selecting a block opens Scr003. Both spinners must have items before a test picks from
        // them, and a transaction id starting with "TX" must already be set.
        v002.v<LinearLayout>(R.id.layoutPackageBlock).getChildAt(index).findViewById<Button>(R.id.btnSelect).performClick()
        val v003 = shown(BuyInsureCarVoluntaryScr003Fragment::class.java)
        waitFor("sum insured and extra service") {
            v003.v<TipSpinner>(R.id.spnSuminsure).spn.count > 0 && v003.v<TipSpinner>(R.id.spnExtraServiceFlag).spn.count > 0
        }
        assertTrue(BuyInsureMO.transactionId!!.startsWith("TX"))
        return v003
    }

    @Test
    fun job3_premiumWithSumInsuredExtraServiceNamedDriversAndCompulsory() {
        val v003 = premium()
        // 14,000 net + 400,000 × 0.4 % = 15,600, + 63 duty, + 7 % VAT
        pick(v003, R.id.spnSuminsure, "400,000")
        // 15,600 + 63 = 15,663, and 15,663 × 1.07 = 16,759.41.
        waitFor("premium at 400,000") { net(v003) == "16,759.41" }
        pick(v003, R.id.spnExtraServiceFlag, "Roadside assistance")
        waitFor("premium with extra service") { net(v003) == "17,296.55" }
        // Choosing the named-driver label shows the driver rows; driver 1 is then ticked and given
        // a birth date.
        pick(v003, R.id.spndriver, v003.getString(R.string.mo_Identify_the_rider_label_text))
        v003.v<CheckBox>(R.id.chkDriver1).performClick()
        v003.v<View>(R.id.ivDatePickerDriver1).performClick()
        // Called directly with no picker view; the month is zero-based, as in DatePickerDialog's
        // listener, so 1990, 0, 1 is 1 January 1990.
        v003.onDateSet(null, 1990, 0, 1)
        // a named driver takes 10 % off the net premium: 16,100 × 0.9 = 14,490
        waitFor("premium with a named driver") { net(v003) == "15,566.36" }
        waitFor("compulsory price") { v003.v<RadioButton>(R.id.rdoYes).text.endsWith("(645.21)") }
        // Choosing compulsory cover adds its 645.21 to the shown amount: 15,566.36 + 645.21 =
        // 16,211.57.
        v003.v<RadioButton>(R.id.rdoYes).performClick()
        assertEquals("16,211.57", net(v003))
    }

    @Test
    fun job3_aPackageNotFoundForTheCarBlocksThePurchase() {
        val v001 = listedCar()
        // With "Over 2000 cc", the second package is not found for the car, so Scr003 shows the
        // not-found alert, and Payment leaves Scr003 in the container.
        pick(v001, R.id.spnMachine, "Over 2000 cc")
        v001.v<Button>(R.id.btnNext).performClick()
        val v002 = shown(BuyInsureCarVoluntaryScr002Fragment::class.java)
        waitFor("packages") { v002.v<LinearLayout>(R.id.layoutPackageBlock).childCount == 3 }
        val v003 = premium(v002, 1)
        waitFor("package not found") { alert(hub) == v003.getString(R.string.mo_message_package_not_found) }
        v003.v<Button>(R.id.btnPayment).performClick()
        idle()
        assertTrue(hub.supportFragmentManager.findFragmentById(R.id.fragmentContainerBuyInsure) is BuyInsureCarVoluntaryScr003Fragment)
    }

    @Test
    fun job3_checkCoverShowsThePackagesCoverage() {
        val v003 = premium()
        v003.v<Button>(R.id.btnCheckCover).performClick()
        val v002_1 = shown(BuyInsureCarVoluntaryScr002_1_Fragment::class.java)
        waitFor("coverage") { (v002_1.v<RecyclerView>(R.id.rvCoverageHolder).adapter?.itemCount ?: 0) == 3 }
    }

    @Test
    fun job4_aCallBackRequestNeedsAValidMobileAndEndsThePurchase() {
        premium().v<Button>(R.id.btnTipCallBack).performClick()
        val v003_1 = shown(BuyInsureCarVoluntaryScr003_1_Fragment::class.java)
        type(v003_1.requireView(), R.id.etFullName, "Ann Lee")
        // Nine digits: the request is refused with the form message and the hub stays open. The
        // ten-digit number on the next try is taken and ends the purchase.
        type(v003_1.requireView(), R.id.etMobile, "081234567")
        type(v003_1.requireView(), R.id.etEmail, "ann@example.org")
        v003_1.v<Button>(R.id.btnTipCallback).performClick()
        assertEquals(v003_1.getString(R.string.mo_please_compleated_form_text), alert(hub))
        assertTrue(!hub.isFinishing)

        type(v003_1.requireView(), R.id.etMobile, "0812345678")
        v003_1.v<Button>(R.id.btnTipCallback).performClick()
        waitFor("the purchase to end") { hub.isFinishing }
        // By the time the hub finishes, the chosen package's subTypeName reads "V".
        assertEquals("V", BuyInsureMO.motor!!.subTypeName)
    }

    /**
     * Today in the dd/MM/yyyy form that setDate is given elsewhere; Locale.US keeps the digits
     * Western.
     */
    private fun today() = java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US).format(java.util.Date())

    /**
     * Picks by position instead of by label, for lists whose items the test doesn't name; the
     * default is position 1.
     */
    private fun pickAt(f: Fragment, id: Int, position: Int = 1) {
        val spinner = f.v<TipSpinner>(id).spn
        waitFor("choices in spinner $id") { spinner.count > position }
        settle()
        spinner.setSelection(position)
        idle()
    }

    /** V004 filled in: terms read first (their first tick opens them), then the buyer and the car. */
    private fun fastTrackForm(): BuyInsureCarVoluntaryScr004Fragment {
        // Paying from Scr003 without compulsory cover takes the fast track, checked through
        // MotorFlag.isFastTrack.
        premium().v<Button>(R.id.btnPayment).performClick()
        assertEquals(true, MotorFlag.isFastTrack)
        val v004 = shown(BuyInsureCarVoluntaryScr004Fragment::class.java)
        // The first tick opens the terms on Scr004_1. After Back, the box is ticked again only if
        // it isn't already, whatever the first tick left.
        v004.v<CheckBox>(R.id.chkTerms).performClick()
        val terms = shown(BuyInsureCarVoluntaryScr004_1_Fragment::class.java)
        waitFor("terms") { terms.v<TextView>(R.id.termsText).text.startsWith("Terms of the voluntary motor insurance") }
        hub.onBackPressed()
        shown(BuyInsureCarVoluntaryScr004Fragment::class.java)
        if (!v004.v<CheckBox>(R.id.chkTerms).isChecked) v004.v<CheckBox>(R.id.chkTerms).performClick()
        pick(v004, R.id.spnNameTitle, "Mr.")
        type(v004.requireView(), R.id.etName, "Ann")
        type(v004.requireView(), R.id.etLastName, "Lee")
        // The ID card number the form accepts; job5_theBuyFormNeedsAValidIdCardAndTheTerms changes
        // only its last digit to have it refused.
        type(v004.requireView(), R.id.etIDCard, "1101700203450")
        type(v004.requireView(), R.id.etMobileNumber, "0812345678")
        type(v004.requireView(), R.id.etEmail, "ann@example.org")
        type(v004.requireView(), R.id.etCarlicenseNumber, "กข1234")
        pickAt(v004, R.id.spnProvince)
        v004.v<TipDatePicker>(R.id.dateEffectiveDate).setDate(today())
        return v004
    }

    /** V007 to V012 (V007_1 when drivers are named): the assured, the address, the car, the postal address. */
    private fun details(engineRule: Boolean = false): BuyInsureCarVoluntaryScr012Fragment {
        // With engineRule, V009 first gets 2500 cc and must refuse it for a car quoted up to 2000
        // cc; both paths then go on with 1200.
        val v007 = shown(BuyInsureCarVoluntaryScr007Fragment::class.java)
        pick(v007, R.id.spnNameTitle, "Mr.")
        type(v007.requireView(), R.id.etName, "Ann")
        type(v007.requireView(), R.id.etLastName, "Lee")
        type(v007.requireView(), R.id.etIDCard, "1101700203450")
        type(v007.requireView(), R.id.etMobileNumber, "0812345678")
        type(v007.requireView(), R.id.etEmail, "ann@example.org")
        v007.v<TipDatePicker>(R.id.dateBirthdate).setDate("01/01/1990")
        v007.v<Button>(R.id.btnNext).performClick()
        val v008 = shown(BuyInsureCarVoluntaryScr008Fragment::class.java)
        type(v008.requireView(), R.id.etAddressNumber, "9")
        pickAt(v008, R.id.spnProvince)
        pickAt(v008, R.id.spnAmphur)
        pickAt(v008, R.id.spnDistrict)
        // The app fills the postal code after the district is chosen, so the test waits for it
        // before Next.
        waitFor("zip code") { v008.v<TipEditText>(R.id.etAddressPostalcode).editTextString.isNotBlank() }
        v008.v<Button>(R.id.btnNext).performClick()
        val v009 = shown(BuyInsureCarVoluntaryScr009Fragment::class.java)
        v009.v<Button>(R.id.btnNo).performClick()
        type(v009.requireView(), R.id.etLicenseNumber, "กข1234")
        pickAt(v009, R.id.spnProvince1)
        type(v009.requireView(), R.id.etChassisNumber, "MR0FZ22G001234567")
        v009.v<TipDatePicker>(R.id.dateEffectiveDate1).setDate(today())
        if (engineRule) {
            // the car was quoted "up to 2000 cc" (over flag N)
            type(v009.requireView(), R.id.etEngineCC, "2500")
            v009.v<Button>(R.id.btnNext).performClick()
            assertEquals(v009.getString(R.string.mo_message_size_not_exceed_2000), alert(hub))
        }
        type(v009.requireView(), R.id.etEngineCC, "1200")
        v009.v<Button>(R.id.btnNext).performClick()
        val v010 = shown(BuyInsureCarVoluntaryScr010Fragment::class.java)
        v010.v<RadioButton>(R.id.rdoExistingAddressOption).performClick()
        v010.v<Button>(R.id.btnNext).performClick()
        return shown(BuyInsureCarVoluntaryScr012Fragment::class.java)
    }

    @Test
    fun job5_fastTrackPaysFirstThenFillsTheDetailsWithoutASecondPayment() {
        val v004 = fastTrackForm()
        v004.v<Button>(R.id.btnPayment).performClick()
        val v005 = shown(BuyInsureCarVoluntaryScr005Fragment::class.java)
        assertTrue(BuyInsureMO.policyNumber!!.startsWith("MO"))
        // Once the policy number is issued, Back doesn't leave Scr005; the fragment stays visible.
        hub.onBackPressed()
        assertTrue(v005.isVisible)

        v005.v<Button>(R.id.btnNext).performClick()
        // Until the StandInServer marks the transaction paid, Next gives the not-paid alert; after
        // markPaid, Next moves to Scr006.
        waitFor("not paid") { alert(hub) == v005.getString(R.string.mo_message_payment_not_success) }
        server.markPaid(BuyInsureMO.transactionId)
        v005.v<Button>(R.id.btnNext).performClick()
        val v006 = shown(BuyInsureCarVoluntaryScr006Fragment::class.java)
        assertEquals(BuyInsureMO.transactionId, v006.v<TextView>(R.id.tvInvoiceNumber).text.toString())

        v006.v<Button>(R.id.btnFillData).performClick()
        val v012 = details()
        // On the fast track, Scr012's button reads Save, and no second payment screen follows it.
        assertEquals(v012.getString(R.string.mo_button_save), v012.v<Button>(R.id.btnNext).text.toString())
        v012.v<Button>(R.id.btnNext).performClick()
        val v013 = shown(BuyInsureCarVoluntaryScr013Fragment::class.java)
        // "Y" follows from choosing the existing address on Scr010; the transaction must also be
        // stored in the local order database.
        assertEquals("Y", Address.billAddressFlag)
        assertTrue(OrderDBAdapter(hub).query(BuyInsureMO.transactionId))
        v013.v<Button>(R.id.btnNext).performClick()
        val v014 = shown(BuyInsureCarVoluntaryScr014Fragment::class.java)
        assertEquals(BuyInsureMO.policyNumber, v014.v<TextView>(R.id.textViewPolicyNumber).text.toString())
        // The name is shown in capitals, with its title.
        assertEquals("MR. ANN LEE", v014.v<TextView>(R.id.textViewName).text.toString())
    }

    @Test
    fun job5_theBuyFormNeedsAValidIdCardAndTheTerms() {
        val v004 = fastTrackForm()
        // Differs from the accepted number only in the last digit, and is refused with the ID card
        // message before the terms are checked.
        type(v004.requireView(), R.id.etIDCard, "1101700203451")
        v004.v<Button>(R.id.btnPayment).performClick()
        assertEquals(v004.getString(R.string.mo_message_id_card), alert(hub))
        type(v004.requireView(), R.id.etIDCard, "1101700203450")
        // fastTrackForm left the terms ticked, so this tap unticks them and the must-accept
        // message follows; the container stays on Scr004.
        v004.v<CheckBox>(R.id.chkTerms).performClick()
        v004.v<Button>(R.id.btnPayment).performClick()
        assertEquals(v004.getString(R.string.mo_message_must_accept_condition), alert(hub))
        assertTrue(hub.supportFragmentManager.findFragmentById(R.id.fragmentContainerBuyInsure) is BuyInsureCarVoluntaryScr004Fragment)
    }

    @Test
    fun job6_normalTrackWithCompulsoryPaysOnceForTwoPolicyCards() {
        val v003 = premium()
        waitFor("compulsory price") { v003.v<RadioButton>(R.id.rdoYes).text.endsWith("(645.21)") }
        // With compulsory cover chosen, Payment takes the normal track: isFastTrack is false, and
        // the details come before paying.
        v003.v<RadioButton>(R.id.rdoYes).performClick()
        v003.v<Button>(R.id.btnPayment).performClick()
        assertEquals(false, MotorFlag.isFastTrack)
        val v012 = details(engineRule = true)

        v012.v<Button>(R.id.btnEditAddress).performClick()
        val v012_2 = shown(BuyInsureCarVoluntaryScr012_2_Fragment::class.java)
        // Changing the province on Scr012_2 must leave the car's province in BuyInsureMO.motor
        // unchanged.
        val carProvince = BuyInsureMO.motor!!.provinceName
        pickAt(v012_2, R.id.spnProvince, 2)
        assertEquals(carProvince, BuyInsureMO.motor!!.provinceName)
        hub.onBackPressed()
        shown(BuyInsureCarVoluntaryScr012Fragment::class.java)

        v012.v<Button>(R.id.btnEditAssured).performClick()
        val v012_1 = shown(BuyInsureCarVoluntaryScr012_1_Fragment::class.java)
        // The new last name must reach assuredDetail and the Scr012 summary, which shows it in
        // capitals.
        pick(v012_1, R.id.spnNameTitle, "Mr.")
        type(v012_1.requireView(), R.id.etLastName, "Lim")
        v012_1.v<TipDatePicker>(R.id.dateBirthdate).setDate("01/01/1990")
        v012_1.v<Button>(R.id.btnNext).performClick()
        shown(BuyInsureCarVoluntaryScr012Fragment::class.java)
        assertEquals("Lim", BuyInsureMO.assuredDetail!!.lastName)
        assertTrue(v012.v<TextView>(R.id.tvValue2).text.endsWith("LIM"))

        v012.v<CheckBox>(R.id.chkTermsinScr012).performClick()
        shown(BuyInsureCarVoluntaryScr004_1_Fragment::class.java)
        hub.onBackPressed()
        shown(BuyInsureCarVoluntaryScr012Fragment::class.java)
        if (!v012.v<CheckBox>(R.id.chkTermsinScr012).isChecked) v012.v<CheckBox>(R.id.chkTermsinScr012).performClick()
        v012.v<Button>(R.id.btnNext).performClick()
        val v012_3 = shown(BuyInsureCarVoluntaryScr012_3_Fragment::class.java)
        // Marked paid before Next on Scr012_3, so one payment covers both policies; the second
        // card shows a policy number starting with "MOC".
        server.markPaid(BuyInsureMO.transactionId)
        v012_3.v<Button>(R.id.btnNext).performClick()
        shown(BuyInsureCarVoluntaryScr013Fragment::class.java).v<Button>(R.id.btnNext).performClick()
        val v014 = shown(BuyInsureCarVoluntaryScr014Fragment::class.java)
        val card2 = v014.v<View>(R.id.card2)
        assertTrue(BuyInsureMO.policyNumber2!!.startsWith("MOC"))
        assertEquals(BuyInsureMO.policyNumber2, card2.findViewById<TextView>(R.id.textViewPolicyNumber).text.toString())

        // Port 1 on loopback makes the staff request fail, and the screen returns to both choices
        // without the sent message; after the property points back at the server, the retry gets
        // that message.
        System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, "http://127.0.0.1:1")
        v014.v<Button>(R.id.btnStaffCheck).performClick()
        waitFor("both inspection choices again") { v014.v<Button>(R.id.btnStaffCheck).isShown && v014.v<Button>(R.id.btnSelfCheck).isShown }
        assertNotEquals(v014.getString(R.string.mo_send_data_to_staff_complete_message), alert(hub))
        System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, server.url())
        v014.v<Button>(R.id.btnStaffCheck).performClick()
        waitFor("staff inspection answer") { alert(hub) == v014.getString(R.string.mo_send_data_to_staff_complete_message) }
        v014.v<Button>(R.id.btnSelfCheck).performClick()
        // Self check starts CarInspectionDetailActivity from the hub.
        assertEquals(CarInspectionDetailActivity::class.java.name, shadowOf(hub).nextStartedActivity.component!!.className)
    }
}
