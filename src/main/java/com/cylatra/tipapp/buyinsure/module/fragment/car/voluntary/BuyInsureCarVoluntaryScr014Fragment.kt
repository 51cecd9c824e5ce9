/*
 * Shows the result screen for a voluntary car insurance purchase. It reads everything from the
 * shared BuyInsureMO singleton: policy numbers, insured name, plan, sum insured, licence, dates
 * and inspection status. initialize builds a coverage request from the stored motor data and
 * subscribes to CarManager.getCover. setCoverPlan fills the coverage list, and setupView fills the
 * text and wires three buttons: back to the dashboard, self-inspection, or a staff inspection
 * request. setupView gives the list its layout manager and setCoverPlan gives it its adapter, so
 * the list needs both calls before it can show rows.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.ConvertUtil
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.Util.LogHelper
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriber
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.CarVoluntaryModel
import com.cylatra.tipapp.buyinsure.model.CarYear
import com.cylatra.tipapp.buyinsure.model.Carover
import com.cylatra.tipapp.buyinsure.model.CoverageRequest
import com.cylatra.tipapp.buyinsure.model.GetCoverPlanResponse
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.buyinsure.module.adapter.BuyInsureCarCoverageAdapter
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.motor.inspection.CarInspectionDetailActivity
import com.cylatra.tipapp.service.models.motor.Order
import com.cylatra.tipapp.service.models.motor.response.MessageResponse
import com.cylatra.tipapp.singleton_info.BuyInsureMO

import java.math.BigDecimal
import java.text.DecimalFormat

import kotlinx.android.synthetic.main.fragment_buyinsure_car_voluntary_scr014_page.*
import kotlinx.android.synthetic.main.fragment_buyinsure_car_voluntary_scr014_page.view.*

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger

/**
 * Acts as the View side of BuyInsureCarVoluntaryContractor; most of the contract's callbacks have
 * empty bodies here, so calling them changes nothing on this screen.
 */
