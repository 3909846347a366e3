/*
 * Shows coin transfer log entries with one row kind, each an inflated coin-trans-history layout
 * bound by CoinTransHistoryHolder.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.network.result.CoinTransferLogResult
import com.valderen.mobiletrader.viewholder.CoinTransHistoryHolder

class CoinTransHistoryAdapter : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        // Passing parent with attach set to false gives the row the list's layout params and
        // leaves attaching to RecyclerView.
        val view = inflate.inflate(R.layout.item_coin_trans_history, parent, false)
        return CoinTransHistoryHolder(view)
    }

    class CoinTransHistoryItem : AdapterItem<CoinTransferLogResult.TransLog>() {
        private val viewType = 1000

        override fun getViewType() = viewType

        companion object
    }

}
