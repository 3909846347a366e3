// Stand-in for DepthMapView of the KLineChart library (com.github.fujianlian:KLineChart), which is not served.
package com.github.fujianlian.klinechart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.github.fujianlian.klinechart.entity.DepthBuySellData
import java.util.Locale

/**
 * The depth chart of an order book: the amount bid at or above each price (left, from the best bid down) and
 * asked at or below it (right, from the best ask up), as two filled areas over the price axis.
 */
class DepthMapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /** price to cumulative amount, from the best level outwards */
    private var bids: List<Pair<Float, Float>> = emptyList()
    private var asks: List<Pair<Float, Float>> = emptyList()
    private var priceUnit = ""
    private var volumeUnit = ""
    private var priceDecimals = 2
    private var volumeDecimals = 2
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = resources.displayMetrics.density
        textSize = 10 * resources.displayMetrics.density
    }

    fun setData(
        buyData: List<DepthBuySellData>, sellData: List<DepthBuySellData>, priceUnit: String, volumeUnit: String,
        priceDecimals: Int, volumeDecimals: Int
    ) {
        bids = cumulate(buyData.sortedByDescending { it.price })
        asks = cumulate(sellData.sortedBy { it.price })
        this.priceUnit = priceUnit
        this.volumeUnit = volumeUnit
        this.priceDecimals = priceDecimals
        this.volumeDecimals = volumeDecimals
        invalidate()
    }

    private fun cumulate(levels: List<DepthBuySellData>): List<Pair<Float, Float>> {
        var total = 0f
        return levels.map { total += it.volume; it.price to total }
    }

    private fun format(v: Float, decimals: Int, unit: String) =
        String.format(Locale.US, "%.${decimals}f", v) + if (unit.isEmpty()) "" else " $unit"

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bids.isEmpty() || asks.isEmpty()) return
        val text = paint.textSize
        val bottom = height - text * 1.5f
        val minPrice = bids.last().first
        val maxPrice = asks.last().first
        val maxVolume = maxOf(bids.last().second, asks.last().second)
        fun x(price: Float) = if (maxPrice > minPrice) (price - minPrice) / (maxPrice - minPrice) * width else width / 2f
        fun y(volume: Float) = if (maxVolume > 0) bottom - volume / maxVolume * (bottom - text * 1.5f) else bottom
        for ((side, color) in listOf(bids to BUY, asks to SELL)) {
            val path = Path()
            path.moveTo(x(side.first().first), bottom)
            side.forEach { (price, volume) -> path.lineTo(x(price), y(volume)) }
            path.lineTo(x(side.last().first), bottom)
            path.close()
            paint.color = color
            paint.style = Paint.Style.STROKE
            canvas.drawPath(path, paint)
            paint.alpha = 0x40
            paint.style = Paint.Style.FILL
            canvas.drawPath(path, paint)
        }
        paint.color = TEXT
        canvas.drawText(format(maxVolume, volumeDecimals, volumeUnit), 0f, text, paint)
        val labelY = height - text * 0.3f
        canvas.drawText(format(minPrice, priceDecimals, priceUnit), 0f, labelY, paint)
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(format((bids.first().first + asks.first().first) / 2, priceDecimals, priceUnit), width / 2f, labelY, paint)
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText(format(maxPrice, priceDecimals, priceUnit), width.toFloat(), labelY, paint)
        paint.textAlign = Paint.Align.LEFT
    }

    private companion object {
        val BUY = Color.parseColor("#03C087")
        val SELL = Color.parseColor("#FF605A")
        val TEXT = Color.parseColor("#8E8E93")
    }
}
