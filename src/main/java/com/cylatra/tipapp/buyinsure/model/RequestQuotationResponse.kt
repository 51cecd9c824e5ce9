/*
 * Immutable quotation reply holding a success code, a message and the offered Package list.
 */
package com.cylatra.tipapp.buyinsure.model

open class RequestQuotationResponse(val success: Int,
                                    val message: String,
                                   val packages:List<Package>
) {
}
