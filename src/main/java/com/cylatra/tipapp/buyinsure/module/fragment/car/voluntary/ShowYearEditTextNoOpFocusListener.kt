package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.view.View

internal object ShowYearEditTextNoOpFocusListener : View.OnFocusChangeListener {

    override fun onFocusChange(
        v: View?,
        hasFocus: Boolean
    ) {
    }
}
