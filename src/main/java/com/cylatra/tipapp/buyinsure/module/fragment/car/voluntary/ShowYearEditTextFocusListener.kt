/*
 * Handles the year text field losing focus: the year spinner is hidden and the label hint is
 * restored. A typed year then loads the brands for that year. Afterwards the listener swaps in a
 * touch listener that restores the spinner and a no-op focus listener, so it runs at most once per
 * install. Gaining focus does nothing.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.view.View

import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner
import com.cylatra.tipapp.buyinsure.network.car.CarManager

import org.apache.commons.lang3.StringUtils

internal class ShowYearEditTextFocusListener(
    val fragment: BuyInsureCarVoluntaryScr001Fragment
) : View.OnFocusChangeListener {

    override fun onFocusChange(
        v: View?,
        hasFocus: Boolean
    ) {
        if (!hasFocus) {
            fragment.view!!.findViewById<TipSpinner>(R.id.spnYear).visibility = View.GONE
            fragment.view!!.findViewById<TipEditText>(R.id.etYear).isClickable = true
            fragment.view!!.findViewById<TipEditText>(R.id.etYear)
                .setHintText(fragment.getString(R.string.mo_label_car_detail_year_hint))
            // A typed year is used to load the matching brands.
            if (StringUtils.isNotBlank(
                    fragment.view!!.findViewById<TipEditText>(R.id.etYear).editTextString
                )
            ) {
                // StringUtils.isNotBlank rejects null, empty and whitespace-only text, so a year
                // of three spaces sends no request. The result goes to a CylatraSubscriberImpl
                // tagged get_car_brand.
                CarManager.getCarBrandV(
                    fragment.getString(R.string.locale), fragment.view!!
                        .findViewById<TipEditText>(R.id.etYear).editTextString, fragment.PACKAGE_TYPE
                )
                    .subscribe(CylatraSubscriberImpl("get_car_brand"))
            }
            fragment.view!!.findViewById<TipEditText>(R.id.etYear).editText!!
                .setOnTouchListener(ShowYearEditTextTouchListener(this))
            fragment.view!!.findViewById<TipEditText>(R.id.etYear).editText!!
                .onFocusChangeListener = ShowYearEditTextNoOpFocusListener
        }
    }
}
