/*
 * Mutable quotation request whose fields are all nullable strings, left null until a caller sets
 * them.
 */
package com.cylatra.tipapp.buyinsure.model

import com.google.gson.annotations.SerializedName

open class RequestQuotationRequest{
    var carGroup:String? = null
    var carSubType:String? = null
    var specName:String? = null
    var modelYear:String? = null
    var modelName:String? = null
    var brandName:String? = null
    var packageType:String? = null
    var sumInsure:String? = null
    var productType:String? = null
    /**
     * Gson maps this field to the JSON key isOverFlag.
     */
    @SerializedName("isOverFlag") var overFlag:String? = null
}
