/*
 * Shared singleton for a product whose code starts empty, with a coverage list and a private
 * selection flag behind isSelected/setSelected.
 */
package com.cylatra.tipapp.singleton_info

import com.cylatra.tipapp.buyinsure.model.Coverage

object MotorTipLady {

    var productCode = ""
    var coverages: MutableList<Coverage>? = mutableListOf()

    private var isSelected = false

    fun isSelected(): Boolean {
        return isSelected
    }

    fun setSelected(selected: Boolean) {
        isSelected = selected
    }
}
