/*
 * Draws the 26 letters A to Z spread evenly down the padded height and turns touches into letter
 * callbacks. onTouchEvent maps the finger's y position to a letter index and reports it only when
 * the index changes. It stores that index in touched so that onDraw highlights the letter; lifting
 * or cancelling clears the highlight.
 */
package com.valderen.mobiletrader.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The A–Z strip beside an alphabetical list: touching or sliding over it reports the letter under
 * the finger, once per new letter.
 */
class AZSideBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    fun interface OnLetterChangeListener {
        fun onLetterChange(letter: String)
    }

    private val letters = ('A'..'Z').map { it.toString() }
    private var listener: OnLetterChangeListener? = null
    /**
     * -1 means no letter is highlighted.
     */
    private var touched = -1
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 11 * resources.displayMetrics.scaledDensity
    }

    fun setOnLetterChangeListener(listener: OnLetterChangeListener?) {
        this.listener = listener
    }

    /**
     * Example: a height of 520 with no padding gives 20 px per letter.
     */
    private fun itemHeight() = (height - paddingTop - paddingBottom).toFloat() / letters.size

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val itemHeight = itemHeight()
        letters.forEachIndexed { i, letter ->
            paint.color = if (i == touched) Color.parseColor("#F0B90B") else Color.GRAY
            // Centres the glyph vertically within its slot.
            val baseline = paddingTop + itemHeight * (i + 0.5f) - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(letter, width / 2f, baseline, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val itemHeight = itemHeight()
                // Before layout the height is 0, so touches are consumed but no letter is
                // reported.
                if (itemHeight <= 0) return true
                // With 20 px slots, y 45 gives index 2, which is C. A y above the top or below the
                // bottom is clamped to A or Z.
                val index = ((event.y - paddingTop) / itemHeight).toInt().coerceIn(0, letters.size - 1)
                if (index != touched) {
                    touched = index
                    listener?.onLetterChange(letters[index])
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Clears the highlight without calling the listener.
                touched = -1
                invalidate()
            }
        }
        // Consumes every event, so the view keeps receiving the moves of a slide.
        return true
    }
}
