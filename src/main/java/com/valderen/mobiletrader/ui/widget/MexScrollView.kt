package com.valderen.mobiletrader.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.interfaces.ScrollViewListener

class MexScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0)
  : ScrollView(context, attrs, defStyleAttr) {

  private var canScroll = true
  private var scrollListener: ScrollViewListener? = null

  init {
    overScrollMode = OVER_SCROLL_NEVER
    isVerticalScrollBarEnabled = false
    // The touch listener runs before ScrollView's own touch handling.
    setOnTouchListener{ view, event ->
      return@setOnTouchListener handleTouch(view, event)
    }
  }

  // Hides the keyboard on touch down without consuming the event
  private fun handleTouch(view: View?, event: MotionEvent): Boolean {
    if (event.action == MotionEvent.ACTION_DOWN) {
      AppUiHelper.hideKeyboard()
    }
    return false
  }

  /**
   * While scrolling is off, this view never takes the gesture from its children.
   */
  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    if (!canScroll) {
      return false
    }
    return super.onInterceptTouchEvent(ev)
  }

  /**
   * The child's height is left unbounded (0 in an UNSPECIFIED spec), not the viewport's: a wrap_content list inside
   * then lays out all its rows instead of those that fit the height left below it.
   */
  override fun measureChildWithMargins(child: View, parentWidthMeasureSpec: Int, widthUsed: Int,
      parentHeightMeasureSpec: Int, heightUsed: Int) {
    val lp = child.layoutParams as MarginLayoutParams
    child.measure(getChildMeasureSpec(parentWidthMeasureSpec,
        paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin + widthUsed, lp.width),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
  }

  override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
    super.onScrollChanged(l, t, oldl, oldt)
    // Called after super, so the listener sees the offsets already applied, plus the old ones.
    scrollListener?.onScrollChanged(this, l, t, oldl, oldt)
  }

  fun setCanScroll(canScroll: Boolean) {
    this.canScroll = canScroll
  }

  fun setOnScrollListener(scrollListener: ScrollViewListener) {
    this.scrollListener = scrollListener
  }
}
