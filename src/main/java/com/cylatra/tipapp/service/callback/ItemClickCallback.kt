/*
 * Both parameters are nullable, so an implementation has to cope with a missing view or position.
 */
package com.cylatra.tipapp.service.callback

import android.view.View

/**
 * Told which item of a list was tapped.
 */
interface ItemClickCallback {
    fun OnClick(v: View?, position: Int?)
}
