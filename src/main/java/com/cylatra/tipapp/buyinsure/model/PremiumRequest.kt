/*
 * Carries the inputs for a premium request, with every field nullable and null until set.
 */
package com.cylatra.tipapp.buyinsure.model

import com.google.gson.annotations.SerializedName

open class PremiumRequest {
  var sumInsure: String? = null
  var driver1BirthDate: String? = null
  var driver2BirthDate: String? = null
  var extraServiceFlag: String? = null
  var motorType: String? = null
  var specName: String? = null
  var carSubType: String? = null
  var packageType: String? = null
  var modelYear: String? = null
  var brandName: String? = null
  var modelName: String? = null
  /**
   * Gson reads and writes this under the JSON key isOverFlag, the name Motor and MotoRequest use.
   */
  @SerializedName("isOverFlag") var overFlag: String? = null
}
