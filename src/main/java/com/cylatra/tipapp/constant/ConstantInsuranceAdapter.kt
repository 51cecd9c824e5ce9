/*
 * Distinct integer codes from 1 to 7, one per insurance kind, held as instance members.
 */
package com.cylatra.tipapp.constant

class ConstantInsuranceAdapter {
    val TYPE_MOTOR = 1
    val TYPE_PA = 2
    val TYPE_TA = 3
    val TYPE_FR_HOUSE = 4
    val TYPE_FR_CONDO = 5
    val TYPE_GENERAL = 6
    val TYPE_MARINE = 7
}
