/*
 * Binds a phone number to the account. The user picks a country, whose prefix and flag come first
 * from the server's default and later from CountryHolder events sent by the country list, then
 * requests an SMS code and submits it. A 60-second resend countdown runs as a Runnable reposted
 * once a second; the send time is stored in Prefs, so reopening the screen within the minute
 * resumes the countdown. countdownSeconds is shared by onViewCreated, the send callback and the
 * countdown task.
 */
package com.valderen.mobiletrader.ui.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.ViewIds
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.common.loadImageUrl
import com.valderen.mobiletrader.common.setOnClick
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.TradeConstants
import com.valderen.mobiletrader.event.CountryHolder
import com.valderen.mobiletrader.event.EmptyModelF
import com.valderen.mobiletrader.network.result.CountryListResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.request.EmailOrSmsVerifyRequest
import com.valderen.mobiletrader.request.SecurityCheckRequest
import com.valderen.mobiletrader.ui.base.BaseFragment
import com.valderen.mobiletrader.util.FragmentNavigator
import com.valderen.mobiletrader.util.Prefs
import kotlin.math.abs

class VerifyPhoneFragment : BaseFragment(), View.OnClickListener {
    /**
     * Holds the seconds still shown on the resend button; the countdown task resets it to 60 when
     * it reaches zero.
     */
    private var countdownSeconds = 60
    override fun isImmersive(): Boolean {
        return backEnabled
    }

