/*
 * A single instance, reached through getInstance, whose markServiceOnMap adds a marker with an
 * icon decoded from a drawable resource and returns that marker. Passing a null map throws a
 * NullPointerException from the !! operator.
 */
package com.cylatra.tipapp.builderblock.util

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Places points of interest on a map.
 */
class PoiUtils private constructor() {

    /** Adds a marker with the given icon at the position and returns it. */
    fun markServiceOnMap(map: GoogleMap?, position: LatLng, iconRes: Int): Marker =
        map!!.addMarker(MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(iconRes)))!!

    companion object {
        private val instance = PoiUtils()

        @JvmStatic
        fun getInstance(): PoiUtils = instance
    }
}
