/*
 * Fills one bonus trade row with the asset name, the trade time formatted by DateUtil.ymdFormat,
 * and a volume line. The row sets no click handling.
 */
package com.valderen.mobiletrader.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.adapter.BaseHolder
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.common.formatDecimal as formatNumber
import com.valderen.mobiletrader.network.result.BonusTradesResult
import com.github.fujianlian.klinechart.utils.DateUtil

class BonusTradeHolder(itemView: View) :
    BaseHolder<BonusTradesResult.Trade>(itemView) {
    private lateinit var nameView: TextView
    private lateinit var timeView: TextView
    private lateinit var volumeView: TextView

    override fun initViews() {
        nameView = findViewById(R.id.item_trade_asset_name) as TextView
        timeView = findViewById(R.id.item_trade_time) as TextView
        volumeView = findViewById(R.id.item_trade_volume_value) as TextView
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(item: BonusTradesResult.Trade, position: Int) {
        nameView.text = item.assetName
        timeView.text = DateUtil.ymdFormat.format(item.time)
        // The line has the form "<volume>USD ≈ <lots> <unit>": the volume uses default
        // formatDecimal precision with no space before USD, the lots use 6 decimals, and the unit
        // word comes from localizeUnit.
        volumeView.text =
            item.tradeVolume.formatNumber() + "USD ≈ " + item.tradeLot.formatNumber(
                6
            ) + " " + AppUiHelper.localizeUnit("lots")
    }
}
