/*
 * Tests the my-policy tab of MainProfileActivity. This covers the active and inactive lists, and
 * adding a policy through SearchPolicyActivity by name and ID card, by scanned QR code, or by
 * policy number followed by an ID-card popup. It also covers the contact offer when a search finds
 * nothing, the search input checks, an expired login, and the detail and renewal screens.
 * MainProfileStatus.isMypolicy is set before the profile opens, and the tests wait for the Active
 * count before acting. The search screen is started for a result, which is passed back by hand
 * with receiveResult. Card contents are read from laid-out view holders only.
 */
package com.cylatra.tipapp.profile

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.com.sapereaude.maskedEditText.MaskedEditText
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.login.module.activity.LoginActivity
import com.cylatra.tipapp.profile.module.insurance.InsuranceInfoDetailActivity
import com.cylatra.tipapp.profile.module.insurance.ScanQrcodeActivity
import com.cylatra.tipapp.profile.module.insurance.SearchPolicyActivity
import com.cylatra.tipapp.profile.module.main.MainProfileActivity
import com.cylatra.tipapp.profile.module.main.MainProfileStatus
import com.cylatra.tipapp.renew.RenewActivity
import com.cylatra.tipapp.renew.RenewQuotationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Collections
import java.util.concurrent.ThreadPoolExecutor

