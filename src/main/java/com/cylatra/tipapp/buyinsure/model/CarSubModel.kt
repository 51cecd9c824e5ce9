/*
 * Wraps car spec entries with a success code and message, and each entry carries an id, label and
 * car group.
 */
package com.cylatra.tipapp.buyinsure.model

open class CarSubModel(val success:Int, val message:String, val carspecs: List<CarSubModel.CarSubModelData>) {
    class CarSubModelData(val id:String, val label:String, val carGroup:String)

}
