package com.valderen.mobiletrader.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import com.valderen.mobiletrader.interfaces.OnPullRefreshListener

/**
 * Pull to refresh: dragging the content (the child that is not the header) down while it is at
 * its top pulls the header view into sight. Released once the header is fully out, the layout
 * stays open and refreshing, and tells the OnPullRefreshListener; setRefreshing(false) closes it.
 */
open class SuperSwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val dragRate = 0.5f
    private var headerView: View? = null
    private var listener: OnPullRefreshListener? = null
    private var refreshEnabled = false
    private var targetScrollWithLayout = true
    private var refreshing = false
    private var dragging = false
    private var pullEnabled = false
    private var initialY = 0f

    /** How far the header is pulled down, in pixels. */
    private var offset = 0

    fun setHeaderView(view: View) {
        headerView?.let { removeView(it) }
        headerView = view
        addView(view)
    }

    /** Whether the content moves down with the header. */
    fun setTargetScrollWithLayout(scroll: Boolean) {
        targetScrollWithLayout = scroll
    }

    fun setOnPullRefreshListener(listener: OnPullRefreshListener?) {
        this.listener = listener
    }

    /** Turns pulling on or off; it starts off. */
    fun setRefreshSwitch(enabled: Boolean) {
        refreshEnabled = enabled
    }

    fun isRefreshing() = refreshing

    /** Opens the layout as refreshing, or ends a refresh and closes it. */
    fun setRefreshing(refreshing: Boolean) {
        if (this.refreshing == refreshing) return
        this.refreshing = refreshing
        if (refreshing) {
            moveTo(headerHeight())
        } else {
            moveTo(0)
            listener?.onRefreshStop()
        }
    }

    private fun target(): View? = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== headerView }

    private fun headerHeight() =
        headerView?.measuredHeight?.takeIf { it > 0 } ?: (50 * resources.displayMetrics.density).toInt()

    private fun moveTo(y: Int) {
        offset = y
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val innerWidth = MeasureSpec.makeMeasureSpec(width - paddingLeft - paddingRight, MeasureSpec.EXACTLY)
        val mode = MeasureSpec.getMode(heightMeasureSpec)
        // wrap_content: as tall as the content (within the room given), so that layouts stacking several of
        // these (fragment_refresh_list) show the one a page fills.
        val height = if (mode == MeasureSpec.EXACTLY) MeasureSpec.getSize(heightMeasureSpec) else {
            val room = maxOf(0, MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom)
            target()?.measure(innerWidth, MeasureSpec.makeMeasureSpec(room, mode))
            resolveSize((target()?.measuredHeight ?: 0) + paddingTop + paddingBottom, heightMeasureSpec)
        }
        setMeasuredDimension(width, height)
        target()?.measure(innerWidth, MeasureSpec.makeMeasureSpec(height - paddingTop - paddingBottom, MeasureSpec.EXACTLY))
        headerView?.measure(innerWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        headerView?.let { it.layout(paddingLeft, offset - it.measuredHeight, paddingLeft + it.measuredWidth, offset) }
        target()?.let {
            val top = paddingTop + if (targetScrollWithLayout) offset else 0
            it.layout(paddingLeft, top, paddingLeft + it.measuredWidth, top + it.measuredHeight)
        }
    }

    private fun canPull() = isEnabled && refreshEnabled && !refreshing && target()?.canScrollVertically(-1) == false

    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        // While the content is at its top, a downward drag must still reach this layout.
        if (canPull()) return
        super.requestDisallowInterceptTouchEvent(disallowIntercept)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!canPull()) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                initialY = ev.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (!dragging && ev.y - initialY > touchSlop) startDrag()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging = false
        }
        return dragging
    }

    private fun startDrag() {
        dragging = true
        listener?.onPullStart()
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!dragging && !canPull()) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> initialY = ev.y
            MotionEvent.ACTION_MOVE -> {
                if (!dragging) {
                    if (ev.y - initialY <= touchSlop) return true
                    startDrag()
                }
                val distance = ((ev.y - initialY) * dragRate).toInt().coerceAtLeast(0)
                moveTo(distance)
                listener?.onPullDistance(distance)
                val enable = distance >= headerHeight()
                if (enable != pullEnabled) {
                    pullEnabled = enable
                    listener?.onPullEnable(enable)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging && pullEnabled && ev.actionMasked == MotionEvent.ACTION_UP) {
                    refreshing = true
                    moveTo(headerHeight())
                    listener?.onRefresh()
                } else {
                    moveTo(0)
                }
                dragging = false
                pullEnabled = false
            }
        }
        return true
    }
}
