/*
 * Shows the disclaimer_paxful text with links, and a continue button tied to a check view. Unlike
 * DisclaimerDialog, the text and label are fixed at construction, so no setter is needed. Pressing
 * continue shows loading and requests a BuyCryptoPaxResult, unless isExcludedDialog reports true
 * for this class name. An OK result of that type closes the dialog and opens its URL when one is
 * present.
 */
package com.valderen.mobiletrader.ui.widget

import android.app.Dialog
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.common.dpToPx
import com.valderen.mobiletrader.common.AppUiHelper.getMainActivity
import com.valderen.mobiletrader.common.AppUiHelper.getText
import com.valderen.mobiletrader.common.AppUiHelper.isThrottled as isExcludedDialog
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse as isResponseOk
import com.valderen.mobiletrader.common.AppUiHelper.showLoading
import com.valderen.mobiletrader.common.AppUiHelper.showShortToast
import com.valderen.mobiletrader.common.AppUiHelper.screenWidth
import com.valderen.mobiletrader.interfaces.OnUrlSpanClickListener
import com.valderen.mobiletrader.network.result.BuyCryptoPaxResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator

class PaxDisclaimerDialog(themeResId: Int = R.style.DialogStyle) :
    Dialog(getMainActivity(), themeResId) {
    private val goButton: TextView
    private val contentView: TextView

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.view_disclaimer, null)
        setContentView(view)

        goButton = view.findViewById(R.id.dis_go)
        goButton.setOnClickListener { onGoClicked(it) }
        val close = view.findViewById<View>(R.id.dis_close)
        close.setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.dis_check).setOnClickListener { onCheckClicked(it) }

        contentView = view.findViewById(R.id.dis_content)
        contentView.movementMethod = LinkMovementMethod.getInstance()
        contentView.text = AppUtils.linkifyHtml(
            getText(R.string.disclaimer_paxful),
            object : OnUrlSpanClickListener {
                override fun onSpanClick(view: View, url: String) {
                    // Links whose URL is shorter than 10 characters are ignored and leave the
                    // dialog open. Other links close it and open the tapped URL itself.
                    if (url.length < 10) return
                    dismiss()
                    FragmentNavigator.instance.openUrl(url)
                }
            })
        // The label is fixed here and carries no amount.
        goButton.text = getText(R.string.btn_continue)

        val layoutParams = window?.attributes
        layoutParams?.width = screenWidth - 40.dpToPx()
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
    }

    private fun onGoClicked(view: View) {
        // Returns early when isExcludedDialog reports true for "PaxDisclaimerDialog", so no
        // request is sent.
        if (isExcludedDialog(javaClass.simpleName)) return
        requestBuyCrypto()
    }

    private fun onCheckClicked(view: View) {
        // Flips on every tap and the continue button follows, so a second tap disables it again.
        view.isSelected = !view.isSelected
        goButton.isEnabled = view.isSelected
    }

    private fun requestBuyCrypto() {
        showLoading()
        BuyCryptoPaxResult.getResponse(object : MexCallBack {
            override fun onResponse(result: Response) {
                // A response that is not OK is ignored, and the dialog stays open.
                if (!result.isResponseOk()) return

                if (result !is BuyCryptoPaxResult) return
                // Unlike DisclaimerDialog, the dialog closes before the url check, so a response
                // with no data or url still dismisses it without navigating.
                dismiss()
                result.data?.url?.let {
                    FragmentNavigator.instance.openUrl(it)
                }
            }

            // A failure says so, and the dialog remains open.
            override fun onFailure(e: Exception) {
                showShortToast(R.string.try_again_later)
            }
        })
    }

}
