/*
 * The list and each Place's id and name are nullable and start null.
 */
package com.cylatra.tipapp.contact.model

/**
 * The provinces, or the districts of a province, that places can be searched in.
 */
class PlaceResult {
    var data: List<Place>? = null

    class Place {
        var id: String? = null
        var name: String? = null
    }
}
