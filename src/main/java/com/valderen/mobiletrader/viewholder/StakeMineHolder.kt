/*
 * Binds one of the user's staking positions, showing its icon, pair, status, APY, amount, term,
 * end time, expected yield and total reward. The token pair is split on "/". The first coin labels
 * the staked amount, and the second labels the yield and reward. Row taps are throttled, then open
 * the staking record screen for the position's id.
 */
package com.valderen.mobiletrader.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatDecimal
import com.valderen.mobiletrader.common.loadImage
import com.valderen.mobiletrader.common.normalizePercent
import com.valderen.mobiletrader.network.model.Staking
import com.valderen.mobiletrader.util.FragmentNavigator
import com.github.fujianlian.klinechart.utils.DateUtil

class StakeMineHolder(itemView: View) : BaseHolder<Staking>(itemView) {
    private lateinit var picView: ImageView
    private lateinit var nameView: TextView
    private lateinit var statusView: TextView
    private lateinit var apyView: TextView
    private lateinit var amountView: TextView
    private lateinit var periodView: TextView
    private lateinit var endTimeView: TextView
    private lateinit var yieldView: TextView
    private lateinit var rewardsView: TextView
    override fun initViews() {
        picView = findViewById(R.id.item_staking_icon)
        nameView = findViewById(R.id.item_staking_name)
        statusView = findViewById(R.id.item_staking_status)
        apyView = findViewById(R.id.item_staking_apy)
        amountView = findViewById(R.id.item_staking_amount)
        periodView = findViewById(R.id.item_staking_period)
        endTimeView = findViewById(R.id.item_staking_end)
        yieldView = findViewById(R.id.item_staking_yield)
        rewardsView = findViewById(R.id.item_staking_rewards)
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(entity: Staking, position: Int) {
        picView.loadImage(entity.icon)
        nameView.text = entity.tokenPair
        // Status 0 shows the in-progress text in green. Any other value shows completed in grey.
        statusView.text = AppUiHelper.getText(
            if (entity.status == 0)
                R.string.in_progress
            else
                R.string.completed
        )
        statusView.setTextColor(
            AppUiHelper.getColor(
                if (entity.status == 0)
                    R.color.green
                else
                    R.color.grey11
            )
        )
        apyView.text = normalizePercent(entity.estApy)

        // "BTC/USDT" gives coin1 "BTC" and coin2 "USDT". A pair with no slash leaves coin2 empty,
        // so the yield and reward get no unit.
        val coinPairs = entity.tokenPair.split("/")
        val coinL = coinPairs.lastIndex
        val coin1 = if (coinL >= 0) coinPairs[0] else ""
        val coin2 = if (coinL >= 1) coinPairs[1] else ""
        // The staked amount is formatted with 8 passed to formatDecimal and labelled with the
        // first coin.
        amountView.text = "${entity.amount.formatDecimal(8)} $coin1"
        // A duration above 1 uses the plural unit, so 30 gives the days string. A duration of 1 or
        // less uses the singular unit.
        periodView.text =
            "${entity.duration} ${
                AppUiHelper.getText(
                    if (entity.duration > 1)
                        R.string.unit_days
                    else
                        R.string.unit_day
                )
            }"

        // The end time is formatted with the shared DateUtil standard formatter.
        endTimeView.text = DateUtil.standardTimeFormat.format(entity.endTime)

        yieldView.text = "${entity.preYield.formatDecimal(8)} $coin2"
        rewardsView.text = "${entity.totalReward.formatDecimal(8)} $coin2"
        itemView.setOnClickListener {
            // The throttle key is the class's simple name, so every StakeMineHolder row shares one
            // throttle window.
            val cs = this@StakeMineHolder.javaClass.simpleName
            if (AppUiHelper.isThrottled(cs)) return@setOnClickListener

            // Opens the record screen for the entity bound at the time of the tap.
            FragmentNavigator.showStakeRecord(entity.id)
        }
    }

}
