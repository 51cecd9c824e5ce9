/*
 * Drives the condo fire-insurance purchase through its Activities under Robolectric, from the
 * product screen to the summary, checking Session fields, screen text and which Activity each step
 * starts. The private helpers build on one another: quote fills the quote form, packages submits
 * it, toPayment buys package 0 through the insured-person and condo-address forms, afterPayment
 * pays and fills the insured address, and review reaches the confirmation screen. Each test starts
 * from the deepest of these states it needs. Steps advance by calling a screen's nextAction(null)
 * and taking the screen it started with next. Tests share the Session and User singletons and set
 * them directly to seed saved addresses or profile data, while the network cases wrap steps in
 * answering(503), stalled and atOnce.
 */
package com.cylatra.tipapp.fire

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.cylatra.tipapp.PurchaseScreens
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.widget.TipDatePicker
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner
import com.cylatra.tipapp.fire.module.condo.*
import com.cylatra.tipapp.fire.module.fire_page
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.singleton_info.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Buying fire insurance for a condo, screen by screen, against the stand-in server: from the fire
 * product screen (opened as the purchase list opens it, with no extras) to the summary.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FireCondoTest : PurchaseScreens() {


    /** Today plus the given days, as dd/MM/yyyy. */
    private fun day(plus: Int): String {
        // Calendar.getInstance starts from the current moment in the default time zone.
        val c = Calendar.getInstance()
        // add rolls the month and year over as needed, and negative offsets are allowed, so
        // day(-1) is yesterday.
        c.add(Calendar.DAY_OF_MONTH, plus)
        // The fixed Locale.US keeps the string the date pickers receive independent of the JVM's
        // default locale.
        return SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.time)
    }

    /**
     * The package screen has one child per package in layoutPackageBlock. Going by job3 and job2,
     * index 0 is the package named Condo Basic and index 1 the one named Condo Plus.
     */
    private fun block(c003: Activity, index: Int): View =
        c003.findViewById<LinearLayout>(R.id.layoutPackageBlock).getChildAt(index)

    /**
     * Looks the button up inside a single package block, so the same id picks that package's
     * action only. Callers ignore the Boolean that performClick returns.
     */
    private fun press(c003: Activity, index: Int, id: Int) = block(c003, index).findViewById<Button>(id).performClick()

    /** c002 as c001 opens it: 500,000 baht of furniture from the given day, for one year. */
    private fun quote(from: String = day(10)): fire_condo_buyinsure_scr002_page {
        // The default argument is evaluated at each call, so every default quote starts ten days
        // after the day the test runs. That is inside the window checked by
        // theCoverMustStartFromTodayWithin90Days.
        val c002 = open(fire_condo_buyinsure_scr002_page::class.java)
        // Item 3 of the furniture list is the one job2 expects to find as Session.FurnitureId
        // "500000".
        choose(c002, R.id.ddlFurniture, 3)
        c002.findViewById<TipDatePicker>(R.id.txtDateCover).setDate(from)
        // Item 1 of the period list is stored as Session.TimeCoverId "1"; job2 checks that its end
        // date is one year after the start.
        choose(c002, R.id.ddlTimeCover, 1)
        return c002
    }

    /**
     * Submits the default quote and returns the screen it started, which callers treat as the
     * package list (c003).
     */
    private fun packages(): Activity {
        val c002 = quote()
        c002.nextAction(null)
        return next(c002)
    }

    /**
     * Checks that the product and condo screens open at once on a stalled network. It then opens
     * the product screen normally and waits for both its title and the banner fragment before
     * checking that the banner is visible.
     */
    @Test
    fun job1_productScreenWithBannersLeadsToTheCondo() {
        opensAtOnceOnAStalledNetwork(fire_page::class.java)
        opensAtOnceOnAStalledNetwork(fire_condo_buyinsure_scr001_page::class.java)
        val page = open(fire_page::class.java)
        waitFor("the product's title") { text(page, R.id.tvBuyInsureWelcomeTitle) == "Fire insurance" }
        waitFor("banner") { page.supportFragmentManager.findFragmentById(R.id.FireBanner) != null }
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.FireBanner).visibility)

        // Tapping the condo image starts the condo screen. That screen's nextAction must start the
        // quote form, which is read from the started-intent queue rather than opened.
        page.findViewById<View>(R.id.condoImg).performClick()
        val c001 = next(page)
        waitFor("the condo's title") { text(c001, R.id.txtTitle) == "Condo fire insurance" }
        (c001 as fire_condo_buyinsure_scr001_page).nextAction(null)
        // Robolectric's nextStartedActivity removes the intent from the shadow's queue as it reads
        // it.
        assertEquals(fire_condo_buyinsure_scr002_page::class.java.name, shadowOf(c001).nextStartedActivity.component!!.className)
    }

    @Test
    fun screensAnsweredWithAnErrorFillNothingAndStayUp() {
        // Every request is answered with HTTP 503 while each screen opens. The value crashes
        // returns is compared to an empty Throwable list, so any failure on any screen shows up in
        // one assertion.
        val crashes = answering(503) {
            crashes {
                val page = open(fire_page::class.java)
                // Waits until no fragment tagged tag_dialog remains, so the banner request has
                // been answered before the next screen opens.
                waitFor("the banner's answer") { page.supportFragmentManager.findFragmentByTag("tag_dialog") == null }
                open(fire_condo_buyinsure_scr006_1_page::class.java)
                open(fire_condo_buyinsure_scr007_page::class.java)
                open(fire_condo_buyinsure_scr010_page::class.java)
                open(fire_condo_buyinsure_scr014_page::class.java)
                open(fire_condo_buyinsure_scr014_3_page::class.java)
            }
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun job2_coverSettingsGiveThePackagesAndADetail() {
        val c003 = packages()
        // Session holds the quote's choices as strings: the furniture amount and the period id.
        assertEquals("500000", Session.FurnitureId)
        assertEquals("1", Session.TimeCoverId)
        // The expected end date keeps the dd/MM/ prefix of day(10) and adds one to its year.
        assertEquals(day(10).substring(0, 6) + (day(10).substring(6).toInt() + 1), Session.CondoEndDate)
        // 500,000 x 0.0012 = 600 net, + 3 duty, + 7 % VAT
        assertEquals("645.21", block(c003, 0).findViewById<TextView>(R.id.lblPackagePrice).text.toString())
        assertEquals("1,074.28", block(c003, 1).findViewById<TextView>(R.id.lblPackagePrice).text.toString())
        // Child 2 of the first package's detail rows is the flood row, and its value must be drawn
        // in red.
        val flood = block(c003, 0).findViewById<LinearLayout>(R.id.blockPackage).getChildAt(2)
        assertEquals(Color.RED, flood.findViewById<TextView>(R.id.lblPackageDetailValue).currentTextColor)

        // shown, filtered to Buttons, must list exactly these three actions, in this order.
        assertEquals(listOf("View details", "Buy", "Contact me"), shown(block(c003, 1)).filterIsInstance<Button>().map { it.text.toString() })
        press(c003, 1, R.id.btnFire_packageAction_view)
        val c004 = next(c003)
        waitFor("the detail") { text(c004, R.id.lblProductDetailTitle) == "Condo Plus" }
        val rows = c004.findViewById<LinearLayout>(R.id.blockPackageDetail)
        // Row 2 of the detail carries the sum insured from the quote, 500000 written with a
        // thousands separator.
        assertEquals("500,000 Baht", rows.getChildAt(2).findViewById<TextView>(R.id.lblPackageDetailValue).text.toString())
        // Opening the detail again on a stalled network must still start the detail screen at
        // once.
        stalled(1) { atOnce("opening the detail") { press(c003, 1, R.id.btnFire_packageAction_view); next(c003) } }
    }

    @Test
    fun theCoverMustStartFromTodayWithin90Days() {
        // The boundaries are checked here: a start 90 days ahead is refused and a start one day
        // back is refused. A start 89 days ahead is accepted, so the last allowed start is today
        // plus 89.
        val c002 = quote(day(90))
        c002.nextAction(null)
        assertEquals("The cover must start within 90 days from today.", alert(c002))
        c002.findViewById<TipDatePicker>(R.id.txtDateCover).setDate(day(-1))
        c002.nextAction(null)
        assertEquals("The cover start date cannot be earlier than today.", alert(c002))
        c002.findViewById<TipDatePicker>(R.id.txtDateCover).setDate(day(89))
        c002.nextAction(null)
        assertEquals(fire_condo_buyinsure_scr003_page::class.java.name, started(c002).component!!.className)
    }

    @Test
    fun theQuoteOpensAndAsksWithoutHoldingTheScreenAndNextWithoutItsListsAsks() {
        // Forms opened while requests fail with 503 or stall never get their lists. Their Get
        // quote must ask for the sum insured instead of submitting.
        opensAtOnceOnAStalledNetwork(fire_condo_buyinsure_scr002_page::class.java)
        val forms = mutableListOf<Activity>()
        val crashes = answering(503) { crashes { forms += open(fire_condo_buyinsure_scr002_page::class.java) } } + crashes {
            stalled(2) { forms += atOnce("opening the quote") { open(fire_condo_buyinsure_scr002_page::class.java) } }
        }
        assertEquals(emptyList<Throwable>(), crashes)
        for (c002 in forms) {
            tap(c002, "Get quote")
            assertEquals("Please choose the sum insured for your contents.", alert(c002))
        }
        val c002 = quote()
        // When the package request stalls on a filled quote, the tap must return at once and start
        // nothing.
        stalled(1) { atOnce("asking for the packages") { tap(c002, "Get quote") } }
        assertNull(shadowOf(c002).nextStartedActivity)
    }

    @Test
    fun aQuoteNeedsTheFurnitureFundAndThePeriod() {
        val c002 = open(fire_condo_buyinsure_scr002_page::class.java)
        // The furniture amount is checked before the period, so an untouched form's first alert
        // names the furniture.
        c002.nextAction(null)
        assertEquals("Please choose the sum insured for your contents.", alert(c002))
        choose(c002, R.id.ddlFurniture, 1)
        // With the furniture and a start of today set, the missing period is what stops the quote.
        c002.findViewById<TipDatePicker>(R.id.txtDateCover).setDate(day(0))
        c002.nextAction(null)
        assertEquals("Please choose the cover period.", alert(c002))
        assertNull(shadowOf(c002).nextStartedActivity)
    }

    @Test
    fun job3_contactRequestForAPackage() {
        val c003 = packages()
        // Contact on package 0 opens the contact form for that package.
        press(c003, 0, R.id.btnFire_packageAction_contact)
        val c005 = next(c003) as fire_condo_buyinsure_scr005_page
        type(c005, R.id.etFire_contactUs_fullName, "Ann Lee")
        type(c005, R.id.etFire_contactUs_mobile, "081234567")
        type(c005, R.id.etFire_contactUs_email, "ann@example.org")
        tap(c005, "Send")
        // A nine-digit mobile is refused; the next try with ten digits passes.
        assertEquals("Please enter a valid 10-digit mobile number.", alert(c005))

        type(c005, R.id.etFire_contactUs_mobile, "0812345678")
        tap(c005, "Send")
        // The chosen package's name is already in Session when the tap returns, before waitFor
        // sees the server's answer.
        assertEquals("Condo Basic", Session.SelectedProductName)
        waitFor("the answer") { alert(c005) == "Thank you. Our staff will contact you soon." }
        // The thank-you message is shown on the form itself, and the form stays open.
        assertFalse(c005.isFinishing)
    }

    /** An address form: number, name, then the first province, amphur and district, and its zip code. */
    private fun address(a: Activity, no: Int, name: Int, ids: IntArray, zip: Int, number: String, place: String) {
        // Chooses the ids in array order, so each spinner is chosen after the one before it. It
        // then waits for a non-blank zip code as the sign the choices have taken effect.
        type(a, no, number)
        type(a, name, place)
        for (id in ids) choose(a, id)
        waitFor("zip code") { a.findViewById<TipEditText>(zip).editTextString.isNotBlank() }
    }

    /**
     * The condo-address and insured-address forms use the same spinner ids, so one array serves
     * both.
     */
    private val condoIds = intArrayOf(R.id.ddlProvince, R.id.ddlAmphur, R.id.ddlDistrict)

    /** Package 0 bought through the insured person, the condo's address and the terms: the payment screen. */
    private fun toPayment(): fire_condo_buyinsure_scr008_page {
        val c003 = packages()
        press(c003, 0, R.id.btnFire_packageAction_buy)
        val c006_1 = next(c003) as fire_condo_buyinsure_scr006_1_page
        choose(c006_1, R.id.ddlPrefix)
        type(c006_1, R.id.txtFirstName, "Ann")
        type(c006_1, R.id.txtLastName, "Lee")
        // This ID passes the form's check, while the same digits ending in 1 are refused in
        // theInsuredPersonIsChecked.
        type(c006_1, R.id.txtIdCard, "1101700203450")
        c006_1.findViewById<TipDatePicker>(R.id.txtBirthDay).setDate("01/01/1990")
        type(c006_1, R.id.txtTelephone, "0812345678")
        type(c006_1, R.id.txtEmail, "ann@example.org")
        c006_1.nextAction(null)

        val c006 = next(c006_1) as fire_condo_buyinsure_scr006_page
        // The address screen repeats the price of package 0 from the package list.
        assertEquals("645.21", text(c006, R.id.txtCondoPackageAmount))
        address(c006, R.id.txtRoomNumber, R.id.txtCondoName, condoIds, R.id.txtZipcode, "1201", "River Tower")
        // Next without the terms checked is refused. Checking the box opens the terms screen
        // (c007), whose text must load before Next is pressed again.
        c006.nextAction(null)
        assertEquals("Please accept the terms and conditions.", alert(c006))
        c006.findViewById<android.widget.CheckBox>(R.id.chkTerms).performClick()
        val c007 = next(c006)
        waitFor("the terms") { text(c007, R.id.txtTermsAndConditions).startsWith("Condo fire policy terms") }
        // The second Next on c006 gives a policy number beginning with FR and starts the payment
        // screen.
        c006.nextAction(null)
        assertTrue(Session.PolicyNumber.startsWith("FR"))
        return next(c006) as fire_condo_buyinsure_scr008_page
    }

    @Test
    fun job4_buyThroughConfirmToPayment() {
        // The terms screen must open at once on a stalled network.
        opensAtOnceOnAStalledNetwork(fire_condo_buyinsure_scr007_page::class.java)
        val c008 = toPayment()
        assertEquals("Ann", Session.InsuredFirstName)
        assertEquals("River Tower", Session.InsuredCondoName)
        // The condo address keeps the first province the list offers, which is Bangkok.
        assertEquals("Bangkok", Session.AddressProvinceName)
        c008.nextAction(null)
        // Payment goes through only after the server marks the transaction paid; before that, Next
        // alerts and starts nothing.
        assertEquals("Please complete the payment first.", alert(c008))
        assertNull(shadowOf(c008).nextStartedActivity)

        server.markPaid(Session.CondoTransactionId)
        c008.nextAction(null)
        assertEquals(fire_condo_buyinsure_scr010_page::class.java.name, shadowOf(c008).nextStartedActivity.component!!.className)
    }

    @Test
    fun theInsuredPersonIsChecked() {
        // This copy is opened before the stall so its prefix list can load. The copy opened during
        // the stall has no prefixes and must refuse Next.
        val c006_1 = open(fire_condo_buyinsure_scr006_1_page::class.java)
        stalled(1) {
            val early = atOnce("opening the insured person") { open(fire_condo_buyinsure_scr006_1_page::class.java) }
            tap(early, "Next")
            assertEquals("Please fill in all the required fields.", alert(early))
        }
        // Waits for more than one prefix so that choose has an item to pick.
        waitFor("the prefixes") { c006_1.findViewById<TipSpinner>(R.id.ddlPrefix).spn.count > 1 }
        tap(c006_1, "Next")
        assertEquals("Please fill in all the required fields.", alert(c006_1))
        choose(c006_1, R.id.ddlPrefix)
        type(c006_1, R.id.txtFirstName, "Ann")
        type(c006_1, R.id.txtLastName, "Lee")
        type(c006_1, R.id.txtIdCard, "1101700203451")
        c006_1.findViewById<TipDatePicker>(R.id.txtBirthDay).setDate("01/01/1990")
        type(c006_1, R.id.txtTelephone, "0812345678")
        type(c006_1, R.id.txtEmail, "ann@example.org")
        c006_1.nextAction(null)
        // Once every field is filled, the ID card is checked first and then the date of birth; a
        // birth date of tomorrow is refused.
        assertEquals("The ID card number is not valid.", alert(c006_1))
        type(c006_1, R.id.txtIdCard, "1101700203450")
        c006_1.findViewById<TipDatePicker>(R.id.txtBirthDay).setDate(day(1))
        c006_1.nextAction(null)
        assertEquals("The date of birth cannot be later than today.", alert(c006_1))
        assertNull(shadowOf(c006_1).nextStartedActivity)
    }

    /** Paid, then the insured person's address: the receipt address choice (c011). */
    private fun afterPayment(): fire_condo_buyinsure_scr011_page {
        // Marks the order paid before Next, so the payment screen moves on to the insured-address
        // form (c010).
        val c008 = toPayment()
        server.markPaid(Session.CondoTransactionId)
        c008.nextAction(null)
        val c010 = next(c008) as fire_condo_buyinsure_scr010_page
        // On this first pass the old-address option is not shown.
        assertTrue(!c010.findViewById<View>(R.id.rdoOldAddress).isShown)
        address(c010, R.id.txtAddressNo, R.id.txtAddressName, condoIds, R.id.txtZipcode, "9", "Green Village")
        c010.nextAction(null)
        return next(c010) as fire_condo_buyinsure_scr011_page
    }

    @Test
    fun job5_afterPaymentAddressesReviewAndSummary() {
        val c011 = afterPayment()
        assertEquals("9", Session.InsuredAddressNo)
        // newAddress leads to a separate receipt-address form (c012), which has its own spinner
        // ids.
        c011.newAddress(null)
        val c012 = next(c011) as fire_condo_buyinsure_scr012_page
        address(c012, R.id.txtAddressNo, R.id.txtAddressName, intArrayOf(R.id.dd_receipt_province, R.id.dd_receipt_amphur,
            R.id.dd_receipt_district), R.id.txtZipcode, "77", "Office Park")
        c012.nextAction(null)
        val c013 = next(c012) as fire_condo_buyinsure_scr013_page
        assertTrue(text(c013, R.id.txtAddress).startsWith("77"))
        // The review upper-cases the chosen prefix together with the typed names.
        assertEquals("MR. ANN LEE", text(c013, R.id.txtInsureName))
        assertEquals("River Tower", text(c013, R.id.txtCondoName))

        c013.nextAction(null)
        val c014_2 = next(c013) as fire_condo_buyinsure_scr014_2_page
        // c014_2 starts the summary (c015), which repeats the policy number and plan and has three
        // detail rows.
        c014_2.nextAction(null)
        val c015 = next(c014_2)
        assertEquals(Session.PolicyNumber, text(c015, R.id.txtPolicyNumber))
        assertEquals("Condo Basic", text(c015, R.id.txtPAPlanName))
        assertEquals(3, c015.findViewById<LinearLayout>(R.id.blockPackageDetail).childCount)
        (c015 as fire_condo_buyinsure_scr015_page).nextAction(null)
        // Leaving the summary sets Session.IsGoHome.
        assertTrue(Session.IsGoHome)
    }

    @Test
    fun theReceiptIsTheInsuredAddressAndTheInsuredAddressIsRestored() {
        val c011 = afterPayment()
        // Choosing the insured person's address copies it into the receipt fields and sets
        // IsReceiptInsuredPerson.
        c011.findViewById<android.widget.RadioButton>(R.id.rdoInsuredPersonAddressOption).isChecked = true
        c011.nextAction(null)
        assertEquals("Green Village", Session.ReceiptAddressName)
        assertTrue(Session.IsReceiptInsuredPerson)

        // The insured address back on c010 selects the insured person's own province, not the condo's.
        Session.InsuredAddressProvinceName = "Chiang Mai"
        Session.InsuredAddressProvinceId = 50
        // Opening c010 again fills it from Session: the province spinner must settle on the stored
        // name, and the number field must show the stored number.
        val c010 = open(fire_condo_buyinsure_scr010_page::class.java)
        waitFor("province") { c010.findViewById<TipSpinner>(R.id.ddlProvince).spn.selectedItem == "Chiang Mai" }
        assertEquals("9", c010.findViewById<TipEditText>(R.id.txtAddressNo).editTextString)
    }

    @Test
    fun aSavedOrProfileAddressTheServerDoesNotListLeavesTheChoicesToTheUser() {
        // A saved address whose province the server does not list
        Session.InsuredAddressNo = "9"
        // In each case address picks the province, amphur and district itself and must still reach
        // a zip code, so the lists stay usable.
        Session.InsuredAddressProvinceName = "Atlantis"
        val saved = open(fire_condo_buyinsure_scr010_page::class.java)
        address(saved, R.id.txtAddressNo, R.id.txtAddressName, condoIds, R.id.txtZipcode, "9", "Green Village")

        // A saved address whose district the server does not list in its amphur
        Session.InsuredAddressProvinceName = "Bangkok"
        Session.InsuredAddressProvinceId = 10
        Session.InsuredAddressAmphurName = "Phra Nakhon"
        Session.InsuredAddressDistrictName = "Atlantis"
        val savedDistrict = open(fire_condo_buyinsure_scr010_page::class.java)
        address(savedDistrict, R.id.txtAddressNo, R.id.txtAddressName, condoIds, R.id.txtZipcode, "9", "Green Village")

        // A profile whose amphur the server does not list in its province
        Session.ResetSession()
        // With the saved address cleared, the next form starts from the User profile fields.
        User.provinceEn = "Bangkok"
        User.districtEn = "Atlantis"
        User.subDistrictEn = "Atlantis"
        try {
            val profiled = open(fire_condo_buyinsure_scr010_page::class.java)
            address(profiled, R.id.txtAddressNo, R.id.txtAddressName, condoIds, R.id.txtZipcode, "9", "Green Village")
        } finally {
            // User is cleared in finally so the profile values never reach later tests, even when
            // the form check fails.
            User.clear()
        }
    }

    @Test
    fun theInsuredAddressListsComeWithoutHoldingTheScreenAndNextWithoutThemAsks() {
        opensAtOnceOnAStalledNetwork(fire_condo_buyinsure_scr010_page::class.java)
        val forms = mutableListOf<Activity>()
        val crashes = answering(503) { crashes { forms += open(fire_condo_buyinsure_scr010_page::class.java) } } + crashes {
            stalled(1) { forms += atOnce("opening the insured address") { open(fire_condo_buyinsure_scr010_page::class.java) } }
            // A province, an amphur, a district chosen on a stalled network (the amphurs or districts
            // lost leave Next asking)
            for (level in 0..2) {
                // Level 0 stalls the province choice. Level 1 chooses a province first and stalls
                // the amphur, and level 2 chooses both and stalls the district.
                settled()
                val c010 = open(fire_condo_buyinsure_scr010_page::class.java)
                for (id in condoIds.take(level)) choose(c010, id)
                waitFor("choices") { c010.findViewById<TipSpinner>(condoIds[level]).spn.count > 1 }
                stalled(1) { atOnce("choosing") { choose(c010, condoIds[level]) } }
                // Only the forms from levels 0 and 1 join the Next check below; the level-2 form
                // only has to open and choose without a crash.
                if (level < 2) forms += c010
            }
            // A saved address opened on a stalled network
            Session.InsuredAddressNo = "9"
            Session.InsuredAddressProvinceName = "Bangkok"
            Session.InsuredAddressProvinceId = 10
            // A saved address opened while the network is stalled must open at once; it is not
            // part of the Next check.
            stalled(1) { atOnce("opening the saved address") { open(fire_condo_buyinsure_scr010_page::class.java) } }
        }
        assertEquals(emptyList<Throwable>(), crashes)
        // Each form gets a number typed but has incomplete lists, so Next must alert and start
        // nothing.
        for (c010 in forms) {
            type(c010, R.id.txtAddressNo, "9")
            tap(c010, "Next")
            assertEquals("Please fill in all the required fields.", alert(c010))
            assertNull(shadowOf(c010).nextStartedActivity)
        }
    }

    private val receiptIds = intArrayOf(R.id.dd_receipt_province, R.id.dd_receipt_amphur, R.id.dd_receipt_district)

    @Test
    fun theReceiptAddressListsComeWithoutHoldingTheScreenAndAFailedOneIsRefusedByNext() {
        opensAtOnceOnAStalledNetwork(fire_condo_buyinsure_scr012_page::class.java)
        val forms = mutableListOf<Activity>()
        val crashes = answering(503) { crashes { forms += open(fire_condo_buyinsure_scr012_page::class.java) } } + crashes {
            stalled(1) { forms += atOnce("opening the receipt address") { open(fire_condo_buyinsure_scr012_page::class.java) } }
            // The amphurs of a chosen province, then the districts of a chosen amphur, lost to the network
            for (level in 1..2) {
                // level - 1 indexes receiptIds: level 1 stalls the province choice, losing its
                // amphurs, and level 2 chooses a province and stalls the amphur, losing its
                // districts.
                settled()
                val c012 = open(fire_condo_buyinsure_scr012_page::class.java)
                for (id in receiptIds.take(level - 1)) choose(c012, id)
                waitFor("choices") { c012.findViewById<TipSpinner>(receiptIds[level - 1]).spn.count > 1 }
                stalled(1) { atOnce("choosing") { choose(c012, receiptIds[level - 1]) } }
                forms += c012
            }
        }
        assertEquals(emptyList<Throwable>(), crashes)
        for (c012 in forms) {
            type(c012, R.id.txtAddressNo, "77")
            tap(c012, "Next")
            assertEquals("Please fill in all the required fields.", alert(c012))
            assertNull(shadowOf(c012).nextStartedActivity)
        }
    }

    @Test
    fun aReceiptProvinceChosenAgainIsNotTakenWithTheEarlierAddressWhileItsAmphursCome() {
        // The form is completed first, then a different province is chosen while stalled. Until
        // that province's amphurs arrive, Next must refuse rather than submit the earlier amphur,
        // district and zip.
        val c012 = open(fire_condo_buyinsure_scr012_page::class.java)
        address(c012, R.id.txtAddressNo, R.id.txtAddressName, receiptIds, R.id.txtZipcode, "77", "Office Park")
        stalled(1) {
            atOnce("choosing another province") { choose(c012, R.id.dd_receipt_province, 2) }
            tap(c012, "Next")
            assertEquals("Please fill in all the required fields.", alert(c012))
        }
        assertNull(shadowOf(c012).nextStartedActivity)
    }

    /** The review (c013) with the condo's address as the receipt address. */
    private fun review(): fire_condo_buyinsure_scr013_page {
        // Next on c011 with no option touched goes straight to the review.
        val c011 = afterPayment()
        c011.nextAction(null)
        return next(c011) as fire_condo_buyinsure_scr013_page
    }

    /** Opens the editor the review's button starts, edits it, saves; the editor must finish itself. */
    private fun edit(c013: Activity, open: () -> Unit, change: (Activity) -> Unit) {
        // open presses the review's button, and next takes the editor that the button started.
        open()
        val editor = next(c013)
        change(editor)
        // The editors are different classes, so nextAction(View) is found by reflection and called
        // with a null View.
        editor.javaClass.getMethod("nextAction", View::class.java).invoke(editor, null)
        // Saving must finish the editor and start nothing, which leaves the review in front.
        assertTrue(editor.isFinishing)
        assertNull(shadowOf(editor).nextStartedActivity)
    }

    @Test
    fun job6_eachEditFromTheReviewWritesItsOwnFields() {
        // Before the review, editors opened with missing lists must refuse Save instead of saving
        // partial fields.
        opensAtOnceOnAStalledNetwork(fire_condo_buyinsure_scr014_page::class.java)
        // The titles lost to the network: Save asks for the fields instead of ending the app
        lateinit var noTitles: Activity
        stalled(1) { noTitles = open(fire_condo_buyinsure_scr014_page::class.java) }
        tap(noTitles, "Save")
        assertEquals("Please fill in all the required fields.", alert(noTitles))
        // This editor's provinces load first, so a stalled province choice loses only the amphurs;
        // the copy opened during the stall has no lists at all.
        val provinces = open(fire_condo_buyinsure_scr014_3_page::class.java)
        waitFor("the provinces") { provinces.findViewById<TipSpinner>(R.id.fire_condo_buyinsure_scr014_3_ddlProvince).spn.count > 1 }
        stalled(2) {
            atOnce("choosing a province") { choose(provinces, R.id.fire_condo_buyinsure_scr014_3_ddlProvince) }
            val early = atOnce("opening the address editor") { open(fire_condo_buyinsure_scr014_3_page::class.java) }
            type(early, R.id.fire_condo_buyinsure_scr014_3_txtAddressNo, "10")
            tap(early, "Save")
            assertEquals("Please fill in all the required fields.", alert(early))
        }
        val c013 = review()
        // The receipt is the condo's address, which is why the room-number edit below also changes
        // the receipt number.
        assertTrue(Session.IsReceiptExisting)
        edit(c013, { c013.gotoCondoScr014(null) }) {
            // Waits until the editor shows the stored prefix, so saving keeps it.
            waitFor("the prefix") { it.findViewById<TipSpinner>(R.id.ddlPrefix).spn.selectedItem == Session.InsuredPrefix }
            type(it, R.id.txtFirstName, "Anna")
        }
        assertEquals("Anna", Session.InsuredFirstName)

        edit(c013, { c013.gotoCondoScr014_1(null) }) { type(it, R.id.txtRoomNumber, "1202") }
        assertEquals("1202", Session.InsuredRoomNumber)
        assertEquals("1202", Session.ReceiptAddressNo)

        edit(c013, { c013.gotoCondoScr014_3(null) }) {
            // Waits for the saved district and zip before changing the number, so the save writes
            // back the stored address with only the number changed.
            waitFor("the saved address") { it.findViewById<TipSpinner>(R.id.fire_condo_buyinsure_scr014_3_ddlDistrict).spn.selectedItemPosition > 0
                    && it.findViewById<TipEditText>(R.id.fire_condo_buyinsure_scr014_3_txtZipcode).editTextString.isNotBlank() }
            type(it, R.id.fire_condo_buyinsure_scr014_3_txtAddressNo, "10")
        }
        assertEquals("10", Session.InsuredAddressNo)
        assertEquals("Bangkok", Session.InsuredAddressProvinceName)
        assertEquals("10200", Session.InsuredAddressZipcode)

        // Province item 2 here is Chiang Mai, with zip 50200. Only the receipt fields change,
        // while the insured room number, condo name and condo province stay as they were.
        edit(c013, { c013.gotoCondoScr014_4(null) }) {
            type(it, R.id.txtRoomNumber, "5")
            type(it, R.id.txtCondoName, "Office Park")
            choose(it, R.id.ddlProvince, 2)
            choose(it, R.id.ddlAmphur)
            choose(it, R.id.ddlDistrict)
            waitFor("zip code") { it.findViewById<TipEditText>(R.id.txtZipcode).editTextString == "50200" }
        }
        assertEquals("Office Park", Session.ReceiptAddressName)
        assertEquals("Chiang Mai", Session.ReceiptAddressProvinceName)
        assertEquals("1202", Session.InsuredRoomNumber)
        assertEquals("River Tower", Session.InsuredCondoName)
        assertEquals("Bangkok", Session.AddressProvinceName)
    }

    @Test
    fun aPaidBuyerBackOnTheAddressScreenIsNotHeldByTheTerms() {
        // After the review, reopening the terms address screen must keep AcceptTerms, so
        // confirming still starts c014_2.
        val c013 = review()
        open(fire_condo_buyinsure_scr006_page::class.java)
        assertTrue(Session.AcceptTerms)
        c013.nextAction(null)
        assertEquals(fire_condo_buyinsure_scr014_2_page::class.java.name, started(c013).component!!.className)
    }

    @Test
    fun theSecondConfirmNeedsAPaidOrder() {
        // Payment is reached but never marked paid, so the review's confirm is refused and nothing
        // starts.
        toPayment()
        val c013 = open(fire_condo_buyinsure_scr013_page::class.java)
        c013.nextAction(null)
        waitFor("the refusal") { alert(c013) == "Something went wrong. Please contact our staff." }
        assertNull(shadowOf(c013).nextStartedActivity)
    }

    @Test
    fun aConfirmOnAStalledNetworkLeavesTheReviewFree() {
        toPayment()
        val c013 = open(fire_condo_buyinsure_scr013_page::class.java)
        // On a stalled network the Confirm tap must return at once. The refusal arrives later and
        // nothing starts.
        stalled(1) { atOnce("confirming") { tap(c013, "Confirm") } }
        waitFor("the refusal") { alert(c013) == "Something went wrong. Please contact our staff." }
        assertNull(shadowOf(c013).nextStartedActivity)
    }
}
