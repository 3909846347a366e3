package com.valderen.mobiletrader.viewholder

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.formatDecimal
import com.valderen.mobiletrader.common.formatStripped
import com.valderen.mobiletrader.network.model.BuySellTrader

/**
 * One level of the order book: bid amount and price on the left, ask price and amount on the
 * right, each over a bar of its size (buyPB is stored as the complement, so the bid bar grows from
 * the right). Prices show scale decimals.
 */
class BuySellTraderHolder(itemView: View, private val scale: Int) : BaseHolder<BuySellTrader>(itemView) {
    private lateinit var buyAmountView: TextView
    private lateinit var buyPriceView: TextView
    private lateinit var sellPriceView: TextView
    private lateinit var sellAmountView: TextView
    private lateinit var buyBar: ProgressBar
    private lateinit var sellBar: ProgressBar

    override fun initViews() {
        buyAmountView = findViewById(R.id.item_buy_amount)
        buyPriceView = findViewById(R.id.item_buy_price)
        sellPriceView = findViewById(R.id.item_sell_price)
        sellAmountView = findViewById(R.id.item_sell_amount)
        buyBar = findViewById(R.id.item_buy_bar)
        sellBar = findViewById(R.id.item_sell_bar)
    }

    override fun bindData(data: BuySellTrader, position: Int) {
        // An empty price is a side with fewer levels than the other; its row stays blank.
        buyPriceView.text = if (data.buyPrice.isEmpty()) "" else data.buyPrice.formatDecimal(scale, false)
        buyAmountView.text = if (data.buyPrice.isEmpty()) "" else formatStripped(data.buyAmount, 4, false)
        sellPriceView.text = if (data.sellPrice.isEmpty()) "" else data.sellPrice.formatDecimal(scale, false)
        sellAmountView.text = if (data.sellPrice.isEmpty()) "" else formatStripped(data.sellAmount, 4, false)
        buyBar.progress = if (data.buyPrice.isEmpty()) 100 else data.buyPB.toInt().coerceIn(0, 100)
        sellBar.progress = if (data.sellPrice.isEmpty()) 0 else data.sellPB.toInt().coerceIn(0, 100)
    }
}
