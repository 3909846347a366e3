/*
 * Runs a security verification screen: it collects an email code, plus an SMS code and an
 * authenticator code when the user has those enabled, and exchanges them for a ticket.
 * onViewCreated checks that the user's verification info is loaded, wires every button to onClick,
 * and shows or hides the SMS and Google sections from the user's flags. The send buttons request a
 * code and then start a per-channel resend countdown that reposts itself each second. submit
 * checks the fields and sends the codes, and the returned ticket goes to ticket(), which either
 * opens a password-reset screen or confirms the action and updates the session flags.
 */
package com.valderen.mobiletrader.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.request.EmailOrSmsVerifyRequest
import com.valderen.mobiletrader.request.SecurityCodeConfirmRequest
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.core.TradeConstants.SecurityAction
import com.valderen.mobiletrader.common.AppUiHelper.getText as getResString
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.AppUiHelper.handleResponse
import com.valderen.mobiletrader.common.AppUiHelper.isThrottled as isRepeatClick
import com.valderen.mobiletrader.common.AppUiHelper.pasteFromClipboard
import com.valderen.mobiletrader.common.AppUiHelper.postDelayed
import com.valderen.mobiletrader.common.AppUiHelper.postDelayed2
import com.valderen.mobiletrader.common.AppUiHelper.postEvent
import com.valderen.mobiletrader.common.AppUiHelper.removeCallback
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.common.AppUiHelper.showLoading
import com.valderen.mobiletrader.common.AppUiHelper.showLongToast
import com.valderen.mobiletrader.common.AppUiHelper.showShortToast
import com.valderen.mobiletrader.event.EmptyModelF
import com.valderen.mobiletrader.event.EmptyResponse
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.network.result.VerifySecurityCodeResult
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.util.FragmentNavigator
import com.valderen.mobiletrader.util.Prefs
import kotlin.math.abs

@SuppressLint("SetTextI18n")
class VerifyFragment(val action: SecurityAction) : BaseFragment(), OnClickListener {

