/*
 * Carries a success code, a message and a list of sub-type id and label pairs.
 */
package com.cylatra.tipapp.buyinsure.model

open class CarSubType(val success:Int, val message:String, val data: List<CarSubType.CarSubTypeData>) {
    class CarSubTypeData(val id:String, val label:String)

}
