/*
 * Builds a reusable tappable card from the layout button_buy_insure_online, showing an icon, a
 * background image, a title, a description and an optional arrow. setupStyleables copies XML
 * attributes into the public fields, and setupView pushes those fields into the child views.
 * setupView reads only the fields, so it must run after they are filled for XML values to appear.
 * setTitleAndDescription and the two getters work directly on the text views, bypassing the
 * fields.
 */
package com.cylatra.tipapp.buyinsure.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.widget.CylatraViewGroup

import me.grantland.widget.AutofitTextView

class BuyInsureWelcomeButton : CylatraViewGroup {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    var icon = 0
    var backgroundRes = 0
    var title: String? = null
    var description: String? = null
    var showArrow = true

    override fun setupStyleables(attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.BuyInsureWelcomeButton)

        // When the attribute is absent, the car icon and car background are used, so an instance
        // declared without these attributes still shows car artwork.
        icon = array.getResourceId(R.styleable.BuyInsureWelcomeButton_bibwbIcon, R.drawable.buyinsure_welcome_page_car)
        backgroundRes = array.getResourceId(R.styleable.BuyInsureWelcomeButton_bibwbBackground, R.drawable.buyinsure_welcome_page_car_insure_bg)
        // getString yields null for a missing attribute, and setupView then leaves whatever text
        // the layout itself defines.
        title = array.getString(R.styleable.BuyInsureWelcomeButton_bibwbTitle)
        description = array.getString(R.styleable.BuyInsureWelcomeButton_bibwbDescription)
        showArrow = array.getBoolean(R.styleable.BuyInsureWelcomeButton_bibwbShowArrow, true)

        // The TypedArray must not be read after recycle, so every value is copied into a field
        // first.
        array.recycle()
    }

    /**
     * Only the views change here, not the title and description fields, so a later setupView call
     * would overwrite this text with non-null field values.
     */
    fun setTitleAndDescription(title: String?, description: String?) {
        findViewById<AutofitTextView>(R.id.tvBuyInsureWelcomeTitle).setText(title)
        findViewById<AutofitTextView>(R.id.tvBuyInsureWelcomeDescription).setText(description)
    }

    /**
     * Returns the text currently shown, whether it came from the XML attribute, the layout or
     * setTitleAndDescription.
     */
    fun getTitleString(): String {
        return findViewById<AutofitTextView>(R.id.tvBuyInsureWelcomeTitle).text.toString()
    }

    fun getDescriptionString(): String {
        return findViewById<AutofitTextView>(R.id.tvBuyInsureWelcomeDescription).text.toString()
    }

    override fun setupView() {
        // A value of 0 means no resource, and the layout's own image is kept.
        if (icon != 0) {
            findViewById<ImageView>(R.id.ivBuyInsureWelcomeIcon).setImageResource(icon)
        }
        if (backgroundRes != 0) {
            findViewById<ImageView>(R.id.ivBuyInsureWelcomeBackground).setImageResource(backgroundRes)
        }
        if (title != null) {
            findViewById<AutofitTextView>(R.id.tvBuyInsureWelcomeTitle).setText(title)
        }
        if (description != null) {
            findViewById<AutofitTextView>(R.id.tvBuyInsureWelcomeDescription).setText(description)
        }

        // INVISIBLE rather than GONE keeps the arrow's space, so the rest of the layout does not
        // shift.
        if (showArrow) {
            findViewById<ImageView>(R.id.ivBuyInsureWelcomeArrow).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivBuyInsureWelcomeArrow).visibility = View.INVISIBLE
        }
    }

    override fun bindView() {

    }

    /**
     * This layout must contain every view id that the methods above look up.
     */
    override fun getLayoutRes(): Int {
        return R.layout.button_buy_insure_online
    }
}
