/*
 * Mutable response code and description pair, both null until set.
 */
package com.cylatra.tipapp.buyinsure.model

open class TipCallbackResponse {
    var responseCode:String? = null
    var responseDesc:String? = null
}
