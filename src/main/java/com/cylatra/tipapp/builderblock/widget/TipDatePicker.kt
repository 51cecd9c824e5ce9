/*
 * A labelled date field whose calendar icon, unless disabled, opens a DatePickerDialog and writes
 * the chosen day into tvDate as dd/MM/yyyy. XML attributes set the hint and whether the required
 * layout is used. setMinDate and setMaxDate store bounds that are applied to each dialog as it
 * opens. On SDK 24 the widget itself is the listener through onDateSet, while elsewhere a
 * Holo-themed dialog calls the private setDate; both format the result the same way.
 */
package com.cylatra.tipapp.builderblock.widget

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cylatra.tipapp.R
import java.util.Calendar

class TipDatePicker : CylatraViewGroup, DatePickerDialog.OnDateSetListener {

    /**
     * A bound is applied only when its flag is set, so an unset bound leaves the picker's own
     * limit in place.
     */
    private var maxDateFlag: Boolean = false
    private var minDateFlag: Boolean = false

    private var isDisable: Boolean = false
    private var isRequired: Boolean = false
    private var mHintText: String? = ""
    private var minDate: Long = 0
    private var maxDate: Long = 0

    lateinit var tvDate: TextView
    lateinit var tvHint: TextView
    lateinit var btnCalendar: ImageView

    /**
     * Reads isRequired, so the required layout is returned only if setupStyleables has already set
     * that flag.
     */
    override fun getLayoutRes(): Int {
        return if (isRequired) {
            R.layout.tip_date_picker_required
        } else {
            R.layout.tip_date_picker
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun setupStyleables(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TipDatePicker)
        // The indices follow the attribute order in R.styleable.TipDatePicker: 0 is the hint and 1
        // is the required flag, which defaults to false.
        isRequired = typedArray.getBoolean(1, false)
        mHintText = typedArray.getString(0)
        typedArray.recycle()
    }

    private fun getColor(resId: Int): Int = ContextCompat.getColor(context, resId)


    /**
     * Setup
     */

    override fun bindView() {
        tvHint = findViewById<View>(R.id.tvDatePickerHint) as TextView
        btnCalendar = findViewById<View>(R.id.ivDatePicker) as ImageView
        tvDate = findViewById<View>(R.id.tvDatePickerDate) as TextView
    }

    override fun setupView() {
        tvHint.text = mHintText
        btnCalendar.setOnClickListener {
            if (!isDisable) {
                openCalendarDialog()
            }
        }
    }

    /**
     * The dialog opens on today's date from the default Calendar, whatever tvDate currently shows.
     */
    private fun openCalendarDialog() {
        val yy: Int
        val mm: Int
        val dd: Int
        val cal = Calendar.getInstance()
        yy = cal.get(Calendar.YEAR)
        mm = cal.get(Calendar.MONTH)
        dd = cal.get(Calendar.DAY_OF_MONTH)

        // Only API 24 gets the default-themed dialog with this class as its listener; every other
        // API level takes the else branch.
        if (Build.VERSION.SDK_INT == 24) {
            val datePickerDialog = DatePickerDialog(context, this@TipDatePicker, yy, mm, dd)

            if (minDateFlag) {
                datePickerDialog.datePicker.minDate = minDate
            }

            if (maxDateFlag) {
                datePickerDialog.datePicker.maxDate = maxDate
            }

            datePickerDialog.show()
        } else {
            val datePickerDialog = DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog, DatePickerDialog.OnDateSetListener { _, yy, mm, dd -> setDate(yy, mm, dd) }, yy, mm, dd)

            if (minDateFlag) {
                datePickerDialog.datePicker.minDate = minDate
            }

            if (maxDateFlag) {
                datePickerDialog.datePicker.maxDate = maxDate
            }

            val window = datePickerDialog.window
            // The Holo dialog gets a transparent window background and cannot be cancelled by Back
            // or by touching outside it.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            datePickerDialog.setCancelable(false)
            datePickerDialog.show()
        }
    }

    /**
     * Writes the given text unchanged, without the dd/MM/yyyy formatting.
     */
    fun setDate(dd: String?) {
        tvDate.text = dd
    }

    override fun onDateSet(view: DatePicker?, yy: Int, mm: Int, dd: Int) {

        var year = yy
        var month = mm
        // The picker's month is zero-based, so adding one gives the calendar month; for example,
        // mm=8 and dd=9 produce "09/09/" followed by the year.
        if (month == 12) {
            month = 1
            year += 1
        } else {
            month += 1
        }

        val date = (if (dd < 10) "0$dd" else dd).toString()
        val mounth = (if (month < 10) "0$month" else month).toString()
        val years = year.toString()

        val txt = "$date/$mounth/$years"

        tvDate.text = txt
    }

    private fun setDate(yy: Int, mm: Int, dd: Int) {

        var year = yy
        var month = mm
        if (month == 12) {
            month = 1
            year += 1
        } else {
            month += 1
        }

        val date = (if (dd < 10) "0$dd" else dd).toString()
        val mounth = (if (month < 10) "0$month" else month).toString()
        val years = year.toString()

        val txt = "$date/$mounth/$years"

        tvDate.text = txt
    }

    fun setDisable(disable: Boolean) {
        isDisable = disable
    }

    /**
     * The bound takes effect on the next dialog opened, not on one already showing.
     */
    fun setMinDate(minDate: Long) {
        this.minDate = minDate
        this.minDateFlag = true
    }

    fun setMaxDate(maxDate: Long) {
        this.maxDate = maxDate
        this.maxDateFlag = true
    }

}
