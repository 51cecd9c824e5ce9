/*
 * Returns false for every touch, so the event is not consumed and the view handles it as usual.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.view.MotionEvent
import android.view.View

internal object CarYearNoOpTouchListener : View.OnTouchListener {

    override fun onTouch(
        v: View?,
        event: MotionEvent?
    ) = false
}
