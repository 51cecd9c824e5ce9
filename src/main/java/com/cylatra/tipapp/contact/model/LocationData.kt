/*
 * Coordinates are held as text defaulting to empty strings, not as numbers; every other field is
 * nullable and starts null, including id and isOpen.
 */
package com.cylatra.tipapp.contact.model

/**
 * One place (hospital, garage or branch) with where it is and how to reach it.
 */
class LocationData {
    var id: Int? = null
    var lat: String = ""
    var lon: String = ""
    var title: String? = null
    var address: String? = null
    var website: String? = null
    var phone: String? = null
    var callOutNumber: String? = null
    var province: String? = null
    var district: String? = null
    var buildingImageURLs: List<String>? = null
    var isOpen: Boolean? = null
}
