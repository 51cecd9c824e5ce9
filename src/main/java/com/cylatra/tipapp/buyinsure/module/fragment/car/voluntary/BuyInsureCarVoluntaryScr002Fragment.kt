/*
 * Shows the voluntary motor insurance packages quoted for the car held in the shared BuyInsureMO
 * state, and lets the user open a package's details or choose one. initialize sets the flow step,
 * shows a loading dialog and sends a quotation request built from BuyInsureMO.motor. setQuotation
 * receives a quotation response, builds one block per package with coverage rows and two buttons,
 * then dismisses the loading dialog. Choosing a package writes its values into BuyInsureMO, logs
 * analytics events and requests a payment transaction, which setPaymentTransactionId handles.
 * fragmentDelegate is assigned only at the end of initialize, and both buttons use it, so
 * initialize must run before any click.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.google.firebase.analytics.FirebaseAnalytics
import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.delegate.StepIndicatorHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.CarVoluntaryModel
import com.cylatra.tipapp.buyinsure.model.CarYear
import com.cylatra.tipapp.buyinsure.model.Carover
import com.cylatra.tipapp.buyinsure.model.GetNewPyamentTransResponse
import com.cylatra.tipapp.buyinsure.model.RequestQuotationCompalsoryResponse
import com.cylatra.tipapp.buyinsure.model.RequestQuotationRequest
import com.cylatra.tipapp.buyinsure.model.RequestQuotationResponse
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.service.common.CommonServices
import com.cylatra.tipapp.singleton_info.BuyInsureMO

import org.jetbrains.anko.AnkoLogger

class BuyInsureCarVoluntaryScr002Fragment : CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>(), BuyInsureCarVoluntaryContractor.View, AnkoLogger {
    override fun createPresenter() {
        BuyInsureCarVoluntaryPresenter.createPresenter(this)
    }


    override fun bindView(inflaterView: View?) {}

    lateinit var stepIndicatorHelperDelegate: StepIndicatorHelperDelegate
    lateinit var fragmentDelegate: FragmentHelperDelegate
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Keeps the most recent response passed to setQuotation.
     */
    private var resultTemp: RequestQuotationResponse? = null

    override fun setupView() {
        // view!! requires the fragment's root view to exist already. The indicator is set for a
        // flow of 4 steps with current index 1.
        stepIndicatorHelperDelegate = StepIndicatorHelperDelegate(view!!.findViewById(R.id.siStepNumber))
        stepIndicatorHelperDelegate.totalStepCount = 4
        stepIndicatorHelperDelegate.currentStepIndex = 1
    }

    override fun initialize() {
        RxBus.get().post(MenuTitleEvent(R.string.mo_vol_title_scr002))
        showLoading()
        // Without a context the analytics instance stays null.
        mFirebaseAnalytics = if (context != null) FirebaseAnalytics.getInstance(context!!) else null
        val requestQuotationRequest = RequestQuotationRequest()
        BuyInsureMO.step = 2
        // motor!! requires earlier screens to have filled BuyInsureMO.motor, or this throws.
        // Clearing sumInsureAmount drops any amount left from an earlier pass through this screen.
        BuyInsureMO.motor!!.sumInsureAmount = null

        // The fixed product and package types choose the voluntary motor quotation. The other
        // fields copy the car details already gathered into BuyInsureMO.motor.
        requestQuotationRequest.productType = "MO"
        requestQuotationRequest.packageType = "V"
        requestQuotationRequest.carSubType = BuyInsureMO.motor?.carSubType
        requestQuotationRequest.modelYear = BuyInsureMO.motor?.modelYear
        requestQuotationRequest.brandName = BuyInsureMO.motor?.brandName
        requestQuotationRequest.modelName = BuyInsureMO.motor?.modelName
        requestQuotationRequest.specName = BuyInsureMO.motor?.specName
        requestQuotationRequest.overFlag = BuyInsureMO.motor?.isOverFlag
        requestQuotationRequest.carGroup = BuyInsureMO.motor?.carGroup

        // The current locale string goes with the request, and the subscriber is tagged with a
        // name for this call.
        CarManager.requestQuotation(getString(R.string.locale), requestQuotationRequest)
                .subscribe(CylatraSubscriberImpl("request_insurance_quotation"))

        // Set fragment delegate.
        fragmentDelegate = FragmentHelperDelegate(fragmentManager!!, R.id.fragmentContainerBuyInsure)
    }

    override fun setQuotation(result: RequestQuotationResponse) {
        resultTemp = result
        val inflater = LayoutInflater.from(context)
        result.packages.forEachIndexed { _, it ->
            val productCode: String? = it.productCode
            // Kotlin string concatenation gives a product code of "123" the package name "V123",
            // and a null code gives "Vnull".
            val packageName: String? = "V" + it.productCode
            val productName: String = it.productName
            // These values are captured for each package so that the click listeners below use the
            // values of their own package, not those of the last one.
            val premiumTotal: String? = it.premium?.totalPremium
            val extraServiceStatus: String? = it.extraserviceStatus
            val driverStatus: String? = it.driverStatus
            val carInsensionStatus: String? = it.carinspectionStatus
            val carlicenseConditionStatus: String? = it.carlicenseConditionStatus

            // Inflate template of the package block.
            val view = inflater.inflate(R.layout.template_package_motor_voluntary_block, this.view!!.findViewById(R.id.layoutPackageBlock), false)
            val lblTitle = view.findViewById<View>(R.id.lblPackageTitle) as TextView
            val lblPrice = view.findViewById<View>(R.id.lblPackagePrice) as TextView
            lblTitle.text = it.productName
            // The total premium is formatted for display by CommonServices and may be null.
            lblPrice.text = CommonServices.getDecimalWithFormat(it.premium?.totalPremium)

            // The block is inflated with attachToRoot false, so it joins the container only here,
            // and blocks appear in the order of the response packages.
            this.view!!.findViewById<LinearLayout>(R.id.layoutPackageBlock).addView(view)

            // Inflate template.
            val layoutPackage = view.findViewById<View>(R.id.blockPackage) as LinearLayout
            // Adds one row per coverage. Header rows get the app font from assets in bold, and
            // rows whose cover equals the fixed text compared below get a red value.
            it.coverages.forEachIndexed { _, itPackageDetail ->
                // Inflate template of coverages' detail item.
                val viewPackageDetail = inflater.inflate(R.layout.template_package_block_item, layoutPackage, false)
                val lblPackageText = viewPackageDetail.findViewById<View>(R.id.lblPackageDetailText) as TextView
                val lblPackageValue = viewPackageDetail.findViewById<View>(R.id.lblPackageDetailValue) as TextView
                lblPackageText.text = itPackageDetail.description
                // The unit follows the cover after one space unless the unit is empty, so cover
                // "500000" with unit "THB" shows "500000 THB", and with unit "" shows "500000".
                lblPackageValue.text = itPackageDetail.cover + if (itPackageDetail.coverUnit == "") "" else " " + itPackageDetail.coverUnit

                // If item is title.
                if (itPackageDetail.type == "header") {
                    // Set text to bold style.
                    lblPackageText.setTypeface(Typeface.createFromAsset(context?.assets, getString(R.string.font)), Typeface.BOLD)
                }

                if (itPackageDetail.cover == "ไม่คุ้มครอง") {
                    // Set text to red color.
                    lblPackageValue.setTextColor(Color.RED)
                }

                // Append text to parent.
                layoutPackage.addView(viewPackageDetail)
            }

            // Inflate template.
            val viewPackageDetailAction = inflater.inflate(R.layout.template_package_block_item_action, layoutPackage, false)
            val btnPackageForMe = viewPackageDetailAction.findViewById<View>(R.id.btnDetail) as Button
            val btnPackageForCar = viewPackageDetailAction.findViewById<View>(R.id.btnSelect) as Button
            // The detail button records only the package code, product name and package name, then
            // opens the package detail screen without touching any other state.
            btnPackageForMe.setOnClickListener {
                BuyInsureMO.motor?.typeName = productCode
                BuyInsureMO.motor?.productName = productName
                BuyInsureMO.motor?.packageName = packageName
                // Go to next screen.
                fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr002_1_Fragment.newInstance())
            }
            // Selecting a package first clears the assured details and the licence, province,
            // chassis and effective date fields, so values from an earlier choice do not carry
            // into the new one.
            btnPackageForCar.setOnClickListener {
                BuyInsureMO.assuredDetail?.clear()
                BuyInsureMO.motor?.licenseNumber = ""
                BuyInsureMO.motor?.provinceName = ""
                BuyInsureMO.motor?.chassisNumber = ""
                BuyInsureMO.motor?.effectiveDate = ""
                BuyInsureMO.motor?.typeName = productCode
                BuyInsureMO.motor?.productName = productName
                BuyInsureMO.motor?.type = "5"
                // premiumTotal must be non-null and parse as a double. Otherwise this throws a
                // NullPointerException or NumberFormatException. The four status values below must
                // also be non-null.
                BuyInsureMO.motor?.insurePremium = premiumTotal!!.toDouble()
                BuyInsureMO.motor?.packageName = packageName
                BuyInsureMO.extraserviceStatus = extraServiceStatus!!
                BuyInsureMO.driverStatus = driverStatus!!
                BuyInsureMO.carinspectionStatus = carInsensionStatus!!
                BuyInsureMO.carlicenseConditionStatus = carlicenseConditionStatus!!
                BuyInsureMO.motor?.extraServiceFlag = ""

                // Two analytics events record the chosen package name, one for motor and one with
                // the product "Motor" for the global event.
                val bundle = Bundle()
                bundle.putString("package", BuyInsureMO.motor!!.packageName)
                mFirebaseAnalytics!!.logEvent("motor_choose_package", bundle)
                val bLogGlobal = Bundle()
                bLogGlobal.putString("product", "Motor")
                bLogGlobal.putString("package", BuyInsureMO.motor!!.packageName)
                mFirebaseAnalytics!!.logEvent("global_choose_package", bLogGlobal)

                // The next screen opens only from setPaymentTransactionId, after this request
                // returns, not from the click itself.
                CarManager.getNewPaymentTrans().subscribe(CylatraSubscriberImpl("get_new_payment_trans"))
            }
            layoutPackage.addView(viewPackageDetailAction)
        }

        // The loading dialog is dismissed only after every package block has been built.
        dismissLoading()
    }

    override fun setQuotationCompalsory(result: RequestQuotationCompalsoryResponse) {
        // Uses the first package's total premium. An empty package list, a null premium or a
        // non-numeric total makes this throw.
        BuyInsureMO.motor?.netAmountCompalsory = result.packages[0].premium!!.totalPremium!!.toDouble()
    }

    override fun setPaymentTransactionId(result: GetNewPyamentTransResponse) {
        // An empty transaction ID shows the general error dialog and keeps the user on this
        // screen. Otherwise the ID is stored and the next step is added.
        if (result.transactionId != "") {
            BuyInsureMO.transactionId = result.transactionId
            fragmentDelegate.addToActivity(BuyInsureCarVoluntaryScr003Fragment.newInstance())
        } else {
            DialogUtil.alertDialog(getString(R.string.mo_general_error_msg), context)
        }
    }

    /**
     * Public wrapper that passes this fragment's manager to the base loading dialog.
     */
    fun showLoading() {
        super.showLoading(fragmentManager)
    }

    private fun dismissLoading() {
        super.dismissDialog()
    }

    /**
     * The presenter's start and stop follow the fragment's onStart and onStop. The safe calls skip
     * them when there is no presenter.
     */
    override fun onStart() {
        super.onStart()
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    override fun getLayoutView(): Int = R.layout.fragment_buyinsure_car_voluntary_scr002_page

    override fun saveInstanceState(outState: Bundle?) {}

    override fun restoreInstanceState(savedInstanceState: Bundle?) {}

    /**
     * Location and car lookup callbacks from the shared View contract do nothing on this screen.
     */
    override fun setUpProvinceSpinner(result: Province) {}

    override fun setUpAmphurSpinner(result: Amphur) {}

    override fun setUpDistrictSpinner(result: District) {}

    override fun setUpZipcodeTextView(result: Zipcode) {}

    override fun restoreArgument(arguments: Bundle?) {}

    override fun restoreView() {}

    override fun setCarover(result: Carover) {}

    override fun setCarVoluntary(result: CarVoluntaryModel) {}

    override fun setUpCarBandValuntarySpinner(result: CarBrand) {}

    override fun setUpCarModelSpinner(result: CarModel) {}

    override fun setUpCarSubMobel(result: CarSubModel) {}

    override fun setCarYear(result: CarYear) {}

    companion object {
        /**
         * Takes no arguments, which matches restoreArgument ignoring the arguments bundle.
         */
        fun newInstance(): BuyInsureCarVoluntaryScr002Fragment = BuyInsureCarVoluntaryScr002Fragment()
    }

}
