/*
 * Inflates a dashboard tile layout into itself and fills its image and label from the
 * DashboardButton XML attributes, once at construction. Afterwards, setUpText replaces only the
 * label.
 */
package com.cylatra.tipapp.builderblock.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cylatra.tipapp.R
import org.jetbrains.anko.AnkoLogger

class DashboardButton : FrameLayout, AnkoLogger {

    /**
     * These fields are filled from XML in setupStylable, and changing them later does not update
     * the views, since setupView runs only from setup.
     */
    var text: String = ""
    var imgSrc: Int = 0
    var showBottomDivider: Boolean = false

    /**
     * Every constructor forces the context to be non-null with !!, then runs the same setup.
     */
    constructor(context: Context?) : super(context!!) {
        setup(context, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        setup(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr) {
        setup(context, attrs)
    }

    /**
     * Setup
     */

    private fun setup(context: Context, attrs: AttributeSet?) {
        // Inflation must come first so that setupView can find btnDashBtnPicture and
        // tvDashBtnLabel.
        LayoutInflater.from(context).inflate(R.layout.button_dashboard, this)
        setupStylable(attrs)
        setupView()
    }

    private fun setupStylable(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DashboardButton)
        // Indices 0 to 2 must match the attribute order in R.styleable.DashboardButton; a missing
        // text attribute leaves the text empty.
        text = typedArray.getString(1) ?: ""
        imgSrc = typedArray.getResourceId(0, 0)
        showBottomDivider = typedArray.getBoolean(2, false)
        // The array is recycled after reading and must not be used past this point.
        typedArray.recycle()
    }

    private fun setupView() {
        // imgSrc of 0, when no image attribute is set, leaves the image unset.
        if (imgSrc != 0) findViewById<ImageView>(R.id.btnDashBtnPicture).setImageDrawable(ContextCompat.getDrawable(context, imgSrc))
        findViewById<TextView>(R.id.tvDashBtnLabel).apply {
            this.text = this@DashboardButton.text
        }
    }

    /**
     * Sets the label directly, and the text field keeps its XML value.
     */
    fun setUpText(text: String) {
        findViewById<TextView>(R.id.tvDashBtnLabel).apply {
            this.text = text
        }
    }

}
