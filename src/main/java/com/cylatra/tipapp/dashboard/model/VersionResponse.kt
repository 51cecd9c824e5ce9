/*
 * A Gson model whose version string stays null when the JSON has no "version" key.
 */
package com.cylatra.tipapp.dashboard.model

import com.google.gson.annotations.SerializedName

class VersionResponse {

  @SerializedName("version")
  var version: String? = null

}
