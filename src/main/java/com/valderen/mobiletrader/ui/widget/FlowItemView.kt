/*
 * A horizontal row with a left label and a right value that fills the remaining width, ends
 * aligned and is trimmed in the middle. Text, colours, text size and vertical padding can come
 * from XML attributes or from the setters. The vertical padding is stored and applied in
 * onMeasure, and only while the row's height is not a fixed size.
 */
package com.valderen.mobiletrader.ui.widget

import android.content.Context
import android.content.res.Resources
import android.text.SpannableString
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.StyleableAttrs
import com.valderen.mobiletrader.common.AppUiHelper.dpToPxInt
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.setRightDrawable
import com.valderen.mobiletrader.common.AppUiHelper.showToast
import com.valderen.mobiletrader.core.AppSession

class FlowItemView : LinearLayout {
  constructor(context: Context): this(context, null)
  /**
   * The one-argument constructor delegates here, so initViews runs before the attributes are read;
   * with no attribute set the defaults from initViews are kept.
   */
  constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0) {
    initViews()
    if (attrs == null) {
      return
    }
    // Attributes are read by index: 0 left colour, 1 left text, 2 vertical padding (default 32px),
    // 3 right colour, 4 right text, 5 text size (default 14sp) for both texts.
    val ta = context.obtainStyledAttributes(attrs, StyleableAttrs.FlowItemView)
    leftTv.text = ta.getString(1)
    rightTv.text = ta.getString(4)
    verticalPadding = ta.getDimension(2, 32f).toInt()

    val ts = ta.getDimension(
      5,
      TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, Resources.getSystem().displayMetrics)
    )
    leftTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts)
    rightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts)
    leftTv.setTextColor(
      ta.getColor(0, ContextCompat.getColor(context, R.color.grey11))
    )
    rightTv.setTextColor(
      ta.getColor(3, ContextCompat.getColor(context, R.color.blue))
    )
    ta.recycle()
  }
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

  private lateinit var leftTv: TextView
  private lateinit var rightTv: TextView

  private fun initViews() {
    gravity = Gravity.CENTER_VERTICAL
    leftTv = TextView(context).apply {
      setLines(1)
      setSingleLine()
      setTextColor(ContextCompat.getColor(context, R.color.grey11))
    }
    rightTv = TextView(context).apply {
      setTextColor(ContextCompat.getColor(context, R.color.blue))
      gravity = Gravity.END
      ellipsize = TextUtils.TruncateAt.MIDDLE
      setLines(1)
      setSingleLine()
    }

    addView(leftTv)
    // Width -1 and height -2 are MATCH_PARENT and WRAP_CONTENT, so the right text takes the space
    // left after the label, 20px from it.
    val layoutParams = LayoutParams(-1, -2).apply {
      marginStart = 20
    }
    addView(rightTv, layoutParams)
  }

  fun setClickListener(listener: OnClickListener) {
    setOnClick(listener)
  }

  fun appendLeftText(str: String) {
    leftTv.append(str)
  }

  fun setLeftSpannable(spanned: SpannableString, allLine: Boolean) {
    leftTv.text = spanned

    // Passing false allows up to 5 lines; passing true leaves the current setting alone and does
    // not bring back single-line mode.
    if (!allLine) {
      leftTv.setSingleLine(false)
      leftTv.maxLines = 5
    }
  }

  fun setLeftText(str: String, allLine: Boolean = true) {
    leftTv.text = str
    if (!allLine) {
      leftTv.setSingleLine(false)
      leftTv.maxLines = 5
    }
  }

  private var verticalPadding = 32
  fun setVerticalPadding(offset: Int) {
    // An explicit positive height blocks the change, and in test mode a toast reports it.
    if ((layoutParams?.height ?: 0) > 0) {
      if (AppSession.isTestMode) {
        showToast("已设高度，不能再设置padding")
      }
      return
    }
    verticalPadding = offset
  }

  fun setRightDrawable(@DrawableRes res: Int) {
    rightTv.setRightDrawable(res)
    rightTv.compoundDrawablePadding = dpToPxInt(8)
  }

  fun getRightTextView(): TextView {
    return rightTv
  }

  fun setRightTextDefault(str: String) = setRightText(str)

  fun setRightText(str: String, allLine: Boolean = true) {
    rightTv.text = str
    if (!allLine) {
      rightTv.setSingleLine(false)
      rightTv.maxLines = 5
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Heights below zero are MATCH_PARENT or WRAP_CONTENT, so a fixed height keeps its own
    // padding; the stored padding is applied again on every measure.
    if (layoutParams.height < 0) {
      setPadding(0, verticalPadding, 0, verticalPadding)
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
  }
}
