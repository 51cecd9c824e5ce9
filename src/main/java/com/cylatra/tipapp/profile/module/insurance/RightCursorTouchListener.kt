package com.cylatra.tipapp.profile.module.insurance

import android.view.MotionEvent
import android.view.View
import com.cylatra.tipapp.builderblock.widget.TipEditText

// Keeps the cursor at the end of the text after each touch
internal class RightCursorTouchListener(val tipEditText: TipEditText) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // The touch is passed to the edit text first, so focus and the keyboard still work before
        // the cursor is moved.
        tipEditText.editText!!.onTouchEvent(event)
        tipEditText.editText!!.setSelection(tipEditText.editTextString.length)
        // Returning true consumes the event, so no other touch handling runs on this view.
        return true
    }
}
