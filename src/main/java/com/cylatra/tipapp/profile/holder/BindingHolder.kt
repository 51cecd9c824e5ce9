/*
 * Copies an InsuranceCard's fields into the views of the holder for one card type, with one method
 * per holder class. Each method opens the card with apply and then the holder with with. Inside
 * that nesting, bare names look up the holder first and the card second, which is why some lines
 * must qualify card fields as this@apply. Every method builds the insured's name the same way
 * through getInsuranceName. Only the PA method sets an image or changes visibility, and it sets
 * the VIP badge both ways.
 */
package com.cylatra.tipapp.profile.holder

import android.view.View

import com.cylatra.tipapp.profile.model.InsuranceCard

class BindingHolder {

    fun motorVoluntaryHolder(motorViewHolder: MotorHolder, insuranceCard: InsuranceCard) {
        insuranceCard.apply {
            with(motorViewHolder) {
                policyNumber.text = policyNo
                // Inside with, this is the holder, so this@apply is needed to pass the card.
                name.text = getInsuranceName(this@apply)
                insurancePlan.text = packageType
                sumInsure.text = sumInsured
                effectiveDateExpireDate.text = effectiveDateExpiryDate
                carLicenseNumber.text = carLicenseNo
            }
        }

    }

    fun paHolder(paHolder: PaHolder, insuranceCard: InsuranceCard) {
        insuranceCard.apply {
            with(paHolder) {
                name.text = getInsuranceName(this@apply)
                // Only the PA binding appends an asterisk to the policy number; for example, a
                // policyNo of P1 shows as P1*.
                policyNumber.text = policyNo + "*"
                planName.text = packageType
                sumInsure.text = sumInsured
                effectiveDateExpireDate.text = effectiveDateExpiryDate
                paCardMobileCall.text = supportContact
                // The bitmap comes straight from the card; binding it on every call replaces any
                // image a recycled holder still showed.
                imageOutsourceUrl.setImageBitmap(imageOutSource)
                // Only "Y" shows the VIP badge; any other value hides it, so a recycled
                // holder does not keep a badge from an earlier VIP card.
                if (vipFlag == "Y") {
                    tvVip.visibility = View.VISIBLE
                } else {
                    tvVip.visibility = View.GONE
                }
            }
        }

    }

    fun taHolder(taHolder: TaHolder, insuranceCard: InsuranceCard) {
        insuranceCard.apply {
            with(taHolder) {
                name.text = getInsuranceName(this@apply)
                policyNumber.text = policyNo
                planName.text = packageType
                // TaHolder also has an effectiveDate view, so an unqualified name would refer to
                // the holder's view and not to the card's text.
                effectiveDate.text = this@apply.effectiveDate
                endDate.text = expiryDate
                // tvHotline is nullable, so the safe call skips the hotline when the holder has no
                // such view.
                tvHotline?.text = supportContact
            }
        }

    }

    fun frHouseHolder(fireHouseHolder: FireHouseHolder, insuranceCard: InsuranceCard) {
        insuranceCard.apply {
            with(fireHouseHolder) {
                policyNumber.text = policyNo
                name.text = getInsuranceName(this@apply)
                effectiveDateExpireDate.text = effectiveDateExpiryDate
                sumInsure.text = sumInsured
                // FireHouseHolder has its own location view, so the card's value must be qualified
                // to avoid assigning the view to itself.
                location.text = this@apply.location
            }
        }

    }

    fun frCondoHolder(fireCondoHolder: FireCondoHolder, insuranceCard: InsuranceCard) {
        insuranceCard.apply {
            with(fireCondoHolder) {
                policyNumber.text = policyNo
                name.text = getInsuranceName(this@apply)
                effectiveDateExpireDate.text = effectiveDateExpiryDate
                location.text = this@apply.location
                sumInsure.text = sumInsured
            }
        }
    }

    fun generalHolder(generalHolder: GeneralHolder, insuranceCard: InsuranceCard) {
        insuranceCard.apply {
            with(generalHolder) {
                // GeneralHolder names its name view insuranceName, unlike the other holders.
                insuranceName.text = getInsuranceName(this@apply)
                policyNumber.text = policyNo
                planName.text = packageType
                sumInsure.text = sumInsured
                effectiveDateExpireDate.text = effectiveDateExpiryDate

            }
        }
    }

    fun marineHolder(marineHolder: MarineHolder, insuranceCard: InsuranceCard) {
        insuranceCard.apply {
            with(marineHolder) {
                name.text = getInsuranceName(this@apply)
                policyNumber.text = policyNo
                planName.text = packageType
                sumInsure.text = sumInsured
                effectiveDateExpireDate.text = effectiveDateExpiryDate
            }
        }

    }

    /**
     * Joins title, first name and last name with single spaces; for example, A, B and C give "A B
     * C".
     */
    private fun getInsuranceName(insuranceCard: InsuranceCard): String {
        return insuranceCard.title + " " + insuranceCard.firstname + " " + insuranceCard.lastname
    }
}
