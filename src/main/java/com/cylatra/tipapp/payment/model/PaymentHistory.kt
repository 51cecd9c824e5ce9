/*
 * Plain holder of one list row, with every property nullable and null by default, so a header row
 * can leave the payment fields unset.
 */
package com.cylatra.tipapp.payment.model

/**
 * One row of the payment history list: a date header, an application-type header or a payment
 * (type is one of ConstantPaymentNotification's HEADER / APPLICATION_TYPE / DETAIL).
 */
class PaymentHistory {
    /**
     * Nullable, so a row whose type was never set matches none of the row-kind constants.
     */
    var type: Int? = null
    var paymentHistoryDate: String? = null
    var historyApplicationType: String? = null
    var transactionId: String? = null
    var productDesc: String? = null
    var detailDesc: String? = null
    var totalPremium: String? = null
    var acknowledge: String? = null
    var effectiveDate: String? = null
    var expiryDate: String? = null
    var productType: String? = null
    var subClass: String? = null
}
