/*
 * Lists carover options, each with an id, a label and a description.
 */
package com.cylatra.tipapp.buyinsure.model

class Carover(val carover: List<CaroverData>) {
    class CaroverData(val id:String, val label:String, val desc:String)

}
