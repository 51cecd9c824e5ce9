/*
 * Shows the closing screen after a bill payment or renewal, with one policy card that matches the
 * policy's product type. onCreate reads the policy and the pay-bill response from the intent, then
 * feedNewPolicy asks the server for the new policy on a background AsyncTask. Its onPostExecute
 * calls setUpData, which picks and fills the card. policyData and renewalResponse are fields
 * shared by the two threads: the background task may replace policyData with the first fetched
 * policy, so setUpData has to run after the fetch ends. The PA card also loads a logo bitmap in a
 * second AsyncTask, and the finish button sets a shared finish flag that onResume clears.
 */
package com.cylatra.tipapp.PaymentConclude

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.ConvertUtil
import com.cylatra.tipapp.common.PageStatusCommon
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.payment.model.PaybillResponse
import com.cylatra.tipapp.profile.model.PolicyData
import com.cylatra.tipapp.renew.model.RenewalResponse2
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.io.IOException

import me.grantland.widget.AutofitTextView

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

import retrofit2.Response

class PaymentConcludeActivity : AppCompatActivity(), AnkoLogger {
    /**
     * Starts as the policy passed in the intent; feedNewPolicy may replace it with the first entry
     * of the fetched renewal list. setUpData and feedOutsourceLogo read whichever value is current
     * when they run.
     */
    var policyData: PolicyData? = null
    /**
     * Gives the transactionId for the pay-bill request; it is dereferenced with !! on that path,
     * so it must be in the intent whenever paymentActivityStatus is PAY_BILL.
     */
    var paybillResponse: PaybillResponse? = null
    /**
     * Written only by the background task in feedNewPolicy; setUpData reads its second renewal
     * entry to fill the second motor card.
     */
    var renewalResponse: RenewalResponse2? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_conclude)

        // The key "POLICY DATA" must match the key the sender used. feedNewPolicy dereferences
        // policyData with !!, so this extra is required.
        policyData = intent.getParcelableExtra<PolicyData>("POLICY DATA")
        paybillResponse = intent.getSerializableExtra(ConstantCommon.PAY_BILL_RESPONSE) as PaybillResponse?

        info("old policy number ${policyData?.policyNo}")
        info("product type : ${policyData?.productType}")
        // Only starts the fetch; no card is filled until the task's onPostExecute calls setUpData
        // on the main thread.
        feedNewPolicy()
        setUpEvent()
        // Installs a global interceptor that gives inflated views the default font path from
        // R.string.font; views reach it through the context wrapped in attachBaseContext.
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath(resources.getString(R.string.font))
                            .setFontAttrId(R.attr.fontPath)
                            .build()
                    )
                )
                .build()
        )
    }

    private fun setUpEvent() {
        // The back button closes the screen without touching the shared finish flag.
        findViewById<ImageButton>(R.id.btnDashboardBack).setOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.btnFinish).setOnClickListener {
            // Unlike the back button, sets the shared finish flag to true before closing; onResume
            // sets it back to false whenever this screen returns to the front.
            PageStatusCommon.setFinishStatus(true)
            finish()
        }

    }

    /**
     * Fills and shows exactly one card chosen by productType. If policyData is null or productType
     * matches none of the constants, no card becomes visible. Called from feedNewPolicy's
     * onPostExecute, so it sees the fetched policy when the fetch succeeded and the intent's
     * policy otherwise.
     */
    private fun setUpData() {
        when (policyData?.productType) {
            ConstantCommon.PRODUCT_TYPE_MOTOR -> {
                findViewById<AutofitTextView>(R.id.textViewPolicyNumber).setText(
                    policyData?.policyNo
                )
                findViewById<AutofitTextView>(R.id.textViewName).setText(
                    getInsuranceName(policyData!!).toUpperCase()
                )
                findViewById<AutofitTextView>(R.id.textViewInsurancePlan).setText(policyData?.packageType)
                findViewById<AutofitTextView>(R.id.textViewSumInsure).setText(policyData?.sumInsured)
                findViewById<AutofitTextView>(R.id.textViewCarlicenseNumber).setText(
                    policyData?.carLicenseNo
                )
                findViewById<AutofitTextView>(R.id.textViewEffectiveDateExpireDate).setText(
                    ConvertUtil.convertEffectiveDateExpireDate(
                        getString(R.string.card_effective_date_label),
                        policyData?.effectiveDate,
                        getString(R.string.card_expire_date_label),
                        policyData?.expiryDate
                    )
                )
                findViewById<View>(R.id.itemCardMotor).setVisibility(View.VISIBLE)

                // The second motor card appears only when the renewal list holds at least two
                // entries. A list of size 2 shows index 1 here; size 1, an empty list or a null
                // response gives 0 or 1 and keeps the card hidden. Entry 0 has already become
                // policyData, so the first card shows renewal[0] and this card shows renewal[1].
                if ((renewalResponse?.renewal?.size ?: 0) > 1) {
                    findViewById<View>(R.id.itemCardMotor2).setVisibility(View.VISIBLE)
                    val data = renewalResponse!!.renewal!!.get(1)
                    // Each lookup is scoped under itemCardMotor2 because it reuses the first
                    // card's child IDs; a plain activity findViewById would return the first
                    // card's view instead.
                    findViewById<View>(R.id.itemCardMotor2).findViewById<AutofitTextView>(R.id.textViewPolicyNumber)
                        .setText(
                            data?.policyNo
                        )
                    findViewById<View>(R.id.itemCardMotor2).findViewById<AutofitTextView>(R.id.textViewName)
                        .setText(
                            getInsuranceName(data!!).toUpperCase()
                        )
                    // A blank or null package type falls back to the generic package name string,
                    // so the plan field is never left empty on this card.
                    if (StringUtils.isNotBlank(data.packageType)) {
                        findViewById<View>(R.id.itemCardMotor2).findViewById<AutofitTextView>(
                            R.id.textViewInsurancePlan
                        ).setText(data.packageType)
                    } else {
                        findViewById<View>(R.id.itemCardMotor2).findViewById<AutofitTextView>(
                            R.id.textViewInsurancePlan
                        ).setText(
                            getString(
                                R.string.mo_label_car_cover_detail_package_name
                            )
                        )
                    }

                    findViewById<View>(R.id.itemCardMotor2).findViewById<AutofitTextView>(R.id.textViewSumInsure)
                        .setText(data.sumInsured)
                    findViewById<View>(R.id.itemCardMotor2).findViewById<AutofitTextView>(R.id.textViewCarlicenseNumber)
                        .setText(
                            data.carLicenseNo
                        )
                    findViewById<View>(R.id.itemCardMotor2).findViewById<AutofitTextView>(R.id.textViewEffectiveDateExpireDate)
                        .setText(
                            ConvertUtil.convertEffectiveDateExpireDate(
                                getString(R.string.card_effective_date_label),
                                data.effectiveDate,
                                getString(R.string.card_expire_date_label),
                                data.expiryDate
                            )
                        )
                }

            }
            ConstantCommon.PRODUCT_TYPE_PA -> {
                findViewById<AutofitTextView>(R.id.paCardInsuredName).setText(
                    getInsuranceName(policyData!!).toUpperCase()
                )
                // A "*" is appended to the PA policy number; string concatenation turns a null
                // policyNo into the text "null*".
                findViewById<AutofitTextView>(R.id.paCardPolicyNumber).setText(policyData?.policyNo + "*")
                findViewById<AutofitTextView>(R.id.paCardPlanName).setText(policyData?.packageType)
                findViewById<AutofitTextView>(R.id.paCardEffectiveDateExpireDate).setText(
                    ConvertUtil.convertEffectiveDateExpireDate(
                        getString(R.string.card_effective_date_label),
                        policyData?.effectiveDate,
                        getString(R.string.card_expire_date_label), policyData?.expiryDate
                    )
                )
                findViewById<AutofitTextView>(R.id.paCardSumInsure).setText(policyData?.sumInsured)
                findViewById<AutofitTextView>(R.id.paCardMobileCall).setText(policyData?.supportContact)

                // The sum insured text is filled above, but its whole row is hidden on the PA
                // card.
                findViewById<LinearLayout>(R.id.layoutPaSumInsure).setVisibility(View.GONE)

                info("outsourceLogoUrl : ${policyData?.outsourceLogoUrl}")
                // The logo loads asynchronously; the card becomes visible on the next line and
                // again when the bitmap arrives, so it can show briefly without the logo.
                feedOutsourceLogo()
                findViewById<View>(R.id.itemCardPa).setVisibility(View.VISIBLE)
            }
            ConstantCommon.PRODUCT_TYPE_TA -> {
                findViewById<AutofitTextView>(R.id.tvTaInsuredName).setText(
                    getInsuranceName(policyData!!).toUpperCase()
                )
                findViewById<AutofitTextView>(R.id.tvTaPolicyNumber).setText(policyData?.policyNo)
                findViewById<AutofitTextView>(R.id.tvTaPlanName).setText(policyData?.packageType)
                // The TA card shows the raw effective and expiry values in two separate fields
                // instead of the combined label built by ConvertUtil.
                findViewById<AutofitTextView>(R.id.tvTaEffectiveDate).setText(
                    policyData?.effectiveDate
                )
                findViewById<AutofitTextView>(R.id.tvTaEndDate).setText(policyData?.expiryDate)
                findViewById<AutofitTextView>(R.id.tvHotline).setText(policyData?.supportContact)
                findViewById<View>(R.id.itemCardTa).setVisibility(View.VISIBLE)
            }
            ConstantCommon.PRODUCT_TYPE_FR -> {
                // A subClass equal to SUB_CLASS_FIRE_HOUSE selects the house card; any other
                // value, null included, selects the condo card.
                if (policyData?.subClass == ConstantCommon.SUB_CLASS_FIRE_HOUSE) {
                    findViewById<AutofitTextView>(R.id.frHouseInsuredName).setText(
                        getInsuranceName(policyData!!).toUpperCase()
                    )
                    findViewById<AutofitTextView>(R.id.frHousePolicyNumber).setText(
                        policyData?.policyNo
                    )
                    findViewById<AutofitTextView>(R.id.frHouseLocation).setText(policyData?.locationAddress)
                    findViewById<AutofitTextView>(R.id.frHouseSumInsure).setText(
                        policyData?.sumInsured
                    )
                    findViewById<AutofitTextView>(R.id.frHouseEffectiveDateExpireDate).setText(
                        ConvertUtil.convertEffectiveDateExpireDate(
                            getString(R.string.card_effective_date_label),
                            policyData?.effectiveDate,
                            getString(R.string.card_expire_date_label), policyData?.expiryDate
                        )
                    )
                    findViewById<View>(R.id.itemCardFrHouse).setVisibility(View.VISIBLE)
                } else {
                    findViewById<AutofitTextView>(R.id.frCondoInsuredName).setText(
                        getInsuranceName(policyData!!).toUpperCase()
                    )
                    findViewById<AutofitTextView>(R.id.frCondoPolicyNumber).setText(
                        policyData?.policyNo
                    )
                    findViewById<AutofitTextView>(R.id.frCondoLocation).setText(policyData?.locationAddress)
                    findViewById<AutofitTextView>(R.id.frCondoSumInsure).setText(
                        policyData?.sumInsured
                    )
                    findViewById<AutofitTextView>(R.id.frCondoEffectiveDateExpireDate).setText(
                        ConvertUtil.convertEffectiveDateExpireDate(
                            getString(R.string.card_effective_date_label),
                            policyData?.effectiveDate,
                            getString(R.string.card_expire_date_label), policyData?.expiryDate
                        )
                    )
                    findViewById<View>(R.id.itemCardFrCondo).setVisibility(View.VISIBLE)
                }
            }
            ConstantCommon.PRODUCT_TYPE_GENERAL -> {
                findViewById<TextView>(R.id.tvCardGeneralInsuredName).setText(
                    getInsuranceName(policyData!!).toUpperCase()
                )
                findViewById<TextView>(R.id.tvCardGeneralPolicyNumber).setText(
                    policyData?.policyNo
                )
                findViewById<TextView>(R.id.tvCardGeneralPlanName).setText(policyData?.packageType)
                findViewById<TextView>(R.id.tvCardGeneralSumInsure).setText(policyData?.sumInsured)
                findViewById<AutofitTextView>(R.id.tvCardGeneralEffectiveDateExpireDate).setText(
                    ConvertUtil.convertEffectiveDateExpireDate(
                        getString(R.string.card_effective_date_label),
                        policyData?.effectiveDate,
                        getString(R.string.card_expire_date_label), policyData?.expiryDate
                    )
                )
                // As on the PA card, the sum insured is set but its row is hidden.
                findViewById<LinearLayout>(R.id.layoutMiSuminsurce).setVisibility(View.GONE)
                findViewById<View>(R.id.itemCardGeneral).setVisibility(View.VISIBLE)
            }
            ConstantCommon.PRODUCT_TYPE_MARINE -> {
                findViewById<AutofitTextView>(R.id.marineCardInsuredName).setText(
                    getInsuranceName(policyData!!).toUpperCase()
                )
                findViewById<AutofitTextView>(R.id.marineCardPolicyNumber).setText(
                    policyData?.policyNo
                )
                findViewById<AutofitTextView>(R.id.marineCardPlanName).setText(policyData?.packageType)
                findViewById<AutofitTextView>(R.id.marineCardEffectiveDateExpireDate).setText(
                    ConvertUtil.convertEffectiveDateExpireDate(
                        getString(R.string.card_effective_date_label),
                        policyData?.effectiveDate,
                        getString(R.string.card_expire_date_label), policyData?.expiryDate
                    )
                )
                findViewById<AutofitTextView>(R.id.marineCardSumInsure).setText(policyData?.sumInsured)
                findViewById<View>(R.id.itemCardMarine).setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Wraps the base context so layout inflation passes through the ViewPump interceptors set up
     * in onCreate.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    /**
     * Downloads the PA logo on a background thread and sets it on the main thread. It reads
     * policyData when the task runs, which is after feedNewPolicy may have replaced it.
     */
    private fun feedOutsourceLogo() {
        object : AsyncTask<String, Void, Bitmap?>() {
            override fun doInBackground(vararg params: String?): Bitmap? {
                return ConvertUtil.convertImageUrlToBitmap(policyData?.outsourceLogoUrl)
            }

            override fun onPostExecute(result: Bitmap?) {
                super.onPostExecute(result)
                // The bitmap is passed through unchanged, including a null result from the
                // conversion.
                findViewById<ImageView>(R.id.paImageCard).setImageBitmap(result)
                findViewById<View>(R.id.itemCardPa).setVisibility(View.VISIBLE)
            }
        }.execute()
    }

    /**
     * Picks the endpoint from paymentActivityStatus and the request variant from login state, then
     * runs the call with a blocking execute() on the background thread. The returned string is
     * unused. onPostExecute calls setUpData after success, a non-success code or an IOException
     * alike, so the screen falls back to the intent's policy whenever no new one was fetched.
     */
    private fun feedNewPolicy() {
        object : AsyncTask<String, Void, String>() {
            override fun doInBackground(vararg params: String?): String {
                try {
                    val service = Interface.retrofit.create(Interface::class.java)
                    val response: Response<*>?
                    response = if (policyData!!.paymentActivityStatus == ConstantCommon.PAY_BILL) {
                        // A non-blank access token selects the overload with the bearer header;
                        // otherwise the call goes out without it. The renewal branch below checks
                        // User.username instead of the token.
                        if (StringUtils.isNotBlank(Token.mAccessToken)) {
                            service.paybillGetPolicy(
                                getString(R.string.locale),
                                paybillResponse!!.paybills!!.transactionId,
                                Token.getBearerToken(),
                                "application/json"
                            )
                                .execute()
                        } else {
                            service.paybillGetPolicy(
                                getString(R.string.locale),
                                paybillResponse!!.paybills!!.transactionId
                            ).execute()
                        }
                    } else {
                        if (StringUtils.isNotBlank(User.username)) {
                            service.renewGetNewPolicy(
                                getString(R.string.locale), policyData?.policyNo,
                                Token.getBearerToken(), "application/json"
                            ).execute()
                        } else {
                            service.renewGetNewPolicy(
                                getString(R.string.locale),
                                policyData?.policyNo
                            ).execute()
                        }

                    }

                    if (response!!.isSuccessful) {
                        info { "resonpse url : ${response.raw().request().url()}" }
                        info { "policy data renewal : ${Gson().toJson(response.body())}" }
                        // Both endpoints' bodies are cast to RenewalResponse2. Only IOException is
                        // caught below, so a body of another type would throw ClassCastException
                        // out of the task.
                        renewalResponse = response.body() as RenewalResponse2?
                        // Fall back to policyCards when the response has no renewal list
                        if (renewalResponse != null && renewalResponse!!.renewal == null) {
                            // Assigning to the body object itself means the second cast of
                            // response.body() below sees the substituted list.
                            if (renewalResponse!!.policyCards !== null) {
                                renewalResponse!!.renewal = renewalResponse!!.policyCards
                            }
                        }


                        val list = (response.body() as RenewalResponse2?)?.renewal
                        // A null or empty list leaves policyData as it came from the intent;
                        // otherwise entry 0 becomes the policy shown on the main card.
                        if (list != null && list.size > 0) {
                            policyData = list.get(0)
                        }
                    } else {
                        // On a non-success code the response is only logged, and policyData keeps
                        // its intent value.
                        info { "resonpse code : ${response.code()}" }
                        info { "resonpse url : ${response.raw().request().url()}" }
                    }
                } catch (e: IOException) {
                    // Only network or IO failures land here; the task still returns normally, so
                    // setUpData runs with the intent's policy.
                    info { "no new Policy number" }
                }

                return ""
            }

            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                setUpData()
                // The "see policy" link appears only when a username is set, the same login test
                // the renewal request uses.
                if (!StringUtils.isBlank(User.username))
                    findViewById<TextView>(R.id.tvSeePolicy).setVisibility(View.VISIBLE)
            }

        }.execute()
    }

    /**
     * Joins title, first name and last name with single spaces; callers uppercase the result. For
     * example, Mr, X and Y give "Mr X Y", shown as "MR X Y". A null part appears as the text
     * "null".
     */
    private fun getInsuranceName(data: PolicyData): String {
        return data.title + " " + data.firstName + " " + data.lastName

    }

    override fun onResume() {
        super.onResume()
        // Clears the shared finish flag each time this screen comes to the front, so the flag is
        // set only after the finish button has been pressed since then.
        PageStatusCommon.setFinishStatus(false)
    }
}
