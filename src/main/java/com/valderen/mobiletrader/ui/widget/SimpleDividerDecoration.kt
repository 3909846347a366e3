/*
 * A `RecyclerView` decoration that reserves a bottom gap of `dividerHeight` under items and fills
 * it with a grey line between the padded edges. With `includeFirstItem` false, the item at adapter
 * position 0 gets neither a gap nor a line. The default height is 1dp.
 */
package com.valderen.mobiletrader.ui.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper

class SimpleDividerDecoration(
    private var dividerHeight: Int = AppUiHelper.dpToPxInt(1),
    private var includeFirstItem: Boolean = true
) : RecyclerView.ItemDecoration() {

  private val dividerPaint: Paint = Paint()

  init {
    dividerPaint.apply {
      isAntiAlias = true
      color = AppUiHelper.getColor(R.color.grey5)
      style = Paint.Style.FILL
    }
  }

  override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    super.getItemOffsets(outRect, view, parent, state)
    // `> 0` also excludes `NO_POSITION` (-1), so a view without an adapter position gets no gap
    // when the first item is excluded.
    if (includeFirstItem || parent.getChildAdapterPosition(view) > 0) {
      outRect.bottom = dividerHeight
    }
  }

  override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    super.onDraw(canvas, parent, state)
    val dividerLeft = parent.paddingLeft
    // Lines span from the left padding to the measured width minus the right padding.
    val dividerRight = parent.measuredWidth - parent.paddingRight

    val childCount = parent.childCount
    val startIndex = 0
    val endCount = childCount - 1

    // The range stops before the last attached child. With 5 children, lines are drawn under
    // children 0 to 3 only.
    for (lineIndex in startIndex until endCount) {
      val child = parent.getChildAt(lineIndex)
      // Match getItemOffsets: no line where no gap was reserved.
      if (!includeFirstItem && parent.getChildAdapterPosition(child) <= 0) continue
      val params = child.layoutParams as RecyclerView.LayoutParams

      // The line starts below the child's bottom margin and fills the gap reserved in
      // `getItemOffsets`.
      val top = child.bottom + params.bottomMargin
      val bottom = top + dividerHeight

      val left = dividerLeft.toFloat()
      val right = dividerRight.toFloat()

      canvas.drawRect(left, top.toFloat(), right, bottom.toFloat(), dividerPaint)
    }
  }
}
