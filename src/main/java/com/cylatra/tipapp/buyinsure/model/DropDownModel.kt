/*
 * Plain holder filled per list entry; id starts as an empty string while label and description
 * start null.
 */
package com.cylatra.tipapp.buyinsure.model

/**
 * One entry of a master-data drop-down list (car types, engine classes): its code, the text shown
 * and a longer description.
 */
class DropDownModel {
    var id: String = ""
    var label: String? = null
    var description: String? = null
}
