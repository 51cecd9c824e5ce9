/*
 * Wraps a single place under data, which starts null.
 */
package com.cylatra.tipapp.contact.model

/**
 * One place, by its id.
 */
class LocationDetailResult {
    var data: LocationData? = null
}
