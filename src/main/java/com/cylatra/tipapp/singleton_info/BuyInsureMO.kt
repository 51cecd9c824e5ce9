/*
 * Process-wide singleton holding the state of one purchase in progress: transaction and policy
 * identifiers, product, assured person, motor details, current step, four status strings and car
 * type. Being an object, one instance is shared by every caller, so values persist until clear()
 * returns each field to null, an empty string or 0.
 */
package com.cylatra.tipapp.singleton_info

import com.cylatra.tipapp.buyinsure.model.AssuredDetail
import com.cylatra.tipapp.buyinsure.model.CarType
import com.cylatra.tipapp.buyinsure.model.Motor

object BuyInsureMO {

    var transactionId: String? = null
    var policyNumber = ""
    var policyNumber2 = ""
    var productCode = ""
    var productName = ""
    @JvmField var  assuredDetail: AssuredDetail? = null
    @JvmField var  motor: Motor? = null
    @JvmField var step: Int = 0

    var extraserviceStatus = ""
    var driverStatus = ""
    var carinspectionStatus = ""
    var carlicenseConditionStatus = ""

    var carType: CarType? = null

    fun clear(){
        transactionId = null
        policyNumber = ""
        policyNumber2 = ""
        productCode = ""
        productName = ""
        assuredDetail = null
        motor = null
        step = 0

        extraserviceStatus = ""
        driverStatus = ""
        carinspectionStatus = ""
        carlicenseConditionStatus = ""

        carType = null
    }

    // Java-style accessors, which some Kotlin callers use.
    fun getAssuredDetail() = assuredDetail
    fun setAssuredDetail(value: AssuredDetail?) { assuredDetail = value }
    fun getMotor() = motor
    fun getStep() = step
}
