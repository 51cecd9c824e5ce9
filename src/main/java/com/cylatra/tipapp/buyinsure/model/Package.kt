/*
 * Exposes product data read-only: code, name, coverages, an optional Premium and four status
 * strings. Only this class can assign premium.
 */
package com.cylatra.tipapp.buyinsure.model

class Package {
  val productCode: String = ""
  val productName: String = ""
  val coverages: MutableList<Coverage> = mutableListOf()
  var premium: Premium? = null
    private set
  val extraserviceStatus: String = ""
  val driverStatus: String = ""
  val carinspectionStatus: String = ""
  val carlicenseConditionStatus: String = ""
}
