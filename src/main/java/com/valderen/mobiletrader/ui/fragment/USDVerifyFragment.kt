/*
 * Collects the email code, and the SMS code when the user's phone is verified, and passes them on
 * as a SecurityVerification event. Each send button requests a code through
 * EmailOrSmsVerifyRequest. On success it starts that channel's countdown runnable, which disables
 * the button, relabels it every second and re-enables it as resend at zero. The countdown state
 * lives in the two seconds-left fields, which the runnables decrement and reset to 60. One
 * TextWatcher shared by both inputs re-checks the confirm button on every edit, and an EmptyModelF
 * event triggers loadWhenVisible.
 */
package com.valderen.mobiletrader.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.request.EmailOrSmsVerifyRequest
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.common.AppUiHelper.getText
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse
import com.valderen.mobiletrader.common.AppUiHelper.isThrottled as isIgnoredClassName
import com.valderen.mobiletrader.common.AppUiHelper.postDelayed2
import com.valderen.mobiletrader.common.AppUiHelper.postEvent
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.common.AppUiHelper.showLoadingDialog
import com.valderen.mobiletrader.common.AppUiHelper.showShortToast
import com.valderen.mobiletrader.event.EmptyModelF
import com.valderen.mobiletrader.event.SecurityVerification
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.base.BackNavFragment
import com.valderen.mobiletrader.util.Prefs

@SuppressLint("SetTextI18n")
class USDVerifyFragment : BackNavFragment() {
    /**
     * Reset to 60 when a countdown finishes, so each later send starts a full countdown.
     */
    private var emailSecondsLeft = 60
    private var smsSecondsLeft = 60
    private val emailTimer = EmailCountdown()
    private val smsTimer = SmsCountdown()
    /**
     * One watcher instance serves both code fields, since the check it triggers reads both fields
     * regardless of which one changed.
     */
    private val inputWatcher = InputWatcher()

    override fun createContentView(): View {
        return View.inflate(mainActivity , R.layout.fragment_usd_verify, null)
    }

