/*
 * Bundles a transaction id, product name and post flag with nested assured, benefit and motor
 * parts, and only productName is non-null.
 */
package com.cylatra.tipapp.buyinsure.model

open class ConfirmVoluntaryRequest {
    var transactionId:String? = null
    var productName:String = ""
    var postFlag:String? = null

    var assuredDetail:AssuredDetailRequest? = null
    var benefitAssured:BenefitAssuredRequest? = null
    var motor:MotoRequest? = null
}
