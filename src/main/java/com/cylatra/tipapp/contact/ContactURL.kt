/*
 * Relative endpoint paths for location data; POI holds an {id} placeholder for one point.
 */
package com.cylatra.tipapp.contact

object ContactURL {
    const val PROVINCE_LIST = "location/province/third/party/list"
    const val DISTRICT_LIST = "location/district/third/party/list"
    const val POI_LIST = "location/poi/third/party/list"
    const val POI = "location/poi/third/party/{id}"
}
