/*
 * One car brand entry with read-only id and label strings.
 */
package com.cylatra.tipapp.buyinsure.model

class CarBrandData {

	val id = ""

	val label = ""

}
