package com.valderen.mobiletrader.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView

import com.valderen.mobiletrader.interfaces.ScrollViewListener

class MexHorScrollView @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet?,
                                                  defStyleAttr: Int = 0)
        : HorizontalScrollView(context, attrs, defStyleAttr) {
  private var scrollViewListener: ScrollViewListener? = null

  init {
    // No edge glow and no scrollbar. Position changes are reported only through the listener.
    overScrollMode = View.OVER_SCROLL_NEVER
    isHorizontalScrollBarEnabled = false
  }

  /**
   * called when the scroll position of this view changes. Overridden to detect scroll position changes.
   */
  override fun onScrollChanged(x: Int, y: Int,
                               oldx: Int, oldy: Int) {
    super.onScrollChanged(x, y, oldx, oldy)
    // Runs after super, so the listener sees the scroll position already applied. Only one
    // listener is held, and setting another replaces it.
    scrollViewListener?.onScrollChanged(this, x, y, oldx, oldy)
  }

  /**
   * register the interface to be called when the scroll position of this view changes.
   */
  fun setScrollViewListener(scrollViewListener: ScrollViewListener) {
    this.scrollViewListener = scrollViewListener
  }
}
