package com.cylatra.tipapp.buyinsure.model

/**
 * Every field is nullable and defaults to null, so an unset orderId stays null rather than an
 * empty string.
 */
class RequestGetPaymentStatus {
    @JvmField var orderId:String? = null

    // Java-style accessor, which some Kotlin callers use.
    fun setOrderId(value: String?) { orderId = value }
}
