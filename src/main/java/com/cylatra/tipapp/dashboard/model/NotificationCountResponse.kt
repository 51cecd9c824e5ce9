/*
 * A Gson model for the count field, which stays null if the JSON omits it.
 */
package com.cylatra.tipapp.dashboard.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationCountResponse {

  @SerializedName("count")
  @Expose
  var count: String? = null

}
