// Stand-in for buildins.commonnavigator.abs.IPagerIndicator of MagicIndicator (com.github.hackware1993:MagicIndicator), which is not served.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.view.View

/** The mark under the titles of a CommonNavigator (a View implementing this), moving with the pages. */
interface IPagerIndicator {
    /** The title views, in page order, laid out in the same parent as the indicator. */
    fun onTitlesProvided(titles: List<View>)

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)

    fun onPageSelected(position: Int)

    fun onPageScrollStateChanged(state: Int)
}
