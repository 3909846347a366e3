/*
 * Uses a single row kind for coin flow history: every view type inflates the reward-list layout
 * and binds it with CoinHistoryHolder.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.network.model.CoinFlow
import com.valderen.mobiletrader.viewholder.CoinHistoryHolder

class CoinHistoryAdapter : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        // viewType is not checked, so CoinHistoryItem's 1000 and any other type get this same row.
        val view = inflate.inflate(R.layout.item_reward_list, parent, false)
        return CoinHistoryHolder(view)
    }

    class CoinHistoryItem : AdapterItem<CoinFlow>() {
        private val viewType = 1000

        override fun getViewType() = viewType

        companion object
    }

}