class BuyInsureCarVoluntaryScr014Fragment : CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>(),
        BuyInsureCarVoluntaryContractor.View, AnkoLogger {

    /**
     * Built at the end of initialize, so it cannot be read before initialize has run.
     */
    lateinit var fragmentDelegate: FragmentHelperDelegate

    /**
     * Creates the presenter through BuyInsureCarVoluntaryPresenter's factory, passing this
     * fragment as the view.
     */
    override fun createPresenter() {
        BuyInsureCarVoluntaryPresenter.createPresenter(this)
    }

    override fun bindView(view: View?) {

    }

    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_voluntary_scr014_page
    }

    /**
     * Copies the stored motor fields into a request, subscribes to the cover-plan call, posts the
     * menu title event and builds the fragment helper, in that order.
     */
    override fun initialize() {

        val carCoverageRequest = CoverageRequest()
        carCoverageRequest.specName = BuyInsureMO.motor?.specName
        carCoverageRequest.brandName = BuyInsureMO.motor?.brandName
        carCoverageRequest.carSubType = BuyInsureMO.motor?.carSubType
        carCoverageRequest.overFlag = BuyInsureMO.motor?.isOverFlag
        carCoverageRequest.sumInsure = BuyInsureMO.motor?.sumInsureAmount.toString()
        carCoverageRequest.modelYear = BuyInsureMO.motor?.modelYear
        carCoverageRequest.modelName = BuyInsureMO.motor?.modelName
        carCoverageRequest.motorType = BuyInsureMO.motor?.typeName
        carCoverageRequest.packageType = "V"
        carCoverageRequest.extraServiceFlag = BuyInsureMO.motor?.extraServiceFlag
        // A list of two drivers fills both birth dates and a list of one fills only the first; an
        // empty list or three or more drivers leaves both birth dates unset.
        if (BuyInsureMO.motor?.drivers != null) {
            if (BuyInsureMO.motor?.drivers!!.size == 2) {
                carCoverageRequest.driver1BirthDate = BuyInsureMO.motor?.drivers!!.get(0).birthdate
                carCoverageRequest.driver2BirthDate = BuyInsureMO.motor?.drivers!!.get(1).birthdate
            } else if (BuyInsureMO.motor?.drivers!!.size == 1) {
                carCoverageRequest.driver1BirthDate = BuyInsureMO.motor?.drivers!!.get(0).birthdate
            }
        }
        // The subscriber is tagged "get_cover_plan"; its result type matches what setCoverPlan
        // takes.
        val subscriber = CylatraSubscriberImpl<GetCoverPlanResponse>("get_cover_plan")
        CarManager.getCover(getString(R.string.locale), carCoverageRequest).subscribe(subscriber)
        // event menu
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr017))
        // fragmentManager!! throws if the fragment is not attached when initialize runs.
        fragmentDelegate = FragmentHelperDelegate(fragmentManager!!, R.id.fragmentContainerBuyInsure)
    }

    /**
     * Pairs with onStop so the presenter is started and stopped with the fragment's visible
     * lifecycle.
     */
    override fun onStart() {
        super.onStart()
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    override fun restoreArgument(bundle: Bundle?) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun restoreView() {

    }

    /**
     * These setters for car lookup and address results have empty bodies, so results of those
     * kinds are ignored here.
     */
    override fun setCarover(result: Carover) {

    }

    override fun setCarYear(result: CarYear) {

    }

    override fun setUpCarBandValuntarySpinner(result: CarBrand) {

    }

    override fun setCarVoluntary(result: CarVoluntaryModel) {
    }

    override fun setUpCarModelSpinner(result: CarModel) {

    }

    override fun setUpCarSubMobel(result: CarSubModel) {

    }

    override fun setUpProvinceSpinner(result: Province) {

    }

    override fun setUpDistrictSpinner(result: District) {

    }

    override fun setUpAmphurSpinner(result: Amphur) {

    }

    override fun setUpZipcodeTextView(result: Zipcode) {

    }

    /**
     * Replaces any earlier adapter with one over the response's coverages; the layout manager
     * comes from setupView.
     */
    override fun setCoverPlan(result: GetCoverPlanResponse) {
        val mAdapter = BuyInsureCarCoverageAdapter(result.coverages)
        rvCoverageHolder14.adapter = mAdapter
    }

    override fun setupView() {

        // The amount goes through getDecimalWithFormat, so 1500000 shows as "1,500,000" followed
        // by the baht label.
        tvValueSumInsureAmount.text =
                "${getDecimalWithFormat(BuyInsureMO.motor?.sumInsureAmount.toString())}  ${getString(R.string.mo_label_baht)}"
        tvInvoiceNumberTransactionId.text = BuyInsureMO.transactionId
        // A null licence, the literal text "null" or an empty string all give the red-licence
        // label; otherwise the registration label is followed by the quoted number and province.
        tvCarLicenseDetail14.text = if (BuyInsureMO.motor?.licenseNumber != null) {
            if ("null" == BuyInsureMO.motor?.licenseNumber) {
                getString(R.string.mo_car_license_red_label)
            } else {
                if ("" == BuyInsureMO.motor?.licenseNumber) {
                    getString(R.string.mo_car_license_red_label)
                } else {
                    "${getString(R.string.mo_registration_number)} \"${BuyInsureMO.motor?.licenseNumber} ${BuyInsureMO.motor?.provinceName}\""
                }
            }
        } else {
            getString(R.string.mo_car_license_red_label)
        }
        // Only the exact value "Y" shows the inspection buttons; any other value, including null,
        // hides them.
        if (BuyInsureMO.carinspectionStatus == "Y") {
            layoutBtnCheck.visibility = View.VISIBLE
        } else {
            layoutBtnCheck.visibility = View.GONE
        }
        val licenseCarNumber: String
        // Uses isNotBlank, so a licence of only spaces gets the red label here, while the header
        // text above would still quote it.
        licenseCarNumber = if (StringUtils.isNotBlank(BuyInsureMO.motor?.licenseNumber)) {
            "${BuyInsureMO.motor?.licenseNumber} ${BuyInsureMO.motor?.provinceName}"
        } else {
            getString(R.string.mo_car_license_red_label)
        }

        LogHelper.i("volun14", "policy = ${BuyInsureMO.policyNumber}")
        textViewPolicyNumber.text = BuyInsureMO.policyNumber
        // A missing title, first name or last name is inserted as "null" by string templates
        // before upper-casing.
        textViewName.text = ("${BuyInsureMO.assuredDetail?.title} " +
                "${BuyInsureMO.assuredDetail?.firstName} " +
                "${BuyInsureMO.assuredDetail?.lastName}").toUpperCase()
        textViewInsurancePlan.text = BuyInsureMO.motor?.productName
        // Same formatting as the header amount, but with the mo_baht string instead of
        // mo_label_baht.
        textViewSumInsure.text = "${getDecimalWithFormat(BuyInsureMO.motor?.sumInsureAmount.toString())}  ${getString(R.string.mo_baht)}"
        textViewCarlicenseNumber.text = licenseCarNumber
        textViewEffectiveDateExpireDate.text = ConvertUtil.convertEffectiveDateExpireDate(
                getString(R.string.card_effective_date_label),
                BuyInsureMO.motor?.effectiveDate,
                getString(R.string.card_expire_date_label),
                BuyInsureMO.motor?.expiryDate)

        // show the second policy card when there is a second policy number
        if (StringUtils.isNotBlank(BuyInsureMO.policyNumber2)) {
            // The second card reuses the name, licence and dates of the first, but shows a fixed
            // package name and " -" as its sum insured.
            card2.visibility = View.VISIBLE
            card2.textViewPolicyNumber.text = BuyInsureMO.policyNumber2
            card2.textViewName.text = ("${BuyInsureMO.assuredDetail?.title} " +
                    "${BuyInsureMO.assuredDetail?.firstName} " +
                    "${BuyInsureMO.assuredDetail?.lastName}").toUpperCase()
            card2.textViewInsurancePlan.text = getString(R.string.mo_label_car_cover_detail_package_name)
            card2.textViewSumInsure.text = " -"
            card2.textViewCarlicenseNumber.text = licenseCarNumber
            card2.textViewEffectiveDateExpireDate.text = ConvertUtil.convertEffectiveDateExpireDate(
                    getString(R.string.card_effective_date_label),
                    BuyInsureMO.motor?.effectiveDate,
                    getString(R.string.card_expire_date_label),
                    BuyInsureMO.motor?.expiryDate
            )
        }

        // Opens the dashboard and finishes the host activity, so Back does not come back to this
        // result screen.
        btnNexts.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val i = Intent(context, DashboardActivity::class.java)
                startActivity(i)
                activity?.finish()
            }
        })

        btnSelfCheck.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val or = Order()
                or.transactionId = BuyInsureMO.transactionId
                // The !! throws if motor is null. A new car is identified by its chassis number;
                // any other car by its licence number and province.
                if (BuyInsureMO.motor!!.newCar) {
                    or.setLicenseNumberAndProvince(BuyInsureMO.motor?.chassisNumber)
                } else {
                    or.setLicenseNumberAndProvince("${BuyInsureMO.motor?.licenseNumber} ${BuyInsureMO.motor?.provinceName}")
                }
                val i = Intent(context, CarInspectionDetailActivity::class.java)
                // The Order is passed as a Parcelable under Order.className as the key, and the
                // host activity is finished after the inspection screen starts.
                i.putExtra(Order.className, or as Parcelable)
                startActivity(i)
                activity?.finish()
            }
        })

        btnStaffCheck.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both inspection choices are hidden while the request runs so neither can be chosen
                // again; the confirmation dialog appears once the survey is sent, and a failed
                // survey shows both choices again.
                btnSelfCheck.visibility = View.GONE
                btnStaffCheck.visibility = View.GONE
                // typeName and transactionId are forced non-null with !!, so a missing value
                // throws before the request is made; policyNumber is passed as it is.
                CarManager.sendAdminSurvey(BuyInsureMO.motor?.typeName!!, BuyInsureMO.policyNumber, BuyInsureMO.transactionId!!)
                        .subscribe(object : CylatraSubscriber<MessageResponse>("admin_survey") {
                            override fun onSuccess(response: MessageResponse) {
                                super.onSuccess(response)
                                DialogUtil.alertDialog(getString(R.string.mo_send_data_to_staff_complete_message), context)
                            }

                            override fun onError(error: Throwable) {
                                super.onError(error)
                                btnSelfCheck.visibility = View.VISIBLE
                                btnStaffCheck.visibility = View.VISIBLE
                            }
                        })
            }
        })

        // Nested scrolling is turned off so the list scrolls with its parent layout instead of on
        // its own; rows stack vertically and are not reversed.
        rvCoverageHolder14.isNestedScrollingEnabled = false
        val mLayoutManager = LinearLayoutManager(activity?.applicationContext, LinearLayoutManager.VERTICAL, false)
        rvCoverageHolder14.layoutManager = mLayoutManager
    }

    // Keeps the raw text when it is not a number
    private fun getDecimalWithFormat(data: String): String {
        var result = data
        try {
            // The "##,###" pattern groups by thousands and shows no decimals. Text that BigDecimal
            // cannot parse, such as "null", throws and is caught, so the original text is
            // returned.
            result = DecimalFormat("##,###").format(BigDecimal(data))
        } catch (e: Exception) {
        }
        return result
    }

    companion object {

        /**
         * Takes no arguments, which matches restoreArgument having nothing to read.
         */
        fun newInstance(): BuyInsureCarVoluntaryScr014Fragment {
            return BuyInsureCarVoluntaryScr014Fragment()
        }
    }
}
