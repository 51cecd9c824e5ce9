/*
 * Holds a car model reply: a success code, a message and the list of models.
 */
package com.cylatra.tipapp.buyinsure.model

open class CarModel(val success:Int, val message:String, val carmodels: List<CarModelData>)
