/*
 * Shows a payment page in a WebView for a compulsory car insurance purchase, then checks the
 * payment status until it reads "Y". initialize builds the page URL from the shared BuyInsureMO
 * purchase state and loads it. checkStatus sends the transaction id to CarManager on every onStart
 * and on each tap of the next button. setPaymentStatus handles the result: on success it stores
 * the policy number, adds the next screen and sets isShouldBack so that onResume pops the back
 * stack. Otherwise it alerts the user, starting from the second failed result. The activity's back
 * and home buttons are swapped on entry and swapped back on success.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory

import android.content.DialogInterface
import android.content.res.Configuration
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton

import androidx.appcompat.app.AlertDialog

import com.google.firebase.analytics.FirebaseAnalytics
import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.network.URL
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.ConfirmBuyResponse
import com.cylatra.tipapp.buyinsure.model.GetCoverPlanResponse
import com.cylatra.tipapp.buyinsure.model.GetNewPyamentTransResponse
import com.cylatra.tipapp.buyinsure.model.GetPaymentStatusResponse
import com.cylatra.tipapp.buyinsure.model.RequestGetPaymentStatus
import com.cylatra.tipapp.buyinsure.model.RequestQuotationResponse
import com.cylatra.tipapp.buyinsure.model.TermPrivacy
import com.cylatra.tipapp.buyinsure.model.TipCallbackResponse
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.singleton_info.BuyInsureMO

import java.util.Locale

import org.jetbrains.anko.AnkoLogger

class BuyInsureCarScr015Fragment : CylatraMvpFragment<BuyInsureCarContractor.Presenter>(),
        BuyInsureCarContractor.View, AnkoLogger {

    /**
     * Built in initialize against the fragmentContainerBuyInsure container. As a lateinit
     * property, initialize must run before any successful status result reaches setPaymentStatus.
     */
    lateinit var fragmentDelegate: FragmentHelperDelegate
    /**
     * Stays false until the first status result has been handled, so a success seen on the very
     * first check is not logged as motor_buy_success.
     */
    private var isNotFirstTime: Boolean = false
    /**
     * Set in setupView from the context. setPaymentStatus dereferences it with !!, so setupView
     * must first have run with a non-null context.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    override fun setTermPrivacy(result: TermPrivacy) {
        TODO("not implemented")
    }

    override fun createPresenter() {
        BuyInsureCarPresenter.createPresenter(this)
    }

    override fun bindView(view: View) {

    }

    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_scr015_page
    }

    override fun restoreArgument(bundle: Bundle?) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun restoreView() {

    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    override fun setupView() {
        // On entry the host activity's back button is hidden and the home button shown.
        // setPaymentStatus reverses this on success.
        activity?.findViewById<ImageButton>(R.id.btnBuyInsureBack)?.visibility = View.GONE
        activity?.findViewById<ImageButton>(R.id.btnBackToHome)?.visibility = View.VISIBLE

        mFirebaseAnalytics = context?.let { FirebaseAnalytics.getInstance(it) }
        // Lets the user check the payment again after finishing on the web page.
        view!!.findViewById<Button>(R.id.btnNext).setOnClickListener {
            checkStatus()
        }
    }

    /**
     * Asks for the status of the order whose id is BuyInsureMO.transactionId, the same id sent as
     * order_id in the payment URL.
     */
    fun checkStatus(){
        val status = RequestGetPaymentStatus()
        status.orderId = BuyInsureMO.transactionId
        CarManager.getPaymentStatus(status)
                .subscribe(CylatraSubscriberImpl("get_payment_status"))
    }

    override fun initialize() {
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr015))



        // JavaScript and automatic window opening are enabled for the payment page. Wide viewport
        // with overview mode fits the page width to the screen.
        view!!.findViewById<WebView>(R.id.webView).settings.allowContentAccess = true
        view!!.findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        view!!.findViewById<WebView>(R.id.webView).settings.javaScriptCanOpenWindowsAutomatically = true
        view!!.findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        view!!.findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        view!!.findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
        view!!.findViewById<WebView>(R.id.webView).webChromeClient = WebChromeClient()
        // Any SSL certificate error on the page is routed to SSLTolerentWebViewClient.
        view!!.findViewById<WebView>(R.id.webView).webViewClient = SSLTolerentWebViewClient()


        val transactionId = BuyInsureMO.transactionId
        // Only the product name is URL-encoded; the other values are inserted as they are. Both
        // invoice_no and order_id carry the transaction id. If motor is null, the safe call yields
        // null and amount becomes the text "null".
        val productName = Uri.encode(BuyInsureMO.productName)
        val invoiceId = BuyInsureMO.transactionId
        val amount = BuyInsureMO.motor?.insurePremium.toString()
        val locale = getString(R.string.locale)
        val url = "${URL.PAY_2C2P_URL}?amount=$amount&description=$productName&invoice_no=$invoiceId&order_id=$transactionId&locale=$locale"
        view!!.findViewById<WebView>(R.id.webView).loadUrl(url)

        // The !! throws if fragmentManager is null at this point.
        fragmentDelegate = fragmentManager?.let { FragmentHelperDelegate(it, R.id.fragmentContainerBuyInsure) }!!

        // Apply the session language before setting the button text
        if (Session.languageResource == ConstantCommon.LANGUAGE_TH) {
            val configuration = Configuration()
            configuration.locale = Locale("th", "TH")
            // Both branches set the same string resource. What differs is the locale applied to
            // resources just before, which decides the language getString returns.
            resources.updateConfiguration(configuration, null)
            view!!.findViewById<Button>(R.id.btnNext).text = getString(R.string.fire_button_payment_completed)
        } else {
            val configuration = Configuration()
            configuration.locale = Locale.ENGLISH
            resources.updateConfiguration(configuration, null)
            view!!.findViewById<Button>(R.id.btnNext).text = getString(R.string.fire_button_payment_completed)
        }
    }

    override fun onStart() {
        super.onStart()
        presenter?.start()

        // Checking in onStart fetches a status each time the fragment becomes visible again. The
        // first non-success result only sets isShouldAlert and shows nothing.
        checkStatus()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    override fun setTipCallBackResult(result: TipCallbackResponse) {

    }

    override fun setQuotation(result: RequestQuotationResponse) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun setConfirmBuyResult(result: ConfirmBuyResponse) {

    }

    override fun setPaymentTransactionId(result: GetNewPyamentTransResponse) {

    }

    /**
     * Becomes true after the first non-success result and is never reset. Every later non-success
     * result, from onStart or the button, then logs motor_buy_fail and shows the alert. Example:
     * first check returns "N", so nothing is shown; the user taps next, "N" again, and the alert
     * appears.
     */
    var isShouldAlert = false
    override fun setPaymentStatus(result: GetPaymentStatusResponse) {
        // Only the exact string "Y" counts as paid. Any other value, including null, takes the
        // else branch.
        if ("Y" == result.paymentStatus) {
            if(isNotFirstTime) {
                mFirebaseAnalytics!!.logEvent("motor_buy_success", null)
            }

            BuyInsureMO.policyNumber = result.policyNumber
            // The next screen is added through the delegate. isShouldBack then makes onResume pop
            // the back stack the next time this fragment resumes.
            fragmentDelegate.addToActivity(BuyInsureCarScr016Fragment.newInstance())
            isShouldBack = true
            activity?.findViewById<ImageButton>(R.id.btnBuyInsureBack)?.visibility = View.VISIBLE
            activity?.findViewById<ImageButton>(R.id.btnBackToHome)?.visibility = View.GONE
        } else {
            if (isShouldAlert) {
                mFirebaseAnalytics!!.logEvent("motor_buy_fail", null)
                DialogUtil.alertDialog(getString(R.string.mo_message_payment_not_success), context)
            }
            isShouldAlert = true
        }
        isNotFirstTime = true
    }

    override fun setUpCarSubModelSpinner(result: CarSubModel) {

    }

    override fun setUpZipcodeTextView(result: Zipcode) {

    }

    override fun setUpDistrictSpinner(result: District) {

    }

    override fun setCoverPlan(result: GetCoverPlanResponse) {

    }

    override fun setUpAmphurSpinner(result: Amphur) {

    }

    override fun setUpProvinceSpinner(result: Province) {

    }

    override fun setUpCarModelSpinner(result: CarModel) {

    }

    override fun setUpCarBandSpinner(result: CarBrand) {

    }
    /**
     * Set only by a successful payment status and never cleared.
     */
    var isShouldBack = false
    override fun onResume() {
        super.onResume()
        if (isShouldBack) {
            fragmentManager?.popBackStack()
        }
    }


    // Stops loading a page with an invalid certificate and tells the user about it
    private inner class SSLTolerentWebViewClient : WebViewClient() {
        /**
         * The inherited WebViewClient behavior cancels the request through the handler. The
         * dialog's single negative button only dismisses it, so the page load is not resumed.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            super.onReceivedSslError(view, handler, error)
            // The !! throws if the fragment has no context when the SSL error arrives.
            val builder = context?.let { AlertDialog.Builder(it) }!!
            builder.setMessage(R.string.notification_error_ssl_cert_invalid)
            builder.setNegativeButton(getString(R.string.btn_no_continue_label)) { dialog: DialogInterface?, which: Int -> dialog?.dismiss() }
            val dialog = builder.create()
            dialog.show()
        }
    }

    companion object {
        /**
         * Takes no arguments; the screen reads everything it needs from BuyInsureMO.
         */
        fun newInstance(): BuyInsureCarScr015Fragment = BuyInsureCarScr015Fragment()
    }
}
