/*
 * Holds the result of a buy confirmation, and every field may be null.
 */
package com.cylatra.tipapp.buyinsure.model

class ConfirmBuyResponse {
    var transactionId:String? = null
    var policyNumber:String? = null
    var responseCode:String? = null
    var responseDesc:String? = null
}
