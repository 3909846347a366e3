/*
 * Handles withdrawing from the balance described by an ExpeConfig. setupViews must run first: it
 * sets withdrawableAmount to available minus expMoney, clamped to between 0 and maxMoney. It also
 * shows the totals, wires the two buttons, limits the amount field to two decimals and adds the
 * help link. onClick either fills in the whole withdrawable amount or calls submitWithdraw.
 * submitWithdraw checks the amount, shows a loading dialog and sends WithdrawExpMoneyRequest, and
 * a HideLoadingEvent closes the dialog on both response and failure.
 */
package com.valderen.mobiletrader.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.request.WithdrawExpMoneyRequest
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.getTextFloat
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.subtractFloats
import com.valderen.mobiletrader.common.formatStripped as toAmountText
import com.valderen.mobiletrader.common.toMoneyText
import com.valderen.mobiletrader.event.HideLoadingEvent
import com.valderen.mobiletrader.interfaces.OnUrlSpanClickListener
import com.valderen.mobiletrader.network.result.ExpeConfigResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator
import kotlin.math.min

/**
 * Suppressed because several labels below are built by joining strings in setText.
 */
@SuppressLint("SetTextI18n")
class ExpeWithdrawFragment(
    private var expeConfig: ExpeConfigResult.ExpeConfig
) : BackNavFragment(), View.OnClickListener {
    /**
     * Set in setupViews; onClick and submitWithdraw read it, so they rely on setupViews having run
     * in onViewCreated.
     */
    private var withdrawableAmount = 0.0f

    private fun submitWithdraw() {
        // A zero or negative amount stops here with a toast, before the maximum check.
        if (getTextFloat(requireView().findViewById<EditText>(ViewIds.expeWdAmount)) <= 0f) {
            AppUiHelper.showShortToast(R.string.input_amount)
            return
        }
        // Example: available 120, expMoney 20, maxMoney 50 gives withdrawableAmount 50, so
        // maxAmount is 50 and an input of 60 is rejected with that figure in the message.
        val maxAmount = min(expeConfig.maxMoney, withdrawableAmount)
        if (getTextFloat(requireView().findViewById<EditText>(ViewIds.expeWdAmount)) > maxAmount) {
            AppUiHelper.showToast(
                String.format(
                    AppUiHelper.getText(R.string.max_wd_amount),
                    maxAmount.toAmountText()
                )
            )
            return
        }

        AppUiHelper.showLoadingDialog(false)
        // The raw field text is sent, not the parsed float used in the checks above.
        WithdrawExpMoneyRequest(getTextString(requireView().findViewById<EditText>(ViewIds.expeWdAmount))).send(
            object : MexCallBack {
                override fun onResponse(response: Response) {
                    // The loading dialog is hidden before the response is checked, so it closes on
                    // both error and success.
                    AppUiHelper.postEvent(HideLoadingEvent())
                    if (AppUiHelper.handleResponse(response, isPageClosed()) == false) {
                        return
                    }
                    AppUiHelper.showSuccessToast()
                    // After success the page data is requested again through the base fragment.
                    requestPage()
                }

                override fun onFailure(e: Exception) {
                    // On failure the dialog is hidden only if the page is still open, and no
                    // message is shown.
                    if (isPageClosed() == false) {
                        AppUiHelper.postEvent(HideLoadingEvent())
                    }
                }
            })
    }

    private fun setupViews() {
        requireView().findViewById<TextView>(ViewIds.expeWdAll).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.expeWdWithdraw).setOnClick(this)
        requireView().findViewById<EditText>(ViewIds.expeWdAmount)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                }

                override fun afterTextChanged(editable: Editable?) {
                    val text = editable.toString()
                    // Allow at most two digits after the decimal point
                    if (text.contains(".") && text.lastIndexOf(".") < text.length - 3) {
                        val et = requireView().findViewById<EditText>(ViewIds.expeWdAmount)
                        val newStr = text.substring(0, text.length - 1)
                        et.setText(newStr)
                        // setText puts the cursor at the start, so it is moved back to the end.
                        et.setSelection(et.length())
                    }
                }
            })

        withdrawableAmount = subtractFloats(expeConfig.available, expeConfig.expMoney)

        // A negative difference, where expMoney exceeds available, is shown and checked as 0.
        if (withdrawableAmount < 0) {
            withdrawableAmount = 0f
        }
        if (withdrawableAmount > expeConfig.maxMoney) {
            withdrawableAmount = expeConfig.maxMoney
        }

        // The total shows the unclamped available balance, and the withdrawable part shows the
        // clamped value.
        requireView().findViewById<TextView>(ViewIds.expeWdTotal).setText(
            AppUiHelper.getText(R.string.total) + ": " + expeConfig.available.toMoneyText(
                grouping = false
            ) + "， " + AppUiHelper.getText(R.string.withdrawable) + ": " + withdrawableAmount.toMoneyText(
                grouping = false
            )
        )

        val moreHelp = requireView().findViewById<TextView>(ViewIds.expeWdTip)
        // Needed so the link spans made by linkifyHtml respond to taps.
        moreHelp.setMovementMethod(LinkMovementMethod.getInstance())
        moreHelp.setText(
            AppUtils.instance.linkifyHtml(
                AppUiHelper.getText(R.string.exp_wd_tip_3),
                object : OnUrlSpanClickListener {
                    override fun onSpanClick(widget: View, url: String) {
                        // Every link in the tip opens the same help article; the tapped url is not
                        // used.
                        FragmentNavigator.instance.showWebView(
                            AppUiHelper.getHelpUrl() + "/articles/360059155772-Welcome-Account-Terms-Conditions",
                            AppUiHelper.getText(R.string.help)
                        )
                    }
                })
        )
    }

    override fun createContentView(): View {
        return View.inflate(mainActivity, R.layout.fragment_expe_withdraw, null)
    }

    override fun onClick(v: View?) {
        // Both buttons share one fast-click tag, so a tap on either one can block a quick tap on
        // the other.
        val tag = ExpeWithdrawFragment::class.java.getSimpleName()
        if (AppUiHelper.isFastClick(tag)) {
            return
        }
        // Buttons are matched by identity against the views found in the current layout.
        if (v === requireView().findViewById<View>(ViewIds.expeWdAll)) {
            requireView().findViewById<EditText>(ViewIds.expeWdAmount).setText(
                withdrawableAmount.toMoneyText(grouping = false)
            )
            val et = requireView().findViewById<EditText>(ViewIds.expeWdAmount)
            et.setSelection(et.length())
        } else if (v === requireView().findViewById<View>(ViewIds.expeWdWithdraw)) {
            submitWithdraw()
        }
    }

    public override fun onViewCreated(v: View, s: Bundle?) {
        super.onViewCreated(v, s)
        setTitle(AppUiHelper.getText(R.string.withdraw))
        setupViews()
    }
}
