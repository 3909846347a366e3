// Stand-in for buildins.commonnavigator.abs.IPagerTitleView of MagicIndicator (com.github.hackware1993:MagicIndicator), which is not served.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

/** A tab title (a View implementing this) of a CommonNavigator. */
interface IPagerTitleView {
    fun onSelected(index: Int, totalCount: Int)

    fun onDeselected(index: Int, totalCount: Int)
}
