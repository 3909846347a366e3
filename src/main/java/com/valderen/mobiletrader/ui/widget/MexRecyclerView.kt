/*
 * A `RecyclerView` with no overscroll or scrollbars and a vertical `LinearLayoutManager` by
 * default. It calls a load-more listener when scrolling stops near the end of the list. Each
 * linear manager that is set adds its own scroll listener: `onScrolled` records the direction, and
 * when the scroll state becomes idle the check runs. The check needs load-more enabled and a
 * downward last scroll. Managers that are not linear get no listener.
 */
package com.valderen.mobiletrader.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.valderen.mobiletrader.interfaces.OnLoadMoreListener

class MexRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
  : RecyclerView(context, attrs, defStyleAttr) {

  /**
   * Both cached values are refreshed only by the idle check, so they hold the numbers from the
   * last check.
   */
  private var itemCount = 0
  private var lastVisiblePosition = 0

  // Load more once the last visible item is within this many items of the end
  private val threshold = 2

  // True while the last scroll went downwards (or did not move vertically)
  private var scrollDown = false

  private var loadMoreEnabled = false
  private var loadMoreListener: OnLoadMoreListener? = null

  init {
    overScrollMode = View.OVER_SCROLL_NEVER
    isVerticalScrollBarEnabled = false
    isHorizontalScrollBarEnabled = false
    // This assignment goes through the overridden `setLayoutManager`, so the default manager also
    // gets the load-more listener.
    layoutManager = LinearLayoutManager(context)
    (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
  }

  fun getFirstVisiblePosition(): Int {
    // Returns 0 when the manager is not linear. A linear manager with nothing laid out yields -1
    // (`NO_POSITION`).
    return (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
  }

  fun getLastItemPosition(): Int {
    // For a manager that is not linear, this falls back to the adapter's item count, or 0 when
    // there is no adapter.
    return (layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition()
        ?: adapter?.itemCount ?: 0
  }

  override fun setLayoutManager(layout: LayoutManager?) {
    super.setLayoutManager(layout)

    // A manager that is not a `LinearLayoutManager` ends here without a scroll listener.
    val linearLayout = layoutManager as? LinearLayoutManager ?: return
    addOnScrollListener(object: OnScrollListener() {
      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // A listener left from a replaced manager detaches itself and does nothing.
        if (layoutManager !== linearLayout) {
          recyclerView.removeOnScrollListener(this)
          return
        }
        if (newState == SCROLL_STATE_IDLE && loadMoreEnabled && scrollDown) {
          itemCount = linearLayout.itemCount
          lastVisiblePosition = linearLayout.findLastVisibleItemPosition()
          // Example with 20 items: last visible 17 gives 20 <= 19, so nothing happens; last
          // visible 18 gives 20 <= 20, so more is loaded. An empty list (0 <= -1 + 2) also
          // triggers a load.
          if (itemCount <= lastVisiblePosition + threshold) {
            loadMoreListener?.onLoadMore()
          }
        }
      }

      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // A scroll with `dy` of 0 counts as downward.
        scrollDown = dy >= 0
      }
    })
  }

  /**
   * Load-more starts disabled; it must be enabled here before the idle check can fire.
   */
  fun setLoadMoreEnable(enable: Boolean) {
    loadMoreEnabled = enable
  }

  fun setOnLoadMoreListener(listener: OnLoadMoreListener?) {
    loadMoreListener = listener
  }
}