    /**
     * Seconds left on the email resend button. Only emailTimer changes it, counting down to 0 and
     * then putting it back to 60.
     */
    private var emailCountdown = 60
    private var smsCountdown = 60
    /**
     * Each run shows the count; while it is above 0 the button stays disabled and the runnable
     * reposts itself one second later. Starting at 60, the label reads "60 s" down to "1 s"; on
     * the run at 0 the "0 s" text is replaced at once by the resend label and the button is
     * enabled again. If the fragment has no view, the run returns without reposting, which ends
     * the loop.
     */
    private val emailTimer: Runnable = object : Runnable {
        override fun run() {
            val tv = view?.findViewById<TextView>(ViewIds.verify_send_email_code) ?: return
            tv.text = "$emailCountdown s"
            if (emailCountdown > 0) {
                tv.isEnabled = false
                postDelayed2(this, 1000)
            } else {
                tv.isEnabled = true
                tv.text = getResString(R.string.resend)
                emailCountdown = 60
                return
            }
            // This runs only while the countdown is still going, never right after the reset to 60.
            emailCountdown--
        }
    }
    /**
     * Works the same way as emailTimer, but smsCountdown can start below 60 when onViewCreated
     * resumes a countdown that was already running.
     */
    private val smsTimer: Runnable = object : Runnable {
        override fun run() {
            val tv = view?.findViewById<TextView>(ViewIds.verify_send_sms_code) ?: return
            tv.text = "$smsCountdown s"
            if (smsCountdown > 0) {
                tv.isEnabled = false
                postDelayed2(this, 1000)
            } else {
                tv.isEnabled = true
                tv.text = getResString(R.string.resend)
                smsCountdown = 60
                return
            }
            smsCountdown--
        }
    }
    private var backEnabled = true

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_verify, container, false)
    }

    override fun isImmersive(): Boolean = backEnabled

    /**
     * The throttle key is the class's simple name, so all buttons here share one throttle and a
     * quick second tap on any of them is dropped. v is matched by comparing it with views looked
     * up again on each click.
     */
    override fun onClick(v: View?) {
        val tag = javaClass.simpleName
        if (isRepeatClick(tag)) return
        when (v) {
            requireView().findViewById<ImageView>(ViewIds.verify_back) -> {
                requestPage()
            }

            requireView().findViewById<TextView>(ViewIds.verify_next) -> {
                submit()
            }

            requireView().findViewById<TextView>(ViewIds.verify_send_email_code) -> {
                sendVerifyEmail()
            }

            requireView().findViewById<TextView>(ViewIds.verify_send_sms_code) -> {
                sendVerifySms()
            }

            requireView().findViewById<TextView>(ViewIds.verify_paste_ga) -> {
                pasteFromClipboard(requireView().findViewById(ViewIds.verify_google_code), true)
            }
        }
    }

    /**
     * Removing both runnables stops their one-second reposting once the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        removeCallback(emailTimer)
        removeCallback(smsTimer)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val user = AppSession.user
        // Until the verification info is fetched, this starts a load, tells the user to retry, and
        // leaves through requestPage without wiring any button.
        if (!user.verifyInfoGot) {
            DataLoader.loadUserInfo(null)
            showShortToast(R.string.try_again_later)
            requestPage()
            return
        }
        applyTopMargin(requireView().findViewById<ImageView>(ViewIds.verify_back))
        requireView().findViewById<ImageView>(ViewIds.verify_back).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.verify_next).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.verify_send_email_code).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.verify_send_sms_code).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.verify_paste_ga).setOnClick(this)
        requireView().findViewById<TextView>(ViewIds.verify_email_title).text =
            getResString(R.string.email_verification) + " (" + user.ema_xx_il + ")"
        requireView().findViewById<TextView>(ViewIds.verify_sms_title).text =
            getResString(R.string.sms_verification) + " (" + user.telephone + ")"
        // These flags also decide, in submit, whether the SMS and Google fields must be filled.
        requireView().findViewById<RelativeLayout>(ViewIds.verify_sms_layout).visibility =
            if (user.phoneValidate) View.VISIBLE else View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.verify_google_layout).visibility =
            if (user.googleValidate) View.VISIBLE else View.GONE
        // Resume the SMS resend countdown if a code was sent less than a minute ago
        val delta =
            abs(System.currentTimeMillis() - Prefs.getLong2("key_sms_last_sent", 0L)) / 1000
        // Example: a code was sent 15 s ago, so delta is 15 and the countdown resumes from 45. abs
        // turns a stored time ahead of the clock into a positive gap. With no stored value the
        // default 0 gives a very large delta, so nothing resumes.
        if (delta < 60L) {
            smsCountdown = 60 - delta.toInt()
            postDelayed(smsTimer)
        }
    }

    /**
     * ticket() posts EmptyModelF after a confirmed action, so this screen reloads when it is
     * visible again.
     */
    override fun onEvent(event: Any?) {
        if (event is EmptyModelF) {
            loadWhenVisible()
        }
    }

    /**
     * On a handled success this toasts and starts emailTimer. A response that handleResponse
     * rejects, or a failure, leaves the button enabled with no countdown.
     */
    private fun sendVerifyEmail() {
        showLoading()
        EmailOrSmsVerifyRequest(true).send(object : MexCallBack {
            override fun onResponse(result: Response) {
                val response = handleResponse(result, responseContext())
                if (!response) return
                showShortToast(R.string.code_sent)
                postDelayed(emailTimer)
            }

            override fun onFailure(e: Exception) {
                showShortToast(R.string.try_again_later)
            }
        })
    }

    private fun sendVerifySms() {
        showLoading()
        EmailOrSmsVerifyRequest(false).send(object : MexCallBack {
            override fun onResponse(result: Response) {
                val response = handleResponse(result, responseContext())
                if (!response) return
                showShortToast(R.string.code_sent)
                postDelayed(smsTimer)
                // The send time is saved so that reopening the screen within 60 s resumes the SMS
                // countdown in onViewCreated.
                Prefs.putLong2("key_sms_last_sent", System.currentTimeMillis())
            }

            override fun onFailure(e: Exception) {
                showShortToast(R.string.try_again_later)
            }
        })
    }

    /**
     * Checks run in order (email, then SMS, then Google) and stop at the first empty required
     * field with a toast. The email code is always required; the others only when the matching
     * flag is set. All three values are sent, even from hidden fields.
     */
    private fun submit() {
        if (getTextString(requireView().findViewById<EditText>(ViewIds.verify_email_code)).isEmpty()) {
            showLongToast(getResString(R.string.enter_email_code))
            return
        } else if (AppSession.user.phoneValidate && getTextString(
                requireView().findViewById<EditText>(ViewIds.verify_sms_code)
            ).isEmpty()
        ) {
            showLongToast(getResString(R.string.enter_sms_code_please))
            return
        } else if (AppSession.user.googleValidate && getTextString(
                requireView().findViewById<EditText>(ViewIds.verify_google_code)
            ).isEmpty()
        ) {
            showLongToast(getResString(R.string.enter_google_code))
            return
        }
        showLoading()
        VerifySecurityCodeResult.getResponse(
            getTextString(requireView().findViewById<EditText>(ViewIds.verify_email_code)),
            getTextString(requireView().findViewById<EditText>(ViewIds.verify_sms_code)),
            getTextString(requireView().findViewById<EditText>(ViewIds.verify_google_code)),
            object : MexCallBack {
                override fun onResponse(result: Response) {
                    val response = handleResponse(result, responseContext())
                    if (!response) return
                    // The ticket is the data string of a VerifySecurityCodeResult. A response of
                    // another type, or null data, ends the flow without a message.
                    if (result !is VerifySecurityCodeResult) return
                    val data = result.data ?: return
                    ticket(data)
                }

                override fun onFailure(e: Exception) {
                    showShortToast(R.string.try_again_later)
                }
            })
    }

    /**
     * The two reset actions hand the ticket to the next screen with no further request. Every
     * other action sends the ticket with the action to be confirmed on the server.
     */
    private fun ticket(ticket: String) {
        if (action == SecurityAction.RESET_PWD) {
            FragmentNavigator.showResetPwd(ticket)
        } else if (action == SecurityAction.RESET_FUND_PWD) {
            FragmentNavigator.showResetFundPwd(ticket, false)
        } else {
            showLoading()
            SecurityCodeConfirmRequest(action, ticket).send(object : MexCallBack {
                override fun onResponse(result: Response) {
                    val response = handleResponse(result, responseContext())
                    if (!response) return
                    // The local session flags are set to match the confirmed change, so screens
                    // that read AppSession.user see the new state. Actions other than these four
                    // get no toast and no flag change.
                    when (action) {
                        SecurityAction.OPEN_PHONE -> {
                            showShortToast(R.string.switch_on_phone)
                            AppSession.user.phoneValidate = true
                        }
                        SecurityAction.CLOSE_PHONE -> {
                            showShortToast(R.string.switch_off_phone)
                            AppSession.user.phoneValidate = false
                        }
                        SecurityAction.OPEN_GOOGLE -> {
                            showShortToast(R.string.switch_on_google)
                            AppSession.user.googleValidate = true
                        }
                        SecurityAction.CLOSE_GOOGLE -> {
                            showShortToast(R.string.switch_off_google)
                            AppSession.user.googleValidate = false
                        }
                        else -> {}
                    }
                    // The events are posted after the flag update, so anything reacting to them
                    // reads the new values. This fragment handles EmptyModelF itself through
                    // onEvent.
                    postEvent(EmptyResponse())
                    postEvent(EmptyModelF())
                }

                override fun onFailure(e: Exception) {
                    showShortToast(R.string.try_again_later)
                }
            })
        }
    }
}
