/*
 * Mutable bag of nullable strings about a customer, their car and policy, plus tracking fields;
 * nothing is checked here, so any field may stay null.
 */
package com.cylatra.tipapp.buyinsure.model

class TipMoOtherCallBack {
    var voluntaryCode:String? = null
    /**
     * These input name and ID fields are kept apart from the customer fields below; nothing here
     * links or copies them.
     */
    var inputFirstName:String? = null
    var inputLastName:String? = null
    var inputCitizenId:String? = null
    var customerName:String? = null
    var customerLastName:String? = null
    var customerPhone:String? = null
    var customerEmail:String? = null
    var policyNo:String? = null
    var productTypeAliasName:String? = null
    var carModelName:String? = null
    var carBrandName:String? = null
    var carSpecName:String? = null
    var carEngineSize:String? = null
    var carYear:String? = null
    var trackingPage:String? = null
    var trackingSource:String? = null
    var adminReceiveMail:String? = null
    var remark:String? = null
    var customerOtherContact1:String? = null
    var customerOtherContact2:String? = null
}
