/*
 * Open so the category results share this shape; records start as an empty list, data as null.
 */
package com.cylatra.tipapp.contact.model

/**
 * A page of places.
 */
open class LocationContactResult {
    var data: LocationResultData? = null

    class LocationResultData {
        var records: List<LocationData> = emptyList()
    }
}
