/*
 * Shows one contest in a list row and opens its ranking on tap. For state 1 with server time
 * between sign-up start and contest start, bindData seeds remainingMillis and schedules
 * countdownTask, which rewrites the status each second until the time runs out. The holder is
 * reused for other contests, so bindData first cancels any pending countdown. That keeps a single
 * chain working on the shared remainingMillis field.
 */
package com.valderen.mobiletrader.viewholder

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.clearTextView
import com.valderen.mobiletrader.common.getTextString
import com.valderen.mobiletrader.network.model.Contest
import com.valderen.mobiletrader.ui.widget.RTextView
import com.valderen.mobiletrader.util.AppUtils
import com.valderen.mobiletrader.util.FragmentNavigator
import com.github.fujianlian.klinechart.utils.DateUtil

class ContestHolder(itemView: View) : BaseHolder<Contest>(itemView) {
    private lateinit var bonusText: TextView
    private lateinit var numText: TextView
    private lateinit var regText: TextView
    private lateinit var statusText: TextView
    private lateinit var timeText: TextView
    private lateinit var roundText: RTextView

    /**
     * Milliseconds left until the contest starts. bindData sets it and only countdownTask
     * decrements it.
     */
    private var remainingMillis: Long = 0

    // Updates the start countdown once a second until the contest begins
    private val countdownTask: Runnable = object : Runnable {
        override fun run() {
            statusText.setText(
                String.format(
                    AppUiHelper.getText(R.string.contest_start_in),
                    AppUtils.formatCountdown(remainingMillis)
                )
            )
            // The label shows the value before this step. Starting from 2500, the texts read 2500,
            // 1500 and 500 ms; the third tick drops the value to -500 and switches to ongoing
            // without reposting.
            remainingMillis -= 1000
            if (remainingMillis < 0) {
                statusText.setText(AppUiHelper.getText(R.string.contest_ongoing))
                statusText.setTextColor(Color.parseColor("#00C4D6"))
            } else {
                AppUiHelper.postDelayed(this, 1000)
            }
        }
    }

    override fun initViews() {
        roundText = findViewById(R.id.item_contest_round) as RTextView
        statusText = findViewById(R.id.item_contest_status) as TextView
        regText = findViewById(R.id.item_contest_registered) as TextView
        bonusText = findViewById(R.id.item_contest_bonus) as TextView
        numText = findViewById(R.id.item_contest_num) as TextView
        timeText = findViewById(R.id.item_contest_time) as TextView
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(item: Contest, position: Int) {
        AppUiHelper.removeCallback(countdownTask)
        roundText.setText(String.format(AppUiHelper.getText(R.string.contest_round), item.activityName))
        regText.setVisibility(if (item.hasSigned) View.VISIBLE else View.GONE)
        // State -1 means completed and 1 means counting down or ongoing. Any other value blanks
        // the status.
        when (item.active) {
            -1 -> {
                statusText.setText(AppUiHelper.getText(R.string.contest_completed))
                statusText.setTextColor(AppUiHelper.getAccentColor())
            }

            // Both bounds are inclusive. At serverTime == compeStart, remainingMillis is 0, so the
            // first tick already switches to ongoing. Any other server time in state 1 shows
            // ongoing at once.
            1 -> if (item.signStart <= item.serverTime && item.serverTime <= item.compeStart) {
                remainingMillis = item.compeStart - item.serverTime
                statusText.setTextColor(Color.parseColor("#A118FF"))
                // The status text is only set once the task first runs.
                AppUiHelper.postDelayed2(countdownTask)
            } else {
                statusText.setText(AppUiHelper.getText(R.string.contest_ongoing))
                statusText.setTextColor(Color.parseColor("#00C4D6"))
            }

            else -> statusText.clearTextView()
        }
        bonusText.setText(item.bonus + " USDT")
        numText.setText(item.signCount)
        timeText.setText(
            DateUtil.mdhFormat
                .format(item.compeStart) + " ~ " + DateUtil.mdhFormat
                .format(item.compeEnd)
        )
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Taps are dropped while isThrottled reports true for this class's simple name, a
                // key shared by every row of this holder type.
                if (AppUiHelper.isThrottled(this@ContestHolder.javaClass.getSimpleName())) {
                    return
                }
                // The ranking screen receives the title as displayed in roundText, not the raw
                // activity name.
                FragmentNavigator.showContestRank(item.id, getTextString(roundText))
            }
        })
    }
}
