/*
 * Binds an open contract position into a list row with its price, P&L, margin and liquidation
 * figures, and sends the row's buttons to other screens. bindData sets unit suffixes on labels
 * through setLabelSuffix and fills in a missing side from isLong. It colours P&L and return rate
 * by the P&L sign and attaches listeners for adjust, stop-loss, close and share. Adjust, stop-loss
 * and close each pass the bound ContractPosition to FragmentNavigator. Share opens a ShareDialog
 * only when the "share" throttle allows it and a share URL is configured.
 */
package com.valderen.mobiletrader.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.TradeConstants
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatPercent
import com.valderen.mobiletrader.common.isOne as isLongSide
import com.valderen.mobiletrader.common.parseFloat
import com.valderen.mobiletrader.network.model.ContractPosition
import com.valderen.mobiletrader.ui.widget.ShareDialog
import com.valderen.mobiletrader.util.FragmentNavigator

class CtrPositionHolder(itemView: View) : BaseHolder<ContractPosition>(itemView) {

    private lateinit var name: TextView
    private lateinit var lvg: TextView
    private lateinit var avg: TextView
    private lateinit var avgPrice: TextView
    private lateinit var upnl: TextView
    private lateinit var upnlValue: TextView
    private lateinit var rate: TextView
    private lateinit var liquid: TextView
    private lateinit var liquidPrice: TextView
    private lateinit var maintMargin: TextView
    private lateinit var positionMargin: TextView
    private lateinit var amount: TextView
    private lateinit var positionValue: TextView
    private lateinit var canClose: TextView
    private lateinit var index: TextView
    private lateinit var share: ImageView
    private lateinit var adjust: TextView
    private lateinit var stopLoss: TextView
    private lateinit var close: TextView
    private lateinit var marginRate: TextView
    private lateinit var positionVolume: TextView
    private lateinit var positionCont: TextView
    private lateinit var closeCont:TextView

