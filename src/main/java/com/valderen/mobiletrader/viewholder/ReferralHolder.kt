package com.valderen.mobiletrader.viewholder

import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.formatFloat
import com.valderen.mobiletrader.network.result.EarningResult
import com.valderen.mobiletrader.util.FragmentNavigator

/**
 * One line of the referral earnings: "RT" counts referred traders, "USD" is a dollar amount, any
 * other key an amount of that token. A tap opens the line's details.
 */
class ReferralHolder(itemView: View) : BaseHolder<EarningResult.EarningDetail>(itemView) {
    private lateinit var nameView: TextView
    private lateinit var amountView: TextView

    override fun initViews() {
        nameView = findViewById(R.id.item_referral_name)
        amountView = findViewById(R.id.item_referral_amount)
    }

    override fun bindData(data: EarningResult.EarningDetail, position: Int) {
        nameView.text = data.name
        amountView.text = when (data.key) {
            "RT" -> data.amount.toInt().toString()
            "USD" -> "$${formatFloat(data.amount, 6)}"
            else -> "${formatFloat(data.amount, 8)} ${data.key}"
        }
        itemView.setOnClickListener { FragmentNavigator.showEarningDetail(data.key) }
    }
}
