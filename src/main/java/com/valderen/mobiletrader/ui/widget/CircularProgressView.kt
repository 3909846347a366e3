/*
 * Draws a full, faint ring as the track and, on top of it, an arc whose sweep is the progress
 * percentage of 360 degrees, starting at the top. setProgress clamps the value and redraws.
 */
package com.valderen.mobiletrader.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills clockwise from the top with the progress, 0 to 100.
 */
class CircularProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val stroke = 4 * resources.displayMetrics.density
    private val trackPaint = ringPaint(Color.parseColor("#1F000000"))
    private val progressPaint = ringPaint(Color.parseColor("#F0B90B"))
    private val oval = RectF()

    private var progress = 0

    private fun ringPaint(color: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        strokeCap = Paint.Cap.ROUND
        this.color = color
    }

    /** Values outside 0..100 are clamped. */
    fun setProgress(value: Int) {
        progress = value.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insets the oval by half the stroke width so the outer edge of the ring stays inside the
        // padding.
        val half = stroke / 2
        oval.set(paddingLeft + half, paddingTop + half, width - paddingRight - half, height - paddingBottom - half)
        canvas.drawArc(oval, 0f, 360f, false, trackPaint)
        // -90 degrees is the top of the ring. Example: progress 25 sweeps 90 degrees clockwise,
        // ending at the right side.
        canvas.drawArc(oval, -90f, 360f * progress / 100, false, progressPaint)
    }
}
