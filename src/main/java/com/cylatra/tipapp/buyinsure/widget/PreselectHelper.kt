/*
 * Pre-fills form widgets with saved values. Each method does nothing when either the value or the
 * widget is null, so callers can pass optional data without checking it first.
 */
package com.cylatra.tipapp.buyinsure.widget

import com.cylatra.tipapp.builderblock.widget.TipDatePicker
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter

object PreselectHelper {
    fun spinner(text: String?, tipSpinner: TipSpinner?, tipSpinnerAdapter: TipSpinnerAdapter?) {
        if (text != null && tipSpinner != null && tipSpinnerAdapter != null) {
            // A -1 result means the text is not among the adapter's items, and the current
            // selection is then left unchanged.
            val index = tipSpinnerAdapter.getPosition(text)
            if (index != -1) {
                tipSpinner.spn.setSelection(index)
            }
        }
    }

    fun editText(text: String?, tipEditText: TipEditText?) {
        if (text != null && tipEditText != null) {
            tipEditText.setText(text)
        }
    }

    fun datePicker(date: String?, tipDatePicker: TipDatePicker?) {
        if (date != null && tipDatePicker != null) {
            // The string is shown exactly as given, with no parsing or date validation.
            tipDatePicker.tvDate.text = date
        }
    }

}
