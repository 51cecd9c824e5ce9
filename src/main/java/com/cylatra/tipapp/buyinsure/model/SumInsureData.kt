/*
 * One id and label pair; both default to empty strings.
 */
package com.cylatra.tipapp.buyinsure.model

class SumInsureData {
    val id: String = ""
    val label: String = ""
}
