/*
 * Shows bonus lists from three item kinds, tagged 1000 for bonus, 1001 for bonus history and 1002
 * for bonus trade, and builds the matching holder for each. Every other view type, including
 * BaseAdapter's footer type -3, becomes a load-more row, so calling setFooter adds a loading row
 * at the end.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.interfaces.OnItemClickListener
import com.valderen.mobiletrader.network.model.Bonus
import com.valderen.mobiletrader.network.result.BonusTradesResult
import com.valderen.mobiletrader.viewholder.BonusHistoryHolder
import com.valderen.mobiletrader.viewholder.BonusHolder
import com.valderen.mobiletrader.viewholder.BonusTradeHolder
import com.valderen.mobiletrader.viewholder.LoadMoreHolder

class BonusAdapter(private val listener: OnItemClickListener?) : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> = when (viewType) {
        BonusAdapter.BonusItem.ITEM_TYPE -> {
            // Only the bonus row receives the listener, which may be null.
            BonusHolder(inflater.inflate(R.layout.item_bonus, parent, false), listener)
        }
        BonusAdapter.BonusHistoryItem.ITEM_TYPE -> {
            BonusHistoryHolder(inflater.inflate(R.layout.item_bonus_history, parent, false))
        }
        BonusTradeItem.ITEM_TYPE -> {
            BonusTradeHolder(inflater.inflate(R.layout.item_bonus_trade, parent, false))
        }
        else -> {
            // This branch also catches -1 for an empty position, so a missing item shows a
            // load-more row as well.
            LoadMoreHolder(inflater.inflate(R.layout.item_load_more, parent, false))
        }
    }

    class BonusItem : AdapterItem<Bonus>() {

        override fun getViewType() = ITEM_TYPE

        companion object {
            const val ITEM_TYPE = 1000
        }
    }

    class BonusHistoryItem : AdapterItem<Bonus>() {

        override fun getViewType() = ITEM_TYPE

        companion object {
            const val ITEM_TYPE = 1001
        }
    }

    class BonusTradeItem : AdapterItem<BonusTradesResult.Trade>() {

        override fun getViewType() = ITEM_TYPE

        companion object {
            const val ITEM_TYPE = 1002
        }
    }
}
