/*
 * Shared singleton for the 3Plus product: its code, a coverage list starting empty, and a private
 * selection flag behind isSelected/setSelected.
 */
package com.cylatra.tipapp.singleton_info

import com.cylatra.tipapp.buyinsure.model.Coverage

object Motor3Plus {

    var productCode = "3Plus"
    var coverages: MutableList<Coverage>? = mutableListOf()

    private var isSelected = false

    fun isSelected(): Boolean {
        return isSelected
    }

    fun setSelected(selected: Boolean) {
        isSelected = selected
    }
}
