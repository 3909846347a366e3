/*
 * A text view styled for toast messages: a black background, centered white 14sp text, and 40px
 * padding on every side.
 */
package com.valderen.mobiletrader.ui.widget

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper

class ToastView(context: Context) : AppCompatTextView(context)  {

    init {
        setBackgroundResource(R.drawable.black_bg)
        setGravity(Gravity.CENTER)
        textSize = 14f
        setTextColor(AppUiHelper.getColor(R.color.white))
        // The padding is in pixels, not dp, so its visual size varies with screen density.
        setPadding(40, 40, 40, 40)
    }

    fun setText(msg: String) {
        super.setText(msg)
    }
}
