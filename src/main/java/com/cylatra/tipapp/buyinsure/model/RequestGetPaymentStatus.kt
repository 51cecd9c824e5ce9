package com.cylatra.tipapp.buyinsure.model

/**
 * Every field is nullable and defaults to null, so an unset orderId stays null rather than an
 * empty string.
 */
class RequestGetPaymentStatus {
    var orderId:String? = null
}
