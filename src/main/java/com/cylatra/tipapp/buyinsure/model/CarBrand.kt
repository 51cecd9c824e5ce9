/*
 * Response wrapper holding a status code, a message and the list of car brands.
 */
package com.cylatra.tipapp.buyinsure.model

 open class CarBrand (
	val success: Int,
	val message: String,
	val carbrands: List<CarBrandData>
)
