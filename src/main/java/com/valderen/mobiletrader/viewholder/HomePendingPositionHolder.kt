package com.valderen.mobiletrader.viewholder

import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatFloat
import com.valderen.mobiletrader.common.formatShortTime
import com.valderen.mobiletrader.common.formatStripped
import com.valderen.mobiletrader.common.formatWithSymbol
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.parseFloat
import com.valderen.mobiletrader.network.model.HomePendingPosition
import com.valderen.mobiletrader.util.FragmentNavigator

/**
 * A pending order or an open position on the home page, from any account: name, side and
 * leverage, quantity and price, then the order's time, or for a position (rate set) its profit
 * and loss. A tap opens the asset's page.
 */
class HomePendingPositionHolder(itemView: View) : BaseHolder<HomePendingPosition>(itemView) {
    private lateinit var nameView: TextView
    private lateinit var sideView: TextView
    private lateinit var quantityView: TextView
    private lateinit var priceView: TextView
    private lateinit var timeView: TextView
    private lateinit var priceLabel: TextView
    private lateinit var timeLabel: TextView

    override fun initViews() {
        nameView = findViewById(R.id.item_fin_pending_name)
        sideView = findViewById(R.id.item_fin_pending_side)
        quantityView = findViewById(R.id.item_fin_pending_quantity_value)
        priceView = findViewById(R.id.item_fin_pending_price_value)
        timeView = findViewById(R.id.item_fin_pending_time_value)
        priceLabel = findViewById(R.id.item_fin_pending_price)
        timeLabel = findViewById(R.id.item_fin_pending_time)
        // These rows only show; orders are cancelled and positions closed from their own pages.
        findViewById<View>(R.id.item_fin_pending_close).hide()
    }

    override fun bindData(data: HomePendingPosition, position: Int) {
        nameView.text = data.name
        // Finance rows (scale >= 0) carry tradeSide, 2 being a sell; the others carry side names.
        val sell = if (data.scale >= 0) data.side == "2" else data.side.contains("SELL", true)
        sideView.text = AppUiHelper.getCryptoSideText(if (sell) "sell" else "buy") +
            if (data.lvg.isEmpty()) "" else " \u2022 ${data.lvg.parseFloat().formatStripped()}${AppUiHelper.leverageUnit}"
        sideView.setTextColor(AppUiHelper.getColorByDirection(!sell))
        quantityView.text = "${data.quantity} ${data.quantityUnit}"
        priceView.text = if (data.scale >= 0) {
            formatWithSymbol(data.price.parseFloat(), data.scale, AppUiHelper.getCurrencySymbol(data.base, data.settle, data.name))
        } else {
            "${data.price} ${data.priceUnit}"
        }
        // An order shows its price and time; a position its opening price and profit and loss.
        priceLabel.setText(if (data.rate.isEmpty()) R.string.pending_limit_price else R.string.open_price)
        timeLabel.setText(if (data.rate.isEmpty()) R.string.pending_order_time else R.string.p_l)
        if (data.rate.isEmpty()) {
            timeView.text = formatShortTime(data.time)
            timeView.setTextColor(AppUiHelper.getColor(R.color.grey9))
        } else {
            timeView.text = "${formatFloat(data.gross)} (${data.rate}%)"
            timeView.setTextColor(AppUiHelper.getColorByDirection(data.gross >= 0f))
        }
        itemView.setOnClickListener { FragmentNavigator.showAssetDetail(data.id, data.fname) }
    }
}
