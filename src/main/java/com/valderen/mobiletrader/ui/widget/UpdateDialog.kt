/*
 * An update prompt built from `CheckUpdateResult.UpdateDatas`. It shows the update description and
 * offers three buttons: one opens the app's store page, one opens the download URL, and one closes
 * the dialog. Back presses and outside touches cannot close it. When the update is forced, the
 * close button is hidden, and neither of the other buttons dismisses the dialog. Button clicks are
 * throttled.
 */
package com.valderen.mobiletrader.ui.widget

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.network.result.CheckUpdateResult
import com.valderen.mobiletrader.util.AppUtils

class UpdateDialog(
    context: Context = AppUiHelper.getMainActivity(),
    private var updateData: CheckUpdateResult.UpdateDatas
) : Dialog(context, R.style.DialogStyle), View.OnClickListener {

  private lateinit var contentView: TextView
  private lateinit var playButton: View
  private lateinit var closeButton: View
  private lateinit var downloadButton: View

  init {
    val inflater = LayoutInflater.from(context)
    val view = inflater.inflate(R.layout.view_update, null)
    setContentView(view)
    // With both of these settings, only the close button can dismiss the dialog.
    setCanceledOnTouchOutside(false)
    setCancelable(false)

    contentView = view.findViewById(R.id.update_content)
    playButton = view.findViewById(R.id.update_play)
    downloadButton = view.findViewById(R.id.update_download)
    closeButton = view.findViewById(R.id.update_close)
    playButton.setOnClick(this)
    downloadButton.setOnClick(this)
    closeButton.setOnClick(this)

    var layoutParams = window?.attributes
    layoutParams?.width = AppUiHelper.dpToPxInt(280)
    layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
    window?.attributes = layoutParams

    // Literal backslash-n pairs in the description become real line breaks. For example,
    // `Fixes\nFaster`, written with a backslash and an n, shows on two lines.
    contentView.text = updateData.desc.replace("\\n", "\n")
    if (updateData.forceUpdate) {
      closeButton.hide()
    }
  }

  override fun onClick(view: View?) {
    // The throttle key is the class's simple name, so all instances of this dialog share one
    // throttle.
    if (AppUiHelper.isThrottled(UpdateDialog::class.java.simpleName)) return

    // The clicked view is compared against the three stored button fields; any other view is
    // ignored.
    when(view) {
      playButton -> {
        // If `openMarket` returns false, the code falls back to `openPlayStore` with the same
        // package name.
        if (!AppUtils.openMarket("com.valderen.mobiletrader")) {
          AppUtils.openPlayStore("com.valderen.mobiletrader")
        }
      }
      closeButton -> {
        dismiss()
      }
      downloadButton -> {
        // Opens the update's download link in the browser.
        try {
          // Any exception from parsing the URL or starting the activity, such as
          // `ActivityNotFoundException` when no app handles the intent, shows the no-browser toast
          // instead.
          context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateData.url)))
        } catch (e: Exception) {
          AppUiHelper.showShortToast(R.string.no_browser)
        }
      }
      else -> {}
    }
  }
}
