/*
 * Describes one coverage line by its type, sequence, description, cover amount and unit.
 */
package com.cylatra.tipapp.buyinsure.model

class Coverage {
    val type:String = ""
    val seq:String = ""
    val description:String = ""
    val cover:String = ""
    val coverUnit:String = ""
}
