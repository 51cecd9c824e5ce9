/*
 * Walks the compulsory car purchase through the app's real screens against StandInServer. Every
 * test starts with cleared purchase singletons and a fresh server. The screens are
 * BuyInsureActivity plus the fragments it swaps into fragmentContainerBuyInsure, and the helpers
 * idle the main looper until each next fragment and its view exist. The job tests go from the
 * dashboard menu to the policy card, while the rule tests open one fragment directly after setting
 * the singletons earlier screens would fill. What reaches the server is checked through the
 * request bodies the server keeps.
 */
package com.cylatra.tipapp.buyinsure

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cylatra.tipapp.R
import com.cylatra.tipapp.typeKeys
import com.cylatra.tipapp.banner.network.BannerApi
import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor
import com.cylatra.tipapp.buyinsure.module.activity.BuyInsureActivity
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.widget.TipDatePicker
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner
import com.cylatra.tipapp.buyinsure.model.Address
import com.cylatra.tipapp.buyinsure.model.AssuredAddressList
import com.cylatra.tipapp.buyinsure.model.AssuredDetail
import com.cylatra.tipapp.buyinsure.model.Motor
import com.cylatra.tipapp.buyinsure.model.PostalAddress
import com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory.*
import com.cylatra.tipapp.singleton_info.BuyInsureMO
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.rewardPoint.RewardPointActivity
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.ta.ta_page
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import stubs.server.StandInServer
import java.util.concurrent.Executor
import java.time.Duration
import org.robolectric.android.controller.ActivityController

