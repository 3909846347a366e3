/*
 * Binds one transfer log entry into a row that is drawn as part of a grouped card. bindData
 * chooses the background shape and bottom margin from the row position and the entry's itemCount,
 * then fills in the type, the short-formatted timestamp and the amount.
 */
package com.valderen.mobiletrader.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.stripTrailingZeros as formatAmount
import com.valderen.mobiletrader.common.formatShortTime
import com.valderen.mobiletrader.network.result.CoinTransferLogResult

class CoinTransHistoryHolder(itemView: View) :
    BaseHolder<CoinTransferLogResult.TransLog>(itemView) {
    private lateinit var amountText: TextView
    private lateinit var dateText: TextView
    private lateinit var typeText: TextView

    override fun initViews() {
        amountText = findViewById(R.id.item_coin_his_amount) as TextView
        dateText = findViewById(R.id.item_coin_his_date) as TextView
        typeText = findViewById(R.id.item_coin_his_type) as TextView
    }

    override fun bindData(item: CoinTransferLogResult.TransLog, position: Int) {
        // itemCount is read from each entry, so all entries of one group need the same count. A
        // lone entry gets the fully rounded shape and a 10 dp gap below it. Otherwise the margin
        // is first reset to 0, because a recycled row may still hold the gap from an earlier bind
        // as a last row.
        if (item.itemCount == 1) {
            itemView.setBackground(AppUiHelper.getDrawable(R.drawable.shape_corner_round_white))
            (itemView.getLayoutParams() as ViewGroup.MarginLayoutParams).bottomMargin = AppUiHelper.dpToPxInt(10)
        } else {
            (itemView.getLayoutParams() as ViewGroup.MarginLayoutParams).bottomMargin = 0
            // With itemCount 3, position 0 gets the top-rounded shape and position 1 the plain
            // white background. Position 2 gets the bottom-rounded shape plus the 10 dp gap that
            // closes the card.
            if (position == 0) {
                itemView.setBackground(AppUiHelper.getDrawable(R.drawable.shape_top_round_white_10))
            } else if (position == item.itemCount - 1) {
                itemView.setBackground(AppUiHelper.getDrawable(R.drawable.shape_bottom_round_white))
                (itemView.getLayoutParams() as ViewGroup.MarginLayoutParams).bottomMargin =
                    AppUiHelper.dpToPxInt(10)
            } else {
                itemView.setBackground(AppUiHelper.getDrawable(R.color.white))
            }
        }
        typeText.setText(item.type)
        dateText.setText(item.ts.formatShortTime())
        // The amount is formatted with 8 passed as the argument, as in the coin flow rows.
        amountText.setText(item.amount.formatAmount(8))
    }
}
