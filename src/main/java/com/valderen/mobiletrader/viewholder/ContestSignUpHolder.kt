/*
 * Shows one upcoming contest with a register button and a countdown to its start. bindData derives
 * two remaining times from the item's serverTime, wires the button, and starts countdownTask only
 * while both times are positive. The task ticks both times down by one second and posts a
 * CountdownFinishedEvent when it stops. A tap sends a SignActivityRequest for the contest id
 * stored in the button's tag. On an accepted response, the button is marked as registered.
 */
package com.valderen.mobiletrader.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.request.SignActivityRequest
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.event.CountdownFinishedEvent
import com.valderen.mobiletrader.network.model.Contest
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.ui.fragment.ContestFragment
import com.valderen.mobiletrader.ui.widget.RTextView
import com.valderen.mobiletrader.ui.widget.SignUpDialog
import com.valderen.mobiletrader.util.AppUtils

class ContestSignUpHolder(itemView: View) : BaseHolder<Contest>(itemView) {
    private lateinit var bonusText: TextView
    private lateinit var numText: TextView
    private lateinit var regNowText: TextView
    private lateinit var statusText: TextView
    private lateinit var roundText: RTextView

    private var remainingMillis: Long = 0
    /**
     * Milliseconds left until sign-up closes. It only bounds how long the countdown keeps ticking.
     */
    private var signRemainingMillis: Long = 0

    // Updates the start countdown once a second; posts an event once it runs out
    private val countdownTask: Runnable = object : Runnable {
        override fun run() {
            statusText.setText(
                String.format(
                    AppUiHelper.getText(R.string.contest_start_in),
                    AppUtils.formatCountdown(remainingMillis)
                )
            )
            remainingMillis -= 1000
            signRemainingMillis -= 1000
            // Ticking continues while the start has not passed and sign-up closed less than 5 s
            // ago. With remainingMillis 1500 and signRemainingMillis 10000, the texts read 1500
            // then 500 ms; the second tick drops to -500 and posts the event.
            if (remainingMillis >= 0 && signRemainingMillis > -5000) {
                AppUiHelper.postDelayed(this, 1000)
            } else {
                AppUiHelper.postEvent(CountdownFinishedEvent())
            }
        }
    }

    override fun initViews() {
        roundText = findViewById(R.id.item_contest_round) as RTextView
        statusText = findViewById(R.id.item_contest_status) as TextView
        bonusText = findViewById(R.id.item_contest_bonus) as TextView
        numText = findViewById(R.id.item_contest_num) as TextView
        regNowText = findViewById(R.id.item_contest_reg) as TextView
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(item: Contest, position: Int) {
        // Cancels a countdown left from the contest this recycled holder showed before, since both
        // counters are overwritten just below.
        AppUiHelper.removeCallback(countdownTask)
        roundText.setText(String.format(AppUiHelper.getText(R.string.contest_round), item.activityName))
        remainingMillis = item.compeStart - item.serverTime
        signRemainingMillis = item.signEnd - item.serverTime
        bonusText.setText(item.bonus + " USDT")
        numText.setText(item.signCount)
        // The contest id is kept on the view, and the click handler reads it back as a string
        // through the tag.
        regNowText.setTag(item.id)
        regNowText.setEnabled(!item.hasSigned)
        regNowText.setText(AppUiHelper.getText(if (item.hasSigned) R.string.contest_registered else R.string.contest_register))
        regNowText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The hasSigned check repeats the disabled state, so a contest bound as signed
                // sends no request.
                if (item.hasSigned || AppUiHelper.isThrottled(this@ContestSignUpHolder.javaClass.getSimpleName())) {
                    return
                }
                requestSignUp(v!!.getTag().toString())
            }
        })
        // The status text is not set in bindData, only by countdownTask, so it changes only when
        // the countdown starts.
        if (remainingMillis > 0 && signRemainingMillis > 0) {
            AppUiHelper.postDelayed2(countdownTask)
        }
    }

    private fun requestSignUp(contestId: String) {
        AppUiHelper.showLoadingDialog()
        SignActivityRequest(contestId).send(object : MexCallBack {
            override fun onResponse(response: Response) {
                // The result is ignored once the current fragment is no longer a ContestFragment,
                // so no dialog or view update happens on another screen.
                if (AppUiHelper.getCurrentFragment() !is ContestFragment) {
                    return
                }
                // Only a response accepted by handleResponse shows the success dialog and switches
                // the button to its registered, disabled state.
                if (!AppUiHelper.handleResponse(response)) {
                    return
                }
                SignUpDialog().show()
                regNowText.setEnabled(false)
                regNowText.setText(AppUiHelper.getText(R.string.contest_registered))
            }

            override fun onFailure(e: Exception) {
                // On failure the button is left untouched, so it stays enabled for another
                // attempt.
                AppUiHelper.showShortToast(R.string.try_again_later)
            }
        })
    }
}
