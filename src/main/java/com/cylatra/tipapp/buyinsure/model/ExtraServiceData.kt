/*
 * Holds a mutable id and label pair, and both start as empty strings.
 */
package com.cylatra.tipapp.buyinsure.model

class ExtraServiceData {
    var id:String = ""
    var label:String = ""
}
