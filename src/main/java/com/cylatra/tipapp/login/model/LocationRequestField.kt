/*
 * Every field is nullable: coordinates as strings, title, category, area ids, a car flag and
 * paging.
 */
package com.cylatra.tipapp.login.model

data class LocationRequestField(
    val lat: String?,
    val lon:String?,
    val title:String?,
    val categoryName: String?,
    val provinceId:String?,
    val districtId:String?,
    val isCarAvailable:Boolean?,
    val page:Int?,
    val limit:Int?
)
