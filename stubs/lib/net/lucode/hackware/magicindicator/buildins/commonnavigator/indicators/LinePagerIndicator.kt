// Stand-in for buildins.commonnavigator.indicators.LinePagerIndicator of MagicIndicator (com.github.hackware1993:MagicIndicator), which is not served.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator

/**
 * A line at the bottom under the selected title that slides to the next one while the pages are dragged; its start
 * and end edges move by their own interpolators. [MODE_EXACTLY] draws it [lineWidth] wide in the title's middle,
 * [MODE_MATCH_EDGE] as wide as the title.
 */
class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {
    var mode = MODE_MATCH_EDGE
    var lineHeight = 3 * resources.displayMetrics.density
    var lineWidth = 0f
    var roundRadius = 0f
    var startInterpolator: Interpolator = LinearInterpolator()
    var endInterpolator: Interpolator = LinearInterpolator()
    private var colors = intArrayOf(Color.BLACK)
    private var titles: List<View> = emptyList()
    private var position = 0
    private var offset = 0f
    private var scrollState = ViewPager.SCROLL_STATE_IDLE
    private var held = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    /** The line takes colors[page % colors.size]. */
    fun setColors(vararg colors: Int) {
        this.colors = colors
        invalidate()
    }

    override fun onTitlesProvided(titles: List<View>) {
        this.titles = titles
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Settling on a selected page, the line is already under its title.
        if (held) return
        this.position = position
        offset = positionOffset
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        // The line goes under the selected title at once; a settle that follows (a tap, a swipe let go) leaves it there.
        this.position = position
        offset = 0f
        held = scrollState == ViewPager.SCROLL_STATE_SETTLING
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {
        scrollState = state
        if (state != ViewPager.SCROLL_STATE_SETTLING) held = false
    }

    private fun left(title: View) = if (mode == MODE_EXACTLY) (title.left + title.right - lineWidth) / 2 else title.left.toFloat()

    private fun right(title: View) = if (mode == MODE_EXACTLY) (title.left + title.right + lineWidth) / 2 else title.right.toFloat()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val current = titles.getOrNull(position) ?: return
        val next = titles.getOrNull(position + 1) ?: current
        rect.left = left(current) + (left(next) - left(current)) * startInterpolator.getInterpolation(offset)
        rect.right = right(current) + (right(next) - right(current)) * endInterpolator.getInterpolation(offset)
        rect.bottom = height.toFloat()
        rect.top = height - lineHeight
        paint.color = colors[position % colors.size]
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint)
    }

    companion object {
        const val MODE_MATCH_EDGE = 0
        const val MODE_EXACTLY = 2
    }
}
