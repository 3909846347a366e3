package com.valderen.mobiletrader.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatDecimal
import com.valderen.mobiletrader.common.formatShortTime
import com.valderen.mobiletrader.network.result.AssetFlowResult
import com.valderen.mobiletrader.util.FragmentNavigator

/**
 * One balance flow of a coin: its type, time and amount. The last of itemCount rows gets the
 * rounded bottom. A tap opens the flow's details.
 */
class CoinFlowHolder(itemView: View) : BaseHolder<AssetFlowResult.FlowResult>(itemView) {
    private lateinit var typeView: TextView
    private lateinit var timeView: TextView
    private lateinit var amountView: TextView

    override fun initViews() {
        typeView = findViewById(R.id.item_reward_list_name)
        timeView = findViewById(R.id.item_reward_list_time)
        amountView = findViewById(R.id.item_reward_list_token)
    }

    override fun bindData(data: AssetFlowResult.FlowResult, position: Int) {
        // Holders are recycled, so the margin and background are set on every bind.
        val params = itemView.layoutParams as? ViewGroup.MarginLayoutParams
        if (position == data.itemCount - 1) {
            itemView.background = AppUiHelper.getDrawable(R.drawable.shape_bottom_round_white)
            params?.bottomMargin = AppUiHelper.dpToPxInt(10)
        } else {
            itemView.background = AppUiHelper.getDrawable(R.color.white)
            params?.bottomMargin = 0
        }
        typeView.text = AppUiHelper.localizeFlowType(data.type)
        timeView.text = formatShortTime(data.ts)
        amountView.text = data.amount.formatDecimal(data.scale, false)
        itemView.setOnClickListener { FragmentNavigator.showCoinFlowDetail(data) }
    }
}
