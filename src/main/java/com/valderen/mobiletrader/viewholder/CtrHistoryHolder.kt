/*
 * Renders one order in a grouped order-history list, covering both open/close contract sides and
 * other sides. bindData first styles the card from its position relative to item.itemCount. It
 * then builds labels with unit suffixes and fills in the side, type, price, quantities and status.
 * Finally it sets a click on the whole row that opens the order's detail through
 * ContractClickListener. All view fields are looked up once in initViews and overwritten on every
 * bind.
 */
package com.valderen.mobiletrader.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.endsWithIgnoreCase
import com.valderen.mobiletrader.common.formatDecimal
import com.valderen.mobiletrader.common.formatShortTime
import com.valderen.mobiletrader.common.startsWithIgnoreCase
import com.valderen.mobiletrader.network.model.ContractPending

class CtrHistoryHolder(itemView: View) : BaseHolder<ContractPending>(itemView) {

    private lateinit var nameView: TextView

    private lateinit var leverageView: TextView

    private lateinit var avgView: TextView

    private lateinit var avgPriceView: TextView

    private lateinit var timeView: TextView

    private lateinit var executedView: TextView

    private lateinit var priceValueView: TextView

    private lateinit var typeView: TextView

    private lateinit var amountView: TextView

    private lateinit var amountContView: TextView

    private lateinit var executedContView: TextView

    private lateinit var statusView: TextView

    private lateinit var priceView: TextView

    override fun initViews() {
        nameView = findViewById(R.id.item_history_name)
        leverageView = findViewById(R.id.item_history_lvg)
        timeView = findViewById(R.id.item_history_time)
        priceView = findViewById(R.id.item_history_price)
        priceValueView = findViewById(R.id.item_history_price_value)
        amountView = findViewById(R.id.item_history_amount)
        executedView = findViewById(R.id.item_history_executed)
        avgView = findViewById(R.id.item_history_avg)
        avgPriceView = findViewById(R.id.item_history_avg_price)
        typeView = findViewById(R.id.item_history_type)
        statusView = findViewById(R.id.item_history_status)
        amountContView = findViewById(R.id.item_history_amount_cont)
        executedContView = findViewById(R.id.item_history_executed_cont)
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(item: ContractPending, position: Int) {

        // Rounded corners only on the first and last card of the group
        if (item.itemCount == 1) {
            // A group of one gets full rounding and the 10dp gap below it.
            itemView.background = AppUiHelper.getDrawable(R.drawable.shape_corner_round_white)
            (itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = AppUiHelper.dpToPxInt(10)
        } else {
            (itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 0
            // The margin is reset to 0 just above because this row may previously have been a last
            // or only card. With itemCount 3, position 0 gets top corners, position 1 gets plain
            // white, and position 2 gets bottom corners plus the 10dp gap.
            if (position == 0) {
                itemView.background = AppUiHelper.getDrawable(R.drawable.shape_top_round_white_10)
            } else if (position == item.itemCount - 1) {
                itemView.background = AppUiHelper.getDrawable(R.drawable.shape_bottom_round_white)
                (itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = AppUiHelper.dpToPxInt(10)
            } else {
                itemView.background = AppUiHelper.getDrawable(R.color.white)
            }
        }
        // This suffix is built once and shared by the price and average-price labels.
        val priceQuoteContent = "(" + AppUiHelper.getQuoteToken(item.symbolId, item.quoteTokenId) + ")"
        priceView.text = AppUiHelper.getText(R.string.price) + priceQuoteContent
        avgView.text = AppUiHelper.getText(R.string.avg_price) + priceQuoteContent
        // The amount unit is the contract text for open/close sides. For a market buy it is the
        // quote token id, and otherwise the base token id. Type and side are matched
        // case-insensitively at their ends, so type "MARKET" with side "BUY" counts as a market
        // buy.
        amountContView.text = AppUiHelper.getText(R.string.amount) + "(" + if (AppUiHelper.isOpenOrCloseSide(item.side)) {
            AppUiHelper.getContinueText()
        } else {
            if (item.type.endsWithIgnoreCase("market") && item.side.endsWithIgnoreCase("buy")) {
                item.quoteTokenId
            } else {
                item.baseTokenId
            }
        } + ")"
        // The executed unit is the contract text for open/close sides and the base token name
        // otherwise, including for a market buy.
        executedContView.text = AppUiHelper.getText(R.string.executed) + "(" + if (AppUiHelper.isOpenOrCloseSide(item.side)) {
            AppUiHelper.getContinueText()
        } else {
            item.baseTokenName
        } + ")"


        nameView.text = item.symbolName
        // Open/close sides read the order type from priceType and pass true to getSideColor. Other
        // sides read type and use the plain side colour. In both cases, a type starting with
        // "market" in any case shows the market text instead of the price, while "LIMIT" shows
        // item.price.
        if (AppUiHelper.isOpenOrCloseSide(item.side)) {
            leverageView.text = AppUiHelper.getPositionLabel(item.side, item.leverage)
            leverageView.setTextColor(AppUiHelper.getSideColor(item.side, true))
            typeView.text = AppUiHelper.localizeOrderType(item.priceType)
            priceValueView.text =
                if (item.priceType.startsWithIgnoreCase("market")) AppUiHelper.getText(R.string.market) else item.price
        } else {
            leverageView.text = AppUiHelper.getCryptoSideText(item.side)
            leverageView.setTextColor(AppUiHelper.getSideColor(item.side))
            typeView.text = AppUiHelper.localizeOrderType(item.type)
            priceValueView.text =
                if (item.type.startsWithIgnoreCase("market")) AppUiHelper.getText(R.string.market) else item.price
        }

        timeView.text = item.time.formatShortTime()
        amountView.text = item.origQty
        executedView.text = item.executedQty
        // Only the average price is reformatted, with formatDecimal(8). The quantity strings above
        // are shown exactly as received.
        avgPriceView.text = item.avgPrice.formatDecimal(8)
        statusView.text = AppUiHelper.getOrderStatusText(item.status)
        // The click is set on the whole card at each bind, so a tap opens the detail of the order
        // the row currently shows.
        itemView.setOnClickListener(ContractClickListener(item))
    }
}
