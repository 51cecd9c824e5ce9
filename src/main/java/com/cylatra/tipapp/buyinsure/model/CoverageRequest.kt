/*
 * Collects car, package and driver details for a coverage request, and every field is a nullable
 * string that starts empty.
 */
package com.cylatra.tipapp.buyinsure.model

import com.google.gson.annotations.SerializedName

open class CoverageRequest {
    var specName:String? = ""
    var brandName:String? = ""
    var carSubType:String? = ""
    /**
     * Gson writes and reads this field under the JSON key isOverFlag, not overFlag.
     */
    @SerializedName("isOverFlag") var overFlag:String? = ""
    var sumInsure:String? = ""
    var modelYear:String? = ""
    var modelName:String? = ""
    var motorType:String? = ""
    var packageType:String? = ""
    var driver1BirthDate:String? = ""
    var driver2BirthDate:String? = ""
    var extraServiceFlag:String? = ""
}
