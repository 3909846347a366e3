/*
 * Shows one CoinFlow record in a recycled list row as three text columns: quantity, status
 * description and short-formatted time.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.stripTrailingZeros as formatAmount
import com.valderen.mobiletrader.common.formatShortTime
import com.valderen.mobiletrader.network.model.CoinFlow

class CoinHistoryHolder(itemView: View) : BaseHolder<CoinFlow>(itemView) {
    private lateinit var amountText: TextView
    private lateinit var statusText: TextView
    private lateinit var dateText: TextView

    override fun initViews() {
        amountText = findViewById(R.id.item_reward_list_name) as TextView
        statusText = findViewById(R.id.item_reward_list_time) as TextView
        dateText = findViewById(R.id.item_reward_list_token) as TextView
        // Width 0 with a weight lets the row share its width by weight, and height -2 is
        // WRAP_CONTENT. With weights 1, 1 and 1.2, the date column gets 1.2/3.2 = 37.5% of the
        // width and the other two get 31.25% each.
        amountText.setLayoutParams(LinearLayout.LayoutParams(0, -2, 1.0f))
        statusText.setLayoutParams(LinearLayout.LayoutParams(0, -2, 1.0f))
        dateText.setLayoutParams(LinearLayout.LayoutParams(0, -2, 1.2f))
    }

    override fun bindData(item: CoinFlow, position: Int) {
        // The quantity is formatted with 8 passed as the argument.
        amountText.setText(item.quantity.formatAmount(8))
        statusText.setText(item.statusDesc)
        dateText.setText(item.time.formatShortTime())
    }
}
