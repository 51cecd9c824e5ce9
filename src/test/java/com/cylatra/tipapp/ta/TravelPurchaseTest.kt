/*
 * Walks the travel insurance purchase through its screens with Robolectric, each test driving real
 * activities through the open, next, tap, type and alert helpers inherited from PurchaseScreens
 * and reading the results back from the shared Session object. Private builders chain into one
 * another: trip fills ta001, packages moves on to ta002, insured fills ta004 and ta005,
 * twoCompanions fills ta006 and ta007, and confirmed carries the chain through review and terms.
 * Because Session is global, each test sets the Session fields a screen reads before opening it.
 * The stalled, answering and crashes tests check that screens return at once and stay usable when
 * the network hangs or fails.
 */
package com.cylatra.tipapp.ta

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cylatra.tipapp.PurchaseScreens
import com.cylatra.tipapp.R
import com.cylatra.tipapp.banner.BannerFragment
import com.cylatra.tipapp.builderblock.widget.TipDatePicker
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.service.common.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Buying travel insurance, screen by screen, against the stand-in server. Each job opens its
 * first screen as the app does; the dashboard has set the language the payment screen reads.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TravelPurchaseTest : PurchaseScreens() {

    /**
     * Runs before every test, so the screens that read Session.languageResource never see a value
     * left by a previous test.
     */
    @Before
    fun setLanguage() {
        Session.languageResource = ConstantCommon.LANGUAGE_EN
    }

    /**
     * Selects a spinner entry by its shown text, not by position, so the test does not depend on
     * list order or on any leading entries.
     */
    private fun choose(a: Activity, id: Int, label: String) {
        val spinner = a.findViewById<TipSpinner>(id).spn
        // The lists load asynchronously, so this polls until the label is present; the first call
        // below would throw NoSuchElementException if it were not.
        waitFor("$label in $id") { (0 until spinner.count).any { spinner.getItemAtPosition(it) == label } }
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == label })
        // Setting the selection only queues the listener on the main looper; idling runs it now,
        // so dependent lists such as amphur after province start loading before the next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Formats today shifted by fromToday units of field as dd/MM/yyyy; day(10) is ten days ahead,
     * and day(13, Calendar.MONTH) is thirteen months ahead.
     */
    private fun day(fromToday: Int, field: Int = Calendar.DAY_OF_MONTH): String =
        SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Calendar.getInstance().apply { add(field, fromToday) }.time)

    /**
     * Polls the activity's own ageEnd int by reflection until it is positive; getDeclaredField
     * only searches the activity's own class, so it throws NoSuchFieldException if the field is
     * declared in a superclass.
     */
    private fun waitForAges(a: Activity) =
        waitFor("age range") { a.javaClass.getDeclaredField("ageEnd").apply { isAccessible = true }.getInt(a) > 0 }

    /** ta001 as the domestic page opens it: Bangkok to Chiang Mai for 3 days picked in the calendars. */
    private fun trip(): Activity {
        // Must be set before the screen opens, because the domestic flag decides whether the
        // province spinners or the travel-to country spinner are used.
        Session.IsTADomestic = true
        // The province dropdowns are filled before the dates are picked, matching the order a user
        // follows on the screen.
        val ta001 = open(ta_buyinsure_scr001_page::class.java)
        choose(ta001, R.id.ddlProvinceFrom, "Bangkok")
        choose(ta001, R.id.ddlProvinceTo, "Chiang Mai")
        // Travelling from ten days ahead to twelve days ahead counts both ends, 10, 11 and 12,
        // which job1 reads back as three days.
        pickDate(ta001, R.id.txtTravelFromDate, day(10))
        pickDate(ta001, R.id.txtTravelToDate, day(12))
        return ta001
    }

    /** The trip, then the packages. */
    private fun packages(): Activity {
        val ta001 = trip()
        // Tapping Next is expected to start the package screen, and next returns that started
        // activity as ta002.
        tap(ta001, "Next")
        return next(ta001)
    }

    /**
     * Each package is one child view of layoutPackageBlock, so the child count is the number of
     * packages shown.
     */
    private fun packageCount(ta002: Activity) = ta002.findViewById<LinearLayout>(R.id.layoutPackageBlock).childCount

    /** Chooses the first package and fills the insured person and address: ta004, ta005. */
    private fun insured(ta002: Activity): Activity {
        // Always takes the first package; the later price checks assume it is the only one, 81.32
        // per traveller.
        ta002.findViewById<LinearLayout>(R.id.layoutPackageBlock).getChildAt(0)
            .findViewById<Button>(R.id.btnSelect).performClick()
        // The cast fails fast if choosing a package started a screen other than ta004.
        val ta004 = next(ta002) as ta_buyinsure_scr004_page
        // Titles and the other fields are filled only after the age range has arrived, so they do
        // not race the loading screen.
        waitForAges(ta004)
        choose(ta004, R.id.ddlPrefix, "Mrs.")
        type(ta004, R.id.txtFirstName, "Ann")
        type(ta004, R.id.txtLastName, "Lee")
        // selectCardType receives the button view itself, as it would from a click, which puts the
        // ID card type in place before the code is typed.
        ta004.selectCardType(ta004.findViewById(R.id.btnIdCard))
        type(ta004, R.id.txtCode, "1101700203450")
        // setDate writes the birthday directly instead of going through a date dialog.
        ta004.findViewById<TipDatePicker>(R.id.txtBirthDay).setDate("01/01/1990")
        type(ta004, R.id.txtTelephone, "0812345678")
        type(ta004, R.id.txtEmail, "ann@example.org")
        // nextAction is the screen's Next handler, called with a null View because it does not
        // need the clicked button.
        ta004.nextAction(null)
        val ta005 = next(ta004) as ta_buyinsure_scr005_page
        type(ta005, R.id.bio_txtAddressNo, "9")
        choose(ta005, R.id.ddlProvince, "Bangkok")
        choose(ta005, R.id.ddlAmphur, "Phra Nakhon")
        choose(ta005, R.id.ddlDistrict, "Phra Borom Maha Ratchawang")
        // The zipcode is not typed; it is expected to be filled from the chosen district, and the
        // test waits for that before moving on.
        waitFor("zipcode") { ta005.findViewById<TipEditText>(R.id.txtZipcode).text == "10200" }
        ta005.nextAction(null)
        // Returns ta006, the companion question screen that follows the address screen.
        return next(ta005)
    }

    /** ta006 with two companions and ta007 filling them in, phone and email included. */
    private fun twoCompanions(ta006: Activity): Activity {
        // Setting the radio button and the count directly asks for two companions, which makes
        // ta007 show two sets of fields.
        ta006.findViewById<RadioButton>(R.id.rdNeedFriend).isChecked = true
        type(ta006, R.id.txtTotalFriends, "2")
        (ta006 as ta_buyinsure_scr006_page).nextAction(null)
        // waitForAges is needed again because ta007 loads its own age range, separately from
        // ta004.
        val ta007 = next(ta006) as ta_buyinsure_scr007_page
        waitForAges(ta007)
        // Each Triple carries the suffix n used in the companion view ids, the first name and the
        // ID code.
        for ((n, name, code) in listOf(Triple(1, "Bo", "3100600123450"), Triple(2, "Cy", "3100600123468"))) {
            // Builds ids such as ddlPrefix1 or txtEmail2 by name; getIdentifier returns 0 for an
            // unknown name, and findViewById then returns null.
            fun id(field: String) = ta007.resources.getIdentifier("$field$n", "id", ta007.packageName)
            choose(ta007, id("ddlPrefix"), "Mr.")
            type(ta007, id("txtFirstName"), name)
            type(ta007, id("txtLastName"), "Lee")
            ta007.findViewById<View>(id("btnIdCard")).performClick()
            type(ta007, id("txtCode"), code)
            ta007.findViewById<TipDatePicker>(id("txtBirthDay")).setDate("02/02/1988")
            // With n appended, companion 1 gets phone 0899999991, the value job3 checks.
            type(ta007, id("txtTelephone"), "089999999$n")
            type(ta007, id("txtEmail"), "${name.lowercase()}@example.org")
        }
        // Returns ta007 without following the started screen, so callers can inspect what Next
        // started or pass it to next.
        ta007.nextAction(null)
        return ta007
    }

    @Test
    fun job1_productScreenTripAndPackages() {
        // Opens the landing screen, which shows the product title and a banner fragment before the
        // domestic choice is made.
        val page = open(ta_page::class.java)
        waitFor("the title") { page.findViewById<View>(R.id.BlockPaPage).findViewById<TextView>(R.id.tvBuyInsureWelcomeTitle).text.toString() == "Travel" }
        waitFor("banner") { (page as FragmentActivity).supportFragmentManager.findFragmentById(R.id.bannerLayout) is BannerFragment }
        // gotoDomestic is called with a null View, like the other click handlers here.
        page.gotoDomestic(null)
        val domestic = next(page) as ta_domestic_page
        waitFor("the description") { domestic.findViewById<TextView>(R.id.txtDescrition).text.startsWith("Choose from 1 packages") }
        domestic.nextAction(null)
        // nextStartedActivity consumes the recorded intent, so the domestic welcome screen must
        // have started ta001 exactly as the app would.
        assertEquals(ta_buyinsure_scr001_page::class.java.name, shadowOf(domestic).nextStartedActivity.component!!.className)

        val ta002 = packages()
        // Session is filled from the trip screen when Next is pressed, before the package list
        // appears.
        assertEquals("Bangkok", Session.DomesticFromText)
        // Three days, counting both the 10th and the 12th day ahead inclusively.
        assertEquals("3", Session.TATravelTotalDays)
        val block = ta002.findViewById<LinearLayout>(R.id.layoutPackageBlock)
        assertEquals(1, block.childCount)
        // 25 a day × 3 = 75 net, + 1 duty, + 7 % VAT
        assertEquals("81.32", block.getChildAt(0).findViewById<TextView>(R.id.lblPackagePrice).text.toString())
        // The detail button opens ta003 for the same package that was priced above.
        block.getChildAt(0).findViewById<Button>(R.id.btnDetail).performClick()
        val ta003 = next(ta002)
        val detail = ta003.findViewById<LinearLayout>(R.id.blockPackageDetail)
        // Detail rows arrive asynchronously, so the test waits for at least one child before
        // reading the first.
        waitFor("the detail") { detail.childCount > 0 }
        assertEquals("Accidental death or disability", detail.getChildAt(0).findViewById<TextView>(R.id.lblPackageDetailText).text.toString())
    }

    @Test
    fun job2_insuredAddressDefaultBeneficiaryAndANewReceiptAddress() {
        // The insured screens store the names and address in Session before ta006 opens.
        val ta006 = insured(packages()) as ta_buyinsure_scr006_page
        assertEquals("Ann", Session.InsuredFirstName)
        assertEquals("10200", Session.AddressZipcode)
        // Declining companions lets ta007 move straight on: next is called twice in a row below
        // with no input on ta007.
        ta006.findViewById<RadioButton>(R.id.rdDoNotNeedFriend).isChecked = true
        ta006.nextAction(null)
        val ta007 = next(ta006)
        val ta008 = next(ta007) as ta_buyinsure_scr008_page
        // newAddress opens ta009 to enter a receipt address different from the insured address.
        ta008.newAddress(null)
        val ta009 = next(ta008) as ta_buyinsure_scr009_page
        type(ta009, R.id.txtAddressNo, "77")
        choose(ta009, R.id.ddlProvince, "Bangkok")
        choose(ta009, R.id.ddlAmphur, "Bang Na")
        // Chooses whatever district is at position 1 of the list, after waiting until the list has
        // more than one entry.
        choose(ta009, R.id.ddlDistrict, ta009.findViewById<TipSpinner>(R.id.ddlDistrict).spn.let { s ->
            waitFor("districts") { s.count > 1 }; s.getItemAtPosition(1).toString() })
        // Only checks that some zipcode arrived for the district, since its value is not fixed
        // here.
        waitFor("receipt zipcode") { ta009.findViewById<TipEditText>(R.id.txtZipcode).text!!.isNotBlank() }
        ta009.nextAction(null)
        assertEquals("77", Session.ReceiptAddressNo)
        // The receipt address is stored in its own Session field and does not overwrite the
        // insured address number 9.
        assertEquals("9", Session.AddressNo)

        val ta010 = next(ta009) as ta_buyinsure_scr010_page
        // Opens the beneficiary screen ta013 from the review screen.
        ta010.gotoTAScr013(null)
        val ta013 = next(ta010) as ta_buyinsure_scr013_page
        ta013.nextAction(null)
        // Pressing Next without choosing anything stores the default beneficiary text in Session.
        assertEquals(ta013.getString(R.string.ta_check_son_in_law), Session.BenefitPersonFirstname)
        // A fresh review screen built from the same Session shows the default beneficiary under
        // its form label.
        Robolectric.buildActivity(ta_buyinsure_scr010_page::class.java, Intent()).setup().get().let {
            assertEquals(it.getString(R.string.ta_label_form_son_in_law), it.findViewById<TextView>(R.id.txtBenifitPerson).text.toString())
        }
    }

    @Test
    fun job3_companionsWithPhoneAndEmail() {
        // Returns ta007 after its Next, so the screen it started can be read below.
        val ta007 = twoCompanions(insured(packages()))
        assertEquals(ta_buyinsure_scr008_page::class.java.name, shadowOf(ta007).nextStartedActivity.component!!.className)
        assertEquals("Bo", Session.FriendFirstName1)
        assertEquals("0899999991", Session.FriendTelephone1)
        assertEquals("cy@example.org", Session.FriendEmail2)
        // Only two companions were requested, so the third slot must stay null.
        assertNull(Session.FriendFirstName3)
    }

    /** Through the review and confirm-buy to the payment screen, with two companions. */
    private fun confirmed(): Activity {
        // Uses the two-companion chain, so three people are insured and billed.
        val ta008 = next(twoCompanions(insured(packages()))) as ta_buyinsure_scr008_page
        ta008.nextAction(null)
        val ta010 = next(ta008) as ta_buyinsure_scr010_page
        // Three travellers at 81.32 each: 3 × 81.32 = 243.96.
        assertEquals("243.96", ta010.findViewById<TextView>(R.id.txtTAPackageAmount).text.toString())
        // The review shows prefix and names in upper case, so Mr. Cy Lee appears as MR. CY LEE.
        assertEquals("MR. CY LEE", ta010.findViewById<TextView>(R.id.txtFriend2).text.toString())
        val rows = listOf(R.id.divFriend1, R.id.divFriend2, R.id.divFriend3, R.id.divFriend8)
        // isShown is true only for the rows of the two companions, and false for the third and
        // eighth rows.
        assertEquals(listOf(true, true, false, false), rows.map { ta010.findViewById<View>(it).isShown })
        // With the terms box not yet ticked, Next must start nothing.
        tap(ta010, "Next")
        assertNull(shadowOf(ta010).nextStartedActivity)
        // Ticking the box opens ta016, the terms screen, which is followed before Next is tried
        // again.
        ta010.findViewById<CheckBox>(R.id.chkTerms).performClick()
        val ta016 = next(ta010)
        waitFor("the terms") { ta016.findViewById<TextView>(R.id.txtTermsAndConditions).text.startsWith("Domestic travel policy terms") }
        // The second Next on the review screen, with the terms accepted, leads to the payment
        // screen returned here.
        tap(ta010, "Next")
        return next(ta010)
    }

    @Test
    fun job4_reviewAndConfirmBuyChargeThePriceForEachTraveller() {
        val ta017 = confirmed()
        assertTrue(ta017 is ta_buyinsure_scr017_page)
        // The policy recorded for the transaction must carry the three-traveller premium and the
        // insured person's first name.
        val policy = server.policyOf(Session.TATransactionId)
        assertEquals("243.96", policy.get("premium").asString)
        assertEquals("Ann", policy.get("firstName").asString)
    }

    @Test
    fun job5_paymentThenThePolicySummary() {
        val ta017 = confirmed() as ta_buyinsure_scr017_page
        // The trailing & makes sure the amount parameter is exactly 243.96 and not a longer number
        // that starts with it.
        assertTrue(shadowOf(ta017.findViewById<WebView>(R.id.webview2C2PPAScr017)).lastLoadedUrl.contains("amount=243.96&"))
        tap(ta017, "Payment completed")
        // Before the payment is marked, Payment completed must show this prompt and start nothing.
        waitFor("the payment prompt") { alert(ta017) == ta017.getString(R.string.ta_message_please_make_payment) }
        assertNull(shadowOf(ta017).nextStartedActivity)

        server.markPaid(Session.TATransactionId)
        // A review screen opened after marking the payment is used to wait until the app sees the
        // paid state through its Next label.
        val paid = open(ta_buyinsure_scr010_page::class.java)
        waitFor("the pay-now label") { paid.findViewById<Button>(R.id.nextButton).text == paid.getString(R.string.payment_bth_next) }
        tap(ta017, "Payment completed")
        val done = next(ta017) as ta_buyinsure_scr017_1_page
        tap(done, "Next")
        val ta018 = next(done)
        // The policy number from the final screen is stored in Session and shown on ta018.
        assertTrue(Session.PolicyNumber.startsWith("TA"))
        assertEquals(Session.PolicyNumber, ta018.findViewById<TextView>(R.id.txtPolicyNumber).text.toString())
        assertEquals("MRS. ANN LEE", ta018.findViewById<TextView>(R.id.lblInsuredName).text.toString())
        assertEquals("Chiang Mai", ta018.findViewById<TextView>(R.id.txtTravelTo).text.toString())

        // The payment screen opened again once paid goes on to the confirmation and closes itself.
        val again = open(ta_buyinsure_scr017_page::class.java)
        // Opening the payment screen once the policy is paid starts the confirmation screen at
        // once, then waits for the payment screen to finish itself.
        assertEquals(ta_buyinsure_scr017_1_page::class.java.name, started(again).component!!.className)
        waitFor("the paid payment screen to close") { again.isFinishing }
    }

    @Test
    fun theTermsAndPaymentScreensGiveTheScreenBackAtOnceOnAStalledNetwork() {
        // The product fields are preset so the terms and payment screens can open without going
        // through the earlier steps.
        Session.IsTADomestic = true
        Session.SelectedProductCode = "TAD1"
        Session.SelectedProductName = "Domestic travel"
        Session.SelectedProductAmount = "81.32"
        opensAtOnceOnAStalledNetwork(ta_buyinsure_scr016_page::class.java)
        // This first open runs with the network answering; only the opens inside stalled are made
        // while it hangs.
        open(ta_buyinsure_scr017_page::class.java)
        lateinit var ta017: Activity
        stalled(3) {
            ta017 = atOnce("opening the payment screen") { open(ta_buyinsure_scr017_page::class.java) }
            atOnce("asking whether it is paid") { tap(ta017, "Payment completed") }
            // While the payment check is still hanging, no screen may start.
            assertNull(shadowOf(ta017).nextStartedActivity)
        }
        // Once the stall ends, the payment check fails and shows the payment prompt, still without
        // starting a screen.
        waitFor("the payment prompt") { alert(ta017) == ta017.getString(R.string.ta_message_please_make_payment) }
        assertNull(shadowOf(ta017).nextStartedActivity)
    }

    @Test
    fun theTripAndPackageScreensGiveTheScreenBackAtOnceOnAStalledNetworkAndShowNoPackagesTheServerCannotGive() {
        // Checks the international variant of the trip screen first, then switches to domestic for
        // the rest of the test.
        Session.IsTADomestic = false
        opensAtOnceOnAStalledNetwork(ta_buyinsure_scr001_page::class.java)
        Session.IsTADomestic = true
        lateinit var empty: Activity
        // Opened while the province list hangs, the screen has no origin chosen, so Next shows the
        // choose-origin alert.
        stalled(1) { empty = atOnce("opening the trip screen") { open(ta_buyinsure_scr001_page::class.java) } }
        tap(empty, "Next")
        assertEquals(empty.getString(R.string.ta_message_no_choose_province_origin), alert(empty))

        val ta001 = trip()
        // A 503 for the packages request still opens ta002, but with no packages in it.
        assertEquals(0, packageCount(answering(503) { tap(ta001, "Next"); next(ta001) }))
        tap(ta001, "Next")
        val ta002 = next(ta001)
        assertEquals(1, packageCount(ta002))
        stalled(1) {
            // Choosing a package while the transaction request hangs starts nothing, and the
            // refusal alert appears afterwards.
            atOnce("choosing a package") { tap(ta002, "Choose") }
            assertNull(shadowOf(ta002).nextStartedActivity)
        }
        waitFor("the refusal") { alert(ta002) == ta002.getString(R.string.ta_message_cannot_create_transaction) }
        assertNull(shadowOf(ta002).nextStartedActivity)

        tap(ta002, "Details")
        lateinit var ta003: Activity
        // The detail screen opens during the stall with its title taken from Session and no detail
        // rows.
        stalled(1) { ta003 = atOnce("opening the package detail") { next(ta002) } }
        assertEquals(Session.ViewDetailProductName, text(ta003, R.id.lblProductDetailTitle))
        assertEquals(0, ta003.findViewById<LinearLayout>(R.id.blockPackageDetail).childCount)

        // Not the packages asked for before.
        stalled(1) {
            // Packages requested while the network hangs must not reuse the list from the earlier
            // request.
            atOnce("asking for the packages") { tap(ta001, "Next") }
            assertNull(shadowOf(ta001).nextStartedActivity)
        }
        // The screen started once the stall ends shows zero packages.
        assertEquals(0, packageCount(next(ta001)))
    }

    @Test
    fun tripRulesRefuseALongDomesticTripAndAnAnnualTripStartingOverAYearAhead() {
        Session.IsTADomestic = true
        val ta001 = open(ta_buyinsure_scr001_page::class.java)
        choose(ta001, R.id.ddlProvinceFrom, "Bangkok")
        choose(ta001, R.id.ddlProvinceTo, "Chiang Mai")
        // Travelling from day 1 to day 91 is refused for a domestic trip.
        ta001.findViewById<TipDatePicker>(R.id.txtTravelFromDate).setDate(day(1))
        ta001.findViewById<TipDatePicker>(R.id.txtTravelToDate).setDate(day(91))
        ta001.nextAction(null)
        assertEquals(ta001.getString(R.string.ta_message_travel_to_date_over_year_ta_domestic), alert(ta001))

        Session.IsTADomestic = false
        val inter = open(ta_buyinsure_scr001_page::class.java)
        choose(inter, R.id.ddlTravelTo, "JAPAN")
        // An annual international trip starting thirteen months ahead is refused, and no screen
        // starts.
        inter.findViewById<TipDatePicker>(R.id.txtTravelFromDate).setDate(day(13, Calendar.MONTH))
        inter.findViewById<CheckBox>(R.id.chkBuyAnnual).isChecked = true
        inter.nextAction(null)
        assertEquals(inter.getString(R.string.ta_message_coverage_date_not_over_1_year), alert(inter))
        assertNull(shadowOf(inter).nextStartedActivity)
    }

    @Test
    fun listsAndTextsTheServerAnswersWithAnErrorLeaveTheScreensOpenWithoutChoicesOrTexts() {
        lateinit var ta016: Activity
        // Every request answers 503 while crashes collects any throwable raised inside; the test
        // expects none.
        val crashes = answering(503) {
            crashes {
                // The landing screen clears the Session, so it comes first.
                val page = open(ta_page::class.java)
                // Waits until the banner's dialog with tag tag_dialog is gone, so that request has
                // finished.
                waitFor("the banner's answer") { (page as FragmentActivity).supportFragmentManager.findFragmentByTag("tag_dialog") == null }
                for (domestic in listOf(true, false)) {
                    Session.IsTADomestic = domestic
                    val ta001 = open(ta_buyinsure_scr001_page::class.java)
                    // A failed list leaves the spinner without an adapter rather than filling it
                    // with stale items.
                    assertNull(ta001.findViewById<TipSpinner>(if (domestic) R.id.ddlProvinceFrom else R.id.ddlTravelTo).spn.adapter)
                }
                Session.SelectedProductCode = "TAI1"
                // ta004 is given a productName extra and the product code set just above.
                val ta004 = open(ta_buyinsure_scr004_page::class.java, Intent().putExtra("productName", "Inter"))
                assertNull(ta004.findViewById<TipSpinner>(R.id.ddlPrefix).spn.adapter)
                // One companion makes ta007 build the prefix1 fields checked below.
                Session.TATravelFriends = 1
                val ta007 = open(ta_buyinsure_scr007_page::class.java)
                assertNull(ta007.findViewById<TipSpinner>(R.id.ddlPrefix1).spn.adapter)
                for (page in listOf(ta_domestic_page::class.java, ta_inter_page::class.java)) {
                    val welcome = open(page)
                    // Failed text requests leave the welcome title and description empty.
                    assertEquals("", text(welcome, R.id.txtTitle))
                    assertEquals("", text(welcome, R.id.txtDescrition))
                }
                ta016 = open(ta_buyinsure_scr016_page::class.java)
                Session.InsuredCardType = "IdCard"
                val ta011 = open(ta_buyinsure_scr011_page::class.java)
                // On the insured edit screen, a failed list leaves exactly one entry.
                waitFor("the prefix list") { ta011.findViewById<TipSpinner>(R.id.ddlPrefix).spn.count == 1 }
            }
        }
        assertEquals(emptyList<Throwable>(), crashes)
        // The terms screen opened during the failures keeps its text empty.
        assertEquals("", text(ta016, R.id.txtTermsAndConditions))
    }

    @Test
    fun aPackageChosenAgainWhenTheServerIsDownIsRefused() {
        val ta002 = packages()
        val select = ta002.findViewById<LinearLayout>(R.id.layoutPackageBlock).getChildAt(0).findViewById<Button>(R.id.btnSelect)
        // The first choice succeeds, and started consumes the recorded intent, so the later null
        // check sees only what the second click starts.
        select.performClick()
        assertEquals(ta_buyinsure_scr004_page::class.java.name, started(ta002).component!!.className)
        // Stopping the server makes the second choice's transaction request fail.
        server.stop()
        select.performClick()
        waitFor("the refusal") { alert(ta002) == ta002.getString(R.string.ta_message_cannot_create_transaction) }
        assertNull(shadowOf(ta002).nextStartedActivity)
    }

    @Test
    fun aCompanionPassportIsCheckedForItsFormat() {
        Session.IsTADomestic = true
        Session.SelectedProductCode = "TAD1"
        Session.TATravelFriends = 1
        val ta007 = open(ta_buyinsure_scr007_page::class.java)
        waitForAges(ta007)
        choose(ta007, R.id.ddlPrefix1, "Mr.")
        type(ta007, R.id.txtFirstName1, "Bo")
        type(ta007, R.id.txtLastName1, "Lee")
        ta007.selectCardType1(ta007.findViewById(R.id.btnPassport1))
        // #? is not an accepted passport format, so Next shows the format error and starts
        // nothing.
        type(ta007, R.id.txtCode1, "#?")
        ta007.findViewById<TipDatePicker>(R.id.txtBirthDay1).setDate("02/02/1988")
        ta007.nextAction(null)
        assertEquals(ta007.getString(R.string.ta_error_validate_pass_port_format), alert(ta007))
        assertNull(shadowOf(ta007).nextStartedActivity)
    }

    @Test
    fun editingTheAddressKeepsTheZipcodeOfTheSavedDistrict() {
        Session.IsTADomestic = true
        // The saved address is written straight into Session, as an earlier address step would
        // leave it.
        Session.AddressNo = "9"
        Session.AddressProvinceId = 10
        Session.AddressProvinceName = "Bangkok"
        Session.AddressAmphurId = 1001
        Session.AddressAmphurName = "Phra Nakhon"
        Session.AddressDistrictId = 100101
        Session.AddressDistrictName = "Phra Borom Maha Ratchawang"
        Session.AddressZipcode = "10200"
        val ta012 = open(ta_buyinsure_scr012_page::class.java)
        waitFor("district list") { ta012.findViewById<TipSpinner>(R.id.ddlDistrict).spn.count > 1 }
        // Running the pending selection callbacks after the list loads lets the test check they
        // keep the saved 10200 zipcode.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("10200", ta012.findViewById<TipEditText>(R.id.txtZipcode).text)
    }

    @Test
    fun theInsuredScreenOpensAtOnceOnAStalledNetworkAndANextWithoutTitlesIsRefused() {
        Session.IsTADomestic = true
        Session.SelectedProductCode = "TAD1"
        val insured = Intent().putExtra("productName", "Domestic")
        // An open outside the stall, then a second open of the same screen while the network
        // hangs.
        open(ta_buyinsure_scr004_page::class.java, insured)
        lateinit var ta004: Activity
        stalled(2) {
            ta004 = atOnce("opening the insured screen") { open(ta_buyinsure_scr004_page::class.java, insured) }
            // Next tapped before the title list has arrived shows the input-not-cover alert.
            atOnce("tapping Next before the titles come") { tap(ta004, "Next") }
            assertEquals(ta004.getString(R.string.ta_message_input_not_cover), alert(ta004))
        }
        // The titles failed on the network: Next is still refused.
        tap(ta004, "Next")
        assertEquals(ta004.getString(R.string.ta_message_input_not_cover), alert(ta004))
        assertNull(shadowOf(ta004).nextStartedActivity)
    }

    @Test
    fun theAddressScreenGivesTheScreenBackAtOnceOnAStalledNetwork() {
        Session.IsTADomestic = true
        // ta005 is filled while the network answers and stays open; the choices inside the stall
        // are made on it again.
        val ta005 = open(ta_buyinsure_scr005_page::class.java)
        choose(ta005, R.id.ddlProvince, "Bangkok")
        choose(ta005, R.id.ddlAmphur, "Phra Nakhon")
        choose(ta005, R.id.ddlDistrict, "Phra Borom Maha Ratchawang")
        waitFor("zipcode") { ta005.findViewById<TipEditText>(R.id.txtZipcode).text == "10200" }
        stalled(4) {
            val address = atOnce("opening the address screen") { open(ta_buyinsure_scr005_page::class.java) }
            type(address, R.id.bio_txtAddressNo, "9")
            // A second address screen opened during the stall has no provinces yet, so Next is
            // refused.
            atOnce("tapping Next before the provinces come") { tap(address, "Next") }
            assertEquals(address.getString(R.string.ta_message_input_not_cover), alert(address))
            // Changing district, amphur and province on the filled screen must each return at once
            // while the lists hang.
            atOnce("picking a district") { choose(ta005, R.id.ddlDistrict, "Wang Burapha Phirom") }
            atOnce("picking an amphur") { choose(ta005, R.id.ddlAmphur, "Bang Na") }
            atOnce("picking a province") { choose(ta005, R.id.ddlProvince, "Chiang Mai") }
        }
    }

    @Test
    fun aCompanionNextWithThePrefixListLostToANetworkErrorIsRefused() {
        Session.IsTADomestic = true
        Session.SelectedProductCode = "TAD1"
        Session.TATravelFriends = 1
        // Stopping the server before opening makes both the prefix list and the age range fail.
        server.stop()
        val ta007 = open(ta_buyinsure_scr007_page::class.java)
        // The age range fails too, with its own alert; Next is tapped after it.
        waitFor("the age range failure") { alert(ta007) == "response.isSuccessful()" }
        tap(ta007, "Next")
        // With no prefix list, Next shows the choose-prefix alert and starts nothing.
        assertEquals(ta007.getString(R.string.ta_message_no_choose_prefix), alert(ta007))
        assertNull(shadowOf(ta007).nextStartedActivity)
    }

    @Test
    fun theLandingAndWelcomeScreensOpenAtOnceOnAStalledNetwork() {
        // Each welcome-type screen gets the same stalled-network open check.
        for (page in listOf(ta_page::class.java, ta_domestic_page::class.java, ta_inter_page::class.java)) {
            opensAtOnceOnAStalledNetwork(page)
        }
    }

    @Test
    fun theCompanionAndInsuredEditScreensOpenAtOnceOnAStalledNetworkAndANextWithoutTitlesIsRefused() {
        Session.IsTADomestic = true
        Session.SelectedProductCode = "TAD1"
        Session.TATravelFriends = 1
        Session.InsuredCardType = "IdCard"
        // The companion screen gets the generic stalled-open check; the insured edit screen is
        // checked by hand below.
        opensAtOnceOnAStalledNetwork(ta_buyinsure_scr007_page::class.java)
        open(ta_buyinsure_scr011_page::class.java)
        stalled(2) {
            val ta011 = atOnce("opening the insured edit screen") { open(ta_buyinsure_scr011_page::class.java) }
            atOnce("tapping Next before the titles come") { tap(ta011, "Next") }
            assertEquals(ta011.getString(R.string.ta_message_input_not_cover), alert(ta011))
        }
    }

    @Test
    fun theReviewScreenGivesTheScreenBackAtOnceOnAStalledNetworkAndAFailedConfirmIsShown() {
        Session.IsTADomestic = true
        Session.SelectedProductAmount = "81.32"
        Session.InsuredCardType = "IdCard"
        // A transaction id the server does not know makes the confirm fail.
        Session.TATransactionId = "TX-none"
        open(ta_buyinsure_scr010_page::class.java)
        lateinit var ta010: Activity
        stalled(2) {
            ta010 = atOnce("opening the review screen") { open(ta_buyinsure_scr010_page::class.java) }
            ta010.findViewById<CheckBox>(R.id.chkTerms).performClick()
            // Confirming while the network hangs must return at once; the failure alert comes
            // afterwards.
            atOnce("confirming") { tap(ta010, "Next") }
        }
        waitFor("the failure") { alert(ta010) == ta010.getString(R.string.ta_message_exception_please_contact_admin) }
        // The first recorded start is ta016, opened by ticking the terms box; nothing follows it,
        // so the failed confirm started no screen.
        assertEquals(ta_buyinsure_scr016_page::class.java.name, shadowOf(ta010).nextStartedActivity.component!!.className)
        assertNull(shadowOf(ta010).nextStartedActivity)
    }
}
