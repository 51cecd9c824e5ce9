/*
 * Integer codes HEADER=1 and DETAIL=2 plus string keys, all held as instance members, so callers
 * must construct an instance.
 */
package com.cylatra.tipapp.constant

class ConstantNotificationAdapter {
    val HEADER = 1
    val DETAIL = 2

    val POLICY_NUMBER_INTENT = "POLICY NUMBER"
    val CONCLUDE_STATUS_INTENT = "CONCLUDE STATUS"
    val PAYMENT_INSURANCE_STATUS = "payment insurance"

    val PAYMENT = "payment"
}
