/*
 * Reports the payment status with a success code, a message and two policy numbers.
 */
package com.cylatra.tipapp.buyinsure.model

open class GetPaymentStatusResponse(val success:Int, val message:String, val paymentStatus:String, val policyNumber:String, val policyNumber2:String)
