/*
 * Collects a contact name, mobile number and email, pre-filled from the signed-in User, and sends
 * them as a callback request through CarManager. Submitting runs isValidForm first, then shows a
 * loading dialog and subscribes to the request. setTipCallBackResult dismisses that dialog and
 * shows either a success alert whose OK closes the host activity or a general error. Every other
 * view-contract callback is empty, because this screen handles only the callback result. The
 * presenter is started and stopped along with the fragment's onStart and onStop.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory

import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AlertDialog

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.ConfirmBuyResponse
import com.cylatra.tipapp.buyinsure.model.GetCoverPlanResponse
import com.cylatra.tipapp.buyinsure.model.GetNewPyamentTransResponse
import com.cylatra.tipapp.buyinsure.model.GetPaymentStatusResponse
import com.cylatra.tipapp.buyinsure.model.RequestQuotationResponse
import com.cylatra.tipapp.buyinsure.model.TermPrivacy
import com.cylatra.tipapp.buyinsure.model.TipCallbackRequest
import com.cylatra.tipapp.buyinsure.model.TipCallbackResponse
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.login.helper.event.utility.isEmail
import com.cylatra.tipapp.login.helper.event.utility.isMobileNumber
import com.cylatra.tipapp.singleton_info.User

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger

class BuyInsureCarScr007Fragment : CylatraMvpFragment<BuyInsureCarContractor.Presenter>(), BuyInsureCarContractor.View, AnkoLogger {


    companion object {
        fun newInstance(): BuyInsureCarScr007Fragment {
            return BuyInsureCarScr007Fragment()
        }
    }

    /**
     * Built in initialize against R.id.fragmentContainerBuyInsure; because it is lateinit, reading
     * it before initialize has run throws.
     */
    lateinit var fragmentDelegate: FragmentHelperDelegate

    /**
     * Passes this fragment as the view to BuyInsureCarPresenter.createPresenter; nothing is kept
     * from the call here.
     */
    override fun createPresenter() {
        BuyInsureCarPresenter.createPresenter(this)
    }

    override fun restoreArgument(bundle: Bundle?) {
    }

    override fun saveInstanceState(outState: Bundle?) {
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
    }

    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_scr007_page
    }

    override fun restoreView() {

    }

    override fun bindView(view: View?) {

    }

    override fun setupView() {
        // Caps mobile input at 10 characters through the field's own setMaxLength.
        val etMobile = view!!.findViewById<TipEditText>(R.id.etMobile)
        etMobile.setMaxLength(10)
        //Auto fill
        if (StringUtils.isNotBlank(User.username)) {
            // The locale string resource picks the name fields: exactly "TH" uses
            // firstName/lastName, and any other value uses the En variants. Names are joined with
            // two spaces, e.g. "A" and "B" give "A  B".
            if (getString(R.string.locale) == "TH") {
                if (StringUtils.isNotBlank(User.firstName) && StringUtils.isNotBlank(User.lastName)){
                    val fullname = User.firstName + "  " + User.lastName
                    view!!.findViewById<TipEditText>(R.id.etFullName).setAutoFill(fullname)
                }
            }else {
                if (StringUtils.isNotBlank(User.firstNameEn) && StringUtils.isNotBlank(User.lastNameEn)){
                    val fullname = User.firstNameEn + "  " + User.lastNameEn
                    view!!.findViewById<TipEditText>(R.id.etFullName).setAutoFill(fullname)
                }
            }
            if (StringUtils.isNotBlank(User.telNo)){
                // Mobile and email are filled with setText, while the name uses setAutoFill.
                view!!.findViewById<TipEditText>(R.id.etMobile).setText(User.telNo)
            }

            if (StringUtils.isNotBlank(User.email)){
                view!!.findViewById<TipEditText>(R.id.etEmail).setText(User.email)
            }

        }

        // Nothing is sent and no loading dialog appears unless isValidForm passes; the dialog
        // shown here is dismissed in setTipCallBackResult.
        view!!.findViewById<Button>(R.id.btnTipCallback).setOnClickListener {
                if (isValidForm()) {
                    showLoadingDialog()
                    var req = TipCallbackRequest()
                    // Request values are read without trimming, even though validation trims the
                    // name and email before checking them.
                    req.customerName = view!!.findViewById<TipEditText>(R.id.etFullName).getEditTextString()
                    req.customerPhone = view!!.findViewById<TipEditText>(R.id.etMobile).getEditTextString()
                    req.customerEmail = view!!.findViewById<TipEditText>(R.id.etEmail).getEditTextString()

                    // The response goes to a CylatraSubscriberImpl tagged "request_tip_callback";
                    // the two leading arguments are fixed strings.
                    CarManager.requestTipCallbackMotor("MOC", "C",req)
                            .subscribe(CylatraSubscriberImpl<TipCallbackResponse>("request_tip_callback"))
                }
        }
    }

    /**
     * Returns true only when the trimmed name is non-empty, the untrimmed mobile passes
     * isMobileNumber and the trimmed email passes isEmail. On any failure it shows the same
     * complete-the-form alert once.
     */
    fun isValidForm(): Boolean {
        val msg = getString(R.string.mo_please_compleated_form_text)
        var isFullName: Boolean = "" != view!!.findViewById<TipEditText>(R.id.etFullName).getEditTextString().trim().toString()
        var isMobile: Boolean = isMobileNumber(view!!.findViewById<TipEditText>(R.id.etMobile).getEditTextString())
        // isMobile is reused to hold both the name and mobile result, so isPass is the conjunction
        // of all three checks, and every check runs regardless of earlier failures.
        isMobile = isFullName && isMobile
        var isEmail: Boolean = isEmail(view!!.findViewById<TipEditText>(R.id.etEmail).getEditTextString().trim().toString())
        var isPass = isMobile && isEmail

        if (!isPass) {
            DialogUtil.alertDialog(msg, context)
        }
        return isPass
    }



    override fun setUpCarBandSpinner(result: CarBrand) {
    }

    override fun setUpCarModelSpinner(result: CarModel) {
    }

    override fun setUpCarSubModelSpinner(result: CarSubModel) {
    }

    override fun setUpProvinceSpinner(result: Province) {
    }

    override fun setUpAmphurSpinner(result: Amphur) {
    }

    override fun setUpDistrictSpinner(result: District) {
    }

    override fun setUpZipcodeTextView(result: Zipcode) {
    }

    override fun setQuotation(result: RequestQuotationResponse) {
    }

    override fun setCoverPlan(result: GetCoverPlanResponse) {
    }

    override fun setTermPrivacy(result: TermPrivacy) {
    }

    override fun setPaymentTransactionId(result: GetNewPyamentTransResponse) {
    }

    override fun setConfirmBuyResult(result: ConfirmBuyResponse) {
    }

    override fun setPaymentStatus(result: GetPaymentStatusResponse) {
    }

    /**
     * Closes the loading dialog from submit, then treats only a responseCode exactly equal to
     * "200" as success; a null or any other code shows the general error message.
     */
    override fun setTipCallBackResult(result: TipCallbackResponse) {
        dismissDialog()
        if("200".equals(result.responseCode)){
            val alertDialogBuilder =
                AlertDialog.Builder(context!!)
            alertDialogBuilder.setMessage("")
            // Pressing OK finishes the host activity, which leaves this flow entirely.
            alertDialogBuilder.setPositiveButton(
                context?.resources?.getString(R.string.generic_button_ok)
            ) { dialog, id ->
                activity?.finish()
            }
            alertDialogBuilder.show()


        }else{
            DialogUtil.alertDialog(getString(R.string.mo_general_error_msg), context)
        }
    }

    fun showLoadingDialog() {
        super.showLoading(fragmentManager)
    }

    override fun dismissDialog(){
        super.dismissDialog()
    }

    override fun initialize() {
        // Posts a MenuTitleEvent carrying this screen's title string resource on RxBus.
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr007))
        // Requires a non-null fragmentManager; if there is none, the !! throws.
        fragmentDelegate = fragmentManager?.let { FragmentHelperDelegate(it, R.id.fragmentContainerBuyInsure) }!!

    }

    override fun onStart() {
        super.onStart()
        // presenter is reached with a null-safe call, so start and stop are skipped when it is
        // null.
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

}
