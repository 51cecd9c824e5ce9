// Stand-in for the RecyclerViewPager library (not served by any registry): only the members this app calls.
package com.lsjwzh.widget.recyclerviewpager

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that moves one page (item) at a time. A drag that is let go past [setTriggerOffset]
 * of a page moves to the neighbouring page, a shorter one goes back; a fling (its speed scaled by
 * [setFlingFactor]) moves one page in its direction. [getCurrentPosition] is the page nearest the centre.
 */
class RecyclerViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : RecyclerView(context, attrs, defStyle) {

    private var triggerOffset = 0.25f
    private var flingFactor = 0.15f
    private var pageAtDragStart = NO_POSITION
    private var lastScrollState = SCROLL_STATE_IDLE

    fun setTriggerOffset(offset: Float) {
        triggerOffset = offset
    }

    fun setFlingFactor(factor: Float) {
        flingFactor = factor
    }

    private fun isHorizontal() = layoutManager?.canScrollHorizontally() ?: false

    private fun centreOf(view: View) =
            if (isHorizontal()) (view.left + view.right) / 2 else (view.top + view.bottom) / 2

    /** The adapter position of the page nearest the pager's centre, or -1 when it shows none. */
    fun getCurrentPosition(): Int {
        val centre = if (isHorizontal()) (paddingLeft + width - paddingRight) / 2 else (paddingTop + height - paddingBottom) / 2
        var best: View? = null
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (best == null || Math.abs(centreOf(child) - centre) < Math.abs(centreOf(best) - centre)) {
                best = child
            }
        }
        return if (best == null) NO_POSITION else getChildAdapterPosition(best)
    }

    private fun pageCount() = adapter?.itemCount ?: 0

    private fun goTo(position: Int) {
        if (pageCount() > 0) {
            smoothScrollToPosition(position.coerceIn(0, pageCount() - 1))
        }
    }

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        val start = if (pageAtDragStart != NO_POSITION) pageAtDragStart else getCurrentPosition()
        if (start == NO_POSITION) {
            return super.fling(velocityX, velocityY)
        }
        val velocity = (if (isHorizontal()) velocityX else velocityY) * flingFactor
        if (Math.abs(velocity) < minFlingVelocity) {
            return false
        }
        goTo(if (velocity > 0) start + 1 else start - 1)
        return true
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == SCROLL_STATE_DRAGGING && lastScrollState == SCROLL_STATE_IDLE) {
            pageAtDragStart = getCurrentPosition()
        } else if (state == SCROLL_STATE_IDLE) {
            if (lastScrollState == SCROLL_STATE_DRAGGING) {
                snapAfterDrag()
            }
            pageAtDragStart = NO_POSITION
        }
        lastScrollState = state
    }

    private fun snapAfterDrag() {
        val start = pageAtDragStart
        val view = if (start == NO_POSITION) null else findViewHolderForAdapterPosition(start)?.itemView
        if (view == null) {
            goTo(getCurrentPosition())
            return
        }
        val offset = if (isHorizontal()) view.left - paddingLeft else view.top - paddingTop
        val pageSize = if (isHorizontal()) view.width else view.height
        goTo(when {
            offset < -triggerOffset * pageSize -> start + 1
            offset > triggerOffset * pageSize -> start - 1
            else -> start
        })
    }
}
