/*
 * Swaps the year text field back to the year spinner, resets the spinner to its first item and
 * opens it. Both views are read through the fragment of the focus listener that installed this
 * one. It returns true, so every touch event it gets is consumed, and fragment.view!! throws if
 * the fragment has no view.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.view.MotionEvent
import android.view.View

import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner

internal class ShowYearEditTextTouchListener(
    private val parent: ShowYearEditTextFocusListener
) : View.OnTouchListener {

    override fun onTouch(
        v: View?,
        event: MotionEvent?
    ): Boolean {
        parent.fragment.view!!.findViewById<TipEditText>(R.id.etYear).visibility = View.GONE
        parent.fragment.view!!.findViewById<TipSpinner>(R.id.spnYear).visibility =
            View.VISIBLE
        parent.fragment.view!!.findViewById<TipSpinner>(R.id.spnYear).spn
            .setSelection(0)
        parent.fragment.view!!.findViewById<TipSpinner>(R.id.spnYear).spn.performClick()
        return true
    }
}
