/*
 * Drives bill payment with Robolectric: finding a bill by reference or by a scanned code, its
 * detail and invoices, the 2C2P web page, the completion and conclusion cards, and the signed-in
 * payment history. Each test starts signed out, because signOut clears the Token and User
 * singletons and the finish flag first. job4 then signs in over HTTP to the server before opening
 * the history. Screens are reached by clicking what the app shows and handing each to next().
 * server.markPaid flips a transaction to paid between two taps on the same screen.
 */
package com.cylatra.tipapp.payment

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.util.SparseArray
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.cylatra.tipapp.PaymentConclude.PaymentCompleteActivity
import com.cylatra.tipapp.PaymentConclude.PaymentConcludeActivity
import com.cylatra.tipapp.PurchaseScreens
import com.cylatra.tipapp.R
import com.cylatra.tipapp.common.PageStatusCommon
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.login.module.activity.LoginActivity
import com.cylatra.tipapp.payment.module.Payment2c2pPayBillActivity
import com.cylatra.tipapp.payment.module.PaymentActivity
import com.cylatra.tipapp.payment.module.PaymentDetailActivity
import com.cylatra.tipapp.payment.module.PaymentHistoryActivity
import com.cylatra.tipapp.payment.module.PaymentHistoryDetailActivity
import com.cylatra.tipapp.payment.module.PaymentReferenceNumberActivity
import com.cylatra.tipapp.payment.module.PaymentScanBarCodeQRCodeActivity
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import okhttp3.Credentials
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowDialog

