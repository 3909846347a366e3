/*
 * Draws a section title above each RecyclerView item whose adapter position matches one of the
 * given TitleItems. getItemOffsets reserves offset pixels above those items only, and onDraw
 * writes the title into that gap for each visible child, using one Paint set up once with the
 * accent colour, 16sp size and medium typeface.
 */
package com.valderen.mobiletrader.ui.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.valderen.mobiletrader.common.AppUiHelper.accentColor
import com.valderen.mobiletrader.common.AppUiHelper.mediumTypeface
import com.valderen.mobiletrader.common.AppUiHelper.spToPx
class CateTitleDecoration(private val titles: List<TitleItem>, private val offset: Int) : RecyclerView.ItemDecoration() {

  class TitleItem(val title: String, val position: Int)

  private val paint = Paint()
  init {
    paint.isAntiAlias = true
    paint.textSize = 16f.spToPx()
    paint.color = accentColor
    paint.typeface = mediumTypeface
  }

  private fun drawTitle(canvas: Canvas, s: String, view: View) {
    // The baseline sits halfway up the reserved gap: with offset 80 and view.top 200 the text is
    // drawn at y 160, at the list's left edge.
    canvas.drawText(s, 0f, view.top - offset / 2f, paint)
  }

  /**
   * Linear scan in list order, so if two TitleItems share a position the first one wins; items
   * with no match get no gap or title.
   */
  private fun findTitleForView(view: View, parent: RecyclerView): TitleItem? {
    val position = parent.getChildAdapterPosition(view)
    for (i in titles) {
      if (i.position == position) {
        return i
      }
    }
    return null
  }

  override fun getItemOffsets(
    outRect: Rect,
    view: View,
    parent: RecyclerView,
    state: RecyclerView.State
  ) {
    val title = findTitleForView(view, parent)
    if (title != null) {
      outRect.top = offset
    } else {
      super.getItemOffsets(outRect, view, parent, state)
    }
  }

  override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    super.onDraw(canvas, parent, state)
    val count = parent.childCount
    for (i in 0 until count) {
      val view = parent.getChildAt(i)
      // Inside run the receiver is the TitleItem, so title here is that item's title and not a
      // field of the decoration.
      findTitleForView(view, parent)?.run {
        drawTitle(canvas, title, view)
      }
    }
  }

}
