/*
 * Acts on the field and spinner held by the ShowEditTextFocusListener that installed it, and
 * consumes every touch it receives.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.view.MotionEvent
import android.view.View

// Switches back from the free-text field to the spinner and opens it.
internal class ShowEditTextTouchListener(
    private val parent: ShowEditTextFocusListener
) : View.OnTouchListener {

    override fun onTouch(
        v: View?,
        event: MotionEvent?
    ): Boolean {
        parent.editText.visibility = View.GONE
        // After this, focus changes on the field no longer update its hints or send the lookup.
        parent.editText.editText!!.onFocusChangeListener = ShowEditTextNoOpFocusListener
        parent.spinner.visibility = View.VISIBLE
        parent.spinner.spn.setSelection(0)
        parent.spinner.spn.performClick()
        return true
    }
}
