/*
 * Fills a recycled list row with one trade from a contract detail result. bindData sets the time,
 * trade id, fee and price, then chooses one of two layouts. Sides accepted by isOpenOrCloseSide
 * show a pnl row and an amount in contract units. All other sides show a computed total and an
 * amount in the base token.
 */
package com.valderen.mobiletrader.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.core.TradeConstants
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatDouble
import com.valderen.mobiletrader.common.formatLongTimeString
import com.valderen.mobiletrader.common.hide
import com.valderen.mobiletrader.common.parseDouble
import com.valderen.mobiletrader.common.show
import com.valderen.mobiletrader.network.result.CtrDetailResult

class CtrDetailHolder(itemView: View) : BaseHolder<CtrDetailResult.CtrDetail>(itemView) {

    private lateinit var timeView: TextView

    private lateinit var priceView: TextView

    private lateinit var pnlView: TextView

    private lateinit var amountView: TextView

    private lateinit var feeView: TextView

    private lateinit var idView: TextView

    private lateinit var totalView: TextView

    override fun initViews() {
        idView = findViewById(R.id.item_ctr_detail_id)
        pnlView = findViewById(R.id.item_ctr_detail_pnl)
        feeView = findViewById(R.id.item_ctr_detail_fee)
        timeView = findViewById(R.id.item_ctr_detail_time)
        priceView = findViewById(R.id.item_ctr_detail_price)
        amountView = findViewById(R.id.item_ctr_detail_amount)
        totalView = findViewById(R.id.item_ctr_detail_total)
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(item: CtrDetailResult.CtrDetail, position: Int) {
        timeView.text = item.time.formatLongTimeString()
        idView.text = item.tradeId
        // Tapping the id copies it. A new listener is created on each bind, so it always copies
        // this item's id.
        idView.setOnClickListener(TradeIdClickListener(item))
        feeView.text = item.fee + " " + item.feeTokenName
        priceView.text = item.price + " " + AppUiHelper.getQuoteToken(item.symbolId, item.quoteTokenId)
        // Each branch shows one parent group and hides the other, because a reused row may still
        // have the previous item's layout.
        if (AppUiHelper.isOpenOrCloseSide(item.side)) {
            (pnlView.parent as ViewGroup).show()
            (totalView.parent as ViewGroup).hide()
            // Opening trades have no realized pnl
            if (item.side != TradeConstants.OrderAction.BUY_OPEN.name
                && item.side != TradeConstants.OrderAction.SELL_OPEN.name) {
                pnlView.text = item.pnl + " " + item.quoteTokenId
            } else {
                pnlView.text = "--"
            }
            amountView.text = item.quantity + " " + AppUiHelper.getContinueText()
        } else {
            (totalView.parent as ViewGroup).show()
            // The total is quantity times price. For example, quantity "0.5" and price "200" give
            // 100.0, which is passed through formatDouble(8) and followed by the quote token id.
            totalView.text =
                (item.quantity.parseDouble() * item.price.parseDouble()).formatDouble(8) + " " + item.quoteTokenId
            (pnlView.parent as ViewGroup).hide()
            // Outside open/close sides, the amount carries the base token name instead of the
            // contract text.
            amountView.text = item.quantity + " " + item.baseTokenName
        }
    }
}
