/*
 * The MagicIndicator page callbacks write current and offset, and onDraw turns those two values
 * into a per-dot fraction that drives both radius and colour. Setters that change the measured
 * size (count, spacing, max radius) call requestLayout. Min radius and the colours only change
 * drawing, so their setters just invalidate. onMeasure and onDraw compute the same row width, so
 * the drawn row lines up with the measured one.
 */
package com.valderen.mobiletrader.ui.widget

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import net.lucode.hackware.magicindicator.abs.IPagerNavigator

/**
 * A MagicIndicator navigator of one dot per page: the current page's dot is drawn at maxRadius in
 * the selected colour, the others at minRadius; while swiping, the two dots involved trade size
 * and colour.
 */
class ScaleCircleNavigator(context: Context) : View(context), IPagerNavigator {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val argb = ArgbEvaluator()
    private var circleCount = 0
    private var circleSpacing = 0
    private var maxRadius = 0
    private var minRadius = 0
    private var normalColor = Color.LTGRAY
    private var selectedColor = Color.GRAY
    private var current = 0
    private var offset = 0f

    fun setCircleCount(count: Int) {
        circleCount = count
        requestLayout()
    }

    fun setCircleSpacing(spacing: Int) {
        circleSpacing = spacing
        requestLayout()
    }

    fun setMaxRadius(radius: Int) {
        maxRadius = radius
        requestLayout()
    }

    fun setMinRadius(radius: Int) {
        minRadius = radius
        invalidate()
    }

    fun setNormalCircleColor(color: Int) {
        normalColor = color
        invalidate()
    }

    fun setSelectedCircleColor(color: Int) {
        selectedColor = color
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Each dot gets a 2*maxRadius slot, with spacing only between dots. For example, 5 dots of
        // maxRadius 6 with spacing 8 give 60 + 32 = 92 px before padding; coerceAtLeast(0) keeps a
        // zero count from giving negative spacing.
        val width = circleCount * maxRadius * 2 + (circleCount - 1).coerceAtLeast(0) * circleSpacing
        setMeasuredDimension(
            resolveSize(width + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(maxRadius * 2 + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    /** How far dot i is selected: 1 for the current page, shared between two pages mid-swipe. */
    private fun selection(i: Int) = when (i) {
        // Mid-swipe from page 2 at offset 0.3, dot 2 gets 0.7 and dot 3 gets 0.3; on the last
        // page, current + 1 has no dot.
        current -> 1 - offset
        current + 1 -> offset
        else -> 0f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val total = circleCount * maxRadius * 2 + (circleCount - 1).coerceAtLeast(0) * circleSpacing
        // The row is centred in the full view width, and x is the first dot's centre; dots advance
        // by whole slots, so shrinking dots never shift their neighbours.
        var x = (width - total) / 2f + maxRadius
        val y = height / 2f
        for (i in 0 until circleCount) {
            val fraction = selection(i)
            // ArgbEvaluator returns Any, hence the cast; fraction 0 gives normalColor and 1 gives
            // selectedColor.
            paint.color = argb.evaluate(fraction, normalColor, selectedColor) as Int
            // With minRadius 3, maxRadius 6 and fraction 0.3, the radius is 3 + 3 * 0.3 = 3.9.
            canvas.drawCircle(x, y, minRadius + (maxRadius - minRadius) * fraction, paint)
            x += maxRadius * 2 + circleSpacing
        }
    }

    override fun onAttachToMagicIndicator() {
        requestLayout()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        current = position
        offset = positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        current = position
        // Zeroing offset draws the selected dot at full size even if no scroll callback follows.
        offset = 0f
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
