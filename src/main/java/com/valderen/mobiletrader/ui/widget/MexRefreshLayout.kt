/*
 * A swipe-refresh layout that installs an inflated header view when created and forwards the base
 * class's pull callbacks to an `OnRefreshAdapter`. Push distance and push enable callbacks do
 * nothing. `onLoadMore` is passed on to the nested `OnPushLoadMoreListener`. Refresh callbacks
 * reach the adapter only after `setOnRefreshListener`, which registers this layout as the base
 * class's pull listener.
 */
package com.valderen.mobiletrader.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.interfaces.OnPullRefreshListener
import com.valderen.mobiletrader.interfaces.OnRefreshAdapter

class MexRefreshLayout(context: Context, attrs: AttributeSet?)
  : SuperSwipeRefreshLayout(context, attrs), OnPullRefreshListener,
    com.valderen.mobiletrader.interfaces.OnPushLoadMoreListener {

  interface OnPushLoadMoreListener {
    fun onLoadMore()
  }

  private var loadMoreListener: OnPushLoadMoreListener? = null
  private var refreshListener: OnRefreshAdapter? = null

  init {
    initHeader(context)
  }

  private fun createHeaderView(context: Context): View {
    return LayoutInflater.from(context).inflate(R.layout.view_refresh_header, null)
  }

  private fun initHeader(context: Context) {
    setHeaderView(createHeaderView(context))
    setTargetScrollWithLayout(true)
  }

  override fun onLoadMore() {
    loadMoreListener?.onLoadMore()
  }

  override fun onPullDistance(distance: Int) {
    refreshListener?.onPullDistance(distance)
  }

  override fun onPullEnable(enable: Boolean) {
  }

  override fun onPullStart() {
    refreshListener?.onPullStart()
  }

  /**
   * `onPrepareRefresh` runs at once. `onRefresh` is posted to the main handler with zero delay, so
   * it runs in a later message, after this call returns.
   */
  override fun onRefresh() {
    refreshListener?.onPrepareRefresh()
    AppSession.mainHandler.postDelayed({ refreshListener?.onRefresh() }, 0)
  }

  override fun onPushDistance(distance: Int) {
  }

  override fun onPushEnable(enable: Boolean) {
  }

  override fun onRefreshStop() {
    refreshListener?.onRefreshStop()
  }

  /**
   * Registers this layout as the pull listener as well as storing the adapter. Before this call,
   * no pull callbacks are forwarded.
   */
  fun setOnRefreshListener(listener: OnRefreshAdapter) {
    setOnPullRefreshListener(this)
    refreshListener = listener
  }
}
