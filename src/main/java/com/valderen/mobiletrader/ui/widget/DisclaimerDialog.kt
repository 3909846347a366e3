/*
 * Shows a disclaimer for a payment Channel that the user must tick before paying. setDisclaimer
 * fills the linked text and the pay button label after construction, and the check view toggles
 * whether the pay button is enabled. Pressing pay shows loading and requests a ChannelPayResult
 * for the channel, unless isExcludedDialog reports true for this class name. A response carrying a
 * URL closes the dialog and opens that URL. Links inside the text go through UrlClickListener.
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
import com.valderen.mobiletrader.network.model.Channel
import com.valderen.mobiletrader.network.result.ChannelPayResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator

class DisclaimerDialog(private val channel: Channel, themeResId: Int = R.style.DialogStyle) :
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

        val layoutParams = window?.attributes
        // The width is the screen width minus 40dp, with the height wrapping the content.
        layoutParams?.width = screenWidth - 40.dpToPx()
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams
    }

    private fun onGoClicked(view: View) {
        // Returns early when isExcludedDialog reports true for "DisclaimerDialog", so that tap
        // sends no request.
        if (isExcludedDialog(javaClass.simpleName)) return
        requestPayChannel()
    }

    private fun onCheckClicked(view: View) {
        // Selection flips on each tap and the pay button follows it, so ticking twice disables
        // paying again.
        view.isSelected = !view.isSelected
        goButton.isEnabled = view.isSelected
    }

    private fun requestPayChannel() {
        showLoading()
        ChannelPayResult.getResponse(channel, object : MexCallBack {
            override fun onResponse(result: Response) {
                // Responses that are not OK or of another type are ignored and the dialog stays
                // open. A failure says so and leaves it open too.
                if (!result.isResponseOk()) return

                // A successful response of this type without data or url also leaves the dialog
                // open. Only a non-null url dismisses it before navigating.
                if (result !is ChannelPayResult) return
                result.data?.url?.let {
                    dismiss()
                    FragmentNavigator.instance.openUrl(it)
                }
            }

            override fun onFailure(e: Exception) {
                showShortToast(R.string.try_again_later)
            }
        })
    }

    /**
     * The text stays empty until this is called after construction. The amount is inserted into
     * the disclaimer_pay format string to make the button label.
     */
    fun setDisclaimer(disclaimer: String, amount: String?, disclaimerUrl: String?) {
        contentView.text = AppUtils.linkifyHtml(disclaimer, UrlClickListener(disclaimerUrl, this))
        goButton.text = String.format(getText(R.string.disclaimer_pay), amount)
    }

    /**
     * Opens disclaimerUrl rather than the tapped span's url. When disclaimerUrl is null, tapping
     * any link does nothing and the dialog stays open.
     */
    class UrlClickListener(private val disclaimerUrl: String?, private val dialog: DisclaimerDialog) :
        OnUrlSpanClickListener {
        override fun onSpanClick(view: View, url: String) {
            disclaimerUrl?.apply {
                dialog.dismiss()
                FragmentNavigator.instance.openUrl(this)
            }
        }
    }
}
