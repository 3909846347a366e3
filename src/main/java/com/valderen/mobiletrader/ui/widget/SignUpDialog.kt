/*
 * A single-button sign-up dialog. It shows a tip string rendered as HTML, and its button only
 * dismisses the dialog. The window is 280dp wide with wrapped height, and the default context is
 * the main activity.
 */
package com.valderen.mobiletrader.ui.widget

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper

class SignUpDialog(
    context: Context = AppUiHelper.getMainActivity(),
    themeResId: Int = R.style.DialogStyle
) : Dialog(context, themeResId) {

  init {
    val inflater = LayoutInflater.from(context)
    val view = inflater.inflate(R.layout.view_sign_up_dialog, null)
    setContentView(view)

    view.findViewById<View>(R.id.dialog_sign_up_ok)
        .setOnClickListener { dismiss() }

    // The tip is a string resource passed through `fromHtml2`, so markup in it is rendered rather
    // than shown as text.
    view.findViewById<TextView>(R.id.dialog_sign_up_tip)
        .text = AppUiHelper.fromHtml2(AppUiHelper.getText(R.string.signed_up_tip))

    // If the window is null, the size change is skipped. The attributes are assigned back to the
    // window so they take effect.
    var layoutParams = window?.attributes
    layoutParams?.width = AppUiHelper.dpToPxInt(280)
    layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
    window?.attributes = layoutParams
  }
}
