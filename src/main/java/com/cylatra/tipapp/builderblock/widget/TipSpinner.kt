/*
 * Wraps a Spinner and a hint label, choosing between two layouts based on a required flag read
 * from XML attributes. The overridden hooks share state: setupStyleables fills the hint text,
 * colour and flag, bindView looks up both child views, and setupView copies the hint onto the
 * label and caps the dropdown height, so each depends on fields an earlier one set.
 */
package com.cylatra.tipapp.builderblock.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ListPopupWindow
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cylatra.tipapp.R

class TipSpinner : CylatraViewGroup {
    private var mHintText: String? = ""
    private var mHintColor: Int = 0
    private var isRequired: Boolean = false

    lateinit var tvHint: TextView
    @get:JvmName("spn") lateinit var spn: Spinner
    fun getSpn() = spn

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun getLayoutRes(): Int {
        // isRequired stays false until setupStyleables has run, so the required layout is picked
        // only if that hook runs before this one.
        return if (this.isRequired) R.layout.tip_spinner_required else R.layout.tip_spinner
    }

    override fun setupStyleables(attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TipSpinner)
        // Indices into R.styleable.TipSpinner: 0 = hint color, 1 = hint text, 2 = required
        mHintText = typedArray.getString(1)
        mHintColor = typedArray.getColor(0, getColor(R.color.grey))
        isRequired = typedArray.getBoolean(2, false)
        typedArray.recycle()
    }

    private fun getColor(resId: Int): Int {
        return ContextCompat.getColor(context, resId)
    }

    override fun bindView() {
        spn = findViewById<View>(R.id.spnSpinner) as Spinner
        tvHint = findViewById<View>(R.id.tvSpinnerHint) as TextView
    }

    fun setSpinnerAdapter(spinnerAdapter: TipSpinnerAdapter) {
        spn.adapter = spinnerAdapter
    }
    var spinnerAdapter: TipSpinnerAdapter?
        get() = spn.adapter as? TipSpinnerAdapter
        /**
         * Assigning null throws at the !! before the spinner is touched; the getter yields null
         * when the current adapter is of another type.
         */
        @JvmName("spinnerAdapter") set(value) = setSpinnerAdapter(value!!)

    fun limitHeight() {
        try {
            // Reaches the Spinner's private popup by reflection; if the field is missing,
            // inaccessible or not a ListPopupWindow, the matching catch swallows the error and the
            // popup keeps its own height.
            val popup = Spinner::class.java.getDeclaredField("mPopup")
            popup.setAccessible(true)
            (popup.get(spn) as ListPopupWindow).height = 500
        } catch (e: NoClassDefFoundError) {
        } catch (e: ClassCastException) {
        } catch (e: NoSuchFieldException) {
        } catch (e: IllegalAccessException) {
        }
    }

    override fun setupView() {
        tvHint.setTextColor(mHintColor)
        tvHint.text = mHintText
        limitHeight()
    }

    fun setHint(text: Int) {
        tvHint.setText(text)
    }

    fun setHint(text: String) {
        tvHint.text = text
    }

}