/**
 * Paying a bill (by reference number or scanned code) through the 2C2P page to its end, and the
 * payment history, against the stand-in server. The stand-in knows bills MO-REF-0001 (motor, two
 * invoices, e-mail on file) and FR-REF-0002 (fire house, CBC, billing address, no e-mail).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaymentTest : PurchaseScreens() {

    /**
     * The screens read these singletons, so they are reset before every test. Otherwise a token or
     * finish flag left by an earlier test would change which screen a tap starts.
     */
    @Before
    fun signOut() {
        Token.mAccessToken = null
        User.clear()
        PageStatusCommon.isFinishStatus = false
    }

    /** From the payment menu, as the dashboard opens it, to the bill's detail. */
    private fun billByReference(reference: String): PaymentDetailActivity {
        val menu = open(PaymentActivity::class.java)
        menu.findViewById<ImageButton>(R.id.btnPayBillPolicyNumber).performClick()
        val byReference = next(menu)
        byReference.findViewById<EditText>(R.id.editTextReferenceNumber).setText(reference)
        byReference.findViewById<Button>(R.id.btnReferenceNumberNext).performClick()
        val detail = next(byReference) as PaymentDetailActivity
        // The detail layout becomes VISIBLE only once the bill has loaded, so the helper waits
        // here and callers can read its fields straight away.
        waitFor("the bill") { detail.findViewById<View>(R.id.layoutMain).visibility == View.VISIBLE }
        return detail
    }

    /**
     * Counts invoices through the adapter rather than laid-out rows, so no measuring of the list
     * is needed.
     */
    private fun invoices(detail: Activity) = detail.findViewById<RecyclerView>(R.id.recyclerViewInvoice).adapter!!.itemCount

    @Test
    fun job1_aBillByReferenceNumberShowsItsDetailAndOpensThe2c2pPage() {
        val detail = billByReference("MO-REF-0001")
        assertEquals("MO-24-000101", text(detail, R.id.tvMotorPolicyNumber))
        // The expected text keeps two spaces between plate and province, exactly as the screen
        // shows them.
        assertEquals("1AB 234  Bangkok", text(detail, R.id.tvCarLicense))
        assertEquals(2, invoices(detail))

        detail.findViewById<View>(R.id.btnPayment).performClick()
        val pay = next(detail) as Payment2c2pPayBillActivity
        assertEquals("PB2401000001", pay.intent.getStringExtra(ConstantCommon.TRANSACTION_ID))
        val page = shadowOf(pay.findViewById<WebView>(R.id.webViewInsurancePayment)).lastLoadedUrl
        // The 2C2P screen receives the transaction id in its intent. The WebView's last loaded URL
        // carries the amount with two decimals and the same id as order_id. The URL is the
        // assertion message, so a failure prints it.
        assertTrue(page, page.contains("amount=12500.00") && page.contains("order_id=PB2401000001"))
    }

    @Test
    fun anUnknownReferenceShowsTheServersMessage() {
        val menu = open(PaymentActivity::class.java)
        menu.findViewById<ImageButton>(R.id.btnPayBillPolicyNumber).performClick()
        val byReference = next(menu)
        byReference.findViewById<Button>(R.id.btnReferenceNumberNext).performClick()
        // First tap with the field empty: a local alert, and no lookup starts.
        assertEquals(byReference.getString(R.string.pay_bill_reference_number_empty), alert(byReference))
        assertNull(shadowOf(byReference).nextStartedActivity)

        byReference.findViewById<EditText>(R.id.editTextReferenceNumber).setText("XX-0000")
        byReference.findViewById<Button>(R.id.btnReferenceNumberNext).performClick()
        val detail = next(byReference)
        // An unknown reference still opens the detail screen. The refusal arrives later as an
        // AlertDialog, so the test waits for it.
        waitFor("the refusal") { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("No bill was found for reference number XX-0000.",
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Pressing the positive button posts work to the main looper. idle() runs it, and that is
        // what finishes the detail screen.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(detail.isFinishing)
    }

    /** Hands the scanner a detected code, as the camera's detector would. */
    private fun scan(scanner: Activity, value: String) {
        // barcodeDetector is private, so it is read by reflection. The processor is then found
        // among Detector's fields by its type rather than its name.
        val detector = scanner.javaClass.getDeclaredField("barcodeDetector").apply { isAccessible = true }.get(scanner)
        val field = Detector::class.java.declaredFields.first { it.type == Detector.Processor::class.java }
        @Suppress("UNCHECKED_CAST")
        val processor = field.apply { isAccessible = true }.get(detector) as Detector.Processor<Barcode>
        val found = SparseArray<Barcode>()
        found.put(0, Barcode().apply { displayValue = value })
        // The processor gets one Barcode whose displayValue is the scanned text. The final true
        // reports the detector as operational.
        processor.receiveDetections(Detector.Detections(found, Frame.Metadata(), true))
    }

    @Test
    fun job2_aScannedCodeReachesTheBillLookup() {
        // Camera permission is granted first, so the menu opens the scanner at once instead of
        // asking for it.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.CAMERA)
        val menu = open(PaymentActivity::class.java)
        menu.findViewById<ImageButton>(R.id.btnScanBarcode).performClick()
        val scanner = next(menu) as PaymentScanBarCodeQRCodeActivity

        // The raw value has a leading | and a trailing CR LF. The lookup intent carries only the
        // reference between them, tagged with the barcode channel.
        scan(scanner, "|MO-REF-0001\r\n")
        val intent = started(scanner)
        assertEquals("MO-REF-0001", intent.getStringExtra(ConstantCommon.POLICY_NUMBER_INTENT))
        assertEquals("barcode", intent.getStringExtra("paymentChannel"))
        // A started intent is only recorded in Robolectric, so the detail screen is built from it
        // here.
        val detail = Robolectric.buildActivity(PaymentDetailActivity::class.java, intent).setup().get()
        waitFor("the bill") { detail.findViewById<View>(R.id.layoutMain).visibility == View.VISIBLE }
        assertEquals("MO-24-000101", text(detail, R.id.tvMotorPolicyNumber))
    }

    @Test
    fun theScannerOpensOnceTheCameraIsGranted() {
        val menu = open(PaymentActivity::class.java)
        menu.findViewById<ImageButton>(R.id.btnScanBarcode).performClick()
        val request = shadowOf(menu).lastRequestedPermission
        // Without a grant, the tap only asks for CAMERA and starts nothing yet.
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())

        menu.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Feeding the request back as granted is what starts the scanner.
        assertEquals(PaymentScanBarCodeQRCodeActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
    }

    @Test
    fun job3_unpaidShowsTheMessageAndPaidEndsOnTheFireHouseCard() {
        val detail = billByReference("FR-REF-0002")
        // The billing address arrives after the rest of the bill, so it gets its own wait.
        waitFor("the billing address") { text(detail, R.id.tvFrHouseAddress).contains("Garden Village") }
        assertEquals("FR-24-000202", text(detail, R.id.tvFrHousePolicyNumber))
        assertEquals(1, invoices(detail))

        // The bill has no e-mail: the dialog asks for one, and refuses a malformed one.
        detail.findViewById<View>(R.id.btnPayment).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.editInputEmail)!!.setText("bo@example")
        // With the malformed address the dialog keeps showing, and no payment screen starts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.editInputEmail)!!.setText("bo@example.org")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val pay = next(detail)
        // The accepted e-mail travels to the payment screen as the EMAIL extra.
        assertEquals("bo@example.org", pay.intent.getStringExtra(ConstantCommon.EMAIL))

        pay.findViewById<Button>(R.id.btnPaymentComplete).performClick()
        waitFor("the refusal") { alert(pay) != null }
        // While the bill is unpaid, the complete button shows the 2C2P error text and starts
        // nothing.
        assertEquals(pay.getString(R.string.error_2c2p_message), alert(pay))
        assertNull(shadowOf(pay).nextStartedActivity)

        // Marked paid only after the first check, so the second tap on the same screen moves on to
        // the completion screen.
        server.markPaid("PB2401000002")
        pay.findViewById<Button>(R.id.btnPaymentComplete).performClick()
        val complete = next(pay) as PaymentCompleteActivity
        waitFor("the message") { text(complete, R.id.tvContentMessage).isNotEmpty() }
        assertEquals("Your payment for bill PB2401000002 has been received.", text(complete, R.id.tvContentMessage))

        complete.findViewById<View>(R.id.btnNext).performClick()
        val conclude = next(complete) as PaymentConcludeActivity
        waitFor("the policy card") { conclude.findViewById<View>(R.id.itemCardFrHouse).visibility == View.VISIBLE }
        assertEquals("FR-24-000202", text(conclude, R.id.frHousePolicyNumber))
        assertEquals("MR BO LEE", text(conclude, R.id.frHouseInsuredName))
        // For this fire-house bill, Next goes on to the conclusion, where only the house card
        // shows and the condo card is GONE.
        assertEquals(View.GONE, conclude.findViewById<View>(R.id.itemCardFrCondo).visibility)
    }

    @Test
    fun aPaidBillWithoutCbcEndsBackAtThePaymentMenu() {
        val detail = billByReference("MO-REF-0001")
        detail.findViewById<View>(R.id.btnPayment).performClick()
        val pay = next(detail)
        server.markPaid("PB2401000001")
        pay.findViewById<Button>(R.id.btnPaymentComplete).performClick()
        val complete = next(pay)
        // For the motor bill the button reads as back-to-payment. Pressing it finishes the screen
        // instead of starting one, and sets isFinishStatus, which signOut resets for the next
        // test.
        assertEquals(complete.getString(R.string.button_back_to_payment_label), text(complete, R.id.btnNext))
        complete.findViewById<View>(R.id.btnNext).performClick()
        assertTrue(complete.isFinishing)
        assertNull(shadowOf(complete).nextStartedActivity)
        assertTrue(PageStatusCommon.isFinishStatus)
    }

    /** Registers a user on the stand-in server and signs in, as the app's login would. */
    private fun signIn() {
        val http = OkHttpClient()
        // A client-credentials token authorises the registration call. A password grant for the
        // same user then gives the access token placed in Token, as the app's login would. The
        // registration response is closed unread.
        val clientToken = token(http, "<registration-client-id>", FormBody.Builder().add("grant_type", "client_credentials"))
        val user = """{"username":"ann@example.org","password":"secret-123","email":"ann@example.org",
            "telNo":"0812345678","firstName":"Ann","lastName":"Lee"}"""
        http.newCall(Request.Builder().url(server.url() + "/tip/api/users/register?locale=EN&isNewFlowRegister=Y")
            .header("Authorization", "Bearer $clientToken")
            .post(RequestBody.create(MediaType.parse("application/json"), user)).build()).execute().close()
        Token.mAccessToken = token(http, "<client-id>", FormBody.Builder().add("grant_type", "password")
            .add("username", "ann@example.org").add("password", "secret-123"))
    }

    /**
     * Posts the form to the auth endpoint with HTTP Basic credentials and returns access_token
     * from the JSON body. use closes the response even if parsing throws.
     */
    private fun token(http: OkHttpClient, client: String, form: FormBody.Builder): String =
        http.newCall(Request.Builder().url(server.url() + "/tip/api/auth")
            .header("Authorization", Credentials.basic(client, "<client-secret>"))
            .post(form.build()).build()).execute().use { JSONObject(it.body()!!.string()).getString("access_token") }

    @Test
    fun job4_paymentHistoryAndOnePaymentsDetail() {
        signIn()
        val menu = open(PaymentActivity::class.java)
        menu.findViewById<ImageButton>(R.id.btnPayBillHistory).performClick()
        val history = next(menu) as PaymentHistoryActivity
        val rows = history.findViewById<RecyclerView>(R.id.recyclerViewPaymentHistory)
        waitFor("the history") { rows.adapter!!.itemCount > 0 }
        // one date, then per application type its label and its payment
        assertEquals(5, rows.adapter!!.itemCount)
        // Measured and laid out by hand at a fixed size so that view holders exist; without
        // layout, findViewHolderForAdapterPosition gives null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 4000)
        // Position 2 is the first payment row, after the date and its label.
        val payment = rows.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("Garden Village", payment.findViewById<TextView>(R.id.tvPaymentHistoryDetailDesc).text.toString())
        payment.findViewById<View>(R.id.layoutItemData).performClick()

        val detail = next(history) as PaymentHistoryDetailActivity
        // The history row passes its transaction id, and the detail loads its payment by that id.
        assertEquals("PB2403000011", detail.intent.getStringExtra(ConstantCommon.TRANSACTION_ID))
        waitFor("the payment") { text(detail, R.id.tvPolicyNumber).isNotEmpty() }
        assertEquals("FR-23-000111", text(detail, R.id.tvPolicyNumber))
        assertEquals("INV-0011", text(detail, R.id.tvTransactionId))
        assertEquals("Paid", text(detail, R.id.tvApplicationType))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.layoutFrom).visibility)
    }

    @Test
    fun historyNeedsALoginAndARefusedDetailSaysSo() {
        val menu = open(PaymentActivity::class.java)
        menu.findViewById<ImageButton>(R.id.btnPayBillHistory).performClick()
        // Without a token, the history button starts the login screen instead of the history.
        assertEquals(LoginActivity::class.java.name, started(menu).component!!.className)

        // A detail asked for without a valid login is refused (401): the default message shows.
        val detail = open(PaymentHistoryDetailActivity::class.java,
            Intent().putExtra(ConstantCommon.TRANSACTION_ID, "PB2403000011"))
        waitFor("the refusal") { alert(detail) != null }
        assertEquals(detail.getString(R.string.error_default_message), alert(detail))
    }
}
