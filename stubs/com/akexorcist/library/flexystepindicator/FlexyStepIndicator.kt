// Stand-in for the FlexyStepIndicator library (not served by any registry): only the members this app calls.
package com.akexorcist.library.flexystepindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A row of numbered step circles joined by a line, one per entry of [stepDescriptionList]; the steps
 * before [currentIndex] are done, the one at it is current. A non-empty description is drawn under its circle.
 */
class FlexyStepIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    var currentIndex: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    var stepDescriptionList: List<String> = emptyList()
        set(value) {
            field = ArrayList(value)
            requestLayout()
            invalidate()
        }

    private val density = resources.displayMetrics.density
    private val radius = 12 * density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY; strokeWidth = 2 * density }
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val numberPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; textSize = 12 * density }
    private val descriptionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER; textSize = 11 * density; color = Color.DKGRAY
    }

    private fun hasDescriptions() = stepDescriptionList.any { it.isNotEmpty() }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 2 * radius + paddingTop + paddingBottom
        if (hasDescriptions()) {
            height += descriptionPaint.textSize * 1.5f
        }
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
                resolveSize(Math.ceil(height.toDouble()).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = stepDescriptionList.size
        if (count == 0) {
            return
        }
        val slot = (width - paddingLeft - paddingRight).toFloat() / count
        val cy = paddingTop + radius
        if (count > 1) {
            canvas.drawLine(paddingLeft + slot / 2, cy, paddingLeft + slot * (count - 0.5f), cy, linePaint)
        }
        for (i in 0 until count) {
            val cx = paddingLeft + slot * (i + 0.5f)
            circlePaint.color = when {
                i < currentIndex -> DONE_COLOR
                i == currentIndex -> CURRENT_COLOR
                else -> PENDING_COLOR
            }
            canvas.drawCircle(cx, cy, radius, circlePaint)
            numberPaint.color = if (i <= currentIndex) Color.WHITE else Color.DKGRAY
            canvas.drawText((i + 1).toString(), cx, cy - (numberPaint.ascent() + numberPaint.descent()) / 2, numberPaint)
            val description = stepDescriptionList[i]
            if (description.isNotEmpty()) {
                canvas.drawText(description, cx, cy + radius - descriptionPaint.ascent() + 2 * density, descriptionPaint)
            }
        }
    }

    private companion object {
        const val DONE_COLOR = 0xFF7FA7D9.toInt()
        const val CURRENT_COLOR = 0xFF1E5AA8.toInt()
        const val PENDING_COLOR = 0xFFE0E0E0.toInt()
    }
}
