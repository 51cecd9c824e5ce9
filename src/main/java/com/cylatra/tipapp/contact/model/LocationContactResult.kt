package com.cylatra.tipapp.contact.model

/**
 * A page of places: data.records. The hospital, garage and branch calls parse the same reply into
 * the subclasses so each list's subscriber gets only its own results.
 */
open class LocationContactResult {
    var data: LocationResultData? = null

    class LocationResultData {
        var records: List<LocationData> = ArrayList()
    }
}