    /**
     * Nothing in this class reassigns this, so isImmersive always returns true here.
     */
    private var backEnabled = true
    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_verify_phone, container, false)
    }

    override fun onClick(v: View?) {
        if(AppUiHelper.isFastClick(VerifyPhoneFragment::class.java.simpleName)) return

        // The back arrow re-requests the page, and both the flag and the arrow next to it open the
        // country list.
        if(v == view!!.findViewById<ImageView>(ViewIds.verify_phone_back)) {
            requestPage()
        } else if (v == view!!.findViewById<ImageView>(ViewIds.verify_phone_more) || v == view!!.findViewById<ImageView>(ViewIds.verify_phone_flag)) {
            FragmentNavigator.showCountryList(true, 0)
        } else {
            if (v == view!!.findViewById<TextView>(ViewIds.verify_phone_send_code)) {
                sendSmsCode()
            } else if (v == view!!.findViewById<TextView>(ViewIds.verify_phone_next)) {
                submitPhoneCode()
            }
        }
    }

    private fun loadCountries() {
        // Failures are ignored, so the prefix and flag keep their layout defaults. The flag URL is
        // urlPrefix followed by the default country's flag path.
        CountryListResult.getResponse(0, object : MexCallBack {
            override fun onResponse(response: Response) {
                if(!AppUiHelper.handleResponse(response, getResponseOwner())) return
                if(response !is CountryListResult) return
                if(response.data?.default == null) return

                view!!.findViewById<TextView>(ViewIds.verify_phone_prefix).text = response.data?.default?.prefix
                view!!.findViewById<ImageView>(ViewIds.verify_phone_flag).loadImageUrl(response.data?.urlPrefix + response.data?.default?.flag)
            }

            override fun onFailure(e: Exception) {
            }
        })
    }

    private fun sendSmsCode() {
        // The number must have at least 5 characters, e.g. "1234" is rejected with a toast before
        // any request is sent.
        if (view!!.findViewById<EditText>(ViewIds.verify_phone_number).text.length == 0 || view!!.findViewById<EditText?>(
                ViewIds.verify_phone_number
            ).length() < 5
        ) {
            AppUiHelper.showShortToast(R.string.incorrect_phone_number)
            return
        }
        AppUiHelper.showLoadingDialog()
        // The target sent is the prefix text and the number text joined with nothing between them.
        EmailOrSmsVerifyRequest(
            false,
            getTextString(view!!.findViewById<TextView>(ViewIds.verify_phone_prefix)) + getTextString(
                view!!.findViewById<EditText?>(ViewIds.verify_phone_number)
            )
        ).send(object : MexCallBack {
            override fun onResponse(response: Response) {
                if(!AppUiHelper.handleResponse(response, getResponseOwner())) return
                // Success starts the countdown and stores the send time, which onViewCreated reads
                // to resume it.
                AppUiHelper.postDelayed(countdownTask)
                Prefs.putLong2("key_sms_last_sent", System.currentTimeMillis())
                AppUiHelper.showShortToast(R.string.code_sent_phone)
                view!!.findViewById<EditText?>(ViewIds.verify_phone_code).requestFocus()
                AppUiHelper.showKeyboard()
            }

            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.try_again_later)
            }
        })
    }

    /**
     * The checks run in order, number first and then code, so at most one toast appears.
     */
    private fun submitPhoneCode() {
        val phoneNum: String = view!!.findViewById<EditText>(ViewIds.verify_phone_number).text.toString()
        if (phoneNum.isEmpty()) {
            AppUiHelper.showLongToast(AppUiHelper.getText(R.string.enter_phone_num))
            return
        }
        val smsCode: String = view!!.findViewById<EditText>(ViewIds.verify_phone_code).text.toString()
        if (smsCode.isEmpty()) {
            AppUiHelper.showLongToast(AppUiHelper.getText(R.string.enter_sms_code_please))
            return
        }
        // The true flag sets this request apart from VerifyGoogleFragment, which sends false with
        // its authenticator code.
        SecurityCheckRequest(
            true,
            getTextString(view!!.findViewById<EditText>(ViewIds.verify_phone_code))
        ).send(object : MexCallBack {
            override fun onResponse(response: Response) {
                if(!AppUiHelper.handleResponse(response, getResponseOwner())) return
                // The number is bound now: the security pages show it from the session's user.
                AppSession.user.telephone = getTextString(view!!.findViewById<TextView>(ViewIds.verify_phone_prefix)) + phoneNum
                FragmentNavigator.showVerify(TradeConstants.SecurityAction.OPEN_PHONE)
            }

            override fun onFailure(e: Exception) {
                AppUiHelper.showShortToast(R.string.try_again_later)
            }
        })
    }

    override fun onEvent(data: Any?) {
        // A country chosen in the list replaces the prefix and flag; here the flag is loaded from
        // data.country.flag as given.
        if (data is CountryHolder) {
            view!!.findViewById<TextView>(ViewIds.verify_phone_prefix)
                .setText(data.country.prefix)
            view!!.findViewById<ImageView>(ViewIds.verify_phone_flag)
                .loadImageUrl(data.country.flag)
        } else if (data is EmptyModelF) {
            loadWhenVisible()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyTopMargin(view!!.findViewById<ImageView?>(ViewIds.verify_phone_back))
        setOnClick(view.findViewById<ImageView>(ViewIds.verify_phone_back), this)
        setOnClick(view.findViewById<ImageView?>(ViewIds.verify_phone_flag), this)
        setOnClick(view.findViewById<ImageView>(ViewIds.verify_phone_more), this)
        setOnClick(view.findViewById<TextView>(ViewIds.verify_phone_send_code), this)
        setOnClick(view.findViewById<TextView?>(ViewIds.verify_phone_next), this)
        // Pressing Go on the keyboard clicks next; returning false lets the editor still run its
        // own handling of the action.
        view.findViewById<EditText?>(ViewIds.verify_phone_code).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    view.findViewById<TextView>(ViewIds.verify_phone_next).performClick()
                }
                return false
            }
        })

        loadCountries()
        // Resume the resend countdown if a code was sent less than a minute ago
        var s = (abs(System.currentTimeMillis() - Prefs.getLong2("key_sms_last_sent", 0L)) / 1000L)
        // For example, a code sent 25 seconds ago gives s = 25, so the countdown resumes at 35.
        if (s < 60L) {
            countdownSeconds = 60 - s.toInt()
            AppUiHelper.postDelayed(countdownTask)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A single shared instance lets onDestroy cancel whatever tick is pending.
     */
    private val countdownTask = CountdownTask()

    // Ticks the resend button once per second until the countdown ends
    private inner class CountdownTask : Runnable {
        // Starting from 60, the ticks show "60 s" and then down to "0 s", one per second. The tick
        // that shows "0 s" re-enables the button, labels it resend and resets the count to 60.
        override fun run() {
            view!!.findViewById<TextView>(ViewIds.verify_phone_send_code).text = (countdownSeconds.toString() + " s")
            if (countdownSeconds > 0) {
                view!!.findViewById<TextView>(ViewIds.verify_phone_send_code).isEnabled = false
                AppUiHelper.postDelayed2(this, 1000L)
            } else {
                view!!.findViewById<TextView>(ViewIds.verify_phone_send_code).isEnabled = true;
                view!!.findViewById<TextView>(ViewIds.verify_phone_send_code).text = AppUiHelper.getText(R.string.resend)
                countdownSeconds = 60
                return
            }
            // This runs only while the countdown is still going, never right after the reset to 60.
            countdownSeconds--
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any tick still queued for the shared countdown task.
        AppUiHelper.removeCallback(countdownTask)
    }
}
