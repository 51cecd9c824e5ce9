/*
 * Walks the personal accident purchase through its numbered screens, pa001 to pa018, under
 * Robolectric, together with the product page, the health questions, the address screens and the
 * call-back form. Both the full path and its refusals are covered, along with server errors,
 * unreachable servers and stalled networks. A test either reaches a screen from the one before
 * with next() or opens it directly after placing the values that earlier screens would have left
 * in Session. The screens read and write their choices in Session fields, as many assertions here
 * check. The helpers in this class find radio buttons, answer health questions, fill in the quote
 * screen and reach the package buttons; the other steps come from PurchaseScreens.
 */
package com.cylatra.tipapp.pa

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.cylatra.tipapp.PurchaseScreens
import com.cylatra.tipapp.R
import com.cylatra.tipapp.banner.BannerFragment
import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor
import com.cylatra.tipapp.builderblock.widget.TipDatePicker
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner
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

/**
 * Buying personal accident insurance, screen by screen, against the stand-in server. Each job opens
 * its first screen as the app does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaPurchaseTest : PurchaseScreens() {


    /**
     * Collects radio buttons depth first and skips any that are not shown, so a label is matched
     * only against buttons a user could tap.
     */
    private fun radios(v: View): List<RadioButton> = when (v) {
        is RadioButton -> if (v.isShown) listOf(v) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { radios(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Answers health question [index] of pa007 with the choice labelled [label], once the questions have come. */
    private fun answer(pa007: Activity, index: Int, label: String) {
        // The question rows are added to layoutQuestion after the screen opens, one row per
        // question, so the row at index exists only once the child count passes it.
        val questions = pa007.findViewById<LinearLayout>(R.id.layoutQuestion)
        waitFor("the questions") { questions.childCount > index }
        // first throws NoSuchElementException if no shown radio in that row carries the label,
        // which fails the test at once.
        radios(questions.getChildAt(index)).first { it.text == label }.performClick()
    }

    /** pa001 as the product screen opens it: sex, birth date and lifestyle tapped in, then Next for the quote. */
    private fun quote(birthDay: String = "01/01/1990", lifestyle: Int = 1): Activity {
        // Each choice is made with performClick rather than by setting state, so the screen's own
        // listeners run as they would for a tap.
        val pa001 = open(pa_buyinsure_scr001_page::class.java)
        pa001.findViewById<RadioButton>(R.id.rdFemale).performClick()
        pickDate(pa001, R.id.dateBirthDay, birthDay)
        // Ticking the lifestyle box fills the lifestyle radio group later, so the wait below is
        // needed before the child at lifestyle exists; the default index 1 is what leaves
        // lifestyle code 2 in Session.
        pa001.findViewById<CheckBox>(R.id.cbLiftStyle).performClick()
        val lifestyles = pa001.findViewById<RadioGroup>(R.id.rdLifeStyle)
        waitFor("the lifestyles") { lifestyles.childCount > lifestyle }
        lifestyles.getChildAt(lifestyle).performClick()
        tap(pa001, "Next")
        return pa001
    }

    /**
     * Each package is a child block of layoutPackageBlock that holds its own Detail and Select
     * buttons, so id is looked up within the block at index.
     */
    private fun packageButton(pa002: Activity, index: Int, id: Int) =
        pa002.findViewById<LinearLayout>(R.id.layoutPackageBlock).getChildAt(index).findViewById<Button>(id)

    @Test
    fun job1_productScreenWithItsBannersLeadsToSexBirthdayAndLifestyle() {
        val page = open(pa_page::class.java)
        val block = page.findViewById<View>(R.id.BlockPaPage)
        // The title and description are loaded after the page opens, so both are waited for rather
        // than read at once.
        waitFor("the title") { block.findViewById<TextView>(R.id.tvBuyInsureWelcomeTitle).text.toString() == "Personal accident" }
        waitFor("the description") { page.findViewById<TextView>(R.id.txtDescrition).text.startsWith("Choose a sum insured from 2 packages") }
        // The banner is a fragment placed in banner_layout once ready, and its pager must then
        // hold at least one banner.
        waitFor("banner") { (page as FragmentActivity).supportFragmentManager.findFragmentById(R.id.banner_layout) is BannerFragment }
        val pager = page.findViewById<RecyclerView>(R.id.bannerViewPager)
        assertTrue(pager.adapter!!.itemCount > 0)
        // nextAction is the Next button's handler, called directly with a null view; it must start
        // pa001.
        page.nextAction(null)
        assertEquals(pa_buyinsure_scr001_page::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }

    @Test
    fun theProductPageOpensWhileItsTextsStall() = opensAtOnceOnAStalledNetwork(pa_page::class.java)

    @Test
    fun job1_sexBirthdayAndLifestyleGiveTheQuote() {
        // With the quote defaults (female, born 01/01/1990, lifestyle index 1), Session holds sex
        // F and lifestyle code 2.
        val pa002 = next(quote())
        assertEquals("F", Session.SexCode)
        assertEquals("2", Session.LiftStyleCode)
        val blocks = pa002.findViewById<LinearLayout>(R.id.layoutPackageBlock)
        // Two package blocks are laid out. Following the breakdown below, the first price is (750
        // + 3) × 1.07 = 805.71.
        assertEquals(2, blocks.childCount)
        // 100,000 × 0.0075 (field work) × 1.00 (age 16-45) = 750 net, + 3 duty, + 7 % VAT
        assertEquals("805.71", blocks.getChildAt(0).findViewById<TextView>(R.id.lblPackagePrice).text.toString())
    }

    @Test
    fun job2_packageDetailAndACallBackRequest() {
        val pa002 = next(quote())
        // The second package's Detail opens pa003, whose coverages and additional cover arrive
        // after it opens.
        packageButton(pa002, 1, R.id.btnDetail).performClick()
        val pa003 = next(pa002)
        waitFor("the coverages") { pa003.findViewById<LinearLayout>(R.id.blockPackageDetail).childCount == 2 }
        waitFor("additional cover") { pa003.findViewById<TextView>(R.id.tvAdditional).text.contains("30000") }

        (pa003 as pa_buyinsure_scr003_page).contactAction(null)
        val pa008 = next(pa003) as pa_buyinsure_scr008_page
        type(pa008, R.id.etFullName, "Ann Lee")
        type(pa008, R.id.etMobile, "0812345678")
        type(pa008, R.id.etEmail, "ann@example.org")
        tap(pa008, "Next")
        // After Next, Session must hold PA300, the product code that goes with the package whose
        // detail was viewed.
        assertEquals("PA300", Session.SelectedProductCode)
        waitFor("the answer") { alert(pa008) == pa008.getString(R.string.pa_message_submit_contact_success) }
        assertFalse(pa008.isFinishing)
        // The success message sits in a DialogFragment tagged tag_dialog; the form stays open
        // until that dialog's OK is pressed, and only then finishes.
        val dialog = (pa008 as FragmentActivity).supportFragmentManager.findFragmentByTag("tag_dialog") as DialogFragment
        shown(dialog.dialog!!.window!!.decorView).filterIsInstance<Button>().first { it.text == "OK" }.performClick()
        assertTrue(pa008.isFinishing)
    }

    @Test
    fun job3_buyThroughPaymentToThePolicyCard() {
        val pa002 = next(quote())
        // Selecting the first package leads to pa004 for the insured's details.
        packageButton(pa002, 0, R.id.btnSelect).performClick()
        val pa004 = next(pa002) as pa_buyinsure_scr004_page
        // The test waits until pa004's private ageEnd field, read by reflection, is above zero, so
        // the age range has loaded before Next checks the birth date.
        waitFor("age range") { pa004.javaClass.getDeclaredField("ageEnd").apply { isAccessible = true }.getInt(pa004) > 0 }
        choose(pa004, R.id.ddlPrefix)
        type(pa004, R.id.txtFirstName, "Ann")
        type(pa004, R.id.txtLastName, "Lee")
        type(pa004, R.id.txtCode, "1101700203450")
        pa004.findViewById<TipDatePicker>(R.id.txtBirthDay).setDate("01/01/1990")
        type(pa004, R.id.txtTelephone, "0812345678")
        type(pa004, R.id.txtEmail, "ann@example.org")
        pa004.nextAction(null)

        // On pa005 the province, amphur and district are chosen in that order, because each list
        // is loaded for the choice before it; the zipcode appears only after the district is
        // chosen.
        val pa005 = next(pa004) as pa_buyinsure_scr005_page
        type(pa005, R.id.txtAddressNo, "9")
        choose(pa005, R.id.ddlProvince)
        choose(pa005, R.id.ddlAmphur)
        choose(pa005, R.id.ddlDistrict)
        waitFor("zipcode") { pa005.findViewById<TipEditText>(R.id.txtZipcode).text!!.isNotBlank() }
        pa005.nextAction(null)

        val pa006 = next(pa005) as pa_buyinsure_scr006_page
        pa006.nextAction(null)
        // The two health questions are both answered No, which lets pa007 move on to pa009 and
        // then to the confirmation pa011.
        val pa007 = next(pa006) as pa_buyinsure_scr007_page
        answer(pa007, 0, "No")
        answer(pa007, 1, "No")
        pa007.nextAction(null)
        val pa009 = next(pa007) as pa_buyinsure_scr009_page
        pa009.nextAction(null)
        val pa011 = next(pa009) as pa_buyinsure_scr011_page

        // From the confirmation, a beneficiary is added through pa014 and pa015; relationship
        // option 2 must leave Spouse in Session.
        pa011.gotoPAScr014(null)
        val pa014 = next(pa011) as pa_buyinsure_scr014_page
        pa014.newBenefit(null)
        val pa015 = next(pa014) as pa_buyinsure_scr015_page
        choose(pa015, R.id.ddlPrefix)
        type(pa015, R.id.txtFirstName, "Bo")
        type(pa015, R.id.txtLastName, "Lee")
        choose(pa015, R.id.ddlRelationship, 2)
        pa015.nextAction(null)
        assertEquals("Spouse", Session.BenefitPersonRelationship)

        // Ticking the terms box on pa011 starts pa016, which shows the terms text.
        pa011.findViewById<CheckBox>(R.id.chk_temrs).performClick()
        val pa016 = next(pa011)
        assertTrue(pa016.findViewById<TextView>(R.id.txtTermsAndConditions).text.startsWith("Personal accident policy terms"))

        // Next on pa011 leads to the payment screen pa017. There Next refuses with an alert and
        // starts nothing until the server marks Session.PATransactionId as paid; after that the
        // same button opens pa018.
        tap(pa011, "Next")
        val pa017 = next(pa011) as pa_buyinsure_scr017_page
        tap(pa017, "Next")
        assertEquals("Please complete the payment first.", alert(pa017))
        assertNull(shadowOf(pa017).nextStartedActivity)

        server.markPaid(Session.PATransactionId)
        tap(pa017, "Next")
        val pa018 = next(pa017)
        // The issued policy number starts with PA and is shown on the card. The insured name line
        // is compared after its first space, where the name appears in capitals.
        assertTrue(Session.PolicyNumber.startsWith("PA"))
        assertEquals(Session.PolicyNumber, pa018.findViewById<TextView>(R.id.txtBenifitPolicy).text.toString())
        assertEquals("ANN LEE", pa018.findViewById<TextView>(R.id.lblPolicyInsuredName).text.toString().substringAfter(" "))
    }

    @Test
    fun job4_healthQuestionsRefuseAYesToTreatment() {
        // Opened directly, pa007 loads its own questions. A Yes to the second question blocks Next
        // without starting anything; changing it to No moves on to pa009 and saves both answers
        // with key N.
        val pa007 = open(pa_buyinsure_scr007_page::class.java)
        answer(pa007, 0, "No")
        answer(pa007, 1, "Yes")
        pa007.nextAction(null)
        assertNull(shadowOf(pa007).nextStartedActivity)

        answer(pa007, 1, "No")
        pa007.nextAction(null)
        assertEquals(pa_buyinsure_scr009_page::class.java.name, shadowOf(pa007).nextStartedActivity.component!!.className)
        assertEquals(listOf("N", "N"), Session.PAQuestionWithAnswer.map { it.Key })
    }

    @Test
    fun aYesNeedingDetailsIsRefusedUntilTheyAreGiven() {
        val pa007 = open(pa_buyinsure_scr007_page::class.java)
        // A Yes to the first question needs details in that row's etAnswer1 field; the text is
        // saved as the InputData of the answer whose Seq is 201.
        answer(pa007, 0, "Yes")
        answer(pa007, 1, "No")
        pa007.nextAction(null)
        assertEquals("Please fill in the details for your answer.", alert(pa007))

        pa007.findViewById<LinearLayout>(R.id.layoutQuestion).getChildAt(0).findViewById<EditText>(R.id.etAnswer1).setText("12345678")
        pa007.nextAction(null)
        assertEquals("12345678", Session.PAQuestionWithAnswer.first { it.Seq == 201 }.InputData)
    }

    @Test
    fun aYesTakenBackForANoNeedsNoDetails() {
        val pa007 = open(pa_buyinsure_scr007_page::class.java)
        // Taking the first answer back from Yes to No removes the need for details, so Next raises
        // no alert and goes straight on to pa009.
        answer(pa007, 0, "Yes")
        answer(pa007, 0, "No")
        answer(pa007, 1, "No")
        tap(pa007, "Next")
        assertNull(alert(pa007))
        assertEquals(pa_buyinsure_scr009_page::class.java.name, shadowOf(pa007).nextStartedActivity.component!!.className)
    }

    @Test
    fun aPackageDetailTheServerCannotSendOpensWithNoCoverages() {
        // pa003 takes the package to show from these Session fields, so it can open without pa002.
        Session.ViewDetailProductCode = "PA100"
        Session.ViewDetailProductName = "PA 100,000"
        /** The coverages pa003 lists once its detail request has ended (the title is set then). */
        fun coverages(): Int {
            val pa003 = open(pa_buyinsure_scr003_page::class.java)
            waitFor("the detail") { text(pa003, R.id.lblProductDetailTitle) == "PA 100,000" }
            return pa003.findViewById<LinearLayout>(R.id.blockPackageDetail).childCount
        }
        // Three cases are checked in turn. A normal answer gives two coverages. A stalled network
        // must not hold up opening the screen. Requests sent to loopback port 1 and requests
        // answered with 503 must both end with no coverages and no uncaught exception.
        assertEquals(2, coverages())
        stalled(1) { atOnce("opening the detail") { open(pa_buyinsure_scr003_page::class.java) } }
        System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, "http://127.0.0.1:1")
        assertEquals(0, coverages())
        val crashes = answering(503) {
            crashes { assertEquals(0, coverages()) }
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun theHealthQuestionsOpenWhileTheirNetworkStalls() = opensAtOnceOnAStalledNetwork(pa_buyinsure_scr007_page::class.java)

    @Test
    fun aQuoteNeedsSexAndAPastBirthday() {
        // With no sex chosen, Next gives the not-covered message. With a sex chosen but a birth
        // date in 2999, it gives the future-date message. In neither case is pa002 started.
        val pa001 = open(pa_buyinsure_scr001_page::class.java) as pa_buyinsure_scr001_page
        pa001.nextAction(null)
        assertEquals("The value you entered is not covered.", alert(pa001))
        pa001.findViewById<RadioButton>(R.id.rdMale).isChecked = true
        pa001.findViewById<TipDatePicker>(R.id.dateBirthDay).setDate("01/01/2999")
        pa001.nextAction(null)
        assertEquals("The date of birth cannot be later than today.", alert(pa001))
        assertNull(shadowOf(pa001).nextStartedActivity)
    }

    @Test
    fun theQuoteFollowsTheLifestyleBoxEachWay() {
        // The same pa001 is quoted three times, by pressing Next and reading the first price on
        // each new pa002, so the lifestyle box's effect is seen both on and off.
        val pa001 = open(pa_buyinsure_scr001_page::class.java)
        pa001.findViewById<RadioButton>(R.id.rdMale).performClick()
        pickDate(pa001, R.id.dateBirthDay, "20/07/1966")
        val box = pa001.findViewById<CheckBox>(R.id.cbLiftStyle)
        fun quoted(): String {
            tap(pa001, "Next")
            return next(pa001).findViewById<LinearLayout>(R.id.layoutPackageBlock).getChildAt(0)
                .findViewById<TextView>(R.id.lblPackagePrice).text.toString()
        }
        // Unticked, as on a fresh start: 100,000 × 0.0050 (office work) × 1.25 (age 46-60) = 625 net, + 3 duty, + 7 % VAT
        assertEquals("671.96", quoted())
        // Unticked price worked out: (625 + 3) × 1.07 = 671.96. Ticking the box and choosing
        // lifestyle index 2 changes it to (1,500 + 6) × 1.07 = 1,611.42.
        box.performClick()
        val lifestyles = pa001.findViewById<RadioGroup>(R.id.rdLifeStyle)
        waitFor("the lifestyles") { lifestyles.childCount > 2 }
        lifestyles.getChildAt(2).performClick()
        // Ticked, as on a fresh start: 100,000 × 0.0120 (manual work) × 1.25 = 1,500 net, + 6 duty, + 7 % VAT
        assertEquals("1,611.42", quoted())
        // Unticking the box must bring back the unticked price, so the lifestyle chosen while
        // ticked no longer counts.
        box.performClick()
        assertEquals("671.96", quoted())
    }

    @Test
    fun theQuoteScreenOpensAndAsksWhileItsNetworkStalls() {
        // On a stalled network the quote screen must open at once and take the Next tap at once;
        // with no quote answered, no pa002 starts.
        stalled(2) {
            val pa001 = atOnce("opening the quote screen") { open(pa_buyinsure_scr001_page::class.java) }
            pa001.findViewById<RadioButton>(R.id.rdFemale).performClick()
            pickDate(pa001, R.id.dateBirthDay, "01/01/1990")
            atOnce("asking for the quote") { tap(pa001, "Next") }
            assertNull(shadowOf(pa001).nextStartedActivity)
        }
    }

    @Test
    fun noOrderNoPurchaseWhenTheServerIsDown() {
        // With the server stopped, selecting a package gives the cannot-create-transaction message
        // and opens no screen.
        val pa002 = next(quote())
        server.stop()
        packageButton(pa002, 0, R.id.btnSelect).performClick()
        waitFor("the refusal") { alert(pa002) == pa002.getString(R.string.pa_message_cannot_create_transaction) }
        assertNull(shadowOf(pa002).nextStartedActivity)
    }

    @Test
    fun aPackageChosenOnAStalledNetworkLeavesTheScreenFree() {
        val pa002 = next(quote())
        // While stalled, the Select tap must return at once; the same refusal comes once the
        // request ends.
        stalled(1) {
            atOnce("choosing a package") { packageButton(pa002, 0, R.id.btnSelect).performClick() }
        }
        waitFor("the refusal") { alert(pa002) == pa002.getString(R.string.pa_message_cannot_create_transaction) }
        assertNull(shadowOf(pa002).nextStartedActivity)
    }

    @Test
    fun aCallBackRequestOnAStalledNetworkLeavesTheScreenFree() {
        // The form is opened directly, so the product code that pa002 would have left in Session
        // is set by hand.
        Session.SelectedProductCode = "PA100"
        val pa008 = open(pa_buyinsure_scr008_page::class.java)
        type(pa008, R.id.etFullName, "Ann Lee")
        type(pa008, R.id.etMobile, "0812345678")
        type(pa008, R.id.etEmail, "ann@example.org")
        stalled(1) {
            // While the request is stalled the form stays open. When the request fails, the
            // admin-contact message shows and the form still does not finish.
            atOnce("sending the request") { tap(pa008, "Next") }
            assertFalse(pa008.isFinishing)
        }
        waitFor("the failure") { alert(pa008) == pa008.getString(R.string.pa_message_exception_please_contact_admin) }
        assertFalse(pa008.isFinishing)
    }

    /** The insured as pa004 left them in Session, for the edit screen pa012. */
    private fun insuredInSession() {
        Session.SelectedProductCode = "PA100"
        Session.InsuredPrefix = "Mrs."
        Session.InsuredFirstName = "Ann"
        Session.InsuredLastname = "Lee"
        Session.InsuredCardType = "IdCard"
        Session.InsuredCardCode = "1101700203450"
        Session.InsuredBirthDay = "01/01/1990"
        Session.InsuredTelephone = "0812345678"
        Session.InsuredEmail = "ann@example.org"
    }

    @Test
    fun theInsuredEditShowsThePrefixGivenBefore() {
        insuredInSession()
        // pa012 loads its prefix list and must then select the prefix already in Session; Next
        // saves, finishes and keeps Mrs.
        val pa012 = open(pa_buyinsure_scr012_page::class.java)
        val prefix = pa012.findViewById<TipSpinner>(R.id.ddlPrefix).spn
        waitFor("the prefix given before") { prefix.selectedItem == "Mrs." }
        tap(pa012, "Next")
        waitFor("the edit saved") { pa012.isFinishing }
        assertEquals("Mrs.", Session.InsuredPrefix)
    }

    @Test
    fun theInsuredEditOpensWhileItsPrefixesStall() {
        insuredInSession()
        stalled(2) {
            // With the prefix list stalled, the screen opens at once with no prefix selected, so
            // Next asks for one instead of finishing.
            val pa012 = atOnce("opening the insured edit") { open(pa_buyinsure_scr012_page::class.java) }
            tap(pa012, "Next")
            assertEquals(pa012.getString(R.string.pa_message_choose_prefix), alert(pa012))
            assertFalse(pa012.isFinishing)
        }
    }

    @Test
    fun screensAnsweredWithAnErrorFillNothingAndStayUp() {
        lateinit var pa012: Activity
        lateinit var pa007: Activity
        lateinit var pa010: Activity
        // Every request here is answered with 503. Each screen must open with no uncaught
        // exception and fill nothing: the prefix spinner has no adapter, pa007 has no question
        // rows, and each Next asks for its missing choice.
        val crashes = answering(503) {
            crashes {
                val page = open(pa_page::class.java) as FragmentActivity
                // The wait on the product page ends once no tag_dialog fragment is present.
                waitFor("the banner's answer") { page.supportFragmentManager.findFragmentByTag("tag_dialog") == null }
                open(pa_buyinsure_scr001_page::class.java)
                insuredInSession()
                pa012 = open(pa_buyinsure_scr012_page::class.java)
                pa007 = open(pa_buyinsure_scr007_page::class.java)
                pa010 = open(pa_buyinsure_scr010_page::class.java)
            }
        }
        assertEquals(emptyList<Throwable>(), crashes)
        assertNull(pa012.findViewById<TipSpinner>(R.id.ddlPrefix).spn.adapter)
        assertEquals(0, pa007.findViewById<LinearLayout>(R.id.layoutQuestion).childCount)
        tap(pa007, "Next")
        assertEquals(pa007.getString(R.string.pa_select_answer_question), alert(pa007))
        type(pa010, R.id.txtAddressNo, "9")
        tap(pa010, "Next")
        assertEquals(pa010.getString(R.string.pa_message_choose_province), alert(pa010))
    }

    @Test
    fun aReceiptAddressWhoseNextListCannotComeAsksForIt() {
        // The province list loads normally, but the amphur is chosen while requests get 503, so
        // Next gives the sub-district message. With the server then stopped, choosing another
        // province makes Next give the district message. No uncaught exception may happen on the
        // way.
        val crashes = crashes {
            val pa010 = open(pa_buyinsure_scr010_page::class.java)
            type(pa010, R.id.txtAddressNo, "9")
            settled { choose(pa010, R.id.ddlProvince) }
            answering(503) { settled { choose(pa010, R.id.ddlAmphur) } }
            tap(pa010, "Next")
            assertEquals(pa010.getString(R.string.pa_message_choose_sub_district), alert(pa010))
            server.stop()
            settled { choose(pa010, R.id.ddlProvince, 2) }
            tap(pa010, "Next")
            assertEquals(pa010.getString(R.string.pa_message_choose_district), alert(pa010))
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun theReceiptAddressStaysFreeWhileItsListsStall() {
        // After each list is chosen in order, the zipcode 10200 appears, Next starts pa011, and
        // the three chosen ids are left in Session.
        val pa010 = open(pa_buyinsure_scr010_page::class.java)
        type(pa010, R.id.txtAddressNo, "9")
        settled { choose(pa010, R.id.ddlProvince) }
        settled { choose(pa010, R.id.ddlAmphur) }
        choose(pa010, R.id.ddlDistrict)
        waitFor("the zipcode") { pa010.findViewById<TipEditText>(R.id.txtZipcode).editTextString == "10200" }
        tap(pa010, "Next")
        assertEquals(pa_buyinsure_scr011_page::class.java.name, started(pa010).component!!.className)
        assertEquals(listOf(10, 1001, 100101), listOf(Session.ReceiptAddressProvinceId, Session.ReceiptAddressAmphurId, Session.ReceiptAddressDistrictId))
        // While stalled, a newly opened pa010 has no provinces yet, so Next asks for one. Changing
        // the province on the filled pa010 must drop its later choices at once, so Next asks for a
        // district instead of going on with the old ones.
        stalled(2) {
            val early = atOnce("opening the receipt address") { open(pa_buyinsure_scr010_page::class.java) }
            type(early, R.id.txtAddressNo, "9")
            tap(early, "Next")
            assertEquals(early.getString(R.string.pa_message_choose_province), alert(early))
            atOnce("choosing another province") { choose(pa010, R.id.ddlProvince, 2) }
            tap(pa010, "Next")
            assertEquals(pa010.getString(R.string.pa_message_choose_district), alert(pa010))
            assertNull(shadowOf(pa010).nextStartedActivity)
        }
    }

    @Test
    fun theAddressEditKeepsTheSavedAddressAndStaysFreeWhileItsListsStall() {
        // pa013 edits the address saved in Session; these ids must be selected again in its lists,
        // with the district and zipcode shown as saved.
        Session.AddressNo = "9"
        Session.AddressProvinceId = 10
        Session.AddressAmphurId = 1001
        Session.AddressDistrictId = 100102
        Session.AddressZipcode = "10200"
        /** pa013 once it shows the saved address. */
        fun saved(): Activity {
            val pa013 = open(pa_buyinsure_scr013_page::class.java)
            settled {}
            assertEquals("Wang Burapha Phirom", pa013.findViewById<TipSpinner>(R.id.ddlDistrict).spn.selectedItem)
            assertEquals("10200", pa013.findViewById<TipEditText>(R.id.txtZipcode).editTextString)
            return pa013
        }
        // Next with nothing changed finishes and keeps the three ids; the province name, amphur
        // name and zipcode are filled in from the lists.
        val kept = saved()
        tap(kept, "Next")
        assertTrue(kept.isFinishing)
        assertEquals(listOf(10, 1001, 100102), listOf(Session.AddressProvinceId, Session.AddressAmphurId, Session.AddressDistrictId))
        assertEquals(listOf("Bangkok", "Phra Nakhon", "10200"), listOf(Session.AddressProvinceName, Session.AddressAmphurName, Session.AddressZipcode))
        val pa013 = saved()
        // On the second pa013 the stalled checks match those on pa010: a fresh screen asks for a
        // province, and a changed province asks for a district while the screen stays open.
        stalled(2) {
            val early = atOnce("opening the address edit") { open(pa_buyinsure_scr013_page::class.java) }
            tap(early, "Next")
            assertEquals(early.getString(R.string.pa_message_choose_province), alert(early))
            atOnce("choosing another province") { choose(pa013, R.id.ddlProvince, 2) }
            tap(pa013, "Next")
            assertEquals(pa013.getString(R.string.pa_message_choose_district), alert(pa013))
            assertFalse(pa013.isFinishing)
        }
    }

    @Test
    fun aCallBackNeedsATenDigitMobile() {
        Session.SelectedProductCode = "PA100"
        val pa008 = open(pa_buyinsure_scr008_page::class.java)
        type(pa008, R.id.etFullName, "Ann Lee")
        type(pa008, R.id.etMobile, "081234567")
        pa008.nextAction(null)
        assertEquals(pa008.getString(R.string.pa_message_invalid_phone), alert(pa008))
        assertTrue(!pa008.isFinishing)
    }

    @Test
    fun confirmingNeedsTheTermsUntilPaid() {
        // TX-none is never marked paid here; with the terms unticked, Next on pa011 gives the
        // must-accept message and starts nothing.
        Session.PATransactionId = "TX-none"
        val pa011 = open(pa_buyinsure_scr011_page::class.java)
        tap(pa011, "Next")
        waitFor("the refusal") { alert(pa011) == pa011.getString(R.string.pa_message_must_accept_condition) }
        assertNull(shadowOf(pa011).nextStartedActivity)
    }

    @Test
    fun confirmingOnAStalledNetworkLeavesTheScreenFree() {
        insuredInSession()
        Session.PAQuestionWithAnswer = ArrayList()
        Session.PATransactionId = "TX-none"
        lateinit var pa011: Activity
        // Opening the screen and asking whether the order is paid must both return at once while
        // stalled; the refusal asking for the terms comes afterwards.
        stalled(2) {
            pa011 = atOnce("opening the confirmation") { open(pa_buyinsure_scr011_page::class.java) }
            atOnce("asking whether it is paid") { tap(pa011, "Next") }
        }
        waitFor("the refusal") { alert(pa011) == pa011.getString(R.string.pa_message_must_accept_condition) }
        // Ticking the terms starts pa016. The stalled confirmation then fails with the
        // admin-contact message, and pa016 is the only activity started.
        pa011.findViewById<CheckBox>(R.id.chk_temrs).performClick()
        stalled(1) { atOnce("confirming") { tap(pa011, "Next") } }
        waitFor("the failure") { alert(pa011) == pa011.getString(R.string.pa_message_exception_please_contact_admin) }
        assertEquals(pa_buyinsure_scr016_page::class.java.name, shadowOf(pa011).nextStartedActivity.component!!.className)
        assertNull(shadowOf(pa011).nextStartedActivity)
    }
}
