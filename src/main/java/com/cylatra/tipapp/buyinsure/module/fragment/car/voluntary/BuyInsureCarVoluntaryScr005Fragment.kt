/*
 * Shows a payment page in a WebView, then checks the order's payment status to decide whether the
 * purchase finished. initialize builds the payment URL from the shared BuyInsureMO order data and
 * loads it. The check runs from onStart and from the button set up in setupView, and both paths go
 * through checkStatus. setPaymentStatus stores the policy number on a "Y" status, adds the next
 * screen and sets isShouldBack, so onResume later pops this screen.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.content.DialogInterface
import android.content.res.Configuration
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
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate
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

import java.net.URLEncoder
import java.util.Locale

import org.jetbrains.anko.AnkoLogger

class BuyInsureCarVoluntaryScr005Fragment : CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>(), BuyInsureCarVoluntaryContractor.View, AnkoLogger {

    /**
     * The spinner and model setters of the contract have no use on this payment screen, so each
     * body is empty.
     */
    override fun setCarVoluntary(result: CarVoluntaryModel) {
    }

    override fun setCarYear(result: CarYear) {
    }

    override fun setCarover(result: Carover) {
    }

    override fun setUpAmphurSpinner(result: Amphur) {
    }

    override fun setUpCarBandValuntarySpinner(result: CarBrand) {
    }

    override fun setUpCarModelSpinner(result: CarModel) {
    }

    override fun setUpCarSubMobel(result: CarSubModel) {
    }

    override fun setUpDistrictSpinner(result: District) {
    }

    override fun setUpProvinceSpinner(result: Province) {
    }

    override fun setUpZipcodeTextView(result: Zipcode) {
    }

    /**
     * The order id comes from BuyInsureMO.transactionId, so that value must be set before any
     * check runs. The call returns nothing here, because the result is subscribed under the
     * "get_payment_status" tag.
     */
    fun checkStatus() {
        val requestPaymentStatus = RequestGetPaymentStatus()
        requestPaymentStatus.orderId = BuyInsureMO.transactionId
        CarManager.getPaymentStatus(requestPaymentStatus)
                .subscribe(CylatraSubscriberImpl("get_payment_status"))
    }

    override fun createPresenter() {
        BuyInsureCarVoluntaryPresenter.createPresenter(this)
    }

    override fun getLayoutView(): Int = R.layout.fragment_buyinsure_car_voluntary_scr005_page

    override fun restoreArgument(arguments: Bundle?) {
    }

    override fun restoreView() {
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    override fun setupView() {
        // While the payment page is open, the back button is hidden and the home button is shown.
        // setPaymentStatus swaps them again after a paid status.
        activity?.findViewById<ImageButton>(R.id.btnBuyInsureBack)?.visibility = View.GONE

        activity?.findViewById<ImageButton>(R.id.btnBackToHome)?.visibility = View.VISIBLE

        mFirebaseAnalytics = context?.let { FirebaseAnalytics.getInstance(it) }

        view!!.findViewById<Button>(R.id.btnNext)!!.setOnClickListener {
           // The loading dialog shown here is dismissed in setPaymentStatus.
           super.showLoading(fragmentManager)
            checkStatus()
        }
    }

    val TH_LANG = "TH"
    lateinit var fragmentDelegate: FragmentHelperDelegate
    /**
     * This becomes true after the first status response, so the success event is logged only when
     * "Y" arrives on a later check.
     */
    private  var isNotFirstTime = false


    override fun bindView(view: View?) {
    }

    companion object {
        fun newInstance(): BuyInsureCarVoluntaryScr005Fragment {
            return BuyInsureCarVoluntaryScr005Fragment()
        }
    }

    override fun initialize() {
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr015))

        val ws = view!!.findViewById<WebView>(R.id.webView)!!
        ws.settings.allowContentAccess = true
        // The payment page needs JavaScript and may open windows by itself. The wide viewport with
        // overview mode fits the page to the screen width.
        ws.settings.javaScriptEnabled = true
        ws.settings.javaScriptCanOpenWindowsAutomatically = true
        ws.settings.useWideViewPort = true // enable support for the viewport HTML meta tag
        ws.settings.loadWithOverviewMode = true // load the WebView completely zoomed out
        ws.settings.builtInZoomControls = true  // enable pinch zooming
        ws.settings.displayZoomControls = true // show the on-screen zoom controls
        ws.webChromeClient = WebChromeClient()
        ws.settings.builtInZoomControls = true
        ws.webViewClient = SSLTolerentWebViewClient()

        // load ur webpage
        val orderId = BuyInsureMO.transactionId
        val description = BuyInsureMO.motor?.productName
        val invoiceNo = BuyInsureMO.transactionId
        // order_id and invoice_no both carry the same transactionId. If motor is null, the safe
        // call yields null and toString() turns it into the text "null"; this holds for amount and
        // for the encoded description.
        val amount = BuyInsureMO.motor?.insurePremium.toString()
        // This is read before the configuration below is updated, so it comes from the resources
        // as they were on entry.
        val locale = getString(R.string.locale)
        // The description is URL-encoded before it is joined, so spaces or '&' in it stay within
        // its own value.
        val stringURl = URL.PAY_2C2P_URL +"?amount="+amount+"&description="+URLEncoder.encode(description.toString(), "UTF-8")+"&invoice_no="+invoiceNo+"&order_id="+orderId+"&locale=" +locale
        ws.loadUrl(stringURl)

        // It must be created here, before any paid status is handled, because setPaymentStatus
        // uses this lateinit field to add the next screen.
        fragmentDelegate = FragmentHelperDelegate(fragmentManager!!, R.id.fragmentContainerBuyInsure)

        // The configuration is switched first so the button label below is looked up in the chosen
        // language. Both branches use the same string id.
        if (Session.languageResource == ConstantCommon.LANGUAGE_TH) {
            val config = Configuration()
            config.locale = Locale("th", "TH")
            resources.updateConfiguration(config, null)

            view!!.findViewById<Button>(R.id.btnNext)!!.text = getString(R.string.fire_button_payment_completed)

        } else {
            val config = Configuration()
            config.locale = Locale.ENGLISH
            resources.updateConfiguration(config, null)

            view!!.findViewById<Button>(R.id.btnNext)!!.text = getString(R.string.fire_button_payment_completed)
        }
    }

    override fun setPaymentStatus(result: GetPaymentStatusResponse) {
        super.dismissDialog()
        // Trace: the check from onStart returns a status other than "Y", so no alert is shown and
        // isShouldAlert becomes true. A later tap that again returns a status other than "Y" logs
        // the failure and alerts. A following "Y" then logs the success, since isNotFirstTime is
        // true by then.
        if ("Y" == result.paymentStatus) {
            if(isNotFirstTime) {
                mFirebaseAnalytics!!.logEvent("motor_buy_success", null)
            }
            BuyInsureMO.policyNumber = result.policyNumber
            fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr006Fragment.newInstance())
            // This makes onResume pop the back stack the next time this fragment resumes.
            isShouldBack = true
            activity?.findViewById<ImageButton>(R.id.btnBuyInsureBack)?.visibility = View.VISIBLE
            activity?.findViewById<ImageButton>(R.id.btnBackToHome)?.visibility = View.GONE

        } else {
            if(isShouldAlert){
                mFirebaseAnalytics!!.logEvent("motor_buy_fail", null)
                DialogUtil.alertDialog(getString(R.string.mo_message_payment_not_success), context)
            }
            isShouldAlert= true
        }

        isNotFirstTime = true
    }

    /***** Variable section  */
    var isShouldBack = false
    /**
     * It starts false, so the first unpaid status, such as the one from the automatic check in
     * onStart, is silent.
     */
    var isShouldAlert = false

    lateinit var stepIndicatorHelperDelegate: StepIndicatorHelperDelegate
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    /***** Extend class section  */

    private inner class SSLTolerentWebViewClient : WebViewClient() {

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {

            super.onReceivedSslError(view, handler, error)

            // This needs the fragment to be attached. The dialog's only button just closes it.
            val builder = AlertDialog.Builder(context!!)
            builder.setMessage(R.string.notification_error_ssl_cert_invalid)
            builder.setNegativeButton(getString(R.string.btn_no_continue_label), DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
            val dialog = builder.create()
            dialog.show()
        }

    }

    override fun onStart() {
        super.onStart()
        presenter.start()
        // Each start checks the status again, so a payment finished while the fragment was stopped
        // is picked up without a tap.
        checkStatus()
    }

    override fun onStop() {
        super.onStop()
        presenter.stop()
    }


    override fun onResume() {
        super.onResume()
        if (isShouldBack) {
            fragmentManager?.popBackStack()
        }
    }
}
