/*
 * Holds premium, duty, VAT and total amounts as strings.
 */
package com.cylatra.tipapp.buyinsure.model

class Premium {
  val premium: String = ""
  val dutyAmount: String = ""
  val vatAmount: String? = ""
  val totalPremium: String? = ""

  //nullable
  val resultCode: String? = ""
}
