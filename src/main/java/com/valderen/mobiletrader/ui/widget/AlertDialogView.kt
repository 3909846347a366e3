/*
 * A two-button alert dialog. `init` inflates the layout and sizes the window, and each button
 * dismisses the dialog and then calls its matching method on the listener. The setters change the
 * title, content and button text or color after construction. The listener is read only when a
 * click happens, so `setListener` can be called at any point before the user taps.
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
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.interfaces.OnAlertDialogBtnClickListener

/**
 * The default context is the top activity, looked up at the moment the dialog is created without
 * an explicit context.
 */
class AlertDialogView(
    context: Context = AppUiHelper.getTopActivity(),
    themeResId: Int = R.style.DialogStyle) : Dialog(context, themeResId) {

  private lateinit var titleView: TextView
  private lateinit var contentView: TextView
  private lateinit var leftButton: TextView
  private lateinit var rightButton: TextView
  private lateinit var splitView: View
  /**
   * Stays null until `setListener` is called; a click then only dismisses the dialog.
   */
  private var listener: OnAlertDialogBtnClickListener? = null

  init {
    val inflater = LayoutInflater.from(context)
    val view = inflater.inflate(R.layout.view_alert_dialog, null)
    setContentView(view)

    titleView = view.findViewById(R.id.dialog_alert_title)
    contentView = view.findViewById(R.id.dialog_alert_content)
    leftButton = view.findViewById(R.id.dialog_btn_left)
    // The dialog is dismissed before the listener runs, on every click of either button.
    leftButton.setOnClickListener {
      dismiss()
      listener?.onLeftClick()
    }
    rightButton = view.findViewById(R.id.dialog_btn_right)
    rightButton.setOnClickListener {
      dismiss()
      listener?.onRightClick()
    }
    splitView = view.findViewById(R.id.dialog_btn_split)

    // If the window is null, the size change is skipped. The attributes are assigned back to the
    // window so the new width and height take effect.
    val layoutParams = window?.attributes
    layoutParams?.width = AppUiHelper.dpToPxInt(280)
    layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
    window?.attributes = layoutParams

    // The owner activity is always the top activity, even when a different context was passed in.
    ownerActivity = AppUiHelper.getTopActivity()
  }

  /**
   * The divider view is hidden together with the left button.
   */
  fun hideLeftButton() {
    leftButton.hide()
    splitView.hide()
  }

  fun setContent(content: String) {
    contentView.text = content
  }

  /**
   * `color` is a color resource id, resolved through `AppUiHelper.getColor`.
   */
  fun setLeftButtonTextColor(color: Int) {
    leftButton.setTextColor(AppUiHelper.getColor(color))
  }

  fun setLeftButtonText(content: String) {
    leftButton.text = content
  }

  fun setListener(listener: OnAlertDialogBtnClickListener) {
    this.listener = listener
  }

  fun setRightButtonText(content: String) {
    rightButton.text = content
  }

  /**
   * Besides setting the text, this makes the title view visible.
   */
  fun setTitleText(content: String) {
    titleView.text = content
    titleView.show()
  }
}
