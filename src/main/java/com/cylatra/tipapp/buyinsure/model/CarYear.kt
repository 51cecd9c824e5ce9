/*
 * Holds the selectable car years as id and label pairs.
 */
package com.cylatra.tipapp.buyinsure.model

open class CarYear(val carYear : List<CarYearData>) {
    class CarYearData(val id:String, val label:String)

}
