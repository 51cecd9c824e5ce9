/*
 * Tests buying house fire insurance by driving each screen under Robolectric: fill its widgets,
 * call its nextAction or press its buttons, then take the activity it started with next(...).
 * State passes between screens through Session, so tests check the fields each screen writes, and
 * one test sets fields before opening a screen to see them restored. Private builders chain in
 * order (house, brickQuote, packages, toPayment, afterPayment, construction), so a later test
 * starts from the screen an earlier step reached. Other tests stall the network or have the server
 * answer 503, then check that the screen opens at once, doesn't crash and refuses to go on without
 * the lists it failed to load.
 */
package com.cylatra.tipapp.fire

import android.app.Activity
import android.app.Application
import android.widget.RadioButton
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.cylatra.tipapp.PurchaseScreens
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor
import com.cylatra.tipapp.builderblock.widget.TipDatePicker
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner
import com.cylatra.tipapp.fire.module.fire_page
import com.cylatra.tipapp.fire.module.house.*
import com.cylatra.tipapp.service.common.Session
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
 * Buying fire insurance for a house, screen by screen, against the stand-in server: from the fire
 * product screen's house choice to the summary.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FireHouseTest : PurchaseScreens() {


    /** Today plus the given days, as dd/MM/yyyy. */
    private fun day(plus: Int): String {
        // Calendar.add rolls over month and year ends, so day(10) late in a month lands in the
        // next month, and a negative plus gives a past day.
        val c = Calendar.getInstance()
        c.add(Calendar.DAY_OF_MONTH, plus)
        // Locale.US keeps the digits and slashes in the dd/MM/yyyy form that setDate is given
        // throughout these tests.
        return SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.time)
    }

    /**
     * Children of layoutPackageBlock are the package blocks in order: index 0 is the package whose
     * detail reads House Basic, index 1 House Plus.
     */
    private fun block(h002: Activity, index: Int): View =
        h002.findViewById<LinearLayout>(R.id.layoutPackageBlock).getChildAt(index)

    /**
     * Clicks the button with the given id inside that one block, so the same action id reaches a
     * chosen package.
     */
    private fun press(h002: Activity, index: Int, id: Int) = block(h002, index).findViewById<Button>(id).performClick()

    /**
     * Returns the price exactly as shown, with thousands separators, for example "1,118.15".
     */
    private fun price(h002: Activity, index: Int) = block(h002, index).findViewById<TextView>(R.id.lblPackagePrice).text.toString()

    /** h001 as the house landing screen opens it: a detached house of the given material. */
    private fun house(material: Int): fire_house_buyinsure_scr001_page {
        // The house type spinner gets the default choice of choose before the material is picked.
        val h001 = open(fire_house_buyinsure_scr001_page::class.java)
        choose(h001, R.id.ddlHouseProperty)
        // material is looked up as a view id, not an R.id constant; callers pass 1 for brick and 2
        // for the wooden house.
        h001.findViewById<RadioButton>(material).performClick()
        return h001
    }

    /** A brick house of 100 square metres (its building cost chosen by the screen) from the given day, for one year. */
    private fun brickQuote(from: String = day(10)): fire_house_buyinsure_scr001_page {
        val h001 = house(1)
        // Area mode: the building cost comes from the square metres typed into txtArea.
        h001.findViewById<RadioButton>(R.id.rdArea).performClick()
        type(h001, R.id.txtArea, "100")
        // The furniture fund fills in only after the screen has worked out the building cost, so
        // this waits for 240,000 (30 % of 800,000) before setting the date and cover.
        waitFor("furniture fund") { h001.findViewById<TipEditText>(R.id.ddlFurniture).editTextString == "240,000" }
        // The default from, day(10), lies inside the 90-day window that nextAction checks.
        h001.findViewById<TipDatePicker>(R.id.txtHouseEffectiveDate).setDate(from)
        // Cover index 1 is the one-year term this helper's doc names.
        choose(h001, R.id.ddlTimeCover, 1)
        return h001
    }

    private fun packages(): Activity {
        val h001 = brickQuote()
        // nextAction validates the quote and starts the package screen, which next(h001) returns.
        h001.nextAction(null)
        return next(h001)
    }

    @Test
    fun job1_landingScreenHouseDetailsAndTheQuote() {
        // Goes from the fire product screen's house image to the house landing screen, then checks
        // that its next action starts the quote screen.
        val page = open(fire_page::class.java)
        page.findViewById<View>(R.id.homeImg).performClick()
        val landing = next(page) as fire_house_page
        assertEquals("House fire insurance", text(landing, R.id.txtTitle))
        assertEquals("Fire insurance", text(landing, R.id.tvBuyInsureWelcomeTitle))
        landing.nextAction(null)
        // Reading nextStartedActivity takes that intent off the queue; the landing screen's quote
        // screen is never opened, and a fresh one is built by packages() below.
        assertEquals(fire_house_buyinsure_scr001_page::class.java.name, shadowOf(landing).nextStartedActivity.component!!.className)

        val h002 = packages()
        // 100 m2 x 8,000 = 800,000 building, 30 % of it furniture: 1,040,000 x 0.001 = 1,040 net, + 5 duty, + 7 % VAT
        assertEquals("800,000 Baht", Session.MasterBuidingCost.funds[1].label)
        // Session keeps the funds as plain digits, while the screen shows them with commas.
        assertEquals("800000", Session.ViewfundBuilding)
        assertEquals("240000", Session.ViewfundFurniture)
        assertEquals("100", Session.HouseSqm)
        // Package 0: 1,040 net plus 5 duty gives 1,045, and 1,045 x 1.07 = 1,118.15.
        assertEquals("1,118.15", price(h002, 0))
        assertEquals("1,676.69", price(h002, 1))
    }

    @Test
    fun sizeModeAsksTheBuildingCostOfWidthLengthAndFloors() {
        // Size mode: width, length and floors take the place of a typed area.
        val h001 = house(1)
        h001.findViewById<RadioButton>(R.id.rdSize).performClick()
        // 10 x 5 x 2 = 100 square metres, the same as brickQuote's area, so the same 800,000 cost
        // and 240,000 furniture are expected.
        type(h001, R.id.txtWidth, "10")
        type(h001, R.id.txtLong, "5")
        type(h001, R.id.txtHeight, "2")
        waitFor("furniture fund") { h001.findViewById<TipEditText>(R.id.ddlFurniture).editTextString == "240,000" }
        assertEquals("800,000 Baht", h001.findViewById<TipSpinner>(R.id.ddlBuildingCost).spn.selectedItem)
    }

    @Test
    fun aWoodenHouseHasFixedFundsWhetherOrNotTheDetailIsOpened() {
        val h001 = house(2)
        // For this material the cover term spinner is disabled, so no term is chosen before
        // nextAction.
        assertTrue(!h001.findViewById<TipSpinner>(R.id.ddlTimeCover).spn.isEnabled)
        // day(0) is accepted because the start date only must not be earlier than today.
        h001.findViewById<TipDatePicker>(R.id.txtHouseEffectiveDate).setDate(day(0))
        h001.nextAction(null)
        assertEquals("150000", Session.ViewfundBuilding)
        assertEquals("75000", Session.ViewfundFurniture)
        val h002 = next(h001)
        // 225,000 x 0.0025 = 562.50 net, + 3 duty, + 7 % VAT
        assertEquals("605.09", price(h002, 0))
        // Opening package 0's detail must leave the fixed funds as they were.
        press(h002, 0, R.id.btnFire_packageAction_view)
        assertEquals("150000", Session.ViewfundBuilding)
        assertEquals("75000", Session.ViewfundFurniture)
    }

    @Test
    fun aQuoteNeedsTypeMaterialAreaAndADateWithin90Days() {
        val h001 = open(fire_house_buyinsure_scr001_page::class.java)
        // Index 0 of the house type spinner counts as no type chosen.
        choose(h001, R.id.ddlHouseProperty, 0)
        h001.nextAction(null)
        assertEquals("Please choose the type of house.", alert(h001))
        choose(h001, R.id.ddlHouseProperty)
        h001.nextAction(null)
        assertEquals("Please choose the construction material.", alert(h001))
        // Radio id 1 is the brick material, as in house(1); area mode is then left with no area.
        h001.findViewById<RadioButton>(1).performClick()
        h001.findViewById<RadioButton>(R.id.rdArea).performClick()
        h001.nextAction(null)
        assertEquals("Please fill in the area of the house.", alert(h001))

        // day(91) is one day past the 90-day limit.
        val quoted = brickQuote(day(91))
        quoted.nextAction(null)
        assertEquals("The cover must start within 90 days from today.", alert(quoted))
        // day(-1), yesterday, trips the other bound of the date check.
        quoted.findViewById<TipDatePicker>(R.id.txtHouseEffectiveDate).setDate(day(-1))
        quoted.nextAction(null)
        assertEquals("The cover start date cannot be earlier than today.", alert(quoted))
        // None of the refused attempts on this screen started another screen.
        assertNull(shadowOf(quoted).nextStartedActivity)
    }

    @Test
    fun job2_packageDetailAndContactRequest() {
        val h002 = packages()
        // Only the buttons shown in package 1's block are listed, in on-screen order.
        assertEquals(listOf("View details", "Buy", "Contact me"), shown(block(h002, 1)).filterIsInstance<Button>().map { it.text.toString() })
        press(h002, 1, R.id.btnFire_packageAction_view)
        val h003 = next(h002)
        // The detail loads after the screen opens, so its title is waited for before its rows are
        // read.
        waitFor("the detail") { text(h003, R.id.lblProductDetailTitle) == "House Plus" }
        val rows = h003.findViewById<LinearLayout>(R.id.blockPackageDetail)
        // Rows 1 and 2 of the detail carry the building and furniture funds of the quote, with
        // Baht added.
        assertEquals("800,000 Baht", rows.getChildAt(1).findViewById<TextView>(R.id.lblPackageDetailValue).text.toString())
        assertEquals("240,000 Baht", rows.getChildAt(2).findViewById<TextView>(R.id.lblPackageDetailValue).text.toString())

        // Contact is asked for package 0, and its product code is checked once the request is
        // sent.
        press(h002, 0, R.id.btnFire_packageAction_contact)
        val h004 = next(h002) as fire_house_buyinsure_scr004_page
        type(h004, R.id.etFullName, "Ann Lee")
        type(h004, R.id.etMobile, "0812345678")
        // "ann@" has no domain, so Send is refused until a full address is typed.
        type(h004, R.id.etEmail, "ann@")
        tap(h004, "Send")
        assertEquals("Please enter a valid email address.", alert(h004))
        type(h004, R.id.etEmail, "ann@example.org")
        tap(h004, "Send")
        assertEquals("FRH01", Session.SelectedProductCode)
        waitFor("the answer") { alert(h004) == "Thank you. Our staff will contact you soon." }
        // After the thank-you alert the contact screen stays open rather than finishing.
        assertFalse(h004.isFinishing)
    }

    @Test
    fun aPackageDetailTheServerCannotSendOpensWithNoCoverages() {
        val h002 = packages()
        press(h002, 1, R.id.btnFire_packageAction_view)
        val plus = next(h002)
        // Package 1's detail loads with the network working before package 0's is tried under
        // failures.
        waitFor("the coverages") { plus.findViewById<LinearLayout>(R.id.blockPackageDetail).childCount > 0 }
        // Shared check: package 0's detail screen still shows its title while its coverage list
        // stays empty.
        val theFirstOpensEmpty = {
            press(h002, 0, R.id.btnFire_packageAction_view)
            val h003 = next(h002)
            waitFor("the detail") { text(h003, R.id.lblProductDetailTitle) == "House Basic" }
            assertEquals(0, h003.findViewById<LinearLayout>(R.id.blockPackageDetail).childCount)
        }
        // On a stalled network, pressing View and getting the detail screen must come back at once
        // rather than wait on the request.
        stalled(1) { atOnce("opening the detail") { press(h002, 0, R.id.btnFire_packageAction_view); next(h002) } }
        // Points the app at port 1 on the loopback address, where the connection is expected to
        // fail, for the first failing run.
        System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, "http://127.0.0.1:1")
        theFirstOpensEmpty()
        // The same check is run again with the server answering 503.
        answering(503, theFirstOpensEmpty)
    }

    @Test
    fun theInsuredPersonScreenOpensBeforeItsTitlesArrive() {
        // A first visit with the network working comes before the stalled one.
        open(fire_house_buyinsure_scr005_page::class.java)
        // While the titles request is stalled, the screen must open at once, and Next on the empty
        // form is refused with the not-cover message.
        stalled(1) {
            val h005 = atOnce("opening the insured person") { open(fire_house_buyinsure_scr005_page::class.java) }
            tap(h005, "Next")
            assertEquals(h005.getString(R.string.fire_message_input_not_cover), alert(h005))
        }
    }

    @Test
    fun theTermsScreenOpensBeforeItsTextArrives() = opensAtOnceOnAStalledNetwork(fire_house_buyinsure_scr007_page::class.java)

    @Test
    fun termsTheServerCannotSendLeaveTheTextEmpty() {
        answering(503) {
            lateinit var h007: Activity
            // crashes collects what is thrown while the screen opens; an empty list means the 503
            // did not bring it down.
            assertEquals(emptyList<Throwable>(), crashes { h007 = open(fire_house_buyinsure_scr007_page::class.java) })
            assertEquals("", text(h007, R.id.txtTermsAndConditions))
        }
    }

    /** An address form: number, name, then the first province, amphur and district, and its zip code. */
    private fun address(a: Activity, no: Int, name: Int, ids: IntArray, zip: Int, number: String, place: String) {
        // Number and name are typed before the region lists are chosen.
        type(a, no, number)
        type(a, name, place)
        // Province, amphur and district are chosen in that order, each with choose's default,
        // since each list is filled after the one before it is chosen.
        for (id in ids) choose(a, id)
        // The zip code is filled in by the screen once a district is chosen, so it is waited for
        // rather than typed.
        waitFor("zip code") { a.findViewById<TipEditText>(zip).editTextString.isNotBlank() }
    }

    /**
     * The region ids that h010, h012 and the address editors share; h006 uses ddlprovince in lower
     * case, so it gets its own array.
     */
    private val regions = intArrayOf(R.id.ddlProvince, R.id.ddlAmphur, R.id.ddlDistrict)

    /** Package 0 bought through the insured person, the house's address and the terms: the payment screen. */
    private fun toPayment(): fire_house_buyinsure_scr008_page {
        val h002 = packages()
        press(h002, 0, R.id.btnFire_packageAction_buy)
        val h005 = next(h002) as fire_house_buyinsure_scr005_page
        // Title index 2 is the one the summary later shows as MRS.
        choose(h005, R.id.ddlPrefix, 2)
        type(h005, R.id.txtFirstName, "Bo")
        type(h005, R.id.txtLastName, "Lee")
        type(h005, R.id.txtIdCard, "1101700203450")
        h005.findViewById<TipDatePicker>(R.id.txtBirthDay).setDate("01/01/1985")
        type(h005, R.id.txtTelephone, "0812345678")
        type(h005, R.id.txtEmail, "bo@example.org")
        h005.nextAction(null)

        val h006 = next(h005) as fire_house_buyinsure_scr006_page
        // The address screen repeats package 0's price from the package screen.
        assertEquals("1,118.15", text(h006, R.id.txtHousePackageAmount))
        address(h006, R.id.txtaddressno, R.id.txtaddressname, intArrayOf(R.id.ddlprovince, R.id.ddlAmphur, R.id.ddlDistrict),
            R.id.txtzipcode, "88", "Lake View")
        h006.nextAction(null)
        assertEquals("Please accept the terms and conditions.", alert(h006))
        // Ticking the terms box opens the terms screen h007, which next(h006) picks up.
        h006.findViewById<android.widget.CheckBox>(R.id.chkterms).performClick()
        val h007 = next(h006)
        // The terms text arrives after h007 opens, so it is waited for before going back to h006.
        waitFor("the terms") { text(h007, R.id.txtTermsAndConditions).startsWith("House fire policy terms") }
        // With the terms accepted, the same nextAction now goes on to the payment screen.
        h006.nextAction(null)
        return next(h006) as fire_house_buyinsure_scr008_page
    }

    @Test
    fun job3_buyThroughConfirmToPayment() {
        val h008 = toPayment()
        // By the payment screen Session holds a policy number starting with FR and the address
        // typed on h006.
        assertTrue(Session.PolicyNumber.startsWith("FR"))
        assertEquals("Lake View", Session.AddressName)
        // 10200 is the zip code the screen fills in for the default province, amphur and district.
        assertEquals("10200", Session.AddressZipcode)
        // Before the server has the transaction marked as paid, nextAction is refused and starts
        // nothing.
        h008.nextAction(null)
        assertEquals("Please complete the payment first.", alert(h008))
        assertNull(shadowOf(h008).nextStartedActivity)

        server.markPaid(Session.HouseTransactionId)
        h008.nextAction(null)
        assertEquals(fire_house_buyinsure_scr010_1_page::class.java.name, shadowOf(h008).nextStartedActivity.component!!.className)
    }

    /** Paid, then the insured person's address: the receipt address choice (h011). */
    private fun afterPayment(): fire_house_buyinsure_scr011_page {
        val h008 = toPayment()
        server.markPaid(Session.HouseTransactionId)
        h008.nextAction(null)
        val h010 = next(h008) as fire_house_buyinsure_scr010_1_page
        // On a first visit the insured address screen doesn't show the old-address choice.
        assertTrue(!h010.findViewById<View>(R.id.rdoOldAddress).isShown)
        address(h010, R.id.txtAddressNo, R.id.txtAddressName, regions, R.id.txtZipCode, "9", "Green Village")
        h010.nextAction(null)
        return next(h010) as fire_house_buyinsure_scr011_page
    }

    @Test
    fun theInsuredAddressFormIsFreeOnAStalledNetworkAndRefusesNextWithoutItsLists() {
        val h010 = open(fire_house_buyinsure_scr010_1_page::class.java)
        choose(h010, R.id.ddlProvince)
        // The amphur list holds more than one entry only once the province's amphurs have arrived.
        waitFor("the amphurs") { h010.findViewById<TipSpinner>(R.id.ddlAmphur).spn.count > 1 }
        stalled(2) {
            // Changing the province while the network is stalled must return at once rather than
            // block on the amphur request.
            atOnce("choosing another province") { choose(h010, R.id.ddlProvince, 2) }
            val early = atOnce("opening the insured address") { open(fire_house_buyinsure_scr010_1_page::class.java) }
            type(early, R.id.txtAddressNo, "9")
            tap(early, "Next")
            // A number alone, with the lists never loaded, is refused with the not-cover message.
            assertEquals(early.getString(R.string.fire_message_input_not_cover), alert(early))
        }
        answering(503) {
            lateinit var failed: Activity
            assertEquals(emptyList<Throwable>(), crashes { failed = open(fire_house_buyinsure_scr010_1_page::class.java) })
            tap(failed, "Next")
            assertEquals(failed.getString(R.string.fire_message_input_not_cover), alert(failed))
        }
    }

    @Test
    fun theReceiptAddressFormIsFreeOnAStalledNetworkAndRefusesNextWithoutItsLists() {
        val h012 = open(fire_house_buyinsure_scr012_page::class.java)
        stalled(2) {
            atOnce("choosing a province") { choose(h012, R.id.ddlProvince) }
            val early = atOnce("opening the receipt address") { open(fire_house_buyinsure_scr012_page::class.java) }
            type(early, R.id.txtReceiptAddressNo, "77")
            tap(early, "Next")
            // This screen refuses with message_input_not_cover, not the fire_ message the insured
            // address screens use.
            assertEquals(early.getString(R.string.message_input_not_cover), alert(early))
        }
        answering(503) {
            lateinit var failed: Activity
            assertEquals(emptyList<Throwable>(), crashes { failed = open(fire_house_buyinsure_scr012_page::class.java) })
            tap(failed, "Next")
            assertEquals(failed.getString(R.string.message_input_not_cover), alert(failed))
        }
    }

    @Test
    fun constructionListsLostOnTheNetworkRefuseNext() {
        lateinit var h013: Activity
        // The screen opens while requests stall; Next is then refused with the floors message,
        // since the floor list never loaded.
        stalled(5) { h013 = open(fire_house_buyinsure_scr013_page::class.java) }
        tap(h013, "Next")
        assertEquals(h013.getString(R.string.fire_house_number_floor_validate_message), alert(h013))
    }

    /** The construction details with the given number of floors: the review. */
    private fun construction(h013: Activity, floors: Int = 0): fire_house_buyinsure_scr014_page {
        // Floor index 0 is one storey and index 1 two, as the HouseNumberOfFloor checks of "1" and
        // "2" show.
        choose(h013, R.id.ddlNumberFloor, floors)
        // Index 0 of each wall and roof list gives Brick external walls and, on two floors, a
        // Concrete upper floor.
        for (id in intArrayOf(R.id.ddlExternalWall, R.id.ddlUpperWall, R.id.ddlRoofBeam, R.id.ddlRoof)) choose(h013, id, 0)
        (h013 as fire_house_buyinsure_scr013_page).nextAction(null)
        return next(h013) as fire_house_buyinsure_scr014_page
    }

    @Test
    fun job4_afterPaymentAddressesConstructionReviewAndSummary() {
        val h011 = afterPayment()
        assertEquals("9", Session.InsuredAddressNo)
        // newAddress, unlike nextAction, leads to a separate receipt address screen.
        h011.newAddress(null)
        val h012 = next(h011) as fire_house_buyinsure_scr012_page
        address(h012, R.id.txtReceiptAddressNo, R.id.txtReceiptAddressName, regions, R.id.txtReceiptZipcode, "77", "Office Park")
        h012.nextAction(null)
        // floors 1 gives a two-storey house.
        val h014 = construction(next(h012), 1)
        assertEquals("2", Session.HouseNumberOfFloor)
        assertEquals("Concrete", Session.HouseUpperFloor)
        assertEquals("Brick", Session.HouseExternalWall)
        assertEquals("77 Office Park", Session.ReceiptAddressNo + " " + Session.ReceiptAddressName)
        // The review's address is the house's own number 88 from h006, not the receipt address.
        assertTrue(text(h014, R.id.txtAddress).startsWith("88"))
        // The insured name is shown in capitals after the title chosen at index 2.
        assertEquals("MRS. BO LEE", text(h014, R.id.txtInsureName))

        h014.nextAction(null)
        val h014_1 = next(h014) as fire_house_buyinsure_scr014_1_page
        h014_1.nextAction(null)
        // After the review and its confirm step comes the summary screen.
        val h016 = next(h014_1)
        assertEquals(Session.PolicyNumber, text(h016, R.id.txtPolicyNumber))
        // The summary names package 0, House Basic, the package bought in toPayment.
        assertEquals("House Basic", text(h016, R.id.txtHousePlanName))
        assertEquals(4, h016.findViewById<LinearLayout>(R.id.blockPackageDetail).childCount)
        (h016 as fire_house_buyinsure_scr016_page).nextAction(null)
        // The summary's nextAction sets IsGoHome.
        assertTrue(Session.IsGoHome)
    }

    @Test
    fun aSingleStoreyHouseHasNoUpperFloorAndTheInsuredAddressIsRestored() {
        val h011 = afterPayment()
        // nextAction skips the receipt address screen and goes straight to the construction
        // details.
        h011.nextAction(null)
        construction(next(h011))
        assertEquals("1", Session.HouseNumberOfFloor)
        // A single storey leaves HouseUpperFloor null rather than recording an upper floor.
        assertNull(Session.HouseUpperFloor)

        // Values set in Session before opening must come back as the insured address screen's
        // chosen province.
        Session.InsuredAddressProvinceName = "Chiang Mai"
        Session.InsuredAddressProvinceId = 50
        val h010 = open(fire_house_buyinsure_scr010_1_page::class.java)
        waitFor("province") { h010.findViewById<TipSpinner>(R.id.ddlProvince).spn.selectedItem == "Chiang Mai" }
    }

    /** Opens the editor the review's button starts, edits it, saves; the editor must finish itself. */
    private fun edit(h014: Activity, open: () -> Unit, change: (Activity) -> Unit) {
        open()
        // next(h014) is the editor the review started, typed only as Activity.
        val editor = next(h014)
        change(editor)
        // nextAction is called by reflection because the editor's class is known only at run time.
        editor.javaClass.getMethod("nextAction", View::class.java).invoke(editor, null)
        // A save returns to the review: the editor finishes and starts no other screen.
        assertTrue(editor.isFinishing)
        assertNull(shadowOf(editor).nextStartedActivity)
    }

    @Test
    fun job5_eachEditFromTheReviewWritesItsOwnFields() {
        val h011 = afterPayment()
        h011.nextAction(null)
        val h014 = construction(next(h011))
        edit(h014, { h014.gotoHouseScr015_1(null) }) {
            // The editor fills its fields from Session after it opens, so the saved name is waited
            // for before it is changed.
            waitFor("the insured person's name") { it.findViewById<TipEditText>(R.id.txtFirstName).editTextString == "Bo" }
            type(it, R.id.txtFirstName, "Bob")
        }
        assertEquals("Bob", Session.InsuredFirstName)

        // The house address editor with a new number.
        edit(h014, { h014.gotoHouseScr015_2(null) }) { type(it, R.id.txtAddressNo, "89") }
        assertEquals("89", Session.AddressNo)
        // With no separate receipt address chosen (h011's nextAction rather than newAddress), the
        // house-address edit also writes the receipt number.
        assertEquals("89", Session.ReceiptAddressNo)

        edit(h014, { h014.gotoHouseScr015_3(null) }) {
            // The saved district and zip code must be loaded before typing, since a save without
            // the lists is refused.
            waitFor("the saved address") { it.findViewById<TipSpinner>(R.id.ddlDistrict).spn.selectedItemPosition > 0
                    && it.findViewById<TipEditText>(R.id.txtZipCode).editTextString.isNotBlank() }
            type(it, R.id.txtAddressNo, "10")
        }
        assertEquals("10", Session.InsuredAddressNo)
        // Untouched fields keep the saved province and zip code.
        assertEquals("Bangkok", Session.InsuredAddressProvinceName)
        assertEquals("10200", Session.InsuredAddressZipcode)

        edit(h014, { h014.gotoHouseScr015_4(null) }) {
            type(it, R.id.txtAddressNo, "5")
            // Province index 2, with the default amphur and district, gives Chiang Mai and zip
            // 50200.
            choose(it, R.id.ddlProvince, 2)
            choose(it, R.id.ddlAmphur)
            choose(it, R.id.ddlDistrict)
            waitFor("zip code") { it.findViewById<TipEditText>(R.id.txtZipcode).editTextString == "50200" }
        }
        assertEquals("5", Session.ReceiptAddressNo)
        assertEquals("Chiang Mai", Session.ReceiptAddressProvinceName)
        // Editing the receipt address leaves the house address as the earlier edit left it.
        assertEquals("89", Session.AddressNo)
        assertEquals("Bangkok", Session.AddressProvinceName)
    }

    @Test
    fun theInsuredAddressEditorIsFreeOnAStalledNetworkAndRefusesSaveWithoutItsLists() {
        val h015 = open(fire_house_buyinsure_scr015_3_page::class.java)
        stalled(2) {
            atOnce("choosing a province") { choose(h015, R.id.ddlProvince) }
            val early = atOnce("opening the address editor") { open(fire_house_buyinsure_scr015_3_page::class.java) }
            type(early, R.id.txtAddressNo, "10")
            tap(early, "Save")
            assertEquals(early.getString(R.string.fire_message_input_not_cover), alert(early))
        }
        answering(503) {
            lateinit var failed: Activity
            assertEquals(emptyList<Throwable>(), crashes { failed = open(fire_house_buyinsure_scr015_3_page::class.java) })
            tap(failed, "Save")
            assertEquals(failed.getString(R.string.fire_message_input_not_cover), alert(failed))
        }
    }

    @Test
    fun theInsuredPersonEditorOpensBeforeItsTitlesArrive() = opensAtOnceOnAStalledNetwork(fire_house_buyinsure_scr015_1_page::class.java)

    @Test
    fun titlesTheServerCannotSendLeaveTheEditorsListEmpty() {
        // A first visit, with no titles fetched before, whose request fails
        assertEquals(emptyList<Throwable>(), crashes { stalled(1) { open(fire_house_buyinsure_scr015_1_page::class.java) } })
        // The insured person is then filled in on h005 and sent with Next.
        val h005 = open(fire_house_buyinsure_scr005_page::class.java)
        choose(h005, R.id.ddlPrefix, 2)
        // The insured person given, with the title Mrs.
        type(h005, R.id.txtFirstName, "Bo")
        type(h005, R.id.txtLastName, "Lee")
        type(h005, R.id.txtIdCard, "1101700203450")
        pickDate(h005, R.id.txtBirthDay, "01/01/1985")
        type(h005, R.id.txtTelephone, "0812345678")
        type(h005, R.id.txtEmail, "bo@example.org")
        tap(h005, "Next")
        started(h005)
        answering(503) {
            lateinit var h015: Activity
            assertEquals(emptyList<Throwable>(), crashes { h015 = open(fire_house_buyinsure_scr015_1_page::class.java) })
            // With the titles request answering 503 the title spinner holds a single entry.
            waitFor("the empty title") { h015.findViewById<TipSpinner>(R.id.ddlPrefix).spn.count == 1 }
            tap(h015, "Save")
            // Saving without a real title is refused with the not-cover message.
            assertEquals(h015.getString(R.string.fire_message_input_not_cover), alert(h015))
        }
    }

    @Test
    fun aConfirmOnAStalledNetworkLeavesTheReviewFree() {
        // Reaches payment so that Session holds a full purchase before the review is opened on its
        // own.
        toPayment()
        val h014 = open(fire_house_buyinsure_scr014_page::class.java)
        // A stalled confirm must return at once; the refusal alert comes later.
        stalled(1) { atOnce("confirming") { tap(h014, "Confirm") } }
        waitFor("the refusal") { alert(h014) == "The policy could not be issued. Please contact our staff." }
        assertNull(shadowOf(h014).nextStartedActivity)
    }

    @Test
    fun aTransactionTheServerCannotOpenStopsTheBuy() {
        val h002 = packages()
        answering(503) {
            press(h002, 0, R.id.btnFire_packageAction_buy)
            // When opening the transaction fails, no transaction id is kept and no screen starts.
            assertEquals("", Session.HouseTransactionId)
            assertEquals("The purchase could not be started. Please try again.", alert(h002))
            assertNull(shadowOf(h002).nextStartedActivity)
        }
    }
}
