/*
 * Returns true from onSingleTapUp, so GestureDetector.onTouchEvent reports each completed single
 * tap as handled.
 */
package com.cylatra.tipapp.profile.module.main

import android.view.GestureDetector
import android.view.MotionEvent

class SingleTapConfirm : GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapUp(event: MotionEvent): Boolean {
        return true
    }
}