    /**
     * bindData reads every lateinit field, so initViews has to have run first.
     */
    override fun initViews() {
        name = findViewById(R.id.item_ctr_name) as TextView
        lvg = findViewById(R.id.item_ctr_lvg) as TextView
        avg = findViewById(R.id.item_ctr_avg) as TextView
        avgPrice = findViewById(R.id.item_ctr_avg_price) as TextView
        upnl = findViewById(R.id.item_ctr_upnl) as TextView
        upnlValue = findViewById(R.id.item_ctr_upnl_value) as TextView
        rate = findViewById(R.id.item_ctr_return_rate) as TextView
        positionVolume = findViewById(R.id.item_ctr_pv) as TextView
        positionValue = findViewById(R.id.item_ctr_position_value) as TextView
        liquid = findViewById(R.id.item_ctr_liquid) as TextView
        liquidPrice = findViewById(R.id.item_ctr_liquid_price) as TextView
        maintMargin = findViewById(R.id.item_ctr_pm) as TextView
        positionMargin = findViewById(R.id.item_ctr_position_margin) as TextView
        positionCont = findViewById(R.id.item_ctr_position) as TextView
        closeCont= findViewById(R.id.item_ctr_cc) as TextView
        amount = findViewById(R.id.item_ctr_position_amount) as TextView
        marginRate = findViewById(R.id.item_ctr_margin_rate) as TextView
        canClose = findViewById(R.id.item_ctr_can_close) as TextView
        index = findViewById(R.id.item_ctr_index_value) as TextView
        adjust = findViewById(R.id.item_ctr_adjust) as TextView
        stopLoss = findViewById(R.id.item_ctr_stop_loss) as TextView
        close = findViewById(R.id.item_ctr_close) as TextView
        share = findViewById(R.id.item_ctr_share) as ImageView
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(t: ContractPosition, position: Int) {
        // The plain unit suffix is shared by the P&L, maintenance margin and volume labels. The
        // avg and liquidation labels instead use getQuoteToken of symbolId and unit.
        val unit = "(" + t.unit + ")"
        // Each bind replaces the label's earlier "(...)" suffix, so recycled rows don't collect
        // repeated suffixes and show the current position's units.
        avg.setLabelSuffix("(" + AppUiHelper.getQuoteToken(t.symbolId, t.unit) + ")")
        liquid.setLabelSuffix("(" + AppUiHelper.getQuoteToken(t.symbolId, t.unit) + ")")
        upnl.setLabelSuffix(unit)
        maintMargin.setLabelSuffix(unit)
        positionVolume.setLabelSuffix(unit)
        positionCont.setLabelSuffix("(" + AppUiHelper.continueText + ")")
        closeCont.setLabelSuffix("(" + AppUiHelper.continueText + ")")
        // The title shows symbolId, not a display name.
        name.text = t.symbolId
        // When side is empty, it is derived from isLong: a long position gets BUY_OPEN's name, and
        // any other gets SELL_OPEN's. The value is written into the model, so later binds of the
        // same object skip this branch.
        if (t.side.isEmpty()) {
            t.side = if (isLongSide(t.isLong)) {
                TradeConstants.OrderAction.BUY_OPEN.name
            } else {
                TradeConstants.OrderAction.SELL_OPEN.name
            }
        }
        // Label and colour both read side, which the branch above has made non-empty.
        lvg.text = AppUiHelper.getPositionLabel(t.side, t.leverage)
        lvg.setTextColor(AppUiHelper.getSideColor(t.side))
        avgPrice.text = t.avgPrice
        upnlValue.text = t.unrealisedPnl
        // profitRate is handled as a fraction: "0.125" parses to 0.125 and is multiplied to 12.5
        // before formatPercent.
        val returnRate = parseFloat(t.profitRate)
        rate.text = formatPercent(returnRate * 100)

        // Both colours follow the sign of unrealisedPnl, not profitRate, and a zero P&L counts as
        // up.
        if (parseFloat(t.unrealisedPnl) >= 0) {
            upnlValue.setTextColor(AppUiHelper.upColor)
            rate.setTextColor(AppUiHelper.upColor)
        } else {
            upnlValue.setTextColor(AppUiHelper.downColor)
            rate.setTextColor(AppUiHelper.downColor)
        }

        liquidPrice.text = t.liquidationPrice
        positionMargin.text = t.margin
        amount.text = t.total
        positionValue.text = t.positionValues

        // marginRate is scaled the same way, so "0.03" is passed as 3.0.
        marginRate.text = formatPercent(parseFloat(t.marginRate) * 100)
        canClose.text = t.available
        index.text = t.indices

        // The lambda captures this bind's position, so a recycled row shares the position it shows
        // now.
        share.setOnClickListener { v -> sharePosition(t, v) }

        adjust.setOnClickListener(AdjustClickListener(t))

        stopLoss.setOnClickListener(StopLossClickListener(t))

        close.setOnClickListener(CloseClickListener(t))
    }

    /**
     * Text is cut at the first "(", so a base label that itself contains "(" would lose the rest.
     * "Avg(BTC)" with suffix "(USDT)" becomes "Avg(USDT)".
     */
    private fun TextView.setLabelSuffix(suffix: String) {
        text = text.toString().substringBefore("(") + suffix
    }

    /**
     * Each listener keeps the position it was created with and passes it to the matching
     * FragmentNavigator screen.
     */
    private class AdjustClickListener(private val position: ContractPosition) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            FragmentNavigator.instance.showCtrAdjust(position)
        }
    }

    private class StopLossClickListener(private val position: ContractPosition) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            FragmentNavigator.instance.showCtrLimit(position)
        }
    }

    private class CloseClickListener(private val position: ContractPosition) : View.OnClickListener {
        override fun onClick(v: View?) {
            FragmentNavigator.instance.showCtrClose(position)
        }
    }

    /**
     * The method returns with no message when throttled, when startUpConfig is null, or when
     * shareUrl is null or empty. shareUrl only gates the dialog and is not passed to it.
     */
    private fun sharePosition(position: ContractPosition, v: View) {
        if (AppUiHelper.isThrottled("share")) return

        val shareUrl = AppSession.instance.startUpConfig?.shareUrl
        if (shareUrl.isNullOrEmpty()) return

        val sharePoster = ShareDialog()
        // The return rate passed here is profitRate times 100, matching the rate shown in the row.
        // Leverage is parsed from its string to a float.
        sharePoster.bindValues(
            isLongSide(position.isLong),
            position.symbolId,
            parseFloat(position.profitRate) * 100,
            position.avgPrice,
            position.currentPrice.toString(),
            parseFloat(position.leverage)
        )
        sharePoster.show()
    }
}
