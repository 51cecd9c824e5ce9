/*
 * Carries a success code, a message and a list of coverage entries.
 */
package com.cylatra.tipapp.buyinsure.model

open class GetCoverPlanResponse(val success:Int, val message:String, val coverages:List<Coverage>)
