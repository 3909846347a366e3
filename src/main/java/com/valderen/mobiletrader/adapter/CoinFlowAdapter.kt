/*
 * Builds rows for asset flow records: a view type of 1000 gets a reward-list row bound by
 * CoinFlowHolder, and every other view type gets a load-more row.
 */
package com.valderen.mobiletrader.adapter

import android.view.ViewGroup
import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.network.result.AssetFlowResult
import com.valderen.mobiletrader.viewholder.CoinFlowHolder
import com.valderen.mobiletrader.viewholder.LoadMoreHolder

class CoinFlowAdapter : BaseAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<*> {
        val contentHolder: BaseHolder<*>

        // Only 1000, the value CoinFlowItem reports, selects the record row, so any unknown type
        // still produces a holder, a LoadMoreHolder.
        if (viewType == 1000) {
            val view = inflate.inflate(R.layout.item_reward_list, parent, false)
            contentHolder = CoinFlowHolder(view)
        } else {
            val view = inflate.inflate(R.layout.item_load_more, parent, false)
            contentHolder = LoadMoreHolder(view)
        }

        return contentHolder
    }

    class CoinFlowItem : AdapterItem<AssetFlowResult.FlowResult>() {
        private val viewType = 1000

        override fun getViewType() = viewType

        companion object
    }
}
