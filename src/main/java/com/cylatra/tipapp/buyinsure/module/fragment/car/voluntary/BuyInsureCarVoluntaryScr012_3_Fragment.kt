/*
 * Runs the payment step of the voluntary car insurance purchase: it loads a payment web page for
 * the current transaction and then checks whether that transaction has been paid. initialize
 * builds the page URL from the premium, product name and transaction id held in BuyInsureMO.
 * checkStatus queries the payment status by that same transaction id, on each onStart and whenever
 * the Next button is pressed. setPaymentStatus either adds the next screen and swaps the back and
 * home buttons, or alerts the user, but only after the first check has passed silently. Three
 * flags carry state between setPaymentStatus and onResume.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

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
import com.cylatra.tipapp.buyinsure.model.CarVoluntaryModel
import com.cylatra.tipapp.buyinsure.model.CarYear
import com.cylatra.tipapp.buyinsure.model.Carover
import com.cylatra.tipapp.buyinsure.model.GetPaymentStatusResponse
import com.cylatra.tipapp.buyinsure.model.RequestGetPaymentStatus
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

class BuyInsureCarVoluntaryScr012_3_Fragment : CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>(), BuyInsureCarVoluntaryContractor.View, AnkoLogger {

    lateinit var fragmentDelegate: FragmentHelperDelegate

    private var mFirebaseAnalytics: FirebaseAnalytics?=null
    /**
     * Set true after the first status response, so the success event is logged only when payment
     * is confirmed on a later check, not on the first one.
     */
    private var isNotFirstTime:Boolean = false
    /**
     * Starts false, so an unpaid first response gives no alert; every unpaid response after it
     * sets this to true.
     */
    var isShouldAlert:Boolean = false
    /**
     * Set once payment is confirmed; onResume then pops the back stack.
     */
    var isShouldBack:Boolean = false

    val TH_LANG : String = "TH"

    companion object {
        fun newInstance(): BuyInsureCarVoluntaryScr012_3_Fragment {
            return BuyInsureCarVoluntaryScr012_3_Fragment()
        }
    }

    override fun getLayoutView() = R.layout.fragment_buyinsure_car_voluntary_scr012_3_page

    override fun createPresenter() {
        BuyInsureCarVoluntaryPresenter.createPresenter(this)
    }

    override fun bindView(view: View?) {
    }

    override fun restoreView() {
    }

    override fun restoreArgument(bundle: Bundle?) {
    }

    override fun saveInstanceState(outState: Bundle?) {
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
    }

    override fun setupView() {

        // While the payment page is shown, the back button is hidden and the home button is shown;
        // a paid status reverses both.
        activity?.apply {
            findViewById<ImageButton>(com.cylatra.tipapp.R.id.btnBuyInsureBack)?.visibility = android.view.View.GONE
        }

        activity?.apply {
            findViewById<ImageButton>(com.cylatra.tipapp.R.id.btnBackToHome)?.visibility = android.view.View.VISIBLE
        }

        // Stays null when there is no context, yet setPaymentStatus dereferences it with !!, so
        // this must run before any status response arrives.
        mFirebaseAnalytics = context?.let { FirebaseAnalytics.getInstance(it) }
        // The loading dialog opened here is closed by the dismissDialog call at the top of
        // setPaymentStatus.
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            showLoading(fragmentManager)
            checkStatus()
        }
    }

    override fun initialize() {

        RxBus.get().post(MenuTitleEvent(R.string.mo_button_payment))

        // These settings are applied before loadUrl, so the payment page first loads with
        // JavaScript and wide viewport already on.
        requireView().findViewById<WebView>(R.id.webView).settings.setJavaScriptCanOpenWindowsAutomatically(true)
        requireView().findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        requireView().findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        requireView().findViewById<WebView>(R.id.webView).settings.allowContentAccess = true
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true

        requireView().findViewById<WebView>(R.id.webView).webChromeClient = WebChromeClient()
        requireView().findViewById<WebView>(R.id.webView).webViewClient = SSLTolerentWebViewClient()

        // The same transaction id is sent as both invoice_no and order_id, and checkStatus queries
        // by it as orderId; this ties the paid page to the status check.
        val transactionID = BuyInsureMO.transactionId
        val productName = BuyInsureMO.motor?.productName
        val total = BuyInsureMO.motor?.insurePremium.toString()
        // This locale is read from resources before the configuration change below, so the URL
        // carries the language in effect before that change.
        val locale = getString(R.string.locale)

        // The product name is URL-encoded, so spaces, "&" or "=" in it stay within the description.
        // A null premium gives the text "null" as the amount, because toString is called on a
        // nullable value.
        val url = URL.PAY_2C2P_URL + "?amount=" + total +
                "&description=" + Uri.encode(productName) +
                "&invoice_no=" + transactionID +
                "&order_id=" + transactionID +
                "&locale=" + locale

        requireView().findViewById<WebView>(R.id.webView).loadUrl(url)

        // setPaymentStatus uses this lateinit delegate, so initialize must run before a paid
        // status arrives; fragmentManager must be non-null here.
        fragmentDelegate = FragmentHelperDelegate(
                supportFragmentManager = fragmentManager!!,
                containerLayoutRes = R.id.fragmentContainerBuyInsure)

        // The configuration is updated first, so getString below resolves the button text in the
        // chosen language; both branches set the same string resource.
        if (Session.languageResource == ConstantCommon.LANGUAGE_TH) {
            val locale = Locale("th", "TH")
            val config = Configuration()
            config.locale = locale
            resources.updateConfiguration(config, null)
            requireView().findViewById<Button>(R.id.btnNext).text = getString(R.string.fire_button_payment_completed)
        } else {
            val locale = Locale.ENGLISH
            val config = Configuration()
            config.locale = locale
            resources.updateConfiguration(config, null)
            requireView().findViewById<Button>(R.id.btnNext).text = getString(R.string.fire_button_payment_completed)
        }
    }

    override fun onStart() {
        super.onStart()
        presenter?.start()
        // Every start queries the status again, including when the user returns to the app from
        // the payment page or from elsewhere.
        checkStatus()
    }

    override fun onStop() {
        super.onStop()

        presenter?.stop()
    }

    override fun setUpProvinceSpinner(result: Province) {
    }

    override fun setUpAmphurSpinner(result: Amphur) {
    }

    override fun setUpDistrictSpinner(result: District) {
    }

    override fun setUpZipcodeTextView(result: Zipcode) {
    }

    override fun setCarVoluntary(result: CarVoluntaryModel) {
    }

    override fun setCarYear(result: CarYear) {
    }

    override fun setUpCarBandValuntarySpinner(result: CarBrand) {
    }

    override fun setUpCarModelSpinner(result: CarModel) {
    }

    override fun setUpCarSubMobel(result: CarSubModel) {
    }

    override fun setCarover(result: Carover) {
    }

    override fun setPaymentStatus(result: GetPaymentStatusResponse) {
        super.dismissDialog()

        // The literal comes first, so a null paymentStatus counts as unpaid rather than throwing.
        if ("Y" == result.paymentStatus) {
            if (isNotFirstTime) {
                mFirebaseAnalytics!!.logEvent("motor_buy_success", null)
            }

            // Both policy numbers are copied into BuyInsureMO before the next screen is added.
            BuyInsureMO.policyNumber = result.policyNumber
            BuyInsureMO.policyNumber2 = result.policyNumber2

            // Trace: the onStart check returns "N", so there is no alert and isShouldAlert becomes
            // true. A Next tap then returns "N", which logs the fail event and shows the dialog. A
            // second tap returns "Y", which logs the success event, adds Scr013 and sets
            // isShouldBack.
            fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr013Fragment.newInstance())
            isShouldBack = true

            activity?.apply {
                findViewById<ImageButton>(com.cylatra.tipapp.R.id.btnBuyInsureBack)?.visibility = android.view.View.VISIBLE
            }

            activity?.apply {
                findViewById<ImageButton>(com.cylatra.tipapp.R.id.btnBackToHome)?.visibility = android.view.View.GONE
            }
        } else {
            // The first unpaid status (checked on start) is silent; later ones alert the user
            if (isShouldAlert) {
                mFirebaseAnalytics!!.logEvent("motor_buy_fail", null)

                DialogUtil.alertDialog(getString(R.string.mo_message_payment_not_success), context)
            }
            isShouldAlert = true
        }

        isNotFirstTime = true
    }

    override fun onResume() {
        super.onResume()
        if (isShouldBack) {
            // When this fragment resumes after payment was confirmed, it is removed through the
            // back stack instead of showing the payment page again.
            fragmentManager!!.popBackStack()
        }
    }

    fun checkStatus() {
        val request = RequestGetPaymentStatus()
        request.orderId = BuyInsureMO.transactionId

        // The response is not read in this method; the subscriber is tagged "get_payment_status".
        CarManager.getPaymentStatus(request).subscribe(CylatraSubscriberImpl("get_payment_status"))
    }

    // Stops loading and tells the user when the page's certificate is invalid
    inner class SSLTolerentWebViewClient : WebViewClient() {

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {

            handler.cancel()

            // If the fragment has no context, the load is still cancelled but no dialog is shown.
            val builder = context?.let { AlertDialog.Builder(it) } ?: return

            builder.setMessage(R.string.notification_error_ssl_cert_invalid)
            // The dialog's only button just dismisses it; the page stays cancelled.
            builder.setNegativeButton(getString(R.string.btn_no_continue_label), DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
            val dialog = builder.create()
            dialog.show()
        }
    }
}
