/*
 * Immutable reply carrying a success code, a message and a list of Package offers.
 */
package com.cylatra.tipapp.buyinsure.model

open class RequestQuotationCompalsoryResponse(val success: Int,
                                              val message: String,
                                              val packages: List<Package>
) {
}
