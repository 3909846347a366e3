/*
 * Shows a security-verification screen that always asks for a six-character GA code and, unless
 * gaOnly is set, also an email code plus, depending on the user and verifyType, an SMS code or a
 * fund password. Every code field shares one TextWatcher that re-evaluates whether the confirm
 * button may be enabled. The send buttons request a code, and on success start a self-reposting
 * one-second countdown held in a per-channel counter field. Confirming does not call the server
 * here; it packs all entered values into a SecurityVerification event and posts it.
 */
package com.valderen.mobiletrader.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.request.EmailOrSmsVerifyRequest
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.event.CoinVerifyEvent
import com.valderen.mobiletrader.event.SecurityVerification
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.util.Prefs
import kotlinx.android.synthetic.main.fragment_coin_verify.*

/**
 * 安全验证
 */
@SuppressLint("SetTextI18n")
class CoinVerifyFragment : BackNavFragment {
    private val verifyType: Int
    private val gaOnly: Boolean

    constructor(verifyType: Int, gaOnly: Boolean) {
        this.verifyType = verifyType
        this.gaOnly = gaOnly
    }

    override fun createContentView(): View = View.inflate(mainActivity, R.layout.fragment_coin_verify, null)

    // Any CoinVerifyEvent triggers loadWhenVisible; other event objects are ignored.
    override fun onEvent(paramObject: Any?) {
        if (paramObject is CoinVerifyEvent) loadWhenVisible()
    }

    // Seconds left before the matching send button can be pressed again; each timer resets its
    // counter to 60 once it reaches 0.
    private var emailCountdown = 60
    private var smsCountdown = 60

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title string may contain a line break, which is flattened to a space for the
        // single-line title.
        setTitle(AppUiHelper.getText(R.string.security_verification).replace("\n", " "))
        setupViews()
    }

    private fun setupViews() {
        if (!gaOnly) {
            // 显示邮箱 + 短信验证码
            coin_verify_ga_tip.hide()
            coin_verify_email_layout.show()
            coin_verify_email_code.addTextChangedListener(codeInputWatcher)

            val user = AppSession.instance.user
            coin_verify_email.text = AppUiHelper.getText(R.string.email_verification) + " (${user.ema_xx_il})"
            coin_verify_phone.text = AppUiHelper.getText(R.string.sms_verification) + " (${user.telephone})"

            coin_verify_send_email_code.setOnClickListener { sendCode(true) }
            coin_verify_send_sms_code.setOnClickListener { sendCode(false) }

            // The SMS row and its watcher are added only for users whose phone is validated;
            // otherwise the SMS field takes no part in enabling the button.
            if (user.phoneValidate) {
                coin_verify_phone_layout.show()
                coin_verify_sms_code.addTextChangedListener(codeInputWatcher)
            }

            // With verifyType 3 the SMS row is hidden again even for validated phones and the fund
            // password fields are shown instead.
            if (verifyType == 3) {
                coin_verify_phone_layout.hide()
                coin_verify_fund_txt.show()
                coin_verify_fund_pwd.show()
            }
        }

        coin_verify_paste_ga.setOnClickListener {
            AppUiHelper.pasteFromClipboard(coin_verify_ga_code, true)
        }
        coin_verify_ga_code.addTextChangedListener(codeInputWatcher)
        // Pressing the keyboard's GO action submits only when the button is already enabled;
        // returning true consumes every editor action either way.
        coin_verify_ga_code.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO && coin_verify_confirm.isEnabled) {
                coin_verify_confirm.performClick()
            }
            true
        }
        coin_verify_confirm.setOnClickListener {
            submitVerification()
        }

        if (gaOnly) {
            // Focus and keyboard are deferred by one second and skipped if the page has closed
            // meanwhile, so a late callback does not touch a finished screen.
            AppSession.instance.mainHandler.postDelayed({
                if (!isPageClosed()) {
                    coin_verify_ga_code?.requestFocus()
                    AppUiHelper.showKeyboard()
                }
            }, 1000)
        }
    }

    private val codeInputWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            updateSubmitEnabled()
        }
    }

    private fun updateSubmitEnabled() {
        // GA code must be exactly 6 characters; without gaOnly the email code needs at least 4,
        // and the SMS code needs at least 4 only when the phone is validated and verifyType is not
        // 3. Example: GA "123456", email "1234", SMS "12" with a validated phone and verifyType 1
        // leaves the button disabled.
        coin_verify_confirm.isEnabled = coin_verify_ga_code.length() == 6 &&
                (gaOnly || coin_verify_email_code.length() >= 4 &&
                        (!AppSession.instance.user.phoneValidate || verifyType == 3 || coin_verify_sms_code.length() >= 4))
    }

    private val emailTimer = object : Runnable {
        // Each run shows the current count, disables the button and reposts itself after 1000 ms,
        // then decrements; from 60 the text goes "60 s" down to "0 s", and the run that shows 0
        // re-enables the button as "resend" and resets the counter without reposting.
        override fun run() {
            // Stops the reposting chain once the page is closed, so the runnable never writes to
            // views of a finished page.
            if (isPageClosed()) return
            val tv = coin_verify_send_email_code
            tv.text = "$emailCountdown s"
            if (emailCountdown > 0) {
                tv.isEnabled = false
                AppUiHelper.postDelayed2(this, 1000)
            } else {
                tv.isEnabled = true
                tv.text = AppUiHelper.getText(R.string.resend)
                emailCountdown = 60
                return
            }
            emailCountdown--
        }
    }
    // Same countdown as emailTimer, driven by its own counter so both channels can count down
    // independently.
    private val smsTimer = object : Runnable {
        override fun run() {
            if (isPageClosed()) return
            val tv = coin_verify_send_sms_code
            tv.text = "$smsCountdown s"
            if (smsCountdown > 0) {
                tv.isEnabled = false
                AppUiHelper.postDelayed2(this, 1000)
            } else {
                tv.isEnabled = true
                tv.text = AppUiHelper.getText(R.string.resend)
                smsCountdown = 60
                return
            }
            smsCountdown--
        }
    }

    private fun sendCode(isEmail: Boolean) {
        AppUiHelper.showLoadingDialog()
        val request = EmailOrSmsVerifyRequest(isEmail)
        request.send(object : MexCallBack {
            override fun onResponse(response: Response) {
                // A response rejected by handleResponse, or one arriving after the page closed,
                // starts no countdown.
                if (!AppUiHelper.handleResponse(response, isPageClosed())) return
                AppUiHelper.showShortToast(R.string.code_sent)
                AppUiHelper.postDelayed2(if (isEmail) emailTimer else smsTimer)
                if (!isEmail) {
                    // Only SMS sends record the send time in Prefs; email sends are not recorded.
                    Prefs.putLong2("key_sms_last_sent", System.currentTimeMillis())
                }
            }

            // On failure only a toast is shown; no countdown starts, so the button stays usable
            // for a retry.
            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.try_again_later)
            }
        })
    }

    private fun submitVerification() {
        // Repeated taps within the fast-click window are dropped so the event is not posted twice.
        if (AppUiHelper.isFastClick(javaClass.simpleName)) return
        AppUiHelper.showLoadingDialog(false)
        val event = SecurityVerification(
            verifyType,
            coin_verify_ga_code.getTextString(),
            coin_verify_email_code.getTextString(),
            coin_verify_sms_code.getTextString(),
            coin_verify_fund_pwd.text.toString()
        )
        AppUiHelper.postEvent(event)
    }
}
