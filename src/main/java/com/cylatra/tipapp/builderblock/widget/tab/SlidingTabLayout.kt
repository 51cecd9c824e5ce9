/*
 * A HorizontalScrollView that holds one LinearLayout strip of tab views. setViewPager clears the
 * strip, listens for page changes, and inflates one tab per adapter page from the custom tab
 * layout. setCustomTabView and distributeEvenly must therefore be set before setViewPager. The
 * strip draws the indicator under the tab at the pager's current item. Each page change redraws
 * the indicator and scrolls that tab's left edge into view.
 */
package com.cylatra.tipapp.builderblock.widget.tab

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * A row of tab titles for a ViewPager: one tab per page (the adapter's page titles, shown in the
 * custom tab view), a tap selects the page, and a bar in the colorizer's colour marks the
 * selected tab.
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    interface TabColorizer {
        fun getIndicatorColor(position: Int): Int
    }

    /** When true, the tabs share the whole width. */
    var distributeEvenly = false

    private var tabViewLayoutId = 0
    private var tabViewTextViewId = 0
    private var colorizer: TabColorizer? = null
    private var viewPager: ViewPager? = null
    private val strip = TabStrip(context)

    init {
        isHorizontalScrollBarEnabled = false
        // Fill-viewport stretches the strip to the scroll view's width, which lets evenly
        // distributed tabs fill the whole row.
        isFillViewport = true
        addView(strip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setCustomTabColorizer(tabColorizer: TabColorizer) {
        colorizer = tabColorizer
        strip.invalidate()
    }

    fun setCustomTabView(layoutResId: Int, textViewId: Int) {
        tabViewLayoutId = layoutResId
        tabViewTextViewId = textViewId
    }

    fun setViewPager(pager: ViewPager?) {
        strip.removeAllViews()
        // A null pager returns before the assignment, so the previous pager stays stored while the
        // strip is empty and no indicator is drawn.
        viewPager = pager ?: return
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                strip.invalidate()
                strip.getChildAt(position)?.let { smoothScrollTo(it.left, 0) }
            }
        })
        // A pager without an adapter still gets the listener but no tabs.
        val adapter = pager.adapter ?: return
        for (i in 0 until adapter.count) {
            val tab = LayoutInflater.from(context).inflate(tabViewLayoutId, strip, false)
            // The tab layout must contain tabViewTextViewId, because the TextView found here is
            // used without a null check.
            tab.findViewById<TextView>(tabViewTextViewId).text = adapter.getPageTitle(i)
            if (distributeEvenly) {
                // A width of 0 with weight 1 gives each tab an equal share of the strip.
                tab.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            }
            tab.setOnClickListener { pager.currentItem = i }
            strip.addView(tab)
        }
    }

    private inner class TabStrip(context: Context) : LinearLayout(context) {
        private val paint = Paint()
        /**
         * The indicator is 3 dp tall in pixels, for example 6 px at density 2.0.
         */
        private val thickness = (3 * resources.displayMetrics.density).toInt()

        init {
            setWillNotDraw(false)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val position = viewPager?.currentItem ?: return
            val tab: View = getChildAt(position) ?: return
            // Without a colorizer the colour is 0, which is fully transparent, so no bar shows.
            paint.color = colorizer?.getIndicatorColor(position) ?: 0
            canvas.drawRect(tab.left.toFloat(), (height - thickness).toFloat(), tab.right.toFloat(), height.toFloat(), paint)
        }
    }
}
