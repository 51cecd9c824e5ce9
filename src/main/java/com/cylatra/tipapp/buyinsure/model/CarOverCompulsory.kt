/*
 * Gson maps the JSON key carover onto this nullable dropdown list.
 */
package com.cylatra.tipapp.buyinsure.model

import com.google.gson.annotations.SerializedName

class CarOverCompulsory {
    @SerializedName("carover")
    var carover:List<DropDownModel>? = null
}
