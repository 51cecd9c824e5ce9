/*
 * Drives a FlexyStepIndicator's current step and step count through properties and setter methods.
 * The step count is stored as a list of empty descriptions, and the size of that list is the
 * count.
 */
package com.cylatra.tipapp.builderblock.delegate

import com.akexorcist.library.flexystepindicator.FlexyStepIndicator

class StepIndicatorHelperDelegate(private var stepIndicator: FlexyStepIndicator) {

    fun setCurrentStepIndex(stepIndex: Int) {
        stepIndicator.currentIndex = stepIndex
    }
    var currentStepIndex: Int
        get() = stepIndicator.currentIndex
        @JvmName("currentStepIndex") set(value) = setCurrentStepIndex(value)
    var totalStepCount: Int
        get() = stepIndicator.stepDescriptionList.size
        @JvmName("totalStepCount") set(value) = setTotalStepCount(value)

    fun setTotalStepCount(totalStepCount: Int) {
        // A count of 3 builds three empty strings. Zero or a negative count gives an empty list,
        // because the range 1..n is then empty.
        val list = ArrayList<String>()
        for (i in 1..totalStepCount) {
            list.add("")
        }
        stepIndicator.stepDescriptionList = list
    }
}
