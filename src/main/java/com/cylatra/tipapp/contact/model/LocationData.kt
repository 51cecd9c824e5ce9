package com.cylatra.tipapp.contact.model

/**
 * One place (hospital, garage or branch) from the location service. lat/lon arrive as text; blank
 * or "0" means the place has no position. isOpen is not sent by the server: the list keeps a row's
 * expanded state in it.
 */
class LocationData {
    var title: String? = null
    var address: String? = null
    var website: String? = null
    var phone: String? = null
    var callOutNumber: String? = null
    var province: String? = null
    var district: String? = null
    var lat: String = ""
    var lon: String = ""
    var buildingImageURLs: List<String>? = null
    var isOpen: Boolean? = null
}