/**
 * Buying compulsory car insurance, from the dashboard's buy-insurance menu to the policy card,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class CompulsoryCarTest {

    private lateinit var server: StandInServer
    /** The activities a test opened; closed after it, so their screens leave the event bus. */
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        // A new server per test, so neither the bodies kept for lastBody nor paid orders carry
        // over.
        server = StandInServer.start()
        // Spinners tell their selection after layout, with the selected row's view, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, server.url())
        // Both Retrofit instances the flow uses answer on the main looper, so their callbacks run
        // only as the tests idle it.
        callbacksOnMainThread(Interface.retrofit)
        callbacksOnMainThread(BannerApi.retrofit)
        // The purchase singletons as a new process holds them (the car menu clears them too).
        listOf(Motor::clear, AssuredDetail::clear, AssuredAddressList::clear, Address::clear, PostalAddress::clear,
            BuyInsureMO::clear).forEach { it() }
        // The manifest's content providers (Firebase's start among them), as at a process start.
        val app = RuntimeEnvironment.getApplication()
        // One application per process: the Facebook SDK keeps the first test's otherwise.
        com.facebook.FacebookSdk::class.java.getDeclaredField("applicationContext").apply { isAccessible = true }.set(null, app)
        // Providers come from the package info; when none are declared the list is null and the
        // forEach is skipped.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    @After
    fun tearDown() {
        // Each activity is paused, stopped and destroyed inside runCatching, so one that fails
        // doesn't keep the others or the server open.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        System.clearProperty(LocalServerInterceptor.SERVER_PROPERTY)
        server.stop()
    }

    /** Retrofit calls back on the main thread, as on a device. */
    private fun callbacksOnMainThread(retrofit: Retrofit) {
        val main = Handler(Looper.getMainLooper())
        // The same reflection as the shared helper, for one given Retrofit. The package-private
        // factory's callbackExecutor is made to post to the main handler. The service-method cache
        // is then emptied so that methods are built again with that executor.
        for (factory in retrofit.callAdapterFactories()) {
            if (factory.javaClass.name == "retrofit2.DefaultCallAdapterFactory") {
                factory.javaClass.getDeclaredField("callbackExecutor").apply { isAccessible = true }
                    .set(factory, Executor { main.post(it) })
            }
        }
        (retrofit.javaClass.getDeclaredField("serviceMethodCache").apply { isAccessible = true }
            .get(retrofit) as MutableMap<*, *>).clear()
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        // done runs first, so a condition already met returns without idling; the 30 s deadline is
        // checked between polls.
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("no $what")
            idle()
            Thread.sleep(20)
        }
    }

    /** The next screen of this class the app started. */
    private fun started(cls: Class<*>): Intent {
        // Idles first so that a start still queued on the looper is recorded.
        idle()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            // Intents for other screens are taken off the queue and dropped until one names cls;
            // an empty queue fails the test at once, without waiting.
            val intent = app.nextStartedActivity ?: throw AssertionError("${cls.simpleName} not started")
            if (intent.component?.className == cls.name) return intent
        }
    }

    private fun <T : Activity> launch(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /** The fragment shown in the buy-insurance container. */
    private fun screen(a: Activity): Fragment? {
        // Idles first so that a pending fragment transaction is applied before the container is
        // read.
        idle()
        return (a as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fragmentContainerBuyInsure)
    }

    private inline fun <reified T : Fragment> waitScreen(a: Activity): T {
        // The fragment's view must exist too, since callers go straight on to find views in it.
        waitFor(T::class.java.simpleName) { screen(a) is T && screen(a)!!.view != null }
        return screen(a) as T
    }

    /**
     * Depth-first, so texts come in layout order; Buttons and EditTexts count as TextViews, and
     * other views, such as images, give nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The buy-insurance hub as the dashboard's menu button opens it. */
    private fun openFromDashboard(): BuyInsureActivity {
        val dashboard = launch(DashboardActivity::class.java, Intent())
        // The tap goes to the picture inside the dashboard's buy-insurance button, which starts
        // the hub; the test then opens the hub itself with the intent that was started.
        dashboard.findViewById<View>(R.id.btnDashboardBuyInsure).findViewById<ImageView>(R.id.btnDashBtnPicture).performClick()
        return launch(BuyInsureActivity::class.java, started(BuyInsureActivity::class.java))
    }

    private fun menu(a: Activity): RecyclerView {
        val list = a.findViewById<RecyclerView>(R.id.my_recycler_view)
        // Both counts must be 5, the adapter's items and the laid-out rows. RecyclerView lays out
        // only rows that fit, and the tall w400dp-h1600dp screen from the class's @Config leaves
        // room for all five.
        waitFor("menu") { list.adapter?.itemCount == 5 && list.childCount == 5 }
        return list
    }

    @Test
    fun job1_productMenuFromTheServerLeadsWhereEachItemSays() {
        val hub = openFromDashboard()
        val list = menu(hub)
        // Each row's first text is its title, compared in the order the menu lists them.
        assertEquals(listOf("Car insurance", "Travel insurance", "Personal accident", "Fire insurance", "Health insurance"),
            (0 until 5).map { texts(list.getChildAt(it)).first() })
        // The title above the list is read only once it shows the first product's name.
        waitFor("product titles") { hub.findViewById<TextView>(R.id.tv_mo).text == "Car insurance" }

        // Row 4 starts a web page screen with the product's url and title as extras; that screen
        // is only checked as started, never opened.
        list.getChildAt(4).performClick()
        val web = started(RewardPointActivity::class.java)
        assertEquals("https://www.insurer.example/health", web.getStringExtra("url"))
        assertEquals("Health insurance", web.getStringExtra("title"))

        list.getChildAt(1).performClick()
        // Row 1 starts ta_page instead; started fails if it doesn't.
        started(ta_page::class.java)

        // Row 0 stays inside the hub and swaps in the car fragment.
        list.getChildAt(0).performClick()
        val car = waitScreen<BuyInsureCarFragment>(hub)
        // Blank texts in the welcome block are filtered out before comparing.
        assertEquals(listOf("Car insurance", "Compulsory and voluntary cover for your car"),
            texts(car.requireView().findViewById(R.id.ivBuyinsureWelcomeCar)).filter { it.isNotBlank() })
    }

    // ---- helpers for the purchase screens ----

    /** Runs the main looper, with the frames (layout) due in the next moment. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    private fun openHub(): BuyInsureActivity = launch(BuyInsureActivity::class.java, Intent())

    /** A screen of the flow opened the way the one before it opens it. */
    private inline fun <reified T : Fragment> open(hub: BuyInsureActivity, fragment: T): T {
        FragmentHelperDelegate(hub.supportFragmentManager, R.id.fragmentContainerBuyInsure).addToActivity(fragment)
        return waitScreen(hub)
    }

    private fun <T : View> Fragment.find(id: Int): T = requireView().findViewById<T>(id)

    private fun Fragment.type(id: Int, text: String) = typeKeys(find(id), text)

    /**
     * Idles after the click so that the handlers it posts run before the next step.
     */
    private fun Fragment.tap(id: Int) { find<View>(id).performClick(); idle() }

    private fun Fragment.text(id: Int) = find<TextView>(id).text.toString()

    /**
     * Picks the entry with this label once the spinner's list holds it, after a pause as a user's:
     * the blank entry's own lookup, sent when the list came, answers first.
     */
    private fun Fragment.choose(id: Int, label: String) {
        val spn = find<TipSpinner>(id).spn
        // Kotlin's == calls equals on each item, so the spinner's entries must be the label
        // strings themselves.
        waitFor("$label in spinner") { (0 until spn.count).any { spn.getItemAtPosition(it) == label } }
        val end = System.currentTimeMillis() + 300
        // A waitFor with a time condition: it keeps idling the looper for 300 ms, so late answers
        // are handled rather than merely waited out.
        waitFor("answers to settle") { System.currentTimeMillis() > end }
        // The first matching position is chosen, wherever the server's list puts the label.
        spn.setSelection((0 until spn.count).first { spn.getItemAtPosition(it) == label })
        idle()
    }

    /** The message of the alert the screen shows, if any. */
    private fun alert(hub: BuyInsureActivity): String? {
        idle()
        // Null when no dialog fragment tagged tag_dialog is present, e.g. after a step that
        // passed.
        return hub.supportFragmentManager.findFragmentByTag("tag_dialog")?.arguments?.getString("key_message")
    }

    private fun day(offset: Int): String {
        val c = Calendar.getInstance()
        c.add(Calendar.DAY_OF_MONTH, offset)
        // Locale.US keeps Gregorian years and Western digits whatever the default locale is;
        // day(1) is tomorrow and day(-1) yesterday, both as dd/MM/yyyy.
        return SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.time)
    }

    /** From the menu's car item to the compulsory car form (scr003). */
    private fun compulsory(hub: BuyInsureActivity): BuyInsureCarScr003Fragment {
        // Row 0 is the car product, as job1 checks; ivCarPa on the car screen leads on to the
        // compulsory form.
        menu(hub).getChildAt(0).performClick()
        waitScreen<BuyInsureCarFragment>(hub).tap(R.id.ivCarPa)
        return waitScreen(hub)
    }

    /** scr003 filled in: make, model, usage and engine class; Next. */
    private fun quote(hub: BuyInsureActivity, usage: String = "Passenger car", engine: String = "Under 2,000 cc"): BuyInsureCarScr004Fragment {
        val scr003 = compulsory(hub)
        // Chosen in the form's order, brand before model and so on, with each choose waiting until
        // its list holds the label.
        scr003.choose(R.id.spnBrand, "Toyota")
        scr003.choose(R.id.spnModel, "Yaris")
        scr003.choose(R.id.spnUsageType, usage)
        scr003.choose(R.id.spnMachine, engine)
        scr003.tap(R.id.btnNext)
        val scr004 = waitScreen<BuyInsureCarScr004Fragment>(hub)
        // The price is filled in after the screen appears, so the test waits for it before
        // anything reads it.
        waitFor("price") { scr004.text(R.id.tvSec1Cover).isNotEmpty() }
        return scr004
    }

    private fun fillAssured(scr008: Fragment, first: String = "Somchai") {
        scr008.choose(R.id.spnNameTitle, "Mr.")
        scr008.type(R.id.etName, first)
        scr008.type(R.id.etLastName, "Jaidee")
        scr008.type(R.id.etIDCard, "1101700203450")
        // Set directly on the picker rather than through its calendar dialog.
        scr008.find<TipDatePicker>(R.id.dateBirthdate).setDate("01/01/1990")
        scr008.type(R.id.etMobileNumber, "0812345678")
        scr008.type(R.id.etEmail, "somchai@example.org")
    }

    private fun fillAddress(f: Fragment, number: String, province: String, amphur: String, district: String) {
        f.type(R.id.etAddressNumber, number)
        f.choose(R.id.spnProvince, province)
        f.choose(R.id.spnAmphur, amphur)
        f.choose(R.id.spnDistrict, district)
        // The postal code is never typed: the test waits for the app to fill it once a district is
        // chosen.
        waitFor("zip code") { f.find<TipEditText>(R.id.etAddressPostalcode).getEditTextString().isNotBlank() }
    }

    private fun fillCar(scr010: Fragment, cc: String = "1500", effective: String = day(1)) {
        // A plate and a chassis number of the forms ValidateUtilTest also accepts; the default
        // start, tomorrow, lies inside the allowed window.
        scr010.type(R.id.etLicenseNumber, "1กข 1234")
        scr010.choose(R.id.spnProvince, "กรุงเทพมหานคร")
        scr010.type(R.id.etChassisNumber, "MR0HA3CD100123456")
        scr010.type(R.id.etEngineCC, cc)
        scr010.find<TipDatePicker>(R.id.dateEffectiveDate).setDate(effective)
    }

    /** From the plan (scr006) to the review (scr012): assured person, address, car, postal address. */
    private fun toReview(hub: BuyInsureActivity, scr006: Fragment): BuyInsureCarScr012Fragment {
        scr006.tap(R.id.btnPayment)
        val scr008 = waitScreen<BuyInsureCarScr008Fragment>(hub)
        fillAssured(scr008)
        scr008.tap(R.id.btnNext)
        val scr009 = waitScreen<BuyInsureCarScr009Fragment>(hub)
        fillAddress(scr009, "9", "Bangkok", "Phra Nakhon", "Phra Borom Maha Ratchawang")
        scr009.tap(R.id.btnNext)
        val scr010 = waitScreen<BuyInsureCarScr010Fragment>(hub)
        fillCar(scr010)
        scr010.tap(R.id.btnNext)
        val scr011 = waitScreen<BuyInsureCarScr011Fragment>(hub)
        // Choosing a new postal address means the purchase carries two addresses, the registered
        // one from scr009 and this one with moo and soi.
        scr011.find<RadioButton>(R.id.rdoNewAddressOption).isChecked = true
        scr011.type(R.id.etAddressMoo, "4")
        scr011.type(R.id.etAddressSoi, "Sukhumvit 11")
        // A province different from scr009's, so the two addresses can be told apart.
        fillAddress(scr011, "99", "Chiang Mai", "Mueang Chiang Mai", "Si Phum")
        scr011.tap(R.id.btnNext)
        return waitScreen(hub)
    }

    private fun plan(hub: BuyInsureActivity): BuyInsureCarScr006Fragment {
        quote(hub).tap(R.id.btnChoosePlan)
        return waitScreen(hub)
    }

    /** Ticks the terms (which opens them) and comes back to the review. */
    private fun acceptTerms(hub: BuyInsureActivity, scr012: Fragment): BuyInsureCarScr012Fragment {
        // Ticking the box opens the terms screen rather than only checking the box.
        scr012.tap(R.id.chkTermsCheckBox)
        val terms = waitScreen<BuyInsureCarScr012_1_Fragment>(hub)
        waitFor("terms") { terms.text(R.id.termsText).isNotEmpty() }
        assertEquals("Terms of the compulsory motor insurance.", terms.text(R.id.termsText))
        terms.tap(R.id.btnClose)
        // Returns the review screen shown after closing the terms; callers replace their reference
        // with it.
        return waitScreen(hub)
    }

    private fun sent(): JsonObject {
        // Waits until the server has kept a body for this path; the last one is read, so a test
        // that confirms once reads its own request.
        waitFor("confirm-buy") { server.lastBody("/tipinsuranceAPI-3.1/motorInsure/EN/confirmBuy") != null }
        return JsonParser.parseString(server.lastBody("/tipinsuranceAPI-3.1/motorInsure/EN/confirmBuy")).asJsonObject
    }

    // ---- the jobs ----

    @Test
    fun job2_carDataGiveThePlanWithItsPriceAndCoverage() {
        val hub = openHub()
        // quote's defaults, a passenger car under 2,000 cc, give the price checked next: (600 + 3)
        // × 1.07 = 603 × 1.07 = 645.21.
        val scr004 = quote(hub)
        // 600 net for a passenger car, + 3 duty, + 7 % VAT
        assertEquals("645.21", scr004.text(R.id.tvSec1Cover))
        assertEquals("Compulsory passenger car", scr004.text(R.id.tvPkgTitle))
        // Seven rows in the plan summary, the same count the coverage screen waits for below.
        assertEquals(7, scr004.find<RecyclerView>(R.id.rvScr004Layout).adapter!!.itemCount)
        // N for an engine class under 2,000 cc; the larger class gives Y, as a later test shows.
        assertEquals("N", Motor.isOverFlag)

        scr004.tap(R.id.btnCheckCover)
        val scr005 = waitScreen<BuyInsureCarScr005Fragment>(hub)
        waitFor("coverage") { scr005.find<RecyclerView>(R.id.rvCoverageHolder).adapter?.itemCount == 7 }
        // Next on the coverage screen leads back to scr004, whose choose-plan button leads on.
        scr005.tap(R.id.btnNext)
        waitScreen<BuyInsureCarScr004Fragment>(hub).tap(R.id.btnChoosePlan)

        val scr006 = waitScreen<BuyInsureCarScr006Fragment>(hub)
        assertEquals(listOf("Toyota", "Yaris", "Under 2,000 cc", "Passenger car", "Engine size (cc)", "645.21"),
            listOf(R.id.tvCarBrand, R.id.tvCarModel, R.id.tvCarCC, R.id.tvCarType, R.id.tvType, R.id.tvNetAmount).map { scr006.text(it) })
        // The order number the plan screen leaves, used again on the review and the payment page.
        assertTrue(BuyInsureMO.transactionId!!.startsWith("TX"))
    }

    @Test
    fun job3_aCallBackRequestWithNamePhoneAndEmail() {
        val hub = openHub()
        val scr007 = open(hub, BuyInsureCarScr007Fragment.newInstance())
        scr007.type(R.id.etFullName, "Somchai Jaidee")
        scr007.type(R.id.etMobile, "0812345678")
        // An email with no dot in its domain must be refused before anything is sent, which the
        // null body below confirms.
        scr007.type(R.id.etEmail, "somchai@example")
        scr007.tap(R.id.btnTipCallback)
        assertEquals("Please complete the form.", alert(hub))
        assertNull(server.lastBody("/tipinsuranceAPI-3.1/MOC/C/contactUs"))

        scr007.type(R.id.etEmail, "somchai@example.org")
        scr007.tap(R.id.btnTipCallback)
        waitFor("answer") { ShadowDialog.getLatestDialog() is AlertDialog }
        // The answer dialog shows only after the server replied, so its body is there by now.
        val body = JsonParser.parseString(server.lastBody("/tipinsuranceAPI-3.1/MOC/C/contactUs")).asJsonObject
        assertEquals("0812345678", body.get("customerPhone").asString)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming the answer closes the hub.
        assertTrue(hub.isFinishing)
    }

    @Test
    fun job4_buyThroughPaymentToThePolicyCard() {
        val hub = openHub()
        // plan and then toReview fill every screen with the fill helpers' defaults.
        var scr012 = toReview(hub, plan(hub))
        assertEquals(BuyInsureMO.transactionId, scr012.text(R.id.tvInvoiceNumber))
        // The review shows the title and names in capitals.
        assertEquals("MR. SOMCHAI JAIDEE", scr012.text(R.id.tvAssuredName))
        assertEquals("645.21", scr012.text(R.id.tvPrice))
        scr012.tap(R.id.btnNext)
        // Next without the terms accepted only raises an alert.
        assertEquals("Please accept the terms and conditions.", alert(hub))

        scr012 = acceptTerms(hub, scr012)
        scr012.tap(R.id.btnNext)
        val scr015 = waitScreen<BuyInsureCarScr015Fragment>(hub)
        val sent = sent()
        // The code sent for the plan that quote's defaults chose, together with the engine size
        // fillCar typed.
        assertEquals("1.1", sent.getAsJsonObject("motor").get("compulsoryCode").asString)
        assertEquals("1500", sent.getAsJsonObject("motor").get("engineCC").asString)
        val addresses = sent.getAsJsonObject("assuredDetail").getAsJsonArray("assuredAddressList")
        // The registered address goes first with N and the postal one from scr011 second with Y,
        // which is why the second carries the soi.
        assertEquals(listOf("N", "Y"), addresses.map { it.asJsonObject.get("billAddressFlag").asString })
        assertEquals("Sukhumvit 11", addresses[1].asJsonObject.get("soi").asString)
        val url = shadowOf(scr015.find<WebView>(R.id.webView)).lastLoadedUrl
        // The payment page's URL carries the amount and order number; on failure the message shows
        // the whole URL.
        assertTrue(url, url.contains("amount=645.21") && url.contains("order_id=${BuyInsureMO.transactionId}"))

        // Back on the payment screen leaves that screen in place.
        hub.onBackPressed()
        assertTrue(screen(hub) is BuyInsureCarScr015Fragment)
        scr015.tap(R.id.btnNext)
        // Checking before paying raises an alert and adds no success screen.
        waitFor("not-paid alert") { alert(hub) == "We have not received your payment yet." }
        assertNull(hub.supportFragmentManager.findFragmentByTag("BuyInsureCarScr016Fragment"))

        // Once the server counts the order paid, the same Next goes on to the success screen.
        server.markPaid(BuyInsureMO.transactionId!!)
        scr015.tap(R.id.btnNext)
        waitScreen<BuyInsureCarScr016Fragment>(hub).tap(R.id.btnNext)
        val scr017 = waitScreen<BuyInsureCarScr017Fragment>(hub)
        assertTrue(BuyInsureMO.policyNumber.startsWith("MO"))
        assertEquals(BuyInsureMO.policyNumber, scr017.text(R.id.textViewPolicyNumber))
        assertEquals("MR. SOMCHAI JAIDEE", scr017.text(R.id.textViewName))
        // The plate and its province are shown together on the card.
        assertEquals("1กข 1234 กรุงเทพมหานคร", scr017.text(R.id.textViewCarlicenseNumber))
        // The start date is fillCar's default, tomorrow.
        assertEquals(day(1), scr017.text(R.id.tvProtectionStartDate))
        scr017.tap(R.id.btnNext)
        // The card's Next ends the purchase by closing the hub.
        assertTrue(hub.isFinishing)
    }

    @Test
    fun job5_editsFromTheReviewAreWhatIsSent() {
        val hub = openHub()
        var scr012 = toReview(hub, plan(hub))
        scr012.tap(R.id.btnEditAssured)
        val scr013 = waitScreen<BuyInsureCarScr013Fragment>(hub)
        // The edit screen is filled from the saved person; the wait lasts until its title spinner
        // shows the saved title.
        waitFor("title") { scr013.find<TipSpinner>(R.id.spnNameTitle).spn.selectedItem == "Mr." }
        scr013.type(R.id.etName, "Somsak")
        // A birthday of tomorrow is refused, with the message from the app's own string resource.
        scr013.find<TipDatePicker>(R.id.dateBirthdate).setDate(day(1))
        scr013.tap(R.id.btnNext)
        assertEquals(hub.getString(R.string.mo_message_invalid_birthday), alert(hub))
        scr013.find<TipDatePicker>(R.id.dateBirthdate).setDate("01/01/1990")
        scr013.tap(R.id.btnNext)
        scr012 = waitScreen(hub)
        assertEquals("MR. SOMSAK JAIDEE", scr012.text(R.id.tvAssuredName))

        scr012.tap(R.id.btnEditAddress)
        val scr014 = waitScreen<BuyInsureCarScr014Fragment>(hub)
        // The saved address is restored likewise, down to the district.
        waitFor("saved district") { scr014.find<TipSpinner>(R.id.spnDistrict).spn.selectedItem == "Phra Borom Maha Ratchawang" }
        scr014.type(R.id.etAddressNumber, "21")
        scr014.type(R.id.etAddressRoad, "Rama I")
        scr014.tap(R.id.btnNext)
        scr012 = waitScreen(hub)
        // Checked by prefix only; on failure the message shows the whole address.
        assertTrue(scr012.text(R.id.tvAddress), scr012.text(R.id.tvAddress).startsWith("21 "))

        scr012 = acceptTerms(hub, scr012)
        scr012.tap(R.id.btnNext)
        val sent = sent()
        assertEquals("Somsak", sent.getAsJsonObject("assuredDetail").get("firstName").asString)
        val registered = sent.getAsJsonObject("assuredDetail").getAsJsonArray("assuredAddressList")[0].asJsonObject
        // The edited registered address is still the first entry and still flagged N, while the
        // postal address from scr011 stays separate.
        assertEquals(listOf("21", "Rama I", "N"), listOf("addressNumber", "road", "billAddressFlag").map { registered.get(it).asString })
    }

    // ---- the rules the jobs rest on ----

    @Test
    fun theCarFormNeedsEveryChoice() {
        val hub = openHub()
        val scr003 = compulsory(hub)
        scr003.choose(R.id.spnBrand, "Toyota")
        // Only the brand is chosen, so Next must refuse and stay on scr003.
        scr003.tap(R.id.btnNext)
        assertEquals("Please complete the form.", alert(hub))
        assertTrue(screen(hub) is BuyInsureCarScr003Fragment)
    }

    @Test
    fun theEngineSizeFollowsTheEngineClassAndIsKeptWhenComingBack() {
        val hub = openHub()
        // The larger engine class sets the Y flag, which turns the cc rule on scr010 around.
        quote(hub, engine = "2,000 cc or more")
        assertEquals("Y", Motor.isOverFlag)
        val scr010 = open(hub, BuyInsureCarScr010Fragment.newInstance())
        // The cc field starts empty when scr010 is opened afresh.
        assertEquals("", scr010.find<TipEditText>(R.id.etEngineCC).getEditTextString())
        fillCar(scr010, cc = "1500")
        scr010.tap(R.id.btnNext)
        // With Y, 1500 is refused, while the 2500 typed below passes.
        assertEquals("The engine size must be at least 2,000 cc.", alert(hub))

        scr010.type(R.id.etEngineCC, "2500")
        scr010.tap(R.id.btnNext)
        waitScreen<BuyInsureCarScr011Fragment>(hub)
        hub.onBackPressed()
        val again = waitScreen<BuyInsureCarScr010Fragment>(hub)
        // Going back shows scr010 again with the 2500 that was typed.
        assertEquals("2500", again.find<TipEditText>(R.id.etEngineCC).getEditTextString())
    }

    @Test
    fun carDetailsNeedAPlateAChassisAndAStartFromTodayWithin90Days() {
        val hub = openHub()
        // What the car form leaves for a passenger car under 2,000 cc.
        Motor.carSubType = "110"
        Motor.overFlag = "N"
        BuyInsureMO.motor = Motor
        val scr010 = open(hub, BuyInsureCarScr010Fragment.newInstance())
        // Every other field is valid, so the only thing refused is the cc: 2000 is the first value
        // not under 2,000 cc.
        fillCar(scr010, cc = "2000")
        scr010.tap(R.id.btnNext)
        assertEquals("The engine size must not exceed 2,000 cc.", alert(hub))
        // Each step puts right the field the last alert named and makes one other invalid, so each
        // alert has a single cause.
        scr010.type(R.id.etEngineCC, "1999")
        scr010.type(R.id.etLicenseNumber, "AB 1234")
        scr010.tap(R.id.btnNext)
        assertEquals("The licence plate is not valid.", alert(hub))
        scr010.type(R.id.etLicenseNumber, "1กข 1234")
        scr010.type(R.id.etChassisNumber, "MR0_1234")
        scr010.tap(R.id.btnNext)
        assertEquals("The chassis number is not valid.", alert(hub))
        scr010.type(R.id.etChassisNumber, "MR0HA3CD100123456")
        // Yesterday fails while today passes (a later test shows this), and 91 days fails while 90
        // passes, so the window runs from today to today + 90 days inclusive.
        scr010.find<TipDatePicker>(R.id.dateEffectiveDate).setDate(day(-1))
        scr010.tap(R.id.btnNext)
        assertEquals("The cover start date cannot be before today.", alert(hub))
        scr010.find<TipDatePicker>(R.id.dateEffectiveDate).setDate(day(91))
        scr010.tap(R.id.btnNext)
        assertEquals("The cover must start within 90 days from today.", alert(hub))
        assertTrue(screen(hub) is BuyInsureCarScr010Fragment)

        scr010.find<TipDatePicker>(R.id.dateEffectiveDate).setDate(day(90))
        scr010.tap(R.id.btnNext)
        waitScreen<BuyInsureCarScr011Fragment>(hub)
        // What the screen stored: the plate, the cc as text, and registerFlag Y for a car with a
        // plate.
        assertEquals(listOf("1กข 1234", "1999", "Y"), listOf(Motor.licenseNumber, Motor.engineCC, Motor.registerFlag))
    }

    @Test
    fun theAssuredPersonNeedsAValidIdAndAPastBirthday() {
        val hub = openHub()
        val scr008 = open(hub, BuyInsureCarScr008Fragment.newInstance())
        fillAssured(scr008)
        // Differs from the valid number only in its last digit.
        scr008.type(R.id.etIDCard, "1101700203451")
        scr008.tap(R.id.btnNext)
        assertEquals("The ID card number is not valid.", alert(hub))
        scr008.type(R.id.etIDCard, "1101700203450")
        scr008.find<TipDatePicker>(R.id.dateBirthdate).setDate(day(1))
        scr008.tap(R.id.btnNext)
        assertEquals(hub.getString(R.string.mo_message_invalid_birthday), alert(hub))

        scr008.find<TipDatePicker>(R.id.dateBirthdate).setDate("01/01/1990")
        scr008.tap(R.id.btnNext)
        waitScreen<BuyInsureCarScr009Fragment>(hub)
        // The stored person keeps the chosen title and the ID, with cardType Y.
        assertEquals(listOf("Mr.", "1101700203450", "Y"), BuyInsureMO.assuredDetail!!.run { listOf(title, citizenId, cardType) })
    }

    @Test
    fun theRegisteredAddressServesAsThePostalOneByDefault() {
        val hub = openHub()
        // What the earlier screens leave: the assured person with the registered address, the car.
        AssuredDetail.apply { title = "Mr."; firstName = "Somchai"; lastName = "Jaidee"; birthDay = "01/01/1990" }
        AssuredAddressList.apply {
            addressNumber = "9"; moo = ""; soi = ""; road = ""; addressName = ""
            province = "Bangkok"; amphur = "Phra Nakhon"; district = "Phra Borom Maha Ratchawang"; zipCode = "10200"
        }
        // The same object twice, so the registered and postal addresses are identical, as scr011's
        // default option expects.
        AssuredDetail.assuredAddressList = mutableListOf(AssuredAddressList, AssuredAddressList)
        BuyInsureMO.assuredDetail = AssuredDetail
        Motor.carSubType = "110"
        BuyInsureMO.motor = Motor

        val scr011 = open(hub, BuyInsureCarScr011Fragment.newInstance())
        // Next with scr011's default option and no new address entered.
        scr011.tap(R.id.btnNext)
        val scr012 = acceptTerms(hub, waitScreen(hub))
        // Formatted as number and district, then amphur, then province with the zip code, on three
        // lines.
        assertEquals("9 Phra Borom Maha Ratchawang,\nPhra Nakhon,\nBangkok 10200", scr012.text(R.id.tvAddress))
        scr012.tap(R.id.btnNext)
        val addresses = sent().getAsJsonObject("assuredDetail").getAsJsonArray("assuredAddressList")
        // The two identical entries are sent as one, flagged Y.
        assertEquals(1, addresses.size())
        assertEquals(listOf("9", "Y"), listOf("addressNumber", "billAddressFlag").map { addresses[0].asJsonObject.get(it).asString })
    }

    @Test
    fun aNewCarNeedsNoPlateAndItsCardSaysRedPlate() {
        val hub = openHub()
        Motor.carSubType = "110"
        Motor.overFlag = "N"
        BuyInsureMO.motor = Motor
        val scr010 = open(hub, BuyInsureCarScr010Fragment.newInstance())
        // Yes marks the car as new, which hides the plate field.
        scr010.tap(R.id.btnYes)
        assertEquals(View.GONE, scr010.find<View>(R.id.etLicenseNumber).visibility)
        scr010.type(R.id.etChassisNumber, "MR0HA3CD100123456")
        scr010.type(R.id.etEngineCC, "1500")
        // Today is accepted as a start date.
        scr010.find<TipDatePicker>(R.id.dateEffectiveDate).setDate(day(0))
        scr010.tap(R.id.btnNext)
        waitScreen<BuyInsureCarScr011Fragment>(hub)
        // No plate, so registerFlag is N and newCar is true.
        assertEquals(listOf("N", true), listOf(Motor.registerFlag, Motor.newCar))

        // The policy card, as the success screen opens it.
        BuyInsureMO.assuredDetail = AssuredDetail.apply { title = "Mr."; firstName = "Somchai"; lastName = "Jaidee" }
        val card = open(hub, BuyInsureCarScr017Fragment.newInstance())
        // With no plate, the card shows the red-plate text, and a dash where the sum insured would
        // be.
        assertEquals("New car (red plate)", card.text(R.id.textViewCarlicenseNumber))
        assertEquals("-", card.text(R.id.textViewSumInsure))
    }
}