/**
 * My policies, from the profile screen as the dashboard's my-policy menu opens it, against the
 * stand-in server's policy records. The screen is tall so that the cards are laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w400dp-h1600dp")
class MyPoliciesTest : ProfileTestBase() {

    /**
     * These numbers must match the server's records: annsCar is the signed-in user's active
     * policy, and bosAccidentCover is found with bosIdCard.
     */
    private val annsCar = "1101200000000000012"
    private val bosAccidentCover = "2201400000000000056"
    private val bosIdCard = "3100600123450"

    /**
     * Returns null when the view is absent, so waits can poll before the layout holds it.
     */
    private fun text(a: Activity, id: Int): String? = a.findViewById<TextView?>(id)?.text?.toString()

    private fun cards(a: Activity): RecyclerView = a.findViewById(R.id.recyclerViewPagerInsurance)

    /** The my-policy tab as the dashboard opens it, once its active list has come. */
    private fun myPolicies(active: Int = 1): MainProfileActivity {
        MainProfileStatus.isMypolicy = true
        val main = open(MainProfileActivity::class.java)
        waitFor("$active active policies") { text(main, R.id.showTotal) == "Active : $active" }
        return main
    }

    /**
     * Runs pending work first so new cards are bound, then reads each adapter position that has a
     * laid-out holder; a position without a holder adds nothing.
     */
    private fun cardTexts(a: Activity): List<String> {
        idle()
        val list = cards(a)
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it) }
                .flatMap { texts(it.itemView) }
    }

    /**
     * Gathers the text of every TextView depth first; other leaf views add nothing.
     */
    private fun texts(v: android.view.View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The search screen from the add button, as the list starts it for a result. */
    private fun searchScreen(main: MainProfileActivity, add: Int = R.id.btnAddPolicy): Pair<Intent, SearchPolicyActivity> {
        // The add button must be shown, not merely present. The started intent is returned so that
        // returnResult can match the result to this request.
        assertTrue(main.findViewById<Button>(add).isShown)
        main.findViewById<Button>(add).performClick()
        val started = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(SearchPolicyActivity::class.java.name, started.component!!.className)
        return started to open(SearchPolicyActivity::class.java, started)
    }

    /** Hands the search screen's result back to the list, as the system does when it closes. */
    private fun returnResult(main: MainProfileActivity, started: Intent, search: SearchPolicyActivity) {
        // Only a finished search has a final result code and intent to hand back.
        assertTrue(search.isFinishing)
        shadowOf(main).receiveResult(started, shadowOf(search).resultCode, shadowOf(search).resultIntent)
    }

    @Test
    fun job5_theListShowsTheUsersPoliciesFromTheServer() {
        signIn()
        val main = myPolicies()
        assertTrue(cardTexts(main).contains(annsCar))
        main.findViewById<Button>(R.id.btnInactive).performClick()
        waitFor("the inactive list") { text(main, R.id.showTotal) == "Inactive : 1" }
        assertTrue(cardTexts(main).contains("1101300000000000034"))

        // Back to the active tab and again to the inactive one before the first list comes: only the last tab's cards show.
        main.findViewById<Button>(R.id.btnActive).performClick()
        main.findViewById<Button>(R.id.btnInactive).performClick()
        // The wait needs both a non-empty adapter and the Inactive label. After that, a late
        // active list would show up as an extra card in the count check below.
        waitFor("the inactive list again") { cards(main).adapter!!.itemCount > 0 && text(main, R.id.showTotal)!!.startsWith("Inactive") }
        assertEquals("Inactive : 1", text(main, R.id.showTotal))
        assertEquals(1, cards(main).adapter!!.itemCount)
    }

    @Test
    fun job5_aPolicyIsAddedBySearchingByNameAndIdCard() {
        signIn()
        val main = myPolicies()
        val (started, search) = searchScreen(main)
        // The form opens with the signed-in user's first name filled in; replacing it searches for
        // another insured.
        assertEquals("Ann", search.findViewById<TipEditText>(R.id.etFirstname).editTextString)
        type(search.findViewById(R.id.etFirstname), "Bo")
        type(search.findViewById(R.id.etIDCardPassport), bosIdCard)
        search.findViewById<Button>(R.id.btnSearch).performClick()
        returnResult(main, started, search)
        waitFor("the added policy") { text(main, R.id.showTotal) == "Active : 2" }
        // A card added through search shows its policy number followed by an asterisk.
        assertTrue(cardTexts(main).contains(bosAccidentCover + "*"))
    }

    @Test
    fun job5_aPolicyIsAddedByScanningItsQrCode() {
        signIn()
        val main = myPolicies()
        val (started, search) = searchScreen(main)
        // policySearchBtn switches the form to search by policy number, which is where the scan
        // button is then clicked.
        search.findViewById<Button>(R.id.policySearchBtn).performClick()
        search.findViewById<Button>(R.id.btnScanQRCode).performClick()
        // The first time, the camera permission is asked for and granted.
        val asked = shadowOf(search).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0])
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // The permission answer is delivered by calling the activity's callback directly with the
        // granted value, and that is what starts the scanner.
        search.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val scanner = shadowOf(search).nextStartedActivityForResult.intent
        assertEquals(ScanQrcodeActivity::class.java.name, scanner.component!!.className)
        // The camera is a host: the scanner's answer is handed back as it would give it.
        shadowOf(search).receiveResult(scanner, 2, Intent().putExtra(ConstantCommon.POLICY_NUMBER_INTENT, "2201-4000-0000-0000-056"))
        assertEquals(bosAccidentCover, search.findViewById<MaskedEditText>(R.id.etPolicyNumber).text.toString())
        type(search.findViewById(R.id.etIDCardPassport2), bosIdCard)
        search.findViewById<Button>(R.id.btnSearch).performClick()
        returnResult(main, started, search)
        waitFor("the added policy") { text(main, R.id.showTotal) == "Active : 2" }
        assertTrue(cardTexts(main).contains(bosAccidentCover + "*"))
    }

    @Test
    fun anIdCardThatIsNotTheInsuredsIsAskedForAgain() {
        signIn()
        val main = myPolicies()
        val (started, search) = searchScreen(main)
        search.findViewById<Button>(R.id.policySearchBtn).performClick()
        // Only a policy number is given. After the result comes back, the list asks for the
        // insured's ID card in a popup, and the policy is added once that is confirmed.
        search.findViewById<MaskedEditText>(R.id.etPolicyNumber).setText(bosAccidentCover)
        search.findViewById<Button>(R.id.btnSearch).performClick()
        returnResult(main, started, search)
        waitFor("the ID card popup") { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.etIdCard) != null }
        val popup = ShadowDialog.getLatestDialog()
        popup.findViewById<EditText>(R.id.etIdCard).setText(bosIdCard)
        popup.findViewById<Button>(R.id.btnConfirm).performClick()
        waitFor("the added policy") { text(main, R.id.showTotal) == "Active : 2" }
    }

    @Test
    fun aSearchThatFindsNothingOffersContact() {
        signIn()
        val main = myPolicies()
        val (started, search) = searchScreen(main)
        // No policy matches this name. The list offers contact in an AlertDialog whose negative
        // button reads Yes, please, and the count stays at 1.
        type(search.findViewById(R.id.etFirstname), "Nobody")
        search.findViewById<Button>(R.id.btnSearch).performClick()
        returnResult(main, started, search)
        waitFor("the contact offer") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertEquals("Yes, please", (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).text)
        assertEquals("Active : 1", text(main, R.id.showTotal))

        // Asked for with the network down: the request fails without ending the app.
        System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, "http://127.0.0.1:1")
        // The contact request's end is judged by AsyncTask's pool: its completed count must pass
        // the earlier value and no task may still be running. Uncaught exceptions from any thread
        // are collected meanwhile, and the earlier handler is restored in finally.
        val pool = AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor
        val sent = pool.completedTaskCount
        val crashes = Collections.synchronizedList(mutableListOf<Throwable>())
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            waitFor("the request") { pool.completedTaskCount > sent && pool.activeCount == 0 }
            // The short sleep gives an exception thrown right after the counts settle time to
            // reach the collecting handler.
            Thread.sleep(200)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun theSearchChecksRefuseIncompleteValues() {
        signIn()
        val (_, search) = searchScreen(myPolicies())
        // Each check raises its own alert: an empty name, an ID card one digit off bosIdCard, a
        // partial policy number, and a scanned code that is a link. The search screen never
        // finishes.
        type(search.findViewById(R.id.etFirstname), "")
        search.findViewById<Button>(R.id.btnSearch).performClick()
        assertEquals("Please fill in the name.", alert(search))
        type(search.findViewById(R.id.etFirstname), "Bo")
        type(search.findViewById(R.id.etIDCardPassport), "3100600123451")
        search.findViewById<Button>(R.id.btnSearch).performClick()
        assertEquals("The ID card or passport number is not valid.", alert(search))

        search.findViewById<Button>(R.id.policySearchBtn).performClick()
        search.findViewById<MaskedEditText>(R.id.etPolicyNumber).setText("22014")
        search.findViewById<Button>(R.id.btnSearch).performClick()
        assertEquals("Please fill in the whole policy number.", alert(search))
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        search.findViewById<Button>(R.id.btnScanQRCode).performClick()
        val scanner = shadowOf(search).nextStartedActivityForResult.intent
        shadowOf(search).receiveResult(scanner, 2, Intent().putExtra(ConstantCommon.POLICY_NUMBER_INTENT, "https://example.org"))
        assertEquals("This code is not a policy number.", alert(search))
        assertTrue(!search.isFinishing)
    }

    @Test
    fun aUserWithNoPolicyIsOfferedToAddOne() {
        // This user has no policies, so the second add button btnAddPolicy2 shows with a count of
        // 0. After one is added, the regular add button and the missing-policy hint show instead.
        signIn("""{"username":"cy@example.org","password":"secret-123","email":"cy@example.org","citizenId":"1234567890121"}""")
        MainProfileStatus.isMypolicy = true
        val main = open(MainProfileActivity::class.java)
        waitFor("the add-policy offer") { main.findViewById<Button?>(R.id.btnAddPolicy2)?.isShown == true }
        assertEquals("Active : 0", text(main, R.id.showTotal))

        // The first policy added: its card shows, with the way to add another beside it.
        val (started, search) = searchScreen(main, R.id.btnAddPolicy2)
        type(search.findViewById(R.id.etFirstname), "Bo")
        type(search.findViewById(R.id.etLastname), "Lee")
        type(search.findViewById(R.id.etIDCardPassport), bosIdCard)
        search.findViewById<Button>(R.id.btnSearch).performClick()
        returnResult(main, started, search)
        waitFor("the added policy") { text(main, R.id.showTotal) == "Active : 1" }
        assertTrue(main.findViewById<Button>(R.id.btnAddPolicy).isShown)
        assertEquals("Is a policy of yours missing? Add it here.", text(main, R.id.textViewPolicyIsNull))
    }

    @Test
    fun anExpiredLoginLeadsToTheLoginScreen() {
        signIn()
        // The server clock is moved seven days on, so the list's request for the old login ends by
        // starting LoginActivity.
        server.passTime(7 * 24 * 3600)
        MainProfileStatus.isMypolicy = true
        val main = open(MainProfileActivity::class.java)
        waitFor("the login screen") {
            shadowOf(main).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name
        }
    }

    @Test
    fun job5_aPolicysDetailShowsItsCoverAndClaimsAndLeadsToRenewal() {
        signIn()
        val main = myPolicies()
        // The first card's imageCardFrCondo view opens its detail, which must show the insured,
        // the plate, two coverage rows and one claim.
        cards(main).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.imageCardFrCondo).performClick()
        val detail = next(main) as InsuranceInfoDetailActivity
        waitFor("the policy detail") { text(detail, R.id.tvPolicyNumberValue) == annsCar }
        assertEquals("Ms. Ann Lee", text(detail, R.id.tvInsureName))
        assertEquals("1กข 1234", text(detail, R.id.tvCarLicense))
        assertEquals(2, detail.findViewById<LinearLayout>(R.id.blockPackageDetail).childCount)
        val claims = detail.findViewById<RecyclerView>(R.id.recyclerViewClaimHistory)
        assertEquals(1, claims.adapter!!.itemCount)
        assertTrue(texts(claims).contains("CL-0001"))

        // Renew leads to RenewActivity, and its own Renew button leads to a quotation for the same
        // policy, whose billing address loads after the screen opens.
        detail.findViewById<Button>(R.id.btnRenewPolicy).performClick()
        val renew = next(detail) as RenewActivity
        waitFor("the renewal") { renew.findViewById<View>(R.id.itemPolicyDetail).isShown }
        assertEquals("Ms. Ann Lee", text(renew, R.id.tvInsureName))
        renew.findViewById<View>(R.id.btnRenew).performClick()
        waitFor("the quotation") { shadowOf(renew).peekNextStartedActivity() != null }
        val quotation = next(renew) as RenewQuotationActivity
        assertEquals(annsCar, text(quotation, R.id.tvPolicyNumber))
        waitFor("its billing address") { text(quotation, R.id.tvAddress)!!.contains("Sukhumvit") }
    }

    @Test
    fun aPolicyWithNoRenewalShowsNoRenewal() {
        signIn()
        val main = myPolicies()
        main.findViewById<Button>(R.id.btnInactive).performClick()
        waitFor("the inactive list") { text(main, R.id.showTotal) == "Inactive : 1" }
        idle()
        // The inactive policy's imageCardTaDomestic view opens its detail; trying to renew it
        // shows the default error and no policy block.
        cards(main).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imageCardTaDomestic).performClick()
        val detail = next(main) as InsuranceInfoDetailActivity
        waitFor("the policy detail") { detail.findViewById<View>(R.id.layoutPolicyDetail).isShown }
        detail.findViewById<Button>(R.id.btnRenewPolicy).performClick()
        val renew = next(detail)
        waitFor("the refusal") { alert(renew) != null }
        assertEquals(renew.getString(R.string.error_default_message), alert(renew))
        assertTrue(!renew.findViewById<View>(R.id.itemPolicyDetail).isShown)
    }

    @Test
    fun aPolicyTheUserDoesNotHoldShowsNoDetail() {
        signIn()
        // The detail takes the policy number and citizen id from these extras. A pair the user
        // does not hold gives an alert, hides the detail block and starts nothing.
        val detail = open(InsuranceInfoDetailActivity::class.java, Intent()
                .putExtra("POLICY NUMBER", bosAccidentCover).putExtra("CITIZEN ID", "1101700203450"))
        waitFor("the error") { alert(detail) != null }
        assertTrue(!detail.findViewById<LinearLayout>(R.id.layoutPolicyDetail).isShown)
        assertNull(shadowOf(detail).nextStartedActivity)
    }
}
