/*
 * Immutable reply carrying a success code, a message and SumInsureData options.
 */
package com.cylatra.tipapp.buyinsure.model

class SumInsure (val success: Int,
                 val message:String,
                 val sumInsure:List<SumInsureData>
){
}
