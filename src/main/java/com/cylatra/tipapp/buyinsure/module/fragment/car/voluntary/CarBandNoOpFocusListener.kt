/*
 * Ignores every focus change, so a field using it does nothing when focus moves.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.view.View

internal object CarBandNoOpFocusListener : View.OnFocusChangeListener {

    override fun onFocusChange(
        v: View?,
        hasFocus: Boolean
    ) {
    }
}
