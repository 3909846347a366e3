// Stand-in for buildins.commonnavigator.CommonNavigator of MagicIndicator (com.github.hackware1993:MagicIndicator), which is not served.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import net.lucode.hackware.magicindicator.abs.IPagerNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * A row of tab titles from its adapter, scrolled sideways when they don't fit, with the adapter's indicator over
 * them. The selected page's title is told it is selected and the others that they are not.
 */
class CommonNavigator(context: Context) : HorizontalScrollView(context), IPagerNavigator {
    private val container = FrameLayout(context)
    private val titleLayout = LinearLayout(context)
    private val titles = ArrayList<IPagerTitleView>()
    private var indicator: IPagerIndicator? = null
    private var selected = 0

    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            field = value
            value?.onChanged = { if (parent != null) onAttachToMagicIndicator() }
            if (parent != null) onAttachToMagicIndicator()
        }

    init {
        isHorizontalScrollBarEnabled = false
        isFillViewport = true
        container.addView(titleLayout, FrameLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT))
        addView(container, LayoutParams(WRAP_CONTENT, MATCH_PARENT))
    }

    override fun onAttachToMagicIndicator() {
        titleLayout.removeAllViews()
        (indicator as? View)?.let { container.removeView(it) }
        titles.clear()
        indicator = null
        val adapter = adapter ?: return
        for (i in 0 until adapter.getCount()) {
            val title = adapter.getTitleView(context, i)
            titles.add(title)
            titleLayout.addView(title as View, LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT))
        }
        indicator = adapter.getIndicator(context)?.also {
            if (it is View) container.addView(it, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            it.onTitlesProvided(titles.map { title -> title as View })
        }
        selected = selected.coerceIn(0, maxOf(0, titles.size - 1))
        indicator?.onPageSelected(selected)
        updateTitles()
    }

    private fun updateTitles() {
        titles.forEachIndexed { i, title ->
            if (i == selected) title.onSelected(i, titles.size) else title.onDeselected(i, titles.size)
        }
    }

    /**
     * While the pages are dragged, only the indicator moves. The library's CommonNavigator also
     * passes the drag to its titles (onEnter, onLeave) and scrolls the title row with the finger.
     * This stub leaves both still until onPageSelected.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        indicator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        selected = position
        updateTitles()
        (titles.getOrNull(position) as? View)?.let { scrollTo(it.left + it.width / 2 - width / 2, 0) }
        indicator?.onPageSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        indicator?.onPageScrollStateChanged(state)
    }
}
