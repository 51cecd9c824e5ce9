package com.cylatra.tipapp.buyinsure.model.location

/**
 * Same id/label shape as AmphurData and ProvinceData.
 */
class DistrictData {
    val id: String = ""
    val label: String = ""
}
