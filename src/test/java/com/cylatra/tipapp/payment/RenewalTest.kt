/*
 * Drives the guest renewal flow with Robolectric. It searches by policy number or by plate and
 * province, chooses among renewal notices, reads and toggles the quotation, edits its billing
 * address and pays on the 2C2P page. signOut clears Token, User and the finish flag before each
 * test. Screens are reached by clicking and passing each to next(). The address screen returns a
 * result, so it is opened from the captured intent, and its result is handed back to the quotation
 * by hand.
 */
package com.cylatra.tipapp.payment

import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.com.sapereaude.maskedEditText.MaskedEditText
import com.cylatra.tipapp.PaymentConclude.Payment2c2pActivity
import com.cylatra.tipapp.PaymentConclude.PaymentCompleteActivity
import com.cylatra.tipapp.PaymentConclude.PaymentConcludeActivity
import com.cylatra.tipapp.PurchaseScreens
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner
import com.cylatra.tipapp.common.PageStatusCommon
import com.cylatra.tipapp.renew.RenewAddressActivity
import com.cylatra.tipapp.renew.RenewNotificationActivity
import com.cylatra.tipapp.renew.RenewQuotationActivity
import com.cylatra.tipapp.renew.RenewSearchActivity
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Renewing a policy as a guest against the stand-in server: the search, the renewal notices, the
 * quotation, its billing address and paying it through the 2C2P page. The stand-in can renew
 * MO-23-000301 (voluntary, with the compulsory part on offer) and MO-23-000302 (compulsory), both
 * for car 2กค 567 of Bangkok.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RenewalTest : PurchaseScreens() {

    /**
     * Each test starts with no access token, an empty User and the finish flag off, whatever an
     * earlier test left.
     */
    @Before
    fun signOut() {
        Token.mAccessToken = null
        User.clear()
        PageStatusCommon.isFinishStatus = false
    }

    /** The renewal search, as the dashboard opens it for a guest. */
    private fun search(): RenewSearchActivity = open(RenewSearchActivity::class.java)

    /** The control on the screen that shows [label]. */
    private fun labelled(v: View, label: String): View? = when {
        // Depth-first search for the first TextView whose text equals label exactly, which
        // includes buttons. Gives null when nothing matches, and the caller turns that into a
        // failure with !!.
        v is TextView && v.text.toString() == label -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { labelled(v.getChildAt(it), label) }
        else -> null
    }

    @Test
    fun job5_renewByPolicyNumberAndPayIt() {
        val search = search()
        search.findViewById<MaskedEditText>(R.id.editTextPolicy).setText("MO-23-000301")
        search.findViewById<Button>(R.id.btnSearch).performClick()
        val quotation = next(search) as RenewQuotationActivity
        assertEquals("MO-23-000301", text(quotation, R.id.tvPolicyNumber))
        assertEquals("Class 1", text(quotation, R.id.tvMotorQuotationPlanName))
        // The net amount without the compulsory part.
        assertEquals("11,800.00", text(quotation, R.id.tvNetAmount))
        waitFor("the billing address") { text(quotation, R.id.tvAddress).contains("Sukhumvit") }

        // The compulsory part adds its premium; unticked again it is taken off.
        quotation.findViewById<CheckBox>(R.id.isNeedCompulsory).performClick()
        // Ticking adds 645.21 (12,445.21 − 11,800.00). Unticking gives back 11,800.00, so the
        // toggle adds and removes the same sum.
        assertEquals("12,445.21", text(quotation, R.id.tvNetAmount))
        quotation.findViewById<CheckBox>(R.id.isNeedCompulsory).performClick()
        assertEquals("11,800.00", text(quotation, R.id.tvNetAmount))

        // A guest gives an e-mail for the renewal, then pays on the 2C2P page.
        quotation.findViewById<View>(R.id.btnPayment).performClick()
        // A guest is asked for an e-mail in a dialog before 2C2P starts. The page URL then carries
        // it as receipt_email along with the renewal order id.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.editInputEmail)!!.setText("ann@example.org")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val pay = next(quotation) as Payment2c2pActivity
        val page = shadowOf(pay.findViewById<WebView>(R.id.webViewInsurancePayment)).lastLoadedUrl
        assertTrue(page, page.contains("order_id=RN0000000001") && page.contains("receipt_email=ann@example.org"))

        pay.findViewById<Button>(R.id.btnPaymentComplete).performClick()
        waitFor("the refusal") { alert(pay) != null }
        // Before markPaid, the complete button shows the pay-first text and starts nothing.
        assertEquals(pay.getString(R.string.pc_please_payment_before), alert(pay))
        assertNull(shadowOf(pay).nextStartedActivity)

        server.markPaid("RN0000000001")
        pay.findViewById<Button>(R.id.btnPaymentComplete).performClick()
        val complete = next(pay) as PaymentCompleteActivity
        waitFor("the message") { text(complete, R.id.tvContentMessage).isNotEmpty() }
        assertEquals("Your policy MO-23-000301 has been renewed.", text(complete, R.id.tvContentMessage))
        complete.findViewById<View>(R.id.btnNext).performClick()
        val conclude = next(complete) as PaymentConcludeActivity
        waitFor("the policy card") { conclude.findViewById<View>(R.id.itemCardMotor).visibility == View.VISIBLE }
        // The conclusion card shows the renewed policy number, which differs from the one
        // searched.
        assertEquals("MO-25-000301", text(conclude, R.id.textViewPolicyNumber))
        assertEquals("MS ANN LEE", text(conclude, R.id.textViewName))
    }

    @Test
    fun severalMatchesListTheRenewalNoticesAndTheChosenOnesAddressIsSaved() {
        val search = search()
        search.findViewById<Button>(R.id.btnCarLicense).performClick()
        type(search, R.id.editTextCarLicense, "2กค 567")
        val province = search.findViewById<TipSpinner>(R.id.spinnerProvince).spn
        // Provinces load after the screen opens, so the test waits for more than one entry.
        waitFor("provinces") { province.count > 1 }
        // The entry is found by comparing each item with the expected text, so the test doesn't
        // depend on list order.
        province.setSelection((0 until province.count).first { province.getItemAtPosition(it) == "\u0e01\u0e23\u0e38\u0e07\u0e40\u0e17\u0e1e\u0e21\u0e2b\u0e32\u0e19\u0e04\u0e23" })
        search.findViewById<Button>(R.id.btnSearch).performClick()

        val notices = next(search) as RenewNotificationActivity
        val rows = notices.findViewById<RecyclerView>(R.id.recyclerViewNotification)
        waitFor("the notices") { rows.adapter!!.itemCount > 0 }
        assertEquals(3, rows.adapter!!.itemCount) // the renewal date, then its two policies
        // Laid out by hand so that view holders exist. Position 2 is the second policy under the
        // date row, and clicking its layoutItem opens that policy's quotation.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 4000)
        val compulsory = rows.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("MO-23-000302", compulsory.findViewById<TextView>(R.id.tvPolicyNumber).text.toString())
        compulsory.findViewById<View>(R.id.layoutItem).performClick()

        val quotation = next(notices)
        assertEquals("MO-23-000302", text(quotation, R.id.tvPolicyNumber))
        assertEquals("Compulsory", text(quotation, R.id.tvMotorQuotationPlanName))

        // The address for the renewal, saved for each of its billing records.
        waitFor("the billing address") { text(quotation, R.id.tvAddress).contains("Sukhumvit") }
        // Found by its visible label anywhere in the window rather than by id.
        labelled(quotation.window.decorView, "Edit address")!!.performClick()
        val request = started(quotation)
        // The intent the quotation started is used to open the address screen, because a started
        // intent is only recorded in the test.
        val address = open(RenewAddressActivity::class.java, request)
        type(address, R.id.txtAddressNo, "77")
        choose(address, R.id.ddlProvince)
        choose(address, R.id.ddlAmphur)
        choose(address, R.id.ddlDistrict)
        waitFor("zipcode") { address.findViewById<TipEditText>(R.id.txtZipcode).text!!.isNotBlank() }
        address.findViewById<Button>(R.id.btnSave).performClick()
        // Saving finishes the screen only after the server answers, so the test waits for
        // isFinishing before reading the result.
        waitFor("the saved address") { address.isFinishing }
        // The result code and intent are fed back to the quotation by hand; without this its
        // address text wouldn't change.
        shadowOf(quotation).receiveResult(request, shadowOf(address).resultCode, shadowOf(address).resultIntent)
        assertTrue(text(quotation, R.id.tvAddress), text(quotation, R.id.tvAddress).startsWith("77 "))
    }

    @Test
    fun aSearchNeedsAPolicyNumberAndUnknownPoliciesAreRefused() {
        val search = search()
        search.findViewById<Button>(R.id.btnSearch).performClick()
        assertEquals(search.getString(R.string.car_inspection_search_validate_policy_number_blank), alert(search))

        search.findViewById<MaskedEditText>(R.id.editTextPolicy).setText("MO-99-999999")
        search.findViewById<Button>(R.id.btnSearch).performClick()
        // Refusals come in a dialog with its own tvMessage view rather than an AlertDialog
        // message.
        waitFor("the refusal") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvMessage) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("No policy due for renewal matches what you entered.",
            dialog.findViewById<TextView>(R.id.tvMessage).text.toString())
        assertNull(shadowOf(search).nextStartedActivity)

        server.stop()
        search.findViewById<Button>(R.id.btnSearch).performClick()
        // The wait needs a dialog other than the earlier refusal, so the old message isn't read
        // again after server.stop().
        waitFor("the failure") { ShadowDialog.getLatestDialog() !== dialog && ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvMessage) != null }
        assertEquals(search.getString(R.string.error_default_message),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvMessage).text.toString())
    }

    @Test
    fun theAddressFormMustBeComplete() {
        // Opened directly with the extras the quotation would pass: the transaction id, plus one
        // entry each in txID and txBrCode.
        val address = open(RenewAddressActivity::class.java, Intent()
            .putExtra("TransactionID", "MO-23-000301")
            .putExtra("txID", arrayListOf("TXA-02")).putExtra("txBrCode", arrayListOf("BR02")))
        type(address, R.id.txtAddressNo, "77")
        address.findViewById<Button>(R.id.btnSave).performClick()
        // Only the address number is given, so save alerts and the screen stays open.
        assertEquals(address.getString(R.string.mo_please_compleated_form_text), alert(address))
        assertTrue(!address.isFinishing)
    }
}
