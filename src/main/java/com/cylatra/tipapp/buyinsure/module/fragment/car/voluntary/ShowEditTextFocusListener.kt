/*
 * Handles focus on a brand, model or sub model text field that stands in for a spinner. The
 * field's hint changes with focus, and when the field loses focus its paired spinner is hidden.
 * When the sub model field loses focus, a voluntary car lookup is also sent, built from each field
 * or its spinner. After any loss of focus, ShowEditTextTouchListener can be installed so that a
 * later touch brings the spinner back.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.view.View

import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner
import com.cylatra.tipapp.buyinsure.network.car.CarManager

/**
 * isHideSpinner true skips installing the touch listener that restores the spinner. editText and
 * spinner are public because ShowEditTextTouchListener reads them through this instance.
 */
internal class ShowEditTextFocusListener(
    val fragment: BuyInsureCarVoluntaryScr001Fragment,
    val editText: TipEditText,
    val spinner: TipSpinner,
    private val isHideSpinner: Boolean
) : View.OnFocusChangeListener {

    override fun onFocusChange(
        v: View?,
        hasFocus: Boolean
    ) {

        // This block runs on both gaining and losing focus. When focus is lost, the branch below
        // overwrites the fill-in hint with the label hint, so the fill-in hint only stays while
        // the field is focused. Fields other than etBrand, etModel and etSubModel, such as etYear,
        // keep their hint. Each fragment.view!! throws if the fragment has no view.
        if (editText == fragment.view!!.findViewById<TipEditText>(R.id.etBrand)) {
            editText.setHintText(fragment.getString(R.string.mo_please_fill_brand))
        } else if (editText == fragment.view!!
                .findViewById<TipEditText>(R.id.etModel)
        ) {
            editText.setHintText(fragment.getString(R.string.mo_please_fill_model))
        } else if (editText == fragment.view!!
                .findViewById<TipEditText>(R.id.etSubModel)
        ) {
            editText.setHintText(fragment.getString(R.string.mo_please_fill_sub_model))
        }
        if (!hasFocus) {
            spinner.visibility = View.GONE
            editText.isClickable = true
            if (editText == fragment.view!!.findViewById<TipEditText>(R.id.etBrand)) {
                editText.setHintText(fragment.getString(R.string.mo_label_car_detail_brand_hint))
            } else if (editText == fragment.view!!
                    .findViewById<TipEditText>(R.id.etModel)
            ) {
                editText.setHintText(fragment.getString(R.string.mo_label_car_detail_model_hint))
            } else if (editText == fragment.view!!
                    .findViewById<TipEditText>(R.id.etSubModel)
            ) {
                editText.setHintText(fragment.getString(R.string.mo_label_car_detail_sub_model_hint))
            }
            // Once the sub model is entered, look up the car using typed or selected values.
            if (editText == fragment.view!!
                    .findViewById<TipEditText>(R.id.etSubModel)
            ) {
                var year: String
                // selectedItem is read even when the text field is used; a spinner with no
                // selection gives an empty string here.
                val spnYear = fragment.view!!.findViewById<TipSpinner>(R.id.spnYear)
                    .spn.selectedItem?.toString().orEmpty()
                var brand: String
                val spnBrand = fragment.view!!.findViewById<TipSpinner>(R.id.spnBrand)
                    .spn.selectedItem?.toString().orEmpty()
                var model: String
                val spnModel = fragment.view!!.findViewById<TipSpinner>(R.id.spnModel)
                    .spn.selectedItem?.toString().orEmpty()
                var subModel: String
                val spnSubModel =
                    fragment.view!!.findViewById<TipSpinner>(R.id.spnSubModel)
                        .spn.selectedItem?.toString().orEmpty()
                // Each value comes from the text field when it is visible, and otherwise from the
                // spinner. For example, with etYear gone and spnYear on 2019, year is 2019. A
                // visible etBrand holding Foo gives brand Foo, whatever spnBrand shows.
                year = if (fragment.view!!.findViewById<TipEditText>(R.id.etYear)
                        .visibility == View.VISIBLE
                ) fragment.view!!
                    .findViewById<TipEditText>(R.id.etYear).editTextString else spnYear
                brand = if (fragment.view!!
                        .findViewById<TipEditText>(R.id.etBrand).visibility == View.VISIBLE
                ) fragment.view!!
                    .findViewById<TipEditText>(R.id.etBrand).editTextString else spnBrand
                model = if (fragment.view!!
                        .findViewById<TipEditText>(R.id.etModel).visibility == View.VISIBLE
                ) fragment.view!!
                    .findViewById<TipEditText>(R.id.etModel).editTextString else spnModel
                subModel = if (fragment.view!!
                        .findViewById<TipEditText>(R.id.etSubModel).visibility == View.VISIBLE
                ) fragment.view!!
                    .findViewById<TipEditText>(R.id.etSubModel).editTextString else spnSubModel
                // The result goes to a CylatraSubscriberImpl tagged get_car_voluntary and is not
                // read here. The request is sent again on each loss of focus while this listener
                // stays on the sub model field.
                CarManager.getCarVoluntary(
                    fragment.getString(R.string.locale), year, "V", brand, model,
                    subModel, fragment.findCarGroup(), fragment.specId
                )
                    .subscribe(CylatraSubscriberImpl("get_car_voluntary"))
            }
            // This listener never removes itself; the touch listener it installs replaces it with
            // a no-op. editText.editText!! throws if the inner field is null.
            if (!isHideSpinner) {
                editText.editText!!.setOnTouchListener(ShowEditTextTouchListener(this))
            }
        }
    }
}
