/*
 * Binds one mining reward record to a three-text row. initViews caches the views once, and
 * bindData needs them set. bindData fills the views and replaces the click listener on each call,
 * so a tap opens the details of the record bound last.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatFloat
import com.valderen.mobiletrader.common.formatShortTime
import com.valderen.mobiletrader.network.result.MiningResult
import com.valderen.mobiletrader.util.FragmentNavigator

/**
 * One mining reward: its type, time and amount. A tap opens the reward's details.
 */
class MiningHolder(itemView: View) : BaseHolder<MiningResult.ODRecord>(itemView) {
    private lateinit var typeView: TextView
    private lateinit var timeView: TextView
    private lateinit var amountView: TextView

    override fun initViews() {
        typeView = findViewById(R.id.item_reward_list_name)
        timeView = findViewById(R.id.item_reward_list_time)
        amountView = findViewById(R.id.item_reward_list_token)
    }

    override fun bindData(data: MiningResult.ODRecord, position: Int) {
        // The raw type is mapped to a localized label rather than shown as received.
        typeView.text = AppUiHelper.localizeMiningType(data.type)
        timeView.text = formatShortTime(data.createTime)
        // The amount is formatted with 8, the same setting as a channel's crypto amount.
        amountView.text = formatFloat(data.amount, 8)
        itemView.setOnClickListener { FragmentNavigator.showMiningLogDetail(data) }
    }
}
