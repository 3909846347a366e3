/*
 * Pager tab title that switches to the medium typeface and the drawableOn icon when selected, and
 * back to the normal typeface and drawableOff when deselected. The selected flag skips repeat
 * selections, and setOn lets a caller preset it so that the next onSelected does nothing.
 */
package com.valderen.mobiletrader.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable

import com.valderen.mobiletrader.common.AppUiHelper.dpToPxInt
import com.valderen.mobiletrader.common.AppUiHelper.mediumTypeface
import com.valderen.mobiletrader.common.AppUiHelper.normalTypeface
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class HomeTabTitleTv(context: Context) : SimplePagerTitleView(context) {
  private var selected = false

  init {
    val hp = dpToPxInt(10)
    setPadding(hp, hp, hp, hp)
  }

  override fun onDeselected(index: Int, totalCount: Int) {
    super.onDeselected(index, totalCount)
    selected = false
    typeface = normalTypeface
    drawableOff?.run {
      // setCompoundDrawables uses the drawable's bounds, so they are set to its intrinsic size
      // first; a null drawable leaves the previous icon showing.
      setBounds(0, 0, intrinsicWidth, intrinsicHeight)
      setCompoundDrawables(this, null, null, null)
    }
  }

  override fun onSelected(index: Int, totalCount: Int) {
    super.onSelected(index, totalCount)
    // Returns early so that repeat select calls do not restyle or reset the icon.
    if (selected) return
    selected = true
    typeface = mediumTypeface
    drawableOn?.run {
      setBounds(0, 0, intrinsicWidth, intrinsicHeight)
      setCompoundDrawables(this, null, null, null)
    }
  }

  var drawableOn : Drawable? = null
  var drawableOff : Drawable? = null

  fun setOn(on: Boolean) {
    selected = on
  }
}
