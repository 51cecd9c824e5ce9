// Stand-in for the StickySwitch library (not served by any registry): only the members this app calls.
package io.ghyeok.stickyswitch.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

/**
 * A two-sided switch: a rounded track with an icon on each side and a knob under the selected side.
 * A click moves the knob to the other side and tells the listener; setDirection moves it silently.
 */
class StickySwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    enum class Direction { LEFT, RIGHT }

    interface OnSelectedChangeListener {
        /** [text] is the selected side's label; this stand-in's sides have none, so it is "". */
        fun onSelectedChange(direction: Direction, text: String)
    }

    private var direction = Direction.LEFT
    private var leftIcon: Drawable? = null
    private var rightIcon: Drawable? = null
    private var listener: OnSelectedChangeListener? = null

    private val density = resources.displayMetrics.density
    /**
     * The colours are fixed here and attrs is never read, so icons, labels and colours set in
     * layout XML have no effect in this stub, while the library reads them from its XML
     * attributes.
     */
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFE0E0E0.toInt() }
    private val knobPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val rect = RectF()

    init {
        isClickable = true
    }

    /** Selects a side without telling the listener; this stand-in never animates. */
    fun setDirection(direction: Direction, isAnimate: Boolean) {
        this.direction = direction
        invalidate()
    }

    fun setLeftIcon(icon: Drawable?) {
        leftIcon = icon
        invalidate()
    }

    fun setRightIcon(icon: Drawable?) {
        rightIcon = icon
        invalidate()
    }

    fun setOnSelectedChangeListener(listener: OnSelectedChangeListener?) {
        this.listener = listener
    }

    override fun performClick(): Boolean {
        direction = if (direction == Direction.LEFT) Direction.RIGHT else Direction.LEFT
        invalidate()
        listener?.onSelectedChange(direction, "")
        return super.performClick()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize((96 * density).toInt() + paddingLeft + paddingRight, widthMeasureSpec),
                resolveSize((40 * density).toInt() + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val right = (width - paddingRight).toFloat()
        val bottom = (height - paddingBottom).toFloat()
        val h = bottom - top
        rect.set(left, top, right, bottom)
        canvas.drawRoundRect(rect, h / 2, h / 2, trackPaint)
        val half = (right - left) / 2
        val knobCx = if (direction == Direction.LEFT) left + half / 2 else left + half * 1.5f
        canvas.drawCircle(knobCx, top + h / 2, h / 2 - 2 * density, knobPaint)
        val iconSize = (h * 0.6f).toInt()
        drawIcon(canvas, leftIcon, left + half / 2, top + h / 2, iconSize)
        drawIcon(canvas, rightIcon, left + half * 1.5f, top + h / 2, iconSize)
    }

    private fun drawIcon(canvas: Canvas, icon: Drawable?, cx: Float, cy: Float, size: Int) {
        if (icon == null) return
        val l = (cx - size / 2).toInt()
        val t = (cy - size / 2).toInt()
        icon.setBounds(l, t, l + size, t + size)
        icon.draw(canvas)
    }
}
