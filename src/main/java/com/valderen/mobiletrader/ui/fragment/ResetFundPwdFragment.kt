/*
 * Collects a new fund password twice, checks it, and sends it with the constructor's code and
 * isNewPassword flag through TradePasswordRequest. Each field is checked when it loses focus and
 * again on submit. The GO key on the repeat field clicks the confirm button, so the keyboard and
 * the button both go through submit. On a handled response the cached user's
 * cryptoTradePasswdState becomes 1 and two events are posted. onEvent answers EmptyModelF with
 * loadWhenVisible, and EmptyModelF is one of the events this fragment posts itself.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.request.TradePasswordRequest
import com.valderen.mobiletrader.event.EmptyModelF
import com.valderen.mobiletrader.event.EmptyResponse
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.ui.widget.MexInputEditView

/**
 * code and isNewPassword are only passed on to TradePasswordRequest; this fragment neither reads
 * nor changes them otherwise.
 */
class ResetFundPwdFragment(private val code: String, private val isNewPassword: Boolean) : BackNavFragment() {
    override fun createContentView(): View = View.inflate(mainActivity, R.layout.fragment_reset_fund_pwd, null)

    override fun onEvent(event: Any?) {
        if (event is EmptyModelF) loadWhenVisible()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(AppUiHelper.getText(R.string.pin_code))
        requireView().findViewById<TextView>(ViewIds.fundPwdConfirm).setOnClickListener { submit() }
        val fundPwd = requireView().findViewById<MexInputEditView>(ViewIds.fundPwd)
        val fundPwdRepeat = requireView().findViewById<MexInputEditView>(ViewIds.fundPwdRepeat)
        fundPwdRepeat.setImeOptions(EditorInfo.IME_ACTION_GO)
        // Losing focus runs the check. Gaining focus clears the error and shows the hint while the
        // user types. In both cases the clear button's visibility is refreshed.
        fundPwd.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) checkFundPwd() else {
                fundPwd.clearError(false)
                fundPwd.setHintVisible(true, false)
            }
            fundPwd.updateClearVisibility()
        }
        fundPwdRepeat.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) checkFundPwdRepeat() else fundPwdRepeat.clearError(false)
            fundPwdRepeat.updateClearVisibility()
        }
        // Returning true consumes every editor action, not only GO, so no action is passed on to
        // default handling.
        fundPwdRepeat.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) requireView().findViewById<TextView>(ViewIds.fundPwdConfirm).performClick()
            true
        }
    }

    private fun checkFundPwd(): Boolean {
        val fundPwd = requireView().findViewById<MexInputEditView>(ViewIds.fundPwd)
        val isValid = AppSession.instance.isValidPassword(fundPwd.text)
        fundPwd.showError(true, isValid)
        return isValid
    }

    /**
     * An empty first field returns true without comparing, so the repeat field shows no mismatch
     * error before anything has been typed. In submit, checkFundPwd runs first, so isValidPassword
     * judges the empty case there.
     */
    private fun checkFundPwdRepeat(): Boolean {
        val fundPwd = requireView().findViewById<MexInputEditView>(ViewIds.fundPwd)
        if (fundPwd.text.isEmpty()) return true
        // A mismatch is reported only once the first value passes its own rule; this call also
        // refreshes the first field's error display.
        if (!checkFundPwd()) return false
        val fundPwdRepeat = requireView().findViewById<MexInputEditView>(ViewIds.fundPwdRepeat)
        // Plain string equality: "abc1" and "abc1 " count as a mismatch.
        val isValid = fundPwdRepeat.text == fundPwd.text
        fundPwdRepeat.showError(true, isValid)
        return isValid
    }

    /**
     * The two checks run in order and each updates its field's error state; the request is sent
     * only when both pass.
     */
    private fun submit() {
        if (!checkFundPwd()) return
        if (!checkFundPwdRepeat()) return
        AppUiHelper.showLoading()
        TradePasswordRequest(code, requireView().findViewById<MexInputEditView>(ViewIds.fundPwd).text, isNewPassword).fetch(object : MexCallBack {
            override fun onResponse(response: Response) {
                // The second argument is true when the page is no longer active; a false result
                // skips the toast, state update and events.
                if (!AppUiHelper.handleResponse(response, !isPageActive())) return
                AppUiHelper.showShortToast(R.string.pin_code_set)
                // Sets the state on the cached user object here instead of reloading the user.
                AppSession.instance.getUser().cryptoTradePasswdState = 1
                AppUiHelper.postEvent(EmptyResponse())
                AppUiHelper.postEvent(EmptyModelF())
            }

            // Failure shows only a generic retry toast; the typed values stay, so the user can
            // submit again.
            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.try_again_later)
            }
        })
    }
}
