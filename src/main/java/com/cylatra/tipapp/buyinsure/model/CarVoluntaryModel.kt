/*
 * Wraps a list of voluntary options, each an id and a label.
 */
package com.cylatra.tipapp.buyinsure.model

class CarVoluntaryModel(val carvoluntary:List<CarVoluntary>) {
    class CarVoluntary(val id:String, val label:String)
}
