/*
 * Pairs an id with a display label, and both start as empty strings.
 */
package com.cylatra.tipapp.buyinsure.model

class CarModelData {
    val id:String = ""
    val label:String = ""
}
