// Stand-in for buildins.commonnavigator.abs.CommonNavigatorAdapter of MagicIndicator (com.github.hackware1993:MagicIndicator), which is not served.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.content.Context

/** Supplies a CommonNavigator's titles (one per page) and its indicator. */
abstract class CommonNavigatorAdapter {
    internal var onChanged: (() -> Unit)? = null

    abstract fun getCount(): Int

    /** Rebuilds the navigator's titles, e.g. after pages were added. */
    fun notifyDataSetChanged() {
        onChanged?.invoke()
    }

    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView

    abstract fun getIndicator(context: Context): IPagerIndicator?
}