    override fun onEvent(o: Any?){
        if (o is EmptyModelF){
            loadWhenVisible()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title string may contain a line break; it is turned into a space for the title bar.
        setTitle(R.string.security_verification.getText().replace("\n", " "))
        setupListeners()
    }

    private fun setupListeners() {
        requireView().findViewById<EditText>(ViewIds.coin_verify_email_code).addTextChangedListener(inputWatcher)

        // The titles show the account's ema_xx_il and telephone values next to each channel's
        // label.
        requireView().findViewById<TextView>(ViewIds.coin_verify_email_title).text = R.string.email_verification.getText() + " (${AppSession.instance.user.ema_xx_il})"
        requireView().findViewById<TextView>(ViewIds.coin_verify_sms_title).text = R.string.sms_verification.getText() + " (${AppSession.instance.user.telephone})"

        requireView().findViewById<TextView>(ViewIds.coin_verify_send_email_code).setOnClickListener {
            requestVerifyCode(true)
        }
        requireView().findViewById<TextView>(ViewIds.coin_verify_send_sms_code).setOnClickListener {
            requestVerifyCode(false)
        }

        val session = AppSession.instance
        // The SMS row is shown and watched only for a verified phone; otherwise its input is not
        // checked when enabling submit.
        if (session.user.phoneValidate){
            requireView().findViewById<RelativeLayout>(ViewIds.coin_verify_phone_layout).show()
            requireView().findViewById<EditText>(ViewIds.coin_verify_sms_code).addTextChangedListener(inputWatcher)
        }
        requireView().findViewById<TextView>(ViewIds.coin_verify_confirm).setOnClickListener {
            onSubmitClicked(it)
        }
    }

    // The SMS code is only required when the phone is verified
    private fun updateSubmitButton() {
        // Each required code needs at least 4 characters: an email code "1234" enables the button
        // when the phone is not verified, but with a verified phone it stays disabled until the
        // SMS field also has 4.
        requireView().findViewById<TextView>(ViewIds.coin_verify_confirm).isEnabled =
            requireView().findViewById<EditText>(ViewIds.coin_verify_email_code).length() >= 4
                    && (!AppSession.instance.user.phoneValidate
                    || requireView().findViewById<EditText>(ViewIds.coin_verify_sms_code).length() >= 4)
    }

    private inner class InputWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            updateSubmitButton()
        }
    }

    private fun requestVerifyCode(isEmail: Boolean) {
        showLoadingDialog()
        // A failure toasts try_again_later; only a handled success starts a countdown.
        EmailOrSmsVerifyRequest(isEmail).send(object : MexCallBack {
            override fun onFailure(e: Exception) {
                showShortToast(R.string.try_again_later)
            }

            override fun onResponse(response: Response) {
                if (!handleResponse(response, isPageClosed)){
                    return
                }
                showShortToast(R.string.code_sent)
                // Only the timer for the channel just requested is posted, so the email and SMS
                // countdowns run on their own.
                postDelayed2(if (isEmail) emailTimer else smsTimer)
                if (!isEmail){
                    // Only SMS sends store their time under key_sms_last_sent, in milliseconds
                    // since the epoch.
                    Prefs.putLong2("key_sms_last_sent", System.currentTimeMillis())
                }
            }
        })
    }

    private fun onSubmitClicked(view: View) {
        // Returns early when isIgnoredClassName reports true for this class's simple name, before
        // the loading dialog is shown.
        if (isIgnoredClassName(javaClass.simpleName)) return
        showLoadingDialog(false)
        // The SMS field is read even when its row is hidden, and whatever text it holds goes into
        // the event.
        val emailCode = requireView().findViewById<EditText>(ViewIds.coin_verify_email_code).getTextString()
        val smsCode = requireView().findViewById<EditText>(ViewIds.coin_verify_sms_code).getTextString()
        // No request is sent here; the event carries type 3, the two codes and empty strings in
        // the other slots.
        postEvent(SecurityVerification(3, "", emailCode, smsCode, ""))
    }

    // Counts the email resend button down once per second
    private inner class EmailCountdown : Runnable {
        override fun run() {
            // Once the page is closed the runnable stops rescheduling itself and touches no views.
            if (isPageClosed) return
            // Each tick shows the count before checking it: with 60 left it shows "60 s", disables
            // the button, schedules the next tick a second later and drops to 59. When a tick
            // finds 0, the "0 s" label is at once replaced by resend.
            requireView().findViewById<TextView>(ViewIds.coin_verify_send_email_code).text = "$emailSecondsLeft s"
            if (emailSecondsLeft > 0) {
                requireView().findViewById<TextView>(ViewIds.coin_verify_send_email_code).isEnabled = false
                postDelayed2(this, 1000)
            } else {
                requireView().findViewById<TextView>(ViewIds.coin_verify_send_email_code).isEnabled = true
                requireView().findViewById<TextView>(ViewIds.coin_verify_send_email_code).text = R.string.resend.getText()
                emailSecondsLeft = 60
                return
            }
            emailSecondsLeft--
        }
    }

    // Counts the SMS resend button down once per second
    private inner class SmsCountdown : Runnable {
        override fun run() {
            // Works the same as EmailCountdown, but on the SMS button and smsSecondsLeft.
            if (isPageClosed) return
            requireView().findViewById<TextView>(ViewIds.coin_verify_send_sms_code).text = "$smsSecondsLeft s"
            if (smsSecondsLeft > 0) {
                requireView().findViewById<TextView>(ViewIds.coin_verify_send_sms_code).isEnabled = false
                postDelayed2(this, 1000)
            } else {
                requireView().findViewById<TextView>(ViewIds.coin_verify_send_sms_code).isEnabled = true
                requireView().findViewById<TextView>(ViewIds.coin_verify_send_sms_code).text = R.string.resend.getText()
                smsSecondsLeft = 60
                return
            }
            smsSecondsLeft--
        }
    }
}
