/*
 * Mutable purchase-confirmation request: transaction id, assured and motor request objects, and a
 * post flag, all null by default.
 */
package com.cylatra.tipapp.singleton_info

import com.cylatra.tipapp.buyinsure.model.AssuredDetailRequest
import com.cylatra.tipapp.buyinsure.model.MotoRequest

class ConfirmBuyRequest {
    var transactionId: String? = null
    var  assuredDetail: AssuredDetailRequest? = null
    var  motor: MotoRequest? = null
    var postFlag: String? = null
}
