package com.cylatra.tipapp.buyinsure.model.location

/**
 * Same read-only id/label shape as the other location data classes.
 */
class ProvinceData {
    val id: String = ""
    val label: String = ""
}
