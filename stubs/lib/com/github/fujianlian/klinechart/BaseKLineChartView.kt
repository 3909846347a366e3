// Stand-in for BaseKLineChartView of the KLineChart library (com.github.fujianlian:KLineChart), which is not served.
package com.github.fujianlian.klinechart

import android.annotation.SuppressLint
import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.max

/**
 * A scrollable, zoomable chart of an adapter's bars: dragging shows older bars (past the oldest one it asks for
 * more), pinching zooms horizontally, a long press selects a bar. It hosts a loading view in its middle.
 */
abstract class BaseKLineChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** Told which bar a long press selects; point is its [KLineEntity]. */
    fun interface OnSelectedChangedListener {
        fun onSelectedChanged(view: BaseKLineChartView, point: Any?, index: Int)
    }

    private val observer = object : DataSetObserver() {
        override fun onChanged() {
            loadMoreAsked = false
            invalidate()
        }
    }

    var adapter: KLineChartAdapter? = null
        set(value) {
            field?.unregisterDataSetObserver(observer)
            field = value
            value?.registerDataSetObserver(observer)
            invalidate()
        }

    /** The callers use both forms the library offers: the property and this setter call. */
    @JvmName("attachAdapter")
    fun setAdapter(adapter: KLineChartAdapter) {
        this.adapter = adapter
    }

    protected var rowCount = 4
    protected var columnCount = 4
    /** Decimals of the price labels. */
    protected var priceDecimals = 2
    /** The long-pressed bar, or -1. */
    protected var selectedIndex = -1
    private var scaleXMin = 0.5f
    private val scaleXMax = 2f
    private var zoom = 1f
    /** How many bars the chart is scrolled back from the newest one. */
    private var scrolledBars = 0f
    private var loadMoreAsked = false
    private var loadingView: View? = null
    private var selectedListener: OnSelectedChangedListener? = null
    private var needFocusListener: ((Boolean) -> Unit)? = null
    private var loadMoreListener: (() -> Unit)? = null

    /** Width of one bar in pixels at the current zoom. */
    protected val barWidth: Float
        get() = resources.displayMetrics.density * 6 * zoom

    init {
        setWillNotDraw(false)
    }

    fun setGridRows(rows: Int) {
        rowCount = rows
        invalidate()
    }

    fun setGridColumns(columns: Int) {
        columnCount = columns
        invalidate()
    }

    fun setDot(decimals: Int) {
        priceDecimals = decimals
        invalidate()
    }

    fun setScaleXMin(min: Float) {
        scaleXMin = min
    }

    /** The callers reset the horizontal zoom with setScaleX(1f) when a new series arrives; the view keeps its size. */
    override fun setScaleX(scaleX: Float) {
        zoom = scaleX.coerceIn(scaleXMin, scaleXMax)
        invalidate()
    }

    fun setOnSelectedChangedListener(listener: OnSelectedChangedListener) {
        selectedListener = listener
    }

    /** Told true when a touch on the chart starts and false when it ends. */
    fun setOnNeedFocusListener(listener: (Boolean) -> Unit) {
        needFocusListener = listener
    }

    /** Told when the user drags past the oldest bar; asked once until the adapter's data changes. */
    fun setOnNeedLoadMoreListener(listener: () -> Unit) {
        loadMoreListener = listener
    }

    fun setLoadingView(view: View) {
        loadingView?.let { removeView(it) }
        loadingView = view
        view.visibility = GONE
        addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun showLoading() {
        loadingView?.visibility = VISIBLE
    }

    fun hideLoading() {
        loadingView?.visibility = GONE
    }

    private fun visibleCount() = max(1, (width / barWidth).toInt())

    /** Indices of the bars on screen. */
    protected fun visibleRange(size: Int): IntRange {
        val end = size - scrolledBars.toInt().coerceIn(0, max(0, size - visibleCount()))
        return max(0, end - visibleCount()) until end
    }

    private fun select(x: Float) {
        val datas = adapter?.datas ?: return
        val range = visibleRange(datas.size)
        if (range.isEmpty()) return
        val index = (range.first + (x / barWidth).toInt()).coerceIn(range)
        if (index == selectedIndex) return
        selectedIndex = index
        selectedListener?.onSelectedChanged(this, datas[index], index)
        invalidate()
    }

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (abs(distanceX) < abs(distanceY)) return false
            parent?.requestDisallowInterceptTouchEvent(true)
            val size = adapter?.datas?.size ?: 0
            val maxScroll = max(0, size - visibleCount()).toFloat()
            val wanted = scrolledBars - distanceX / barWidth
            scrolledBars = wanted.coerceIn(0f, maxScroll)
            if (wanted > maxScroll && size > 0 && !loadMoreAsked) {
                loadMoreAsked = true
                loadMoreListener?.invoke()
            }
            invalidate()
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            parent?.requestDisallowInterceptTouchEvent(true)
            select(e.x)
        }
    })

    private val scaler = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoom = (zoom * detector.scaleFactor).coerceIn(scaleXMin, scaleXMax)
            invalidate()
            return true
        }
    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> needFocusListener?.invoke(true)
            MotionEvent.ACTION_MOVE -> if (selectedIndex >= 0) select(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                needFocusListener?.invoke(false)
                selectedIndex = -1
                invalidate()
            }
        }
        scaler.onTouchEvent(event)
        if (!scaler.isInProgress) gestures.onTouchEvent(event)
        return true
    }
}
