// Stand-in for abs.IPagerNavigator of MagicIndicator (com.github.hackware1993:MagicIndicator), which is not served.
package net.lucode.hackware.magicindicator.abs

/** What a MagicIndicator shows (a View implementing this); it follows the pages of the bound ViewPager. */
interface IPagerNavigator {
    /** Set on a MagicIndicator: build the content. */
    fun onAttachToMagicIndicator()

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)

    fun onPageSelected(position: Int)

    fun onPageScrollStateChanged(state: Int)
}
