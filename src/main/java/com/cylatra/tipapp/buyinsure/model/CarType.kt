/*
 * Gson reads the JSON key carType into carTypeItem, a nullable dropdown list.
 */
package com.cylatra.tipapp.buyinsure.model

import com.google.gson.annotations.SerializedName

class CarType {
    @SerializedName("carType")
    var carTypeItem:List<DropDownModel>? = null
}
