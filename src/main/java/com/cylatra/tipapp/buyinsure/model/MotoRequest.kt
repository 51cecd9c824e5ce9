/*
 * Builds a request by copying motor details from the Motor singleton into its own fields through
 * initInstance, which returns the same instance so it can be chained after construction. Only the
 * fields both types share are copied, so Motor's display texts, package data and newCar stay
 * behind.
 */
package com.cylatra.tipapp.buyinsure.model

class MotoRequest {
  var compulsoryCode: String? = null
  var specName: String? = null
  /**
   * weight, sumInsureAmount, seatNumber and includedMocFlag are typed Any? because Motor holds
   * them as Any?. After Motor.clear they carry an empty string, not a number.
   */
  var weight: Any? = null
  var registerFlag: String? = null
  var licenseNumber: String? = null
  var typeName: String? = null
  var sumInsureAmount: Any? = null
  var modelYear: String? = null
  var modelName: String? = null
  var voluntaryCode: String? = null
  var subClass: String? = null
  var type: String? = null
  var brandName: String? = null
  var engineNumber: String? = null
  var provinceName: String? = null
  var engineCC: String? = null
  var motorClass: String? = null
  var chassisNumber: String? = null
  var effectiveDate: String? = null
  var seatNumber: Any? = null
  var expiryDate: String? = null
  var insurePremium: Double = 0.0
  var carSubType: String? = null
  var includedMocFlag: Any? = null
  var purchasedDate: String? = null
  var extraServiceFlag: String? = null
  var driverList: List<Driver>? = mutableListOf()
  var isOverFlag: String? = null
  var insurerDriveFlag: String = ""

  /**
   * A null argument leaves every field untouched and returns this.
   */
  fun initInstance(motor: Motor?): MotoRequest {
    if (motor == null) {
      return this
    }
    compulsoryCode = motor.compulsoryCode
    specName = motor.specName
    weight = motor.weight
    registerFlag = motor.registerFlag
    licenseNumber = motor.licenseNumber
    typeName = motor.typeName
    sumInsureAmount = motor.sumInsureAmount
    modelYear = motor.modelYear
    modelName = motor.modelName
    voluntaryCode = motor.voluntaryCode
    subClass = motor.subClass
    type = motor.type
    brandName = motor.brandName
    engineNumber = motor.engineNumber
    provinceName = motor.provinceName
    engineCC = motor.engineCC
    motorClass = motor.motorClass
    chassisNumber = motor.chassisNumber
    effectiveDate = motor.effectiveDate
    seatNumber = motor.seatNumber
    expiryDate = motor.expiryDate
    insurePremium = motor.insurePremium
    carSubType = motor.carSubType
    includedMocFlag = motor.includedMocFlag
    purchasedDate = motor.purchasedDate
    extraServiceFlag = motor.extraServiceFlag
    // driverList takes the same list reference as Motor.drivers, so later edits to that list show
    // here until Motor.clear assigns a new list.
    driverList = motor.drivers
    isOverFlag = motor.isOverFlag
    insurerDriveFlag = motor.insurerDriveFlag

    return this
  }
}
