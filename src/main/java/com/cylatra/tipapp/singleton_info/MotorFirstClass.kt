/*
 * Shared singleton for a product whose code starts empty, holding coverages, a driver list, and
 * private selection and driver flags.
 */
package com.cylatra.tipapp.singleton_info

import com.cylatra.tipapp.buyinsure.model.Coverage
import com.cylatra.tipapp.buyinsure.model.Driver

object MotorFirstClass {

    var productCode = ""
    var coverages: MutableList<Coverage>? = mutableListOf()
    /**
     * A val, so the list reference is fixed; only its contents can change.
     */
    val drivers: ArrayList<Driver> = arrayListOf()

    private var isSelected = false

    fun isSelected(): Boolean {
        return isSelected
    }

    fun setSelected(selected: Boolean) {
        isSelected = selected
    }

    private var isDriver = false

    fun isDriver(): Boolean {
        return isDriver
    }

    fun setDriver(selected: Boolean) {
        isDriver = selected
    }
    var driver: Boolean
        get() = isDriver
        @JvmName("driver") set(value) = setDriver(value)

}
