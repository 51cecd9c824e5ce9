/*
 * Returns a success code, a message and the new transaction id.
 */
package com.cylatra.tipapp.buyinsure.model

class GetNewPyamentTransResponse(val success:Int, val message:String, val transactionId:String)
