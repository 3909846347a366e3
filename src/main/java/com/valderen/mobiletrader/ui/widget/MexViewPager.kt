/*
 * A `ViewPager` whose paging can be switched off. While it is off, the pager neither intercepts
 * touches from its children nor pages, yet it still consumes touches it receives itself.
 */
package com.valderen.mobiletrader.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class MexViewPager(context: Context, attrs: AttributeSet): ViewPager(context, attrs) {
  private var scrollEnabled = true

  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    return if (scrollEnabled) {
      super.onInterceptTouchEvent(ev)
    } else false
  }

  // When scrolling is disabled, touches are consumed without paging
  override fun onTouchEvent(ev: MotionEvent): Boolean {
    return if (scrollEnabled) {
      super.onTouchEvent(ev)
    } else true
  }

  /**
   * Paging is enabled by default.
   */
  fun setScroll(scroll: Boolean) {
    scrollEnabled = scroll
  }
}
