/*
 * Lists buy or sell traders with one holder type. traderType is passed to every holder and decides
 * how it presents the row.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.network.model.BuySellTrader
import com.valderen.mobiletrader.viewholder.BuySellTraderHolder

class BuySellTraderAdapter(private val traderType: Int) : BaseAdapter() {

    /**
     * Each id equals its position, so an id follows where a row sits, not which trader it holds.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> =
        BuySellTraderHolder(inflater.inflate(R.layout.item_buy_sell, parent, false), traderType)

    class BuySellTraderItem : AdapterItem<BuySellTrader>() {

        override fun getViewType(): Int {
            return ITEM_TYPE
        }

        companion object {
            const val ITEM_TYPE = 1000
        }
    }
}
