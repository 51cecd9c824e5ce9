package com.cylatra.tipapp.buyinsure.model.location

/**
 * zipcode is a String, so leading zeros are kept.
 */
open class Zipcode (val zipcode: String)
