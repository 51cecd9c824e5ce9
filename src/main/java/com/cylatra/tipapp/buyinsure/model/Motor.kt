/*
 * Holds the one set of motor details the app works on at a time, as a process-wide singleton that
 * any code can read and write. MotoRequest.initInstance copies a subset of these fields into a
 * request, so they must be filled before it runs. clear empties them for the next round, and
 * isOverFlag can also be reached under a second name, overFlag.
 */
package com.cylatra.tipapp.buyinsure.model

object Motor {
    var compulsoryCode: String? = null
    var specName: String? = null
    var weight: Any? = null
    var registerFlag: String? = null
    var licenseNumber: String? = null
    var typeName: String? = null
    var sumInsureAmount: Any? = null
    var modelYear: String? = null
    var modelName: String? = null
    var voluntaryCode: String? = null
    var subClass: String? = null
    var subTypeName: String? = null
    var type: String? = null
    var brandName: String? = null
    var engineNumber: String? = null
    var provinceName: String? = null
    var engineCC: String? = null
    var engineCCText: String? = ""
    var motorClass: String? = null
    var chassisNumber: String? = null
    var effectiveDate: String? = null
    var seatNumber: Any? = null
    var expiryDate: String? = null
    var insurePremium: Double = 0.0
    var carSubType: String? = null
    var carSubTypeText: String? = null
    var includedMocFlag: Any? = null
    var purchasedDate: String? = null
    var netAmountCompalsory: Double? = 0.0
    var useTypeId: String? = null
    var packageName: String? = null
    var typePackage: String? = null
    var extraServiceFlag: String? = null
    var newCar: Boolean = false
    var insurerDriveFlag: String = ""
    var isOverFlag: String? = null
    /** The same value, under the name some callers write it by. */
    var overFlag: String?
        get() = isOverFlag
        @JvmName("overFlag") set(value) { isOverFlag = value }
    var drivers: MutableList<Driver>? = mutableListOf()
    var carGroup: String = ""
    var productName: String = ""
    var extraServiceFlagLabel: String = ""

    /**
     * Resets fields to empty strings, not null, so nullable String and Any? fields read as ""
     * afterwards. isOverFlag alone returns to null, which also empties overFlag. Numbers go back
     * to 0.0 and newCar to false. drivers gets a fresh list rather than being emptied, so a list
     * already handed out keeps its entries.
     */
    fun clear() {
        compulsoryCode = ""
        specName = ""
        weight = ""
        registerFlag = ""
        licenseNumber = ""
        typeName = ""
        sumInsureAmount = ""
        modelYear = ""
        modelName = ""
        voluntaryCode = ""
        subClass = ""
        subTypeName = ""
        type = ""
        brandName = ""
        engineNumber = ""
        provinceName = ""
        engineCC = ""
        engineCCText = ""
        motorClass = ""
        chassisNumber = ""
        effectiveDate = ""
        seatNumber = ""
        expiryDate = ""
        insurePremium = 0.0
        carSubType = ""
        includedMocFlag = ""
        purchasedDate = ""
        netAmountCompalsory = 0.0
        useTypeId = ""
        packageName = ""
        extraServiceFlag = ""
        insurerDriveFlag = ""
        newCar = false
        isOverFlag = null
        drivers = mutableListOf()
        carGroup = ""
        productName = ""
        extraServiceFlagLabel = ""
        carSubTypeText = ""
    }
}
