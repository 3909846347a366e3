/*
 * Decorates a RecyclerView whose adapter is a BaseAdapter. getItemOffsets reserves space above
 * each row: titleHeight for the first row of a letter group and dividerHeight for any other row.
 * onDraw then paints into exactly that space. Both methods go through groupTitle, so the reserved
 * gaps and the drawings always agree. With any other adapter, every row gets only a divider.
 */
package com.valderen.mobiletrader.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valderen.mobiletrader.adapter.BaseAdapter

/**
 * Draws the letter title above the first row of each letter group of an alphabetical list (the
 * letters come from BaseAdapter.getLetterAt) and a divider of dividerHeight between other rows.
 */
class AZTitleDecoration(private val provider: TitleProvider, private val dividerHeight: Int) :
    RecyclerView.ItemDecoration() {

    /** How the titles look: their height, text and background. */
    class TitleProvider(context: Context) {
        private val density = context.resources.displayMetrics.density
        val titleHeight = (28 * density).toInt()
        val textLeft = 16 * density
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 14 * context.resources.displayMetrics.scaledDensity
            color = Color.GRAY
        }
        val backgroundPaint = Paint().apply { color = Color.parseColor("#F5F6F8") }
        val dividerPaint = Paint().apply { color = Color.parseColor("#EEEEEE") }
    }

    /**
     * Returns null when the adapter is not a BaseAdapter.
     */
    private fun letterAt(parent: RecyclerView, position: Int) =
        (parent.adapter as? BaseAdapter)?.getLetterAt(position)

    /** The letter a row's group starts with, or null when the row is inside a group. */
    private fun groupTitle(parent: RecyclerView, position: Int): String? {
        if (position == RecyclerView.NO_POSITION) return null
        val letter = letterAt(parent, position) ?: return null
        // Example: letters A, A, B at positions 0, 1 and 2 give titles at 0 and 2 and a divider
        // above 1.
        return if (position == 0 || letter != letterAt(parent, position - 1)) letter else null
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A row that is being removed reports NO_POSITION and so gets a divider gap.
        outRect.top = if (groupTitle(parent, position) != null) provider.titleHeight else dividerHeight
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val top = child.top.toFloat()
            val title = groupTitle(parent, parent.getChildAdapterPosition(child))
            if (title == null) {
                // Fills the dividerHeight gap reserved above the child.
                canvas.drawRect(left, top - dividerHeight, right, top, provider.dividerPaint)
                continue
            }
            canvas.drawRect(left, top - provider.titleHeight, right, top, provider.backgroundPaint)
            val paint = provider.textPaint
            // Centres the text vertically in the title band, which ends at the child's top.
            val baseline = top - provider.titleHeight / 2f - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(title, left + provider.textLeft, baseline, paint)
        }
    }
}
